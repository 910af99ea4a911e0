// Stand-in for the host application's class: a task stored in a project.
package org.jkiss.dbeaver.model.task;

import java.util.Map;

import org.jkiss.dbeaver.model.app.DBPProject;

/**
 * A task of a project: its type and the properties that the type's settings read.
 */
public class DBTTask {

    private final String id;
    private final String name;
    private final DBTTaskType type;
    private final Map<String, Object> properties;
    private final DBPProject project;

    DBTTask(String id, String name, DBTTaskType type, Map<String, Object> properties, DBPProject project) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.properties = properties;
        this.project = project;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DBTTaskType getType() {
        return type;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public DBPProject getProject() {
        return project;
    }
}
