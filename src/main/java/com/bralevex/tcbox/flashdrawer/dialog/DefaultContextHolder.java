package com.bralevex.tcbox.flashdrawer.dialog;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps small objects (e.g. the names typed on earlier invoices) in files under the app's cache
 * folder, one file per key, so that they outlive the process.
 */
public class DefaultContextHolder {
    private static Context defaultContext;

    private final File dir;

    private DefaultContextHolder(File dir) {
        this.dir = dir;
    }

    public static void setDefaultContext(Context context) {
        defaultContext = context.getApplicationContext();
    }

    /**
     * A null context falls back to the one set at start.
     */
    public static DefaultContextHolder get(Context context) {
        Context ctx = context == null ? defaultContext : context;
        File dir = new File(ctx.getCacheDir(), "DefaultContextHolder");
        dir.mkdirs();
        return new DefaultContextHolder(dir);
    }

    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored under the key or it cannot be read back.
     */
    public Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
