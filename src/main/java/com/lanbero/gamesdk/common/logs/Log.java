/*
 * Both methods pass tag and message unchanged to android.util.Log, at debug or error level.
 */
package com.lanbero.gamesdk.common.logs;

/**
 * The SDK's log, written to the Android log.
 */
public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
