/*
 * Lists the device's cameras once through the legacy Camera API and answers queries from a static
 * cache. Each public query first calls initCamerasCache. If probing throws, an empty array is
 * cached, so later calls report no cameras. Preview sizes are loaded lazily for each camera by
 * briefly opening it.
 */
package com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.video.capture;

import android.hardware.Camera;

import com.zennolor.jp.apcpbdhdcam.hdvcm.mediacont.Log;

import java.util.ArrayList;
import java.util.List;

public class AndroidCameraConfiguration {
	private static AndroidCamera[] camerasCache;

	private static void initCamerasCache() {
		// A non-null cache is reused, even the empty one left by a failed probe.
		if (camerasCache != null) {
			return;
		}

		try {
			camerasCache = AndroidCameraConfiguration.probeCameras();
        } catch (Exception e) {
			Log.e("gstreamer", "Error: cannot retrieve cameras information (busy ?)", e);
			e.printStackTrace();
			camerasCache  = new AndroidCamera[0];
		}
	}

	public static boolean hasFrontCamera() {
		initCamerasCache();

		for (AndroidCamera camera : camerasCache) {
			if (camera.frontFacing) return true;
		}

		return false;
	}

	public static boolean hasSeveralCameras() {
		initCamerasCache();

		return camerasCache.length > 1;
	}

	/**
	 * Cameras are matched by their id field, not by array position. An unknown index, a null size
	 * list or no exact width and height match each return false.
	 */
	public static boolean isResolutionSupported(int cameraIndex, int width, int height) {
		initCamerasCache();

        for (AndroidCamera mCamera : camerasCache) {
			if (mCamera.id == cameraIndex) {
				List<Camera.Size> resolutions = mCamera.getResolutions();
				if (resolutions == null)
					return false;
                for (Camera.Size mSize : resolutions) {
					if (mSize.height == height && mSize.width == width)
						return true;
				}
				return false;
			}
		}

		return false;
	}

	private static AndroidCamera[] probeCameras() {
		// Resolutions stay null here and are loaded later by getResolutions.
		List<AndroidCamera> cams = new ArrayList<>(Camera.getNumberOfCameras());
		for (int cameraIndex = 0; cameraIndex < Camera.getNumberOfCameras(); cameraIndex++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraIndex, info);
			cams.add(new AndroidCamera(cameraIndex, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, info.orientation));
			Log.v("gstreamer", "camera list:" + cameraIndex + ":" + info.facing+ ":" + info.orientation);
		}

		return cams.toArray(new AndroidCamera[cams.size()]);
	}

	public static AndroidCameraConfiguration.AndroidCamera[] retrieveCameras() {
		initCamerasCache();

		return camerasCache;
	}

	public static class AndroidCamera {
		public AndroidCamera(int id, boolean frontFacing, int orientation) {
			this(id, frontFacing, orientation, null);
		}

		public AndroidCamera(int id, boolean frontFacing, int orientation, List<Camera.Size> resolutions) {
			this.id = id;
			this.orientation = orientation;
			this.frontFacing = frontFacing;
			this.resolutions = resolutions;
		}

		/**
		 * On failure this returns null and leaves the cache unset, so the next call opens the
		 * camera again.
		 */
		public List<Camera.Size> getResolutions() {
			if (resolutions == null) {
				try {
					Camera camera = Camera.open(id);
					resolutions = camera.getParameters().getSupportedPreviewSizes();
					camera.release();
				} catch (Exception e) {
					Log.e("gstreamer", "Android Camera getResolutions Error:",e);
					resolutions = null;
				}
			}

			return resolutions;
		}

		public boolean testOpen() {
			try {
				Camera.open(id).release();

				return true;
			} catch (Exception e) {
				Log.e("gstreamer", "Android Camera testOpen Error:", e);
				return false;
			}
		}

		public int id;
		public int orientation;
		public boolean frontFacing;
		private List<Camera.Size> resolutions;
	}
}
