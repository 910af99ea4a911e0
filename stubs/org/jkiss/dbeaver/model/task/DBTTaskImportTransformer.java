// Stand-in for the host application's class: rewrites a task's state on import.
package org.jkiss.dbeaver.model.task;

import java.util.Map;

/**
 * Rewrites project names in a task's stored state when tasks are imported into other projects.
 */
public interface DBTTaskImportTransformer {

    boolean transformTaskState(Map<String, Object> state, Map<String, String> projectNames);

    /**
     * Puts the new project name into an entry whose "project" is one of the renamed projects.
     */
    @SuppressWarnings("unchecked")
    static boolean remapProjectReference(Object entry, Map<String, String> projectNames) {
        if (entry instanceof Map) {
            Object project = ((Map<String, Object>) entry).get("project");
            if (project instanceof String && projectNames.containsKey(project)) {
                ((Map<String, Object>) entry).put("project", projectNames.get(project));
                return true;
            }
        }
        return false;
    }
}
