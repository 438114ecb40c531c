/*
 * Stand-in for the board's vendor framework class android.os.SMARTBuild: the board's model and
 * build details, read from system properties (see README). Unset build details read "unknown".
 */
package android.os;

import com.norletor.commonframework.ModelType;

public class SMARTBuild {

    /** The board model, named as in ModelType; any other name gives ModelType.Unknown. */
    public static final ModelType MODEL = ModelType.fromName(SystemProperties.get("ro.sys.model"));

    public static final String BUILD_VERSION = getStringOrUnknown("ro.sys.build.version");
    public static final String BUILD_TYPE = getStringOrUnknown("ro.sys.build.type");
    public static final String TEAMCITY_PROJECT = getStringOrUnknown("ro.sys.build.project");
    public static final String TEAMCITY_BUILD_CONFIG = getStringOrUnknown("ro.sys.build.config");

    /** The product family property that the isKashmir/isMXv4 checks read: K2, KX or MXv4. */
    public static final String FAMILY_PROPERTY = "ro.sys.family";

    /**
     * @return the property's value, "" when unset
     */
    public static String getString(String key) {
        return SystemProperties.get(key);
    }

    public static boolean isKashmirK2() {
        return "K2".equals(getString(FAMILY_PROPERTY));
    }

    public static boolean isKashmirKX() {
        return "KX".equals(getString(FAMILY_PROPERTY));
    }

    public static boolean isMXv4() {
        return "MXv4".equals(getString(FAMILY_PROPERTY));
    }

    private static String getStringOrUnknown(String key) {
        return SystemProperties.get(key, "unknown");
    }
}
