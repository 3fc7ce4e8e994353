/*
 * Thin logging helpers over android.util.Log; stack traces always go under the ZenbeNoSDKPlugin
 * tag.
 */
package com.zenbeno.unitysdk.utils;

import android.util.Log;

public class Trace {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Exception e) {
        Log.e("ZenbeNoSDKPlugin", Log.getStackTraceString(e));
    }
}
