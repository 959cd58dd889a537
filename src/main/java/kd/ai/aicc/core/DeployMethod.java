package kd.ai.aicc.core;

/**
 * 部署方式
 */
public enum DeployMethod {
    PUBLIC_CLOUND_SERVER, PUBLIC_CLOUND_CLIENT, PRIVATE_CLOUND;

    /**
     * 本部署的方式, from the setting aicc.deploy; null when it is unset
     */
    public static DeployMethod getDeployMethod() {
        String deploy = System.getProperty("aicc.deploy");
        return deploy == null ? null : valueOf(deploy);
    }
}
