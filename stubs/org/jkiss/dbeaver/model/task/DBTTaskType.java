// Stand-in for the host application's class: a task type registered by a plug-in.
package org.jkiss.dbeaver.model.task;

import org.jkiss.dbeaver.DBException;

/**
 * A task type as a plugin.xml task element declares it.
 */
public class DBTTaskType {

    private final Class<?> handlerClass;
    private final boolean supportsDistributedMode;

    DBTTaskType(Class<?> handlerClass, boolean supportsDistributedMode) {
        this.handlerClass = handlerClass;
        this.supportsDistributedMode = supportsDistributedMode;
    }

    public Class<?> getHandlerClass() {
        return handlerClass;
    }

    public boolean supportsDistributedMode() {
        return supportsDistributedMode;
    }

    /**
     * A new handler each time, as handlers may keep state while they run.
     */
    DBTTaskHandler createHandler() throws DBException {
        try {
            return (DBTTaskHandler) handlerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new DBException("Can't create task handler " + handlerClass.getName(), e);
        }
    }
}
