/*
 * Wraps android.util.Log under the fixed tag "Hdvcm": each d, e, i and w overload checks its level
 * through isLoggable, joins its arguments with toString and forwards them, optionally with a
 * throwable. f rethrows instead of logging, gated on the error level.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

public class Log {

    /**
     * When true, output depends on the platform's per-tag level check; when false, isLoggable
     * always passes.
     */
    private static final boolean useIsLoggable = true;

    public static final String TAG = "Hdvcm";
    
    static {
    	// Runs once at class load and logs "debugmode = false" through the varargs overload, since
    	// a String first argument cannot select the Throwable overload.
    	i("debugmode = " , false );
    }

    /**
     * An exception passed first selects this overload, so it is attached as the throwable, not
     * logged as text.
     */
    public static void d(Throwable exception, Object... messages) {
    	if (isLoggable(android.util.Log.DEBUG)) {
    		android.util.Log.d(TAG, toString(messages), exception);
		}
    }

    public static void d(Object... messages) {
    	if (isLoggable(android.util.Log.DEBUG)) {
    		android.util.Log.d(TAG, toString(messages));
		}
    }

    private static boolean isLoggable(int type) {
    	boolean retFlg = false;
        if(Log.useIsLoggable){
        	retFlg = android.util.Log.isLoggable(Log.TAG, type);
        }
        else{
        	retFlg = true;
        }
        return retFlg;
    }

    public static void e(Throwable exception, Object... messages) {
    	if (isLoggable(android.util.Log.ERROR)) {
    		android.util.Log.e(TAG, toString(messages), exception);
		}
    }

    public static void e(Object... messages) {
    	if (isLoggable(android.util.Log.ERROR)) {
    		android.util.Log.e(TAG, toString(messages));
		}
    }

    /**
     * Rethrows the exception only when ERROR is loggable for the tag; otherwise it returns
     * normally and the exception is dropped.
     */
    public static void f(Exception exception) throws Exception {
    	if (isLoggable(android.util.Log.ERROR)) {
			throw exception;
		}
    }

    public static void i(Throwable exception, Object... messages) {
    	if (isLoggable(android.util.Log.INFO)) {
    		android.util.Log.i(TAG, toString(messages), exception);
		}
    }

    public static void i(Object... messages) {
    	if (isLoggable(android.util.Log.INFO)) {
    		android.util.Log.i(TAG, toString(messages));
		}
    }

    /**
     * Appends each argument's string form with no separator; a null element appends "null".
     */
    private static String toString(Object[] messages) {
        StringBuilder sb = new StringBuilder();
        for (Object o : messages) {
            sb.append(o);
        }
        return sb.toString();
    }

    public static void w(Throwable exception, Object... messages) {
    	if (isLoggable(android.util.Log.WARN)) {
    		android.util.Log.w(TAG, toString(messages), exception);
		}
    }

    public static void w(Object... messages) {
    	if (isLoggable(android.util.Log.WARN)) {
    		android.util.Log.w(TAG, toString(messages));
		}
    }
}
