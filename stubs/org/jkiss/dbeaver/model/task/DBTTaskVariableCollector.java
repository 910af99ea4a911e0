// Stand-in for the host application's class: a handler that gathers variables itself.
package org.jkiss.dbeaver.model.task;

import java.util.Map;
import java.util.function.Predicate;

import org.jkiss.dbeaver.DBException;

/**
 * Gathers the variables of a task, for handlers whose tasks hold other tasks.
 */
public interface DBTTaskVariableCollector {

    void collectTaskVariables(DBTTask task, Predicate<DBTTask> predicate, Map<DBTTask, Map<String, Object>> variables)
        throws DBException;
}
