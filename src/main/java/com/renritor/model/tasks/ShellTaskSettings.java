/*
 * Holds a shell task's command and its optional timeout, pause and working directory, and maps
 * them to and from the keys "command", "processTimeout", "pauseAfterExecute" and
 * "workingDirectory". Optional values are null when their key is absent, and saveConfiguration
 * writes them only when non-null, so a save-and-load round trip keeps "not set" apart from a
 * value.
 */
package com.renritor.model.tasks;

import java.util.Map;

import org.jkiss.dbeaver.model.task.DBTTaskSettings;
import org.jkiss.utils.CommonUtils;

/**
 * Shell task settings
 */
public class ShellTaskSettings implements DBTTaskSettings {

    private String command = "";
    /**
     * Null means the handler does not wait for the process; any non-null value, negative included,
     * makes it wait.
     */
    private Integer processTimeoutMs;
    private Integer pauseAfterExecuteMs;
    private String workingDirectory;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public Integer getProcessTimeoutMs() {
        return processTimeoutMs;
    }

    public void setProcessTimeoutMs(Integer processTimeoutMs) {
        this.processTimeoutMs = processTimeoutMs;
    }

    public Integer getPauseAfterExecuteMs() {
        return pauseAfterExecuteMs;
    }

    public void setPauseAfterExecuteMs(Integer pauseAfterExecuteMs) {
        this.pauseAfterExecuteMs = pauseAfterExecuteMs;
    }

    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public void loadConfiguration(Map<String, Object> config) {
        command = CommonUtils.toString(config.get("command"));
        // Whether the key is present, not what it holds, decides between null and a number.
        processTimeoutMs = config.containsKey("processTimeout") ? CommonUtils.toInt(config.get("processTimeout")) : null;
        pauseAfterExecuteMs = config.containsKey("pauseAfterExecute") ? CommonUtils.toInt(config.get("pauseAfterExecute")) : null;
        workingDirectory = config.containsKey("workingDirectory") ? CommonUtils.toString(config.get("workingDirectory")) : null;
    }

    public void saveConfiguration(Map<String, Object> config) {
        // The command is always written, unlike the optional values below.
        config.put("command", command);
        if (processTimeoutMs != null) {
            config.put("processTimeout", processTimeoutMs);
        }
        if (pauseAfterExecuteMs != null) {
            config.put("pauseAfterExecute", pauseAfterExecuteMs);
        }
        if (workingDirectory != null) {
            config.put("workingDirectory", workingDirectory);
        }
    }

}
