/*
 * Holds a task's state as it is saved to aicc_task, returned to callers and serialized as JSON for
 * the notifyUrl.
 */
package kd.ai.aicc.core;

/**
 * 任务结果
 */
public class TaskResult {

    private long id;
    /**
     * One of the TaskStatusEnum values.
     */
    private String status;
    private String result;
    /**
     * Either an HTTP status such as "503" or an ErrorCode code such as aicc.1005.
     */
    private String errCode;
    private String errMsg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
