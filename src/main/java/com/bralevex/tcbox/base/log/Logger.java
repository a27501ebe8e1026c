/*
 * Wraps android.util.Log with a static minimum priority. Each method emits only when LEVEL is at
 * most its Android priority, so the default of -1 lets every level through, and setting LEVEL to
 * Log.WARN keeps only w, e and wtf. The two-argument d and i split long messages into chunks of
 * chunkSize characters. i(String) logs under this class's own TAG.
 */
package com.bralevex.tcbox.base.log;

import android.util.Log;

/**
 * Logger for log output
 */
public final class Logger {
    public static final String TAG = "Logger";

    /**
     * Compared against the Log priority constants VERBOSE through ASSERT. Any value above ASSERT
     * silences all output.
     */
    public static int LEVEL = -1;

    /**
     * Characters per emitted entry for the chunking d and i methods.
     */
    private static int chunkSize = 3072;

    public static void v(String tag, String msg) {
        if (LEVEL <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (LEVEL <= Log.VERBOSE) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (LEVEL <= Log.DEBUG) {
            // Example: a 7000-character message is logged as three entries of 3072, 3072 and 856
            // characters. Shorter messages take the single-call path.
            if (msg.length() < chunkSize) {
                Log.d(tag, msg);
            } else {
                StringBuilder sb = new StringBuilder();

                for (int end, start = 0; start < msg.length(); start = end) {
                    end = start + chunkSize;
                    if (end > msg.length()) {
                        end = msg.length();
                    }
                    sb.append(msg, start, end);
                    Log.d(tag, sb.toString());
                    // Emptied after each entry, so the builder holds only the current chunk.
                    sb.delete(0, sb.length());
                }
            }
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LEVEL <= Log.DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String msg) {
        if (LEVEL <= Log.INFO) {
            // Delegates with the class TAG, where the level is checked again and long messages are
            // chunked.
            i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LEVEL <= Log.INFO) {
            if (msg.length() < chunkSize) {
                Log.i(tag, msg);
            } else {
                StringBuilder sb = new StringBuilder();

                for (int end, start = 0; start < msg.length(); start = end) {
                    end = start + chunkSize;
                    if (end > msg.length()) {
                        end = msg.length();
                    }
                    sb.append(msg, start, end);
                    Log.i(tag, sb.toString());
                    sb.delete(0, sb.length());
                }
            }
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (LEVEL <= Log.INFO) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (LEVEL <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (LEVEL <= Log.WARN) {
            Log.w(tag, msg, tr);
        }
    }

    public static void w(String tag, Throwable tr) {
        if (LEVEL <= Log.WARN) {
            // tr.getMessage() becomes the message text and may be null.
            Log.w(tag, tr.getMessage(), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (LEVEL <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LEVEL <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
    }

    public static void e(String tag, Throwable tr) {
        if (LEVEL <= Log.ERROR) {
            Log.e(tag, tr.getMessage(), tr);
        }
    }

    public static void wtf(String tag, String msg){
        if (LEVEL <= Log.ASSERT) {
            Log.wtf(tag, msg);
        }
    }

    public static void wtf(String tag, Throwable tr){
        if (LEVEL <= Log.ASSERT) {
            Log.wtf(tag, tr);
        }
    }

    public static void wtf(String tag, String msg, Throwable tr){
        if (LEVEL <= Log.ASSERT) {
            Log.wtf(tag, msg, tr);
        }
    }
}
