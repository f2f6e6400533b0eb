package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter;

/**
 * Empty class with no fields or methods.
 */
public class PresetStub {
}
