/*
 * Holds a composite task's ordered list of subtask references with per-entry flags, plus two
 * composite-wide flags, and converts them to and from the task's property map. loadConfiguration
 * resolves each stored id in a workspace project and keeps only the entries it finds.
 * saveConfiguration writes id and project for every entry but writes each per-entry flag only when
 * it is true.
 */
package com.renritor.model.tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.task.DBTTask;
import org.jkiss.dbeaver.model.task.DBTTaskReference;
import org.jkiss.dbeaver.model.task.DBTTaskSettings;
import org.jkiss.utils.CommonUtils;

/**
 * Composite task settings
 */
public class CompositeTaskSettings implements DBTTaskSettings {

    private static final Log log = Log.getLog(CompositeTaskSettings.class);

    /**
     * One list entry: the resolved task, whether it is skipped, whether its failure is ignored,
     * and its own notification flag.
     */
    public static class TaskReference implements DBTTaskReference {
        private DBTTask task;
        private boolean disabled;
        private boolean allNotifications;
        private boolean ignoreErrors;

        public DBTTask getTask() {
            return task;
        }

        public void setTask(DBTTask task) {
            this.task = task;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public boolean isIgnoreErrors() {
            return ignoreErrors;
        }

        public void setIgnoreErrors(boolean ignoreErrors) {
            this.ignoreErrors = ignoreErrors;
        }

        public boolean isAllNotifications() {
            return allNotifications;
        }

        public void setAllNotifications(boolean allNotifications) {
            this.allNotifications = allNotifications;
        }
    }

    /**
     * List order is run order; setTasks replaces the list and loadConfiguration clears and refills
     * it.
     */
    private List<TaskReference> tasks = new ArrayList<>();
    private boolean ignoreErrors;
    private boolean allNotifications;

    public List<TaskReference> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskReference> tasks) {
        this.tasks = tasks;
    }

    public boolean isAllNotifications() {
        return allNotifications;
    }

    public boolean isIgnoreErrors() {
        return ignoreErrors;
    }

    public void setIgnoreErrors(boolean ignoreErrors) {
        this.ignoreErrors = ignoreErrors;
    }

    public void setAllNotifications(boolean allNotifications) {
        this.allNotifications = allNotifications;
    }

    public void loadConfiguration(Map<String, Object> config, DBPProject project) {
        // Clearing first makes a repeated load replace the entries instead of appending to them.
        tasks.clear();
        Object tasksMapList = config.get("tasks");
        // With any other value, including no "tasks" key, the list stays empty; the cast expects
        // each element to be a map.
        if (tasksMapList instanceof List) {
            for (Map<String, Object> taskMap : (List<Map<String, Object>>) tasksMapList) {
                String id = CommonUtils.toString(taskMap.get("id"));
                // An entry without a project name refers to the composite's own project.
                String projectName = CommonUtils.toString(taskMap.getOrDefault("project", project.getName()));
                DBPProject taskProject = project.getWorkspace().getProject(projectName);
                // A missing project and a missing task id both lead to the same logged-and-skipped
                // branch.
                DBTTask task = taskProject == null ? null : taskProject.getTaskManager().getTaskById(id);
                if (task == null) {
                    log.error("Task '" + id + "' not found in project '" + projectName + "'");
                    // Skipped entries are absent from the list, so a later saveConfiguration drops
                    // them from the stored configuration.
                    continue;
                }
                TaskReference taskReference = new TaskReference();
                // Each per-entry flag goes through toBoolean, which pairs with saveConfiguration
                // writing only true flags.
                taskReference.setAllNotifications(CommonUtils.toBoolean(taskMap.get("allNotifications")));
                taskReference.setDisabled(CommonUtils.toBoolean(taskMap.get("disabled")));
                taskReference.setIgnoreErrors(CommonUtils.toBoolean(taskMap.get("ignoreErrors")));
                taskReference.setTask(task);
                tasks.add(taskReference);
            }
        }
        // The composite-wide flags are read even when the task list is missing or malformed.
        allNotifications = JSONUtils.getBoolean(config, "allNotifications");
        ignoreErrors = JSONUtils.getBoolean(config, "ignoreErrors");
    }

    public void saveConfiguration(Map<String, Object> config) {
        List<Map<String, Object>> taskMapList = new ArrayList<>();
        for (TaskReference tr : tasks) {
            Map<String, Object> taskMap = new LinkedHashMap<>();
            taskMap.put("id", tr.getTask().getId());
            // The project name is stored with each entry, and loadConfiguration looks the id up in it.
            taskMap.put("project", tr.getTask().getProject().getName());
            // Only true values are written for the per-entry flags, keeping stored entries short.
            if (tr.isDisabled()) {
                taskMap.put("disabled", tr.isDisabled());
            }
            if (tr.isAllNotifications()) {
                taskMap.put("allNotifications", tr.isAllNotifications());
            }
            if (tr.isIgnoreErrors()) {
                taskMap.put("ignoreErrors", tr.isIgnoreErrors());
            }
            taskMapList.add(taskMap);
        }
        config.put("tasks", taskMapList);
        // The composite-wide flags are always written, whether true or false.
        config.put("ignoreErrors", ignoreErrors);
        config.put("allNotifications", allNotifications);
    }
}
