/*
 * Handles the fine location runtime permission for StartUpGetIdActivity using
 * PermissionsDispatcher utilities. If the permission is already held, services start at once. If a
 * rationale is due, the activity receives a RationaleCallback whose proceed requests the
 * permission and whose cancel shows the settings dialog. Otherwise the permission is requested
 * directly with request code 5. The activity forwards the result to onRequestPermissionsResult,
 * which acts only on code 5.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.startup;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LocationPermissionHelper {
    private static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    // Request code 5 identifies the location permission request.
    static void requestLocationPermission(StartUpGetIdActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, locationPermissions)) {
            // Permission has already been granted
            target.startServices();
            return;
        }

        if (PermissionUtils.shouldShowRequestPermissionRationale(target, locationPermissions)) {
            target.handleRuntimePermission(new RationaleCallback(target));
        } else {
            ActivityCompat.requestPermissions(target, locationPermissions, 5);
        }
    }

    static void onRequestPermissionsResult(StartUpGetIdActivity target, int requestCode, int[] grantResults) {
        // Results for any other request code are ignored, so the activity can forward every result
        // here.
        if (requestCode != 5) {
            return;
        }

        if (PermissionUtils.verifyPermissions(grantResults)) {
            // All permissions have been granted
            target.startServices();
            return;
        }

        // After a denial, if no rationale is due, the activity is told the permission was denied;
        // if one is due, the location settings dialog is shown.
        if(!PermissionUtils.shouldShowRequestPermissionRationale(target, locationPermissions)) {
            target.onLocationPermissionDenied();
        } else {
            target.showLocationSettingsDialog();
        }
    }

    private static final class RationaleCallback implements PermissionRequest {
        /**
         * A weak reference keeps a pending rationale from holding the activity alive; if the
         * activity has been collected, proceed and cancel do nothing.
         */
        private final WeakReference<StartUpGetIdActivity> activityRef;

        private RationaleCallback(StartUpGetIdActivity target) {
            activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            StartUpGetIdActivity target = activityRef.get();
            if (target == null) {
                return;
            }

            ActivityCompat.requestPermissions(target, locationPermissions, 5);
        }

        @Override
        public void cancel() {
            StartUpGetIdActivity target = activityRef.get();
            if (target == null) {
                return;
            }

            target.showLocationSettingsDialog();
        }
    }
}
