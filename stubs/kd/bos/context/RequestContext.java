package kd.bos.context;

/**
 * Stand-in for the platform's request context: account, tenant, user and org come from the
 * system properties context.accountId, context.tenantId, context.userId and context.orgId.
 */
public class RequestContext {

    public static RequestContext get() {
        return new RequestContext();
    }

    public String getAccountId() {
        return System.getProperty("context.accountId", "aicc_account");
    }

    public String getTenantId() {
        return System.getProperty("context.tenantId", "aicc_tenant");
    }

    public long getCurrUserId() {
        return Long.getLong("context.userId", 1L);
    }

    public long getOrgId() {
        return Long.getLong("context.orgId", 1L);
    }
}
