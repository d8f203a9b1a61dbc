/*
 * Turns permission results into analytics events. The result's status picks an action string and
 * the permission picks a label, and an event goes to Tracker2 under the
 * internal_android_permissions category only when both are set. Permission requests themselves
 * produce nothing.
 */
package com.evernote.client.tracker;

import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

public class PermissionEventListener implements PermissionManager.PermissionListener {

    public PermissionEventListener() {
        PermissionManager permissionManager = PermissionManager.get();
    }

    @Override
    public void onPermissionResult(Permission permission, PermissionManager.PermissionStatus status) {
        // Stays null for any status other than GRANTED, DENIED or EXPLAIN, which stops the event
        // below from being sent.
        String action = null;
        switch (status) {
            case GRANTED:
                action = "permission_granted";
                break;
            case DENIED:
                action = "permission_denied";
                break;
            case EXPLAIN:
                action = "permission_explained";
                break;
            default:
                break;
        }

        // A permission with no case in this switch leaves the label null, so no event is sent for
        // it.
        String label = null;
        switch (permission) {
            case CONTACTS:
                label = "permissions_contacts";
                break;
            case CALENDAR:
                label = "permissions_calendar";
                break;
            case SMS:
                label = "permissions_sms";
                break;
            case PHONE:
                label = "permissions_phone_state";
                break;
            case MICROPHONE:
                label = "permissions_voice";
                break;
            case STORAGE:
                label = "permissions_storage";
                break;
            case CAMERA:
                label = "permissions_camera";
                break;
            case LOCATION:
                label = "permissions_location";
                break;
            case SENSORS:
                label = "permissions_sensors";
                break;
        }

        // Both strings must be non-empty. For example, GRANTED for CAMERA sends action
        // permission_granted with label permissions_camera.
        if (!TextUtils.isEmpty(label) && !TextUtils.isEmpty(action)) {
            Tracker2.trackEvent("internal_android_permissions", action, label);
        }
    }

    /**
     * Requests are not tracked; only results lead to events.
     */
    @Override
    public void onPermissionRequested(Permission permission) {

    }

}
