// Stand-in for the host application's class: a reference from one task to another.
package org.jkiss.dbeaver.model.task;

/**
 * A task that another task refers to.
 */
public interface DBTTaskReference {

    DBTTask getTask();
}
