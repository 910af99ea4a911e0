// Stand-in for the host application's class: a handler whose tasks refer to other tasks.
package org.jkiss.dbeaver.model.task;

import java.util.List;

/**
 * Lists the tasks that a task refers to.
 */
public interface DBTTaskReferenceCollector {

    void collectTaskReferences(DBTTask task, List<DBTTaskReference> references);
}
