package kd.ai.aicc.core;

import kd.bos.context.RequestContext;
import kd.bos.license.LicenseServiceHelper;

/**
 * AI能力中心工具类
 */
public class Utils {

    public static String getTenantID() {
        return RequestContext.get().getTenantId();
    }

    public static String getProdInstCode() {
        return System.getProperty("aicc.prodInstCode");
    }

    /**
     * The deploy method the licence grants; null when the licence service refuses.
     */
    public static DeployMethod checkLicenseType() {
        String licenseType = LicenseServiceHelper.getLicenseType(getProdInstCode());
        return licenseType == null ? null : DeployMethod.valueOf(licenseType);
    }
}
