/*
 * Stand-in for the board's vendor framework class android.os.SysProperties: reads the system
 * properties through android.os.SystemProperties.
 */
package android.os;

public class SysProperties {

    public static String getString(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
