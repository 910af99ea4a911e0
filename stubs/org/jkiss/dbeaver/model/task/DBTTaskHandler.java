// Stand-in for the host application's class: runs the tasks of one task type.
package org.jkiss.dbeaver.model.task;

import java.io.PrintStream;
import java.util.Locale;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.runtime.DBRRunnableContext;

/**
 * Runs a task of the type that names this handler.
 */
public interface DBTTaskHandler {

    DBTTaskRunStatus executeTask(
        DBRRunnableContext runnableContext,
        DBTTask task,
        Locale locale, Log log, PrintStream logStream,
        DBTTaskExecutionListener listener) throws DBException;
}
