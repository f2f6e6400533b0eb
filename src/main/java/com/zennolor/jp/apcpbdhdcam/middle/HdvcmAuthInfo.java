package com.zennolor.jp.apcpbdhdcam.middle;

/**
 * HdvcmAuthInfoをバインドするためのJava側コンテキスト。
 */
public interface HdvcmAuthInfo
{
}
