/*
 * Wraps one private SharedPreferences file in static getters and setters for int, boolean and
 * String values. The constructor stores that file in a static field that every call shares, so an
 * instance must be created before any static method runs. Each setter writes synchronously with
 * commit().
 */
package welmevan.com.lisboacool.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {

    private static final String PREFS_NAME = "LisboaCoolPrefs";
    private static SharedPreferences preferences;

    public MyPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as 0; the other getters fall back to false and an empty string.
     */
    public static int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public static void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public static String getString(String key) {
        return preferences.getString(key, "");
    }

    public static void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
