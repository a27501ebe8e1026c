package com.bralevex.tcbox.base.log;

import android.util.Log;

/**
 * Logger for log output
 */
public final class Logger {
    /**
     * Tag used by the single-argument i(String) overload.
     */
    public static final String TAG = "Logger";

    /**
     * Each method logs only when LEVEL is at or below that method's android.util.Log priority. -1
     * is below every priority, so all output passes until LEVEL is raised.
     */
    public static int LEVEL = -1;

    /**
     * Messages of this many characters or more are split into several log calls of at most this
     * length.
     */
    private static int chunkSize = 3072;

    public static void v(String string, String msg) {
        if (LEVEL <= Log.VERBOSE) {
            Log.v(string, msg);
        }
    }

    public static void v(String string, String msg, Throwable tr) {
        if (LEVEL <= Log.VERBOSE) {
            Log.v(string, msg, tr);
        }
    }

    /**
     * A null msg throws at msg.length() before anything is logged.
     */
    public static void d(String string, String msg) {
        if (LEVEL <= Log.DEBUG) {
            if (msg.length() < chunkSize) {
                Log.d(string, msg);
            } else {
                StringBuilder sb = new StringBuilder();

                // Example: a 7000-character message is logged as 3072, 3072 and 856 characters. A
                // message of exactly 3072 takes this path but yields one chunk.
                for (int end, start = 0; start < msg.length(); start = end) {
                    end = start + chunkSize;
                    if (end > msg.length()) {
                        end = msg.length();
                    }
                    sb.append(msg, start, end);
                    Log.d(string, sb.toString());
                    sb.delete(0, sb.length());
                }
            }
        }
    }

    public static void d(String string, String msg, Throwable tr) {
        if (LEVEL <= Log.DEBUG) {
            Log.d(string, msg, tr);
        }
    }

    public static void i(String string) {
        if (LEVEL <= Log.INFO) {
            i(TAG, string);
        }
    }

    public static void i(String string, String msg) {
        if (LEVEL <= Log.INFO) {
            if (msg.length() < chunkSize) {
                Log.i(string, msg);
            } else {
                StringBuilder sb = new StringBuilder();

                for (int end, start = 0; start < msg.length(); start = end) {
                    end = start + chunkSize;
                    if (end > msg.length()) {
                        end = msg.length();
                    }
                    sb.append(msg, start, end);
                    Log.i(string, sb.toString());
                    sb.delete(0, sb.length());
                }
            }
        }
    }

    public static void i(String string, String msg, Throwable tr) {
        if (LEVEL <= Log.INFO) {
            Log.i(string, msg, tr);
        }
    }

    public static void w(String string, String msg) {
        if (LEVEL <= Log.WARN) {
            Log.w(string, msg);
        }
    }

    public static void w(String string, String msg, Throwable tr) {
        if (LEVEL <= Log.WARN) {
            Log.w(string, msg, tr);
        }
    }

    /**
     * tr must not be null: its message is read before logging.
     */
    public static void w(String string, Throwable tr) {
        if (LEVEL <= Log.WARN) {
            Log.w(string, tr.getMessage(), tr);
        }
    }

    public static void e(String string, String msg) {
        if (LEVEL <= Log.ERROR) {
            Log.e(string, msg);
        }
    }

    public static void e(String string, String msg, Throwable tr) {
        if (LEVEL <= Log.ERROR) {
            Log.e(string, msg, tr);
        }
    }

    public static void e(String string, Throwable tr) {
        if (LEVEL <= Log.ERROR) {
            Log.e(string, tr.getMessage(), tr);
        }
    }

    public static void wtf(String string, String msg){
        if (LEVEL <= Log.ASSERT) {
            Log.wtf(string, msg);
        }
    }

    public static void wtf(String string, Throwable tr){
        if (LEVEL <= Log.ASSERT) {
            Log.wtf(string, tr);
        }
    }

    public static void wtf(String string, String msg, Throwable tr){
        if (LEVEL <= Log.ASSERT) {
            Log.wtf(string, msg, tr);
        }
    }
}
