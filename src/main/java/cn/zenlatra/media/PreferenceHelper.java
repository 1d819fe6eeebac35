/*
 * Reads and writes simple values in one SharedPreferences file per app, named from the package
 * name. Each put method opens the file, edits one key and commits right away, returning whether
 * the commit succeeded. Each short getter passes a fixed default to its full overload. The
 * string-set pair works instead on a preferences object or editor from the caller. It stores a set
 * as one string of values each followed by a pipe, and splits it back on read.
 */
package cn.zenlatra.media;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides methods to manipulate SharedPreference in APP context
 */
public class PreferenceHelper {

    /**
     * Generate a name for the app preference
     * @param context application context
     * @return preference file name
     */
    private static String getPrefsName(Context context) {
        // For package a.b the file is a.b_preferences.
        return context.getPackageName() +"_preferences";
    }

    /**
     * Save a key-value string pair into app preference
     * @return whether the value was committed
     */
    public static boolean putString(Context context, String key,String value) {
        // Mode 0 is the private mode, so only this app can open the file.
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(context), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously, so this blocks until the value is saved and returns false
        // if the write fails.
        return editor.commit();
    }
    public static String getString(Context context, String key) {
        return getString(context,key,null);
    }
    public static String getString(Context context, String key,String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(context), 0);
        return settings.getString(key, defaultValue);
    }
    public static boolean putInt(Context context, String key,int value) {
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(context), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        return editor.commit();
    }
    public static int getInt(Context context, String key) {
        // A missing key reads as -1, so -1 cannot be told apart from a stored -1.
        return getInt(context,key,-1);
    }
    public static int getInt(Context context, String key,int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(context), 0);
        return settings.getInt(key, defaultValue);
    }
    public static boolean putBoolean(Context context, String key,boolean value) {
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(context), 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context,key,false);
    }
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(getPrefsName(context), 0);
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * Parsed values are added into defValues itself when it is not null, so the caller's set is
     * changed and returned. A missing or empty stored string returns defValues as given, which may
     * be null.
     */
    public static Set<String> getStringSet(SharedPreferences prefs, String key,
                                           Set<String> defValues) {
        String values = prefs.getString(key, "");
        if (!values.isEmpty()) {
            // split drops trailing empty strings, so a|b| gives a and b; empty middle parts, as in
            // a||b, are skipped below.
            String[] valueArray = values.split("\\|");
            if (defValues == null) {
                defValues = new HashSet<String>();
            }
            if (valueArray != null) {
                for (String value : valueArray) {
                    if (!value.isEmpty()) {
                        defValues.add(value);
                    }
                }
            }

        }
        return defValues;
    }

    public static SharedPreferences.Editor putStringSet(
            SharedPreferences.Editor ed, String key, Set<String> values) {
        // A null or empty set changes nothing, so an earlier value under the key stays in place.
        if (values == null || values.isEmpty()) {
            return ed;
        }
        String str = "";
        // Each value is followed by a pipe, so {a, b} becomes a|b| in set iteration order. A value
        // containing a pipe comes back split into parts.
        for (Object value : values.toArray()) {
            str += value.toString();
            str += "|";
        }
        // Only stages the value; the caller must still commit or apply the editor.
        return ed.putString(key, str);

    }
}
