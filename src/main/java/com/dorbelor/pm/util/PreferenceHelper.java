/*
 * Stores app settings through SharedPreferences in two ways. Booleans go to a private store named
 * after the app package, and string lists are packed into one pipe-delimited string and split
 * back. The boolean methods open that store themselves, while the list methods work on preferences
 * or an editor the caller passes in.
 */
package com.dorbelor.pm.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PreferenceHelper {
    private static String getPrefsName(Context context) {
        // Package name plus "_preferences", so every boolean call reads and writes the same single
        // store for the app.
        return context.getPackageName() + "_preferences";
    }

    public static boolean saveBoolean(Context context, String key, boolean value) {
        final SharedPreferences settings = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static boolean loadBoolean(Context context, String key) {
        // A missing key reads as false.
        return loadBooleanWithDefault(context, key, false);
    }

    public static boolean loadBooleanWithDefault(Context context, String key, boolean defaultvalue) {
        final SharedPreferences settings = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultvalue);
    }


    public static List<String> getStringList(SharedPreferences prefs, String key,
                                             List<String> defVal) {
        // The empty default makes a missing key and a stored empty list take the same path.
        String raw = prefs.getString(key, "");

        if (!raw.isEmpty()) {
            String[] ary = raw.split("\\|");
            if (defVal == null) {
                defVal = new ArrayList<>();
            }
            if (ary != null) {
                for (String str : ary) {
                    // Empty segments are skipped, including the one after the trailing separator.
                    if (!str.isEmpty()) {
                        // Items are appended to defVal itself when it is given, so the stored
                        // entries add to the defaults. For example, "a|b|" with defVal [x] returns
                        // [x, a, b].
                        defVal.add(str);
                    }
                }
            }
        }

        return defVal;
    }

    public static boolean putStringList(SharedPreferences.Editor editor, String key,
                                        List<String> list) {
        String str = "";
        if (list != null && !list.isEmpty()) {
            for (Object s : list.toArray()) {
                // Each item is followed by '|', so ["a", "b"] is stored as "a|b|". A null or empty
                // list is stored as "".
                str += s.toString();
                str += '|';
            }
        }
        editor.putString(key, str);

        return editor.commit();
    }

}
