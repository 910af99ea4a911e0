/*
 * Runs a composite task's subtasks in order inside a runnable context and returns one combined
 * status. executeWithSettings notifies the parent listener, stores the settings and runs
 * runCompositeTask in the context. runCompositeTask checks distributed-mode support, asks for
 * confirmation gathered recursively through nested composites, then runs each enabled entry
 * through its project's task manager. The inner listener stores each subtask's error in
 * lastTaskError, which the loop reads right after each run, and it forwards finish events to the
 * parent only when all-notifications is on. Per-subtask result messages collect in tasksStatistics
 * and are joined into the returned status.
 */
package com.renritor.model.tasks;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.model.task.DBTTaskRunStatus;
import org.jkiss.dbeaver.model.task.DBTaskUtils;
import org.jkiss.dbeaver.runtime.DBWorkbench;

/**
 * Task executor
 */
class CompositeTaskExecutor {

    /**
     * One line per subtask that returned normally; these lines are joined with spaces into the
     * returned status message.
     */
    private final List<String> tasksStatistics = new ArrayList<>();
    private final DBTTaskExecutionListener parentListener;

    private final DBRRunnableContext runnableContext;
    private final DBTTask task;
    private final Log log;
    private final PrintStream logStream;

    /**
     * Passed to the task manager for every subtask, so each subtask reports its finish to this
     * executor rather than to the parent.
     */
    DBTTaskExecutionListener listener;
    /**
     * Written by the listener when a subtask finishes and read by the loop right after runTask
     * returns; null means that subtask finished without error.
     */
    private Throwable lastTaskError;
    private CompositeTaskSettings settings;

    CompositeTaskExecutor(
        DBRRunnableContext runnableContext,
        DBTTask task,
        Locale locale, Log log, PrintStream logStream,
        DBTTaskExecutionListener parentListener)
    {
        this.runnableContext = runnableContext;
        this.task = task;
        this.log = log;
        this.logStream = logStream;
        this.parentListener = parentListener;

        listener = new DBTTaskExecutionListener() {
            @Override
            public void taskStarted(DBTTask task) {
            }


            @Override
            public void taskFinished(DBTTask task, Object executionContext, Throwable error, Object executionSettings) {
                // Reads the settings field, which executeWithSettings assigns before any subtask
                // starts; if the listener fired earlier, this would dereference null.
                if (settings.isAllNotifications()) {
                    parentListener.subTaskFinished(task, error, executionSettings);
                }
                // Stored even when nothing is forwarded, so the loop in runCompositeTask can turn
                // a reported failure into an exception.
                lastTaskError = error;
            }

            @Override
            public void subTaskFinished(DBTTask task, Throwable error, Object settings) {
                // The parameter named settings shadows the field here, so the outer instance's
                // settings are named explicitly.
                if (CompositeTaskExecutor.this.settings.isAllNotifications()) {
                    parentListener.subTaskFinished(task, error, settings);
                }
            }
        };

    }

    /**
     * Failures are not thrown: a wrapped failure or a cancellation still ends with taskFinished on
     * the parent listener and a returned status.
     */
    DBTTaskRunStatus executeWithSettings(CompositeTaskSettings settings) throws DBException {
        this.parentListener.taskStarted(task);

        this.settings = settings;

        log.debug("Composite task execute");

        Throwable error = null;
        try {
            // Checked exceptions from the body are wrapped in InvocationTargetException so they
            // can leave the runnable; the catch below unwraps them into error.
            runnableContext.run(true, true, monitor -> {
                try {
                    runCompositeTask(monitor, settings);
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
            });
        } catch (InvocationTargetException e) {
            error = e.getTargetException();
        } catch (InterruptedException e) {
            // Cancellation leaves error null, so the parent listener sees a finish with no error.
            log.debug("Task canceled");
        }

        if (error != null) {
            log.error(error);
        }

        parentListener.taskFinished(task, null, error, settings);

        log.debug("Composite task execute completed");
        DBTTaskRunStatus resultStatus = new DBTTaskRunStatus();
        // Example: subtasks A and B with messages "ok" and "done" give "'A': ok; \n 'B': done;
        // \n".
        resultStatus.setResultMessage(String.join(" ", tasksStatistics));

        return resultStatus;
    }

    private void runCompositeTask(DBRProgressMonitor monitor, CompositeTaskSettings settings) throws DBException, InterruptedException {
        List<CompositeTaskSettings.TaskReference> taskList = settings.getTasks();

        // This check runs before confirmation and before any subtask starts, so one unsupported
        // enabled entry stops the whole run with nothing executed.
        verifyTasksCanBeRunInCurrentEnvironment(settings);
        DBTaskUtils.confirmTaskOrThrow(task, log, logStream, new NestedConfirmationMessagesCollector());

        // One unit of work per subtask. Ignored failures and disabled entries still advance it.
        monitor.beginTask("Execute nested tasks", taskList.size());
        for (CompositeTaskSettings.TaskReference tr : taskList) {
            if (tr.isDisabled()) {
                monitor.worked(1);
                continue;
            }
            try {
                this.runTask(monitor, tr);
                if (lastTaskError != null) {
                    // A subtask that reports failure only through the listener, without throwing,
                    // is turned into an exception here so the same ignore-errors rule applies to
                    // it.
                    throw new DBException("Sub task '" + tr.getTask().getName() + "' failed", lastTaskError);
                }
            } catch (DBException e) {
                // Either the composite-wide flag or the entry's own flag lets the loop continue;
                // otherwise the first failure ends the run, the remaining subtasks are skipped and
                // monitor.done is not reached.
                if (settings.isIgnoreErrors() || tr.isIgnoreErrors()) {
                    // Ignore error
                    log.error(e);
                } else {
                    throw e;
                }
            }
            monitor.worked(1);
        }
        monitor.done();
    }

    private void runTask(DBRProgressMonitor monitor, CompositeTaskSettings.TaskReference taskReference) throws DBException {
        DBTTask task = taskReference.getTask();
        monitor.subTask("Run task " + task.getName());
        DBTTaskRunStatus runStatus = task.getProject().getTaskManager().runTask(
            monitor,
            task,
            listener);

        // Reached only when the task manager returns normally, so a subtask that throws leaves no
        // statistics line.
        tasksStatistics.add(String.format("'%s': %s; \n", task.getName(), runStatus.getResultMessage()));
    }

    private void verifyTasksCanBeRunInCurrentEnvironment(CompositeTaskSettings settings) throws DBException {
        // Outside distributed mode every task type is accepted.
        if (!DBWorkbench.isDistributed()) {
            return;
        }
        for (CompositeTaskSettings.TaskReference task : settings.getTasks()) {
            if (!task.isDisabled() && !task.getTask().getType().supportsDistributedMode()) {
                throw new DBException("Task '" + task.getTask().getName() + "' does not support distributed mode");
            }
        }
    }

    /**
     * Descends into nested composite tasks so that confirmation messages from enabled subtasks at
     * any depth are collected into one builder.
     */
    private class NestedConfirmationMessagesCollector implements DBTaskUtils.TaskConfirmationsCollector {
        @Override
        public boolean collect(StringBuilder messageBuilder, DBTTask task) {
            boolean confirmationRequired = false;
            // Tasks whose handler is not the composite handler add nothing here and return false.
            if (task.getType().getHandlerClass().equals(CompositeTaskHandler.class)) {
                CompositeTaskSettings settings = new CompositeTaskSettings();
                settings.loadConfiguration(task.getProperties(), task.getProject());
                for (CompositeTaskSettings.TaskReference tr : settings.getTasks()) {
                    if (!tr.isDisabled()) {
                        // Using |= keeps the loop going, so every enabled subtask adds its
                        // messages even after one has already required confirmation.
                        confirmationRequired |= DBTaskUtils.collectConfirmationMessages(messageBuilder, tr.getTask(), this);
                    }
                }
            }
            return confirmationRequired;
        }
    }
}
