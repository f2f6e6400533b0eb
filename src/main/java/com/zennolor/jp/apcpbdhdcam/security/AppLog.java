package com.zennolor.jp.apcpbdhdcam.security;

/** CameraLogger under another name: the log methods callers use here are CameraLogger's. */
public class AppLog extends CameraLogger {
}
