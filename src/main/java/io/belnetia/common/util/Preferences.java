/*
 * Static helpers that read and write single typed values in one SharedPreferences file in private
 * mode. Each setter opens an editor, puts one key and hands the editor to EditorCompat.apply, so
 * the write is queued instead of blocking. Reads in the same process still see the new value at
 * once. Getters without a default fall back to null for strings, -1 for longs and false for
 * booleans. Ints can only be read with an explicit default.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.core.content.SharedPreferencesCompat;
import com.StringDecoder;

public class Preferences {
    /**
     * The field is public and not final, and every accessor reads it at call time. Reassigning it
     * sends later calls to a different file, while values written under the old name stay in the
     * old file.
     */
    public static String prefsName;

    public static void setString(final Context context, final String key, final String value) {
        final SharedPreferences.Editor edit = context.getSharedPreferences(Preferences.prefsName, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        // apply queues the disk write, so a process that dies before the flush can lose this
        // value.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    public static String getString(final Context context, final String key) {
        return getStringOrDefault(context, key, null);
    }

    public static String getStringOrDefault(final Context context, final String key, final String defValue) {
        return context.getSharedPreferences(Preferences.prefsName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setInt(final Context context, final String key, final int value) {
        final SharedPreferences.Editor edit = context.getSharedPreferences(Preferences.prefsName, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    public static int getIntOrDefault(final Context context, final String key, final int defValue) {
        // Reading a key that was stored with a different type, for example through setLong, throws
        // ClassCastException from SharedPreferences instead of returning defValue.
        return context.getSharedPreferences(Preferences.prefsName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setLong(final Context context, final String key, final long value) {
        final SharedPreferences.Editor edit = context.getSharedPreferences(Preferences.prefsName, Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    public static long getLong(final Context context, final String key) {
        // Because the default is -1, a stored -1 looks the same as a missing key.
        return getLongOrDefault(context, key, -1L);
    }

    public static long getLongOrDefault(final Context context, final String key, final long defValue) {
        return context.getSharedPreferences(Preferences.prefsName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void setBoolean(final Context context, final String key, final boolean value) {
        final SharedPreferences.Editor edit = context.getSharedPreferences(Preferences.prefsName, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    public static boolean getBoolean(final Context context, final String key) {
        // A stored false looks the same as a missing key.
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(final Context context, final String key, final boolean defValue) {
        return context.getSharedPreferences(Preferences.prefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    static {
        // This runs once when the class is first loaded, so the file name is set before any
        // accessor can use it.
        Preferences.prefsName = StringDecoder.decode(new byte[] {}, "");
    }
}
