/*
 * Holds one application-wide Context and stores Serializable objects under the app's files
 * directory, one file per key, so they survive restarts. setDefaultContext must run before get is
 * called with null. Each get call builds a new holder over the same "default_context" directory,
 * so holders share their data only through those files.
 */
package com.bralevex.tcbox.flashdrawer.dialog;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 应用默认上下文，以及保存在应用目录下的对象（如开票人、收款人名单），应用重启后仍在
 */
public class DefaultContextHolder {
    private static Context defaultContext;
    private final File dir;

    private DefaultContextHolder(File dir) {
        this.dir = dir;
    }

    public static void setDefaultContext(Context context) {
        // The application context is preferred so that the static field does not keep an Activity
        // alive.
        defaultContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DefaultContextHolder get(Context context) {
        // A null argument falls back to the stored default, which must already be set, or
        // getFilesDir fails.
        Context ctx = (context != null) ? context : defaultContext;
        File dir = new File(ctx.getFilesDir(), "default_context");
        // The mkdirs result is ignored; a directory that already exists is fine.
        dir.mkdirs();
        return new DefaultContextHolder(dir);
    }

    public void put(String key, Serializable value) {
        // The key is used as the file name, and a second put with the same key replaces the
        // earlier object.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有保存过或读取失败时返回null
     */
    public Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A file that cannot be read or deserialized gives null, the same as a key that was
            // never stored.
            return null;
        }
    }
}
