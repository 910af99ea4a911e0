// Stand-in for the host application's class: the outcome of a task run.
package org.jkiss.dbeaver.model.task;

/**
 * Result of one task run.
 */
public class DBTTaskRunStatus {

    private String resultMessage;

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
