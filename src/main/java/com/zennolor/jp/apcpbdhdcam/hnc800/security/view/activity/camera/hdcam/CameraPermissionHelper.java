/*
 * Decides, for the record-audio permission and the write-external-storage permission, whether to
 * call the activity's granted path straight away, hand it a rationale callback, or send a system
 * permission request. Audio uses request code 1 and storage uses code 2. The activity must pass
 * its permission result back through onRequestPermissionsResult with that same code so the outcome
 * reaches the matching activity method. Both rationale callbacks hold the activity only weakly and
 * re-send the same request code from proceed, so an accepted rationale ends in the same result
 * switch.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * Runtime permission helper for camera screen.
 */
final class CameraPermissionHelper {

    /**
     * Arrays, because PermissionUtils and ActivityCompat.requestPermissions both take the
     * permissions as a String array.
     */
    private static final String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * When PermissionUtils.hasSelfPermissions(Context, ...) is true, getCheckIntervalMillis runs at once. Otherwise the
     * rationale is shown, or request code 1 is sent straight away.
     */
    static void checkAudioPermission(final HNC800HdcamActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, AUDIO_PERMISSIONS)) {
            // Permission is granted
            activity.getCheckIntervalMillis();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(
                    activity, AUDIO_PERMISSIONS)) {
                activity.onAudioGranted(new AudioRationaleCallback(activity));
            } else {
                ActivityCompat.requestPermissions(
                        activity, AUDIO_PERMISSIONS, 1);
            }
        }
    }

    /**
     * Same flow as the audio check, but with STORAGE_PERMISSIONS and request code 2. When granted
     * it calls getBitrateLimitFromFramerate, when a rationale is due it calls onStorageGranted
     * with a StorageRationaleCallback, and otherwise it sends the request.
     */
    static void checkStoragePermission(final HNC800HdcamActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, STORAGE_PERMISSIONS)) {
            // Permission is granted
            activity.getBitrateLimitFromFramerate();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(
                    activity, STORAGE_PERMISSIONS)) {
                activity.onStorageGranted(new StorageRationaleCallback(activity));
            } else {
                ActivityCompat.requestPermissions(
                        activity, STORAGE_PERMISSIONS, 2);
            }
        }
    }

    /**
     * Only codes 1 and 2, as sent by the two check methods and the rationale callbacks, lead
     * anywhere; any other code falls to default and nothing is called.
     */
    static void onRequestPermissionsResult(
            final HNC800HdcamActivity activity,
            final int requestCode,
            final int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.getCheckIntervalMillis();
                } else {
                    // On denial, this second shouldShowRequestPermissionRationale check picks the outcome: false leads to
                    // getUpBitrate, true to getDownBitrate.
                    boolean shouldShowRationale = PermissionUtils.shouldShowRequestPermissionRationale(
                            activity, AUDIO_PERMISSIONS);
                    if (!shouldShowRationale) {
                        activity.getUpBitrate();
                    } else {
                        activity.getDownBitrate();
                    }
                }
                break;
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.getBitrateLimitFromFramerate();
                } else {
                    // On a storage denial, the rationale check picks the outcome: false leads to
                    // getSuccessCountThreshold and true to getErrorCountThreshold.
                    boolean shouldShowRationale = PermissionUtils.shouldShowRequestPermissionRationale(
                            activity, STORAGE_PERMISSIONS);
                    if (!shouldShowRationale) {
                        activity.getSuccessCountThreshold();
                    } else {
                        activity.getErrorCountThreshold();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity in a WeakReference so a pending rationale does not keep it in memory; if
     * it has been collected, proceed and cancel return without doing anything.
     */
    private static final class AudioRationaleCallback
            implements PermissionRequest {

        private final WeakReference<HNC800HdcamActivity> activityRef;

        private AudioRationaleCallback(final HNC800HdcamActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            HNC800HdcamActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            // Re-sends request code 1, so the answer lands in the case 1 branch of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    activity, AUDIO_PERMISSIONS, 1);
        }

        @Override
        public void cancel() {
            HNC800HdcamActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            // Declining the rationale takes the same path as a denial in case 1 when a rationale
            // would still be shown.
            activity.getDownBitrate();
        }
    }

    private static final class StorageRationaleCallback
            implements PermissionRequest {

        private final WeakReference<HNC800HdcamActivity> activityRef;

        private StorageRationaleCallback(final HNC800HdcamActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            HNC800HdcamActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            // Re-sends request code 2 so the answer is handled by the storage branch of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    activity, STORAGE_PERMISSIONS, 2);
        }

        @Override
        public void cancel() {
            HNC800HdcamActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            // Declining mirrors the storage denial branch where a rationale would still be shown.
            activity.getErrorCountThreshold();
        }
    }
}
