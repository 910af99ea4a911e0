// Stand-in for the host application's class: a progress monitor.
package org.jkiss.dbeaver.model.runtime;

/**
 * Progress callbacks. This host shows no progress, so each one does nothing by default.
 */
public interface DBRProgressMonitor {

    default void beginTask(String name, int totalWork) {
    }

    default void subTask(String name) {
    }

    default void worked(int work) {
    }

    default void done() {
    }
}
