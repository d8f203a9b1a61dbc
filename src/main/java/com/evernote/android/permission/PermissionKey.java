package com.evernote.android.permission;

import android.app.Activity;

/**
 * The key of a waiting permission request: the permission and the activity (by its hash) that asked for it.
 * Requests for the same permission in the same activity share a key. Keys are not pooled, so recycle() keeps
 * nothing.
 */
final class PermissionKey {

    private Permission permission;
    private int activityHash;

    private PermissionKey(Permission permission, int activityHash) {
        this.permission = permission;
        this.activityHash = activityHash;
    }

    static PermissionKey obtain(Permission permission, Activity activity) {
        return new PermissionKey(permission, activity == null ? 0 : activity.hashCode());
    }

    Permission getPermission() {
        return permission;
    }

    int getActivityHash() {
        return activityHash;
    }

    /** Points the key at another activity; take it out of a hash map before and put it back after. */
    void update(Permission permission, int activityHash) {
        this.permission = permission;
        this.activityHash = activityHash;
    }

    void recycle() {
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PermissionKey)) {
            return false;
        }
        PermissionKey other = (PermissionKey) o;
        return permission == other.permission && activityHash == other.activityHash;
    }

    @Override
    public int hashCode() {
        return 31 * (permission == null ? 0 : permission.hashCode()) + activityHash;
    }
}
