/*
 * Static helpers a top fragment uses to check and request the record-audio permission (request
 * code 3) and the write-external-storage permission (request code 4), and to route the results.
 * When a permission is held or granted, the fragment's continuation runs:
 * onOrientationChangeRequested for audio, unlockOrientation for storage. When it is denied and the
 * system would show no rationale, the fragment shows a denied message; any other denial resets its
 * orientation state. The fragment has to pass its permission results to onPermissionResult for a
 * request to finish.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.Manifest;
import android.content.Context;

import permissions.dispatcher.PermissionUtils;

/**
 * パーミッションのリクエスト回りの分離
 */
@Deprecated
final class PermissionHelper {

    private static final String[] RECORD_AUDIO_PERMISSIONS = new String[]{
        Manifest.permission.RECORD_AUDIO,
    };
    private static final String[] STORAGE_PERMISSIONS = new String[]{
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    static void checkStoragePermission(HdcamerasTopFragment topFragment) {
        Context context = topFragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(context, STORAGE_PERMISSIONS)) {
            topFragment.unlockOrientation();
            return;
        }
        // Code 4 has to match the storage case in onPermissionResult.
        topFragment.requestPermissions(STORAGE_PERMISSIONS, 4);
    }

    static void onPermissionResult(HdcamerasTopFragment topFragment, int requestCode, int[] grantResults) {
        // Any other request code is ignored.
        switch (requestCode) {
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    topFragment.onOrientationChangeRequested();
                } else {
                    // No rationale after a denial means the system will not ask again, so the
                    // denied message is shown instead of merely resetting the flag.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(topFragment.getActivity(), RECORD_AUDIO_PERMISSIONS)) {
                        topFragment.showMicrophonePermissionDenied();
                    } else {
                        topFragment.resetOrientationFlag();
                    }
                }
                break;
            case 4:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    topFragment.unlockOrientation();
                } else {
                    if(!PermissionUtils.shouldShowRequestPermissionRationale(topFragment.getActivity(), STORAGE_PERMISSIONS)) {
                        topFragment.showStoragePermissionDenied();
                    } else {
                        topFragment.releaseOrientationLock();
                    }
                }
                break;
        }
    }

    static void checkAudioPermission(HdcamerasTopFragment topFragment) {
        Context context = topFragment.getActivity();
        if (PermissionUtils.hasSelfPermissions(context, RECORD_AUDIO_PERMISSIONS)) {
            topFragment.onOrientationChangeRequested();
            return;
        }
        // Code 3 has to match the audio case in onPermissionResult.
        topFragment.requestPermissions(RECORD_AUDIO_PERMISSIONS, 3);
    }
}
