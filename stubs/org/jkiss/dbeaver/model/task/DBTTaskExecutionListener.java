// Stand-in for the host application's class: hears a task run.
package org.jkiss.dbeaver.model.task;

/**
 * Told when a task starts and finishes, and when a task that it runs finishes.
 */
public interface DBTTaskExecutionListener {

    void taskStarted(DBTTask task);

    void taskFinished(DBTTask task, Object executionContext, Throwable error, Object executionSettings);

    void subTaskFinished(DBTTask task, Throwable error, Object settings);
}
