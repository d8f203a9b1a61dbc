/*
 * Enum of permission groups plus two single permissions, each resolved at runtime to the
 * permission strings the app's manifest actually requests. getPermission resolves and caches a
 * constant's list once. It takes group membership from PermissionGroupRegistryKt and filters it
 * against the manifest's requested permissions, which are sorted and cached in a static array
 * shared by all constants. fromPermissionString maps a permission string back to its constant
 * through a static map filled by those lookups and by package manager group queries. Constants are
 * parceled by ordinal.
 */
package com.evernote.android.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;
import app.util4.PermissionGroupRegistryKt;

/**
 * High level permission groups.
 */
@TargetApi(Build.VERSION_CODES.M)
@SuppressLint("InlinedApi")
public enum Permission implements Parcelable {
    CALENDAR(Manifest.permission_group.CALENDAR),
    CAMERA(Manifest.permission_group.CAMERA),
    CONTACTS(Manifest.permission_group.CONTACTS),
    LOCATION(Manifest.permission_group.LOCATION),
    MICROPHONE(Manifest.permission_group.MICROPHONE),
    PHONE(Manifest.permission_group.PHONE),
    SENSORS(Manifest.permission_group.SENSORS),
    SMS(Manifest.permission_group.SMS),
    STORAGE(Manifest.permission_group.STORAGE),
    /**
     * LOCATION_FINE and CAMERA_SINGLE store a single permission name rather than a group name, and
     * that name is passed to the group lookups like any other.
     */
    LOCATION_FINE(Manifest.permission.ACCESS_FINE_LOCATION),
    /**
     * Not part of a permission group.
     */
    CAMERA_SINGLE(Manifest.permission.CAMERA);

    /**
     * Manifest-requested permissions, sorted once so Arrays.binarySearch can test membership; null
     * until the first resolve.
     */
    private static String[] sortedRequestedPermissions;

    /**
     * Maps a permission string to its constant, filled by getPermission and by the package manager
     * search in fromPermissionString. A string that matches nothing is never stored.
     */
    private static final Map<String, Permission> permissionByString = new HashMap<String, Permission>();

    /**
     * The prefixed permission group
     */
    private final String mPermissionGroup;

    /**
     * All permissions belonging to this group
     */
    private String[] mPermissionStringsForGroup;

    Permission(String permissionGroup) {
        mPermissionGroup = permissionGroup;
    }

    /**
     * Returns the permissions of this group that are requested in the manifest.
     */
    private String[] resolvePermissionStrings(@NonNull Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();

        final List<String> permissionsToRequest = new ArrayList<String>();

        //look up all permissions belonging to this group
        List<String> permissions = null;
        try {
            // A missing package or a null or empty group list makes this method return null, which
            // getPermission turns into an empty array.
            permissions = PermissionGroupRegistryKt.getPermissionsInGroup(mPermissionGroup);

            //cache requested permissions
            if (sortedRequestedPermissions == null) {
                PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                sortedRequestedPermissions = info.requestedPermissions;
                Arrays.sort(sortedRequestedPermissions);
            }

        } catch (PackageManager.NameNotFoundException e) {
            permissions = null;
        }

        if (permissions == null || permissions.isEmpty()) {
            return null;
        } else {
            // Only group members also requested in the manifest are kept. If none are, the result
            // is an empty array rather than null, and a log line is written.
            for (String permission : permissions) {
                if (Arrays.binarySearch(sortedRequestedPermissions, permission) >= 0) {
                    permissionsToRequest.add(permission);
                }
            }

            if (permissionsToRequest.size() == 0) {
                Logger2.log("For " + this + " is no permission declared in the manifest");
            }
        }

        //convert list to array
        return permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
    }

    public static Permission fromPermissionString(String permission) {
        Context context = PermissionManager.get().getContext();

        //search in cache
        if (!permissionByString.containsKey(permission)) {

            //check low level permissions
            for (Permission level : values()) {
                if (Arrays.asList(level.getPermission(context)).contains(permission)) {
                    return level;
                }
            }

            //ask package manager if any available permission is part of this level
            for (Permission level : values()) {
                boolean isPart = false;
                try {
                    // An unknown group name throws NameNotFoundException, which just skips that
                    // constant.
                    List<PermissionInfo> permissions = context.getPackageManager().queryPermissionsByGroup(level.mPermissionGroup, 0);
                    for (PermissionInfo permissionInfo : permissions) {
                        if (permissionInfo.name.equals(permission)) {
                            isPart = true;
                            break;
                        }
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                }

                if (isPart) {
                    permissionByString.put(permission, level);
                    return level;
                }
            }
        }

        return permissionByString.get(permission);
    }

    public static List<Permission> fromPermissionStrings(String... permissions) {
        // Strings with no matching constant are dropped, so the list can be shorter than the
        // input; repeated constants stay.
        List<Permission> levels = new ArrayList<Permission>(permissions.length);
        for (String string : permissions) {
            Permission level = Permission.fromPermissionString(string);
            if (level != null) {
                levels.add(level);
            }
        }

        return levels;
    }

    //
    // Getter
    //

    /**
     * Get all permissions belonging to this PermissionLevel in the manifest.
     *
     * @return the permissions
     */
    @NonNull
    String[] getPermission(@NonNull Context context) {
        //if the permissions are not set for this level, try to read them from the manifest
        if (mPermissionStringsForGroup == null) {
            // The second check inside the lock means concurrent callers resolve a constant's list
            // once; the cache entries are written while the lock is held.
            synchronized (this) {
                if (mPermissionStringsForGroup == null) {
                    mPermissionStringsForGroup = resolvePermissionStrings(context);

                    //update map
                    if (mPermissionStringsForGroup != null) {
                        for (String permission : mPermissionStringsForGroup) {
                            permissionByString.put(permission, this);
                        }
                    }

                    //no permission for this level
                    else {
                        // An empty array is cached so the resolve is not retried and callers never
                        // get null.
                        mPermissionStringsForGroup = new String[0];
                    }
                }
            }
        }

        return mPermissionStringsForGroup;
    }

    /**
     * @return The permission group
     */
    @NonNull
    public String getPermissionGroup() {
        return mPermissionGroup;
    }

    //
    // Parcelable
    //

    public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel source) {
            // Reads the ordinal written by writeToParcel, so writer and reader need the same
            // constant order; an out-of-range value throws ArrayIndexOutOfBoundsException.
            return Permission.values()[source.readInt()];
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
