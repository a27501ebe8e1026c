/*
 * Static key-value helpers over one private SharedPreferences file named by FILE_NAME; each call
 * obtains the preferences again from the context it is given. Writes go through ApplyCompat, which
 * calls apply() when reflection finds it and falls back to commit() otherwise. Reads choose the
 * typed getter from the runtime type of the default value, so callers must pass a default of the
 * same type the value was stored as.
 */
package com.bralevex.tcbox.flashdrawer.update.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * @description android科学存储
 * key-value形式
 *
 */
public class ConfigStore {
    /* 保存数据的文件名 */
    public static final String FILE_NAME = "config_data";

    /**
     * Throwing here leaves the class usable only through its static methods.
     */
    public ConfigStore() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 保存数据的方法
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Any type not matched below is stored as its toString() text, so reading it back needs a
        // String default. A null object reaches object.toString() and throws NullPointerException.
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
            editor.putString(key, object.toString());
        }

        // Nothing reaches the file until the editor is applied or committed.
        ApplyCompat.apply(editor);
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // If the stored value has a different type than the default, the typed getter throws
        // ClassCastException and the default is returned instead. For example, a key stored as an
        // Integer and read with a String default yields that default.
        try {

            if (defaultObject instanceof String) {
                return sp.getString(key, (String) defaultObject);
            } else if (defaultObject instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObject);
            } else if (defaultObject instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObject);
            } else if (defaultObject instanceof Float) {
                return sp.getFloat(key, (Float) defaultObject);
            } else if (defaultObject instanceof Long) {
                return sp.getLong(key, (Long) defaultObject);
            } else {
                // A default of any other type, or a null default, returns null rather than the
                // default.
                return null;
            }
        } catch (ClassCastException e) {
            return defaultObject;
        }
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        ApplyCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        ApplyCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 利用反射机制 实现SharedPreferencesCompat.apply(editor);
     */
    private static class ApplyCompat {

        /**
         * Looked up once, when ApplyCompat is first initialised, and reused for every write.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {

                Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * When apply() was found and invoked without error, the method returns there. A missing
         * method or any reflection failure falls through to commit(), which writes synchronously.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {

                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }

            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }

            editor.commit();

        }

    }
}
