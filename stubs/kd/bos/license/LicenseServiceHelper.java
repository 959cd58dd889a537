package kd.bos.license;

/**
 * Stand-in for the platform's licence service. No licence can be had here: it always refuses,
 * answering no licence type.
 */
public class LicenseServiceHelper {

    public static String getLicenseType(String productCode) {
        return null;
    }
}
