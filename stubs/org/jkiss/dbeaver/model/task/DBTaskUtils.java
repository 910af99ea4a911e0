// Stand-in for the host application's class: task confirmation and variable helpers.
package org.jkiss.dbeaver.model.task;

import java.io.PrintStream;
import java.util.Map;
import java.util.function.Predicate;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.utils.CommonUtils;

/**
 * Confirmation and variable gathering across tasks.
 */
public class DBTaskUtils {

    /**
     * Lets a task type add the confirmations of the tasks it holds.
     */
    public interface TaskConfirmationsCollector {
        boolean collect(StringBuilder messageBuilder, DBTTask task);
    }

    /**
     * A task asks for confirmation with the property "confirmExecution": true.
     */
    public static boolean collectConfirmationMessages(
        StringBuilder messageBuilder, DBTTask task, TaskConfirmationsCollector collector)
    {
        boolean confirmationRequired = CommonUtils.toBoolean(task.getProperties().get("confirmExecution"));
        if (confirmationRequired) {
            messageBuilder.append("Task '").append(task.getName()).append("' asks for confirmation\n");
        }
        if (collector != null) {
            confirmationRequired |= collector.collect(messageBuilder, task);
        }
        return confirmationRequired;
    }

    /**
     * This host has nobody to ask, so a run that needs confirmation is refused.
     */
    public static void confirmTaskOrThrow(
        DBTTask task, Log log, PrintStream logStream, TaskConfirmationsCollector collector) throws DBException
    {
        StringBuilder messages = new StringBuilder();
        if (collectConfirmationMessages(messages, task, collector)) {
            throw new DBException("Task '" + task.getName() + "' needs confirmation:\n" + messages);
        }
    }

    @SuppressWarnings("unchecked")
    public static void collectTaskVariables(
        DBTTask task, Predicate<DBTTask> predicate, Map<DBTTask, Map<String, Object>> variables) throws DBException
    {
        DBTTaskHandler handler = task.getType().createHandler();
        if (handler instanceof DBTTaskVariableCollector) {
            ((DBTTaskVariableCollector) handler).collectTaskVariables(task, predicate, variables);
        } else if (predicate.test(task)) {
            variables.put(task, (Map<String, Object>) task.getProperties().get("variables"));
        }
    }
}
