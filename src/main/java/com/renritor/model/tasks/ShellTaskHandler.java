/*
 * Runs one shell command as a task. executeTask builds the command from stored settings, lets a
 * registered UI service validate it, then runs it between taskStarted and taskFinished
 * notifications. execute starts the process, hands draining of standard output and error to a
 * background job, and waits for an exit code only when the settings carry a timeout. The exit code
 * becomes the result message, and any exception goes to the listener instead of being thrown.
 */
package com.renritor.model.tasks;

import java.io.PrintStream;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProcessDescriptor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;
import org.jkiss.dbeaver.model.runtime.DBRShellCommand;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskExecutionListener;
import org.jkiss.dbeaver.model.task.DBTTaskHandler;
import org.jkiss.dbeaver.model.task.DBTTaskRunStatus;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceShellCommands;
import org.jkiss.utils.CommonUtils;

/**
 * Task handler which executes shell command
 */
public class ShellTaskHandler implements DBTTaskHandler {

    @Override
    public DBTTaskRunStatus executeTask(
        DBRRunnableContext runnableContext,
        DBTTask task,
        Locale locale, Log log, PrintStream logStream,
        DBTTaskExecutionListener listener) throws DBException
    {
        ShellTaskSettings settings = loadSettings(task);
        DBRShellCommand command = createCommand(settings);

        UIServiceShellCommands shellCommandsService = DBWorkbench.getService(UIServiceShellCommands.class);
        // Validation happens before taskStarted; when no such service is registered the step is
        // skipped.
        if (shellCommandsService != null) {
            shellCommandsService.validateByUser(command, Map.of("Context", "shell task"));
        }

        DBTTaskRunStatus result = new DBTTaskRunStatus();
        Throwable error = null;
        listener.taskStarted(task);
        try {
            OptionalInt exitCode = execute(log, logStream, command);
            // The message is set only when the handler waited for the process; for example exit
            // code 2 gives "Process finished with exit code 2".
            exitCode.ifPresent(code -> result.setResultMessage(NLS.bind("Process finished with exit code {0}", code)));
        } catch (Exception e) {
            // The failure reaches the listener only; the returned status carries no error.
            error = e;
        } finally {
            // Inside finally, so taskFinished is sent even when the run fails with a throwable the
            // catch above does not take.
            listener.taskFinished(task, null, error, settings);
        }
        return result;
    }

    private static OptionalInt execute(Log log, PrintStream logStream, DBRShellCommand command) throws DBException {
        DBRProcessDescriptor descriptor = new DBRProcessDescriptor(command);
        descriptor.execute();
        // The reader job is scheduled only if the process is still running right after start.
        if (descriptor.isRunning()) {
            new AbstractJob(descriptor.getName() + ": output reader") {
                @Override
                protected IStatus run(DBRProgressMonitor monitor) {
                    // Logging inside this job goes to the task's log stream; the writer is reset
                    // to null in finally once both streams are dumped.
                    Log.setLogWriter(logStream);
                    try {
                        String output = descriptor.dumpOutput();
                        if (CommonUtils.isNotEmpty(output)) {
                            log.debug("Standard output:\n" + output + "\n");
                        }
                        String errors = descriptor.dumpErrors();
                        if (CommonUtils.isNotEmpty(errors)) {
                            log.debug("Standard errors:\n" + errors + "\n");
                        }
                    } finally {
                        Log.setLogWriter(null);
                    }
                    return Status.OK_STATUS;
                }
            }.schedule();
        }

        // createCommand turns waiting on only when a timeout is configured, so without
        // processTimeout this returns an empty result at once.
        if (command.isWaitProcessFinish()) {
            final int code;
            // Zero or a positive value bounds the wait; a negative value waits with no limit, so
            // processTimeout -1 calls waitFor().
            if (command.getWaitProcessTimeoutMs() >= 0) {
                code = descriptor.waitFor(command.getWaitProcessTimeoutMs());
            } else {
                code = descriptor.waitFor();
            }
            return OptionalInt.of(code);
        }
        return OptionalInt.empty();
    }

    private static ShellTaskSettings loadSettings(DBTTask task) {
        ShellTaskSettings settings = new ShellTaskSettings();
        settings.loadConfiguration(task.getProperties());
        return settings;
    }

    /**
     * Each optional setting is copied only when it is non-null; otherwise the command keeps its
     * own defaults.
     */
    private static DBRShellCommand createCommand(ShellTaskSettings settings) {
        DBRShellCommand command = new DBRShellCommand(settings.getCommand());
        if (settings.getProcessTimeoutMs() != null) {
            command.setWaitProcessFinish(true);
            command.setWaitProcessTimeoutMs(settings.getProcessTimeoutMs());
        }
        if (settings.getPauseAfterExecuteMs() != null) {
            command.setPauseAfterExecute(settings.getPauseAfterExecuteMs());
        }
        if (settings.getWorkingDirectory() != null) {
            command.setWorkingDirectory(settings.getWorkingDirectory());
        }

        return command;
    }
}
