// Stand-in for the host application's class: marks a task type's settings.
package org.jkiss.dbeaver.model.task;

/**
 * Settings of a task type, loaded from the task's properties.
 */
public interface DBTTaskSettings {
}
