package kd.bos.dataentity.resource;

/**
 * Stand-in for the platform's multi-language resources: the text is given back as it is.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
