package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter;

/**
 * Marker entry for the HNS button row of CameraListAdapter (view type 1), as HdCameraStub is for
 * the HNS icon row.
 */
public class HnsButtonItem {}
