package com.zennolor.jp.apcpbdhdcam.security.util;

/**
 * Pair of same type having first and second values.
 */
public class Pair2<S> {

	private final S first;
	private final S second;

	public Pair2(S f, S s) {

		first = f;
		second = s;
	}

	public Pair2<S> shift(S newSecond) {
		return new Pair2<>(second, newSecond);
	}

	public boolean isFirst(S port) {
		return first == port;
	}

	public boolean isSecond(S port) {
		return second == port;
	}
}
