/*
 * Persists string lists in the "music_setting" preferences as a count under key+"size" and one
 * entry per index under key+i. For example, saving ["a","b"] under "q" writes qsize=2, q0="a" and
 * q1="b". Each single write is committed on its own, so saving a list of n items costs at least
 * n+1 synchronous writes.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MusicSettings {

    /**
     * A missing count gives an empty list; a missing entry within the count is added as null.
     */
    public static ArrayList<String> loadStringList(Context context, String key) {
        ArrayList<String> stringArrayList = new ArrayList<String>();
        int size = getInt(context, key + "size", 0);
        for (int i = 0; i < size; i++) {
            stringArrayList.add(getString(context, key + i, null));
        }
        return stringArrayList;
    }

    private static void saveInt(Context context, String key, int value) {
        SharedPreferences prefs = context
                .getSharedPreferences("music_setting",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences prefs = context
                .getSharedPreferences("music_setting",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveStringList(Context context, String key, List<String> stringList) {
        // A null list leaves the stored list untouched.
        if (stringList != null) {
            // Clearing first removes entries beyond the new length: replacing five items with two
            // drops q2 to q4, which would otherwise linger.
            clearStringList(context, key);
            int size = stringList.size();
            saveInt(context, key + "size", size);
            for (int i = 0; i < size; i++) {
                saveString(context, key + i, stringList.get(i));
            }
        }
    }

    private static int getInt(final Context context, final String key, final int defValue) {
        final SharedPreferences prefs = context.getSharedPreferences("music_setting",
                Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public static String getString(final Context context, final String key, final String defValue) {
        final SharedPreferences prefs = context.getSharedPreferences("music_setting",
                Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static void clearStringList(Context context, String key) {
        int size = getInt(context, key + "size", 0);
        // With no stored count nothing is removed, even if stray indexed keys exist.
        if (size != 0) {
            remove(context, key + "size");
            for (int i = 0; i < size; i++) {
                remove(context, key + i);
            }
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences prefs = context
                .getSharedPreferences("music_setting",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }
}
