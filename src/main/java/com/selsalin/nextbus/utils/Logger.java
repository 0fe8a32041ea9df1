/*
 * Wraps android.util.Log. Error messages are always written, while debug, info and warn are gated
 * by the ENABLED constant, and debug also checks Log.isLoggable for the tag.
 */
package com.selsalin.nextbus.utils;

import android.util.Log;

public class Logger {
	/**
	 * False, so every debug, info and warn call returns without logging, and the String.format
	 * calls inside them are never evaluated.
	 */
	private static final boolean ENABLED = false;

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
    /**
     * A call with only a tag and a message binds to the two-String overload above, so a message
     * containing % is not formatted.
     */
    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, String.format(fmt, args));
    }
    public static void error(String tag, String message, Throwable th) {
        Log.e(tag, message, th);
    }
    public static void debug(String tag, String message) {
    	if(ENABLED && Log.isLoggable(tag, Log.DEBUG)) {
    		Log.d(tag, message);
		}
    }
    
    public static void debug(String tag, String message, Throwable th) {
    	if(ENABLED && Log.isLoggable(tag, Log.DEBUG)) {
    		Log.d(tag, message, th);
    	}
    }
    
    public static void debug(String tag, String fmt, Object... args) {
    	if(ENABLED && Log.isLoggable(tag, Log.DEBUG)) {
    		Log.d(tag, String.format(fmt, args));
    	}
    }

    public static void info(String tag, String message) {
    	if (ENABLED) {
    		Log.i(tag, message);
	    }
    }
    public static void info(String tag, String message, Throwable th) {
    	if(ENABLED)
    		Log.i(tag, message, th);
    }
    public static void info(String tag, String fmt, Object... args) {
    	if(ENABLED)
    		Log.i(tag, String.format(fmt, args));
    }
    
    public static void warn(String tag, String message) {
    	if(ENABLED)
    		Log.w(tag, message);
    }
    public static void warn(String tag, String message, Throwable th) {
    	if(ENABLED)
    		Log.w(tag, message, th);
    }
    public static void warn(String tag, String fmt, Object... args) {
    	if(ENABLED)
    		Log.w(tag, String.format(fmt, args));
    }
}
