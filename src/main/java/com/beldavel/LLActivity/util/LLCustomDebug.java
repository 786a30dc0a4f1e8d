/*
 * Holds one process-wide switch for debug output, which LLActivity.LLActivitySetDebugEnable turns
 * on and off, as the tests show.
 */
package com.beldavel.LLActivity.util;

import android.util.Log;

/**
 * Debug logging that writes to the Android log only while enabled. It is off until enabled.
 */
public class LLCustomDebug
{
    /**
     * Static, so turning it on affects every caller at once.
     */
    private static boolean isEnable = false;

    public static void setEnable(boolean value) {
        isEnable = value;
    }

    public static void logDebug(String tag, String message) {
        if (isEnable) {
            Log.d(tag, message);
        }
    }
}
