/*
 * Builds the platform ErrorCode values for this module, codes aicc.1001 to aicc.1006; the factory
 * methods put their argument into the message while the code stays fixed.
 */
package kd.ai.aicc.core;

import kd.bos.exception.ErrorCode;

/**
 * AI能力中心错误码
 */
public class Constant {

    public static final ErrorCode ONLY_SUPPORT_CLOUD_SERVER_ERROR = new ErrorCode("aicc.1001",
            "only a public cloud server or private cloud deployment serves algorithm calls");

    /**
     * Callers that compare only getCode can pass any argument, e.g. nullError("") and
     * nullError("tenantId") both give aicc.1002.
     */
    public static ErrorCode nullError(String name) {
        return new ErrorCode("aicc.1002", name + " is empty");
    }

    public static ErrorCode serviceDataError(String serviceNumber) {
        return new ErrorCode("aicc.1003", "service " + serviceNumber + " not exist");
    }

    public static ErrorCode serviceNoInstanceDataError(String serviceNumber) {
        return new ErrorCode("aicc.1004", "service " + serviceNumber + " has no instance");
    }

    public static ErrorCode internalError(String message) {
        return new ErrorCode("aicc.1005", "internal error: " + message);
    }

    public static ErrorCode tenantDataError(String tenantId) {
        return new ErrorCode("aicc.1006", "tenant " + tenantId + " not exist or disabled");
    }
}
