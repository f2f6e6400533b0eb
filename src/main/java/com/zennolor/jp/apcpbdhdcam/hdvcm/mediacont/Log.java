/*
 * Each level forwards its variadic message to the middle-layer Log method of the same name, except
 * v, which goes to that Log's i method.
 */
package com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont;

/**
 * Logging class
 */
public final class Log {
	public static void e(Object... msg) {
		com.zennolor.jp.apcpbdhdcam.middle.Log.e(msg);
	}
	public static void w(Object... msg) {
		com.zennolor.jp.apcpbdhdcam.middle.Log.w(msg);
	}
	public static void i(Object... msg) {
		com.zennolor.jp.apcpbdhdcam.middle.Log.i(msg);
	}
	public static void v(Object... msg) {
		com.zennolor.jp.apcpbdhdcam.middle.Log.i(msg);
	}
	public static void d(Object... msg) {
		com.zennolor.jp.apcpbdhdcam.middle.Log.d(msg);
	}
}
