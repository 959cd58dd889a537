/*
 * Carries one algorithm call: which tenant asks, which service to run, the body to post and an
 * optional Context that LocalClient fills in when it is null.
 */
package kd.ai.aicc.core;

/**
 * 算法请求参数
 */
public class RequestParameter {

    /**
     * Together with tenantId, selects an enabled aicc_tenant row by prodinstid and cqtenantid; a
     * call with no matching row is refused.
     */
    private String prodInstCode;
    private String tenantId;
    /**
     * Looked up by number among the account's services.
     */
    private String serviceNumber;
    /**
     * Posted as the request body; null is sent as an empty body.
     */
    private String serviceParams;
    private Context context;

    public String getProdInstCode() {
        return prodInstCode;
    }

    public void setProdInstCode(String prodInstCode) {
        this.prodInstCode = prodInstCode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getServiceParams() {
        return serviceParams;
    }

    public void setServiceParams(String serviceParams) {
        this.serviceParams = serviceParams;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 调用上下文
     */
    public static class Context {

        private int priority;
        private int pageCount;
        /**
         * When true, LocalClient reads the answer line by line and saves the partial result after
         * each line.
         */
        private boolean stream;
        private boolean encrypt;
        /**
         * Zero means no task id yet: LocalClient then assigns a fresh one from TaskDao.genTaskID,
         * while any nonzero id is kept as given.
         */
        private long taskId;

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public int getPageCount() {
            return pageCount;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public boolean isStream() {
            return stream;
        }

        public void setStream(boolean stream) {
            this.stream = stream;
        }

        public boolean isEncrypt() {
            return encrypt;
        }

        public void setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
        }

        public long getTaskId() {
            return taskId;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }
    }
}
