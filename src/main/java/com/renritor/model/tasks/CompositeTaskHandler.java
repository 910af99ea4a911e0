/*
 * Connects the composite task type to the task framework. Each entry point rebuilds the subtask
 * list from the task's stored properties, then runs it, gathers variables, lists references, or
 * remaps project names in imported state. Nothing is cached, so every call sees the current
 * configuration.
 */
package com.renritor.model.tasks;

import java.io.PrintStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.model.task.DBTTaskHandler;
import org.jkiss.dbeaver.model.task.DBTTaskImportTransformer;
import org.jkiss.dbeaver.model.task.DBTTaskReference;
import org.jkiss.dbeaver.model.task.DBTTaskReferenceCollector;
import org.jkiss.dbeaver.model.task.DBTTaskRunStatus;
import org.jkiss.dbeaver.model.task.DBTTaskVariableCollector;
import org.jkiss.dbeaver.model.task.DBTaskUtils;

/**
 * Task handler which executes multiple tasks
 */
public class CompositeTaskHandler implements DBTTaskHandler, DBTTaskVariableCollector, DBTTaskReferenceCollector, DBTTaskImportTransformer {

    @Override
    public boolean transformTaskState(Map<String, Object> state, Map<String, String> projectNames) {
        // The result is true if remapping changed at least one entry of the "tasks" list.
        boolean changed = false;
        for (Object task : JSONUtils.getObjectList(state, "tasks")) {
            changed |= DBTTaskImportTransformer.remapProjectReference(task, projectNames);
        }
        return changed;
    }

    @Override
    public DBTTaskRunStatus executeTask(
        DBRRunnableContext runnableContext,
        DBTTask task,
        Locale locale, Log log, PrintStream logStream,
        DBTTaskExecutionListener listener) throws DBException
    {
        // A fresh executor is made for each run because it holds per-run state: the statistics
        // lines and the last subtask error.
        CompositeTaskExecutor executor = new CompositeTaskExecutor(runnableContext, task, locale, log, logStream, listener);
        return executor.executeWithSettings(loadSettings(task));
    }

    @Override
    public void collectTaskVariables(
        DBTTask task,
        Predicate<DBTTask> predicate,
        Map<DBTTask, Map<String, Object>> variables
    ) throws DBException {
        // Disabled entries are included as well; entries whose task could not be resolved during
        // loading are already absent.
        for (CompositeTaskSettings.TaskReference ref : loadSettings(task).getTasks()) {
            DBTaskUtils.collectTaskVariables(ref.getTask(), predicate, variables);
        }
    }

    public void collectTaskReferences(DBTTask task, List<DBTTaskReference> references) {
        // The settings' reference list is added as it is, disabled entries included.
        references.addAll(CompositeTaskHandler.loadSettings(task).getTasks());
    }

    /**
     * Ids that cannot be resolved are dropped by loadConfiguration with a logged error rather than
     * failing the call.
     */
    private static CompositeTaskSettings loadSettings(DBTTask task) {
        CompositeTaskSettings settings = new CompositeTaskSettings();
        settings.loadConfiguration(task.getProperties(), task.getProject());
        return settings;
    }
}
