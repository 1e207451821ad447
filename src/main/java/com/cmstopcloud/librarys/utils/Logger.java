/*
 * Sends error messages to the Android log under the fixed tag Logger.
 */
package com.cmstopcloud.librarys.utils;

import android.util.Log;

public class Logger {
    public static void e(String msg) {
        Log.e("Logger", msg);
    }
}
