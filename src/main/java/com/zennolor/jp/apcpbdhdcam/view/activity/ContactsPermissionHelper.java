/*
 * Runs the READ_CONTACTS runtime permission flow for a DialActivity through PermissionsDispatcher
 * helpers, using request code 0 for both the request and its result. requestContactsPermission
 * either proceeds, asks the activity to explain, or opens the system dialog. onPermissionResult
 * maps the answer to activity calls, and the callback lets a rationale prompt resume or abandon
 * the request.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class ContactsPermissionHelper {

    private static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};

    /**
     * There are three outcomes. If the permission is already granted, the code goes straight to
     * getActionBarTitleView. After an earlier denial, the activity gets a callback so it can
     * continue after showing its rationale. Otherwise the system dialog opens.
     */
    static void requestContactsPermission(DialActivity activity) {
        if (PermissionUtils.hasSelfPermissions((Context) activity, CONTACTS_PERMISSIONS)) {
            // Already granted
            activity.getActionBarTitleView();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, CONTACTS_PERMISSIONS)) {
            // Previously denied, show rationale
            activity.requestContactPermission(new ContactsPermissionCallback(activity));
        } else {
            // Open permission dialog
            ActivityCompat.requestPermissions(activity, CONTACTS_PERMISSIONS, 0);
        }
    }

    /**
     * Only code 0 is handled. A grant calls getActionBarTitleView. A denial with no rationale to
     * show calls onSelectionCleared, and any other denial calls onSelectionStarted.
     */
    static void onPermissionResult(DialActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Granted
                    activity.getActionBarTitleView();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CONTACTS_PERMISSIONS)) {
                    // Denied and "Never ask again"
                    activity.onSelectionCleared();
                } else {
                    // Denied
                    activity.onSelectionStarted();
                }
                break;
            }
        }
    }

    private static final class ContactsPermissionCallback implements PermissionRequest {

        /**
         * Held weakly so a pending prompt does not keep the activity alive; each method does
         * nothing once the activity has been collected.
         */
        private final WeakReference<DialActivity> activityRef;

        private ContactsPermissionCallback(DialActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            DialActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, CONTACTS_PERMISSIONS, 0);
        }

        @Override
        public void cancel() {
            DialActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onSelectionStarted();
        }
    }
}
