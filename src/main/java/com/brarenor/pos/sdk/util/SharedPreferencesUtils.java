/*
 * Offers static helpers over one private SharedPreferences file; one get overload reads a
 * caller-named file instead. put picks the typed setter from the value's runtime class, and get
 * picks the typed getter from the class of the default value. Every write goes through
 * SharedPreferencesCompat, which calls Editor.apply by reflection when it can and otherwise
 * commits. generateSerialNum builds a persistent counter on get and put.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;

public class SharedPreferencesUtils {

    /**
     * Name of the preferences file shared by every method except the get overload that takes its
     * own file name.
     */
    private static final String PREFS_NAME = "data";

    /**
     * To avoid instantiate the class.
     */
    public SharedPreferencesUtils() {
        // Although public, the constructor always throws, so the class is used only through its
        // static members.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * generate Serial Numbers which is INT type and add to 1.
     *
     * @param context :Context
     * @return 6-digit zero-padded SerialNumber Example:"000038"
     */
    public static String generateSerialNum(Context context) {
        // The Integer default makes get use getInt, so an absent key reads as 0. A stored 37
        // returns "000037" and stores 38. Values of a million or more print in full, e.g.
        // "1000000", and at Integer.MAX_VALUE the stored value wraps to Integer.MIN_VALUE.
        int value = (int) SharedPreferencesUtils.get(context, "serial_number", 0);
        String serialNum = String.format(Locale.getDefault(), "%06d", value);
        SharedPreferencesUtils.put(context, "serial_number", value + 1);
        return serialNum;
    }

    /**
     * A null value writes nothing, but the empty editor is still applied.
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object != null) {
            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else {
                // Any other type is stored as its toString text, so it must later be read with a
                // String default.
                editor.putString(key, object.toString());
            }
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * The default's class decides which typed getter runs. A null default, or one of any other
     * class, returns null without reading the file.
     */
    public static Object get(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (object instanceof String) {
            return sp.getString(key, (String) object);
        } else if (object instanceof Integer) {
            return sp.getInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            return sp.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            return sp.getLong(key, (Long) object);
        } else {
            return null;
        }
    }

    /**
     * Reads from the named file. Unlike the overload above, a default of an unsupported class is
     * returned as given instead of null.
     */
    public static Object get(Context context, String sharePrefermenceStr, String key,
                             Object object) {
        SharedPreferences sp = context.getSharedPreferences(sharePrefermenceStr, Context.MODE_PRIVATE);
        if (object instanceof String) {
            return sp.getString(key, (String) object);
        } else if (object instanceof Integer) {
            return sp.getInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            return sp.getFloat(key, (Float) object);
        } else if (object instanceof Long) {
            return sp.getLong(key, (Long) object);
        } else {
            return object;
        }
    }

    /**
     * Deletes one key from the shared file, written through the same apply-or-commit path as put.
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Empties the whole file, so it also resets the serial_number counter back to 0.
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the nested class loads, so the reflection cost is paid only once.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            Method method = null;
            try {
                // Left null if Editor has no public apply method, which sends every write to
                // commit.
                method = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return method;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply updates the in-memory values at once and writes them to disk in the
                    // background. Any exception thrown here falls through to commit.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (Exception e) {
            }

            // fall back to a synchronous commit when apply is unavailable or failed
            editor.commit();
        }
    }

}
