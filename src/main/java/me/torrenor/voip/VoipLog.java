/*
 * Static logging helpers that write to the Android log under one tag, filtered by a shared level:
 * 3 lets all four methods through, 2 drops d, 1 keeps only w and e, and 0 keeps only e.
 */
package me.torrenor.voip;

import android.util.Log;

public class VoipLog {

    /**
     * This field is public and mutable, so any caller can change the filter at runtime; a value
     * below 0 silences e as well.
     */
    public static int logLevel = 3;
    private static String logTag = "VOIP";

    public static void d(String logStr){
        if(logLevel >= 3){
            Log.d(logTag, logStr);
        }
    }

    public static void i(String logStr){
        if(logLevel >= 2){
            Log.i(logTag, logStr);
        }
    }

    public static void w(String logStr){
        if(logLevel >=1) {
            Log.w(logTag, logStr);
        }
    }

    public static void e(String logStr){
        if(logLevel >=0) {
            Log.e(logTag, logStr);
        }
    }

}
