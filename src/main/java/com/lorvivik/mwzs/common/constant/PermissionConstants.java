/*
 * Expands an Android permission-group name into the permissions to request, so callers can ask for
 * a whole group with one name.
 */
package com.lorvivik.mwzs.common.constant;

import android.Manifest;

/**
 * 权限组与其包含的权限
 */
public final class PermissionConstants {

    /**
     * Private: the class is used only through its static method.
     */
    private PermissionConstants() {
    }

    /**
     * A group name gives the permissions of that group; any other name is a single permission.
     */
    public static String[] getPermissions(String permission) {
        // A String switch throws NullPointerException on null. Example: permission_group.CAMERA
        // gives a one-element array holding CAMERA, while permission.CAMERA falls to default and
        // is returned wrapped on its own.
        switch (permission) {
            case Manifest.permission_group.STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case Manifest.permission_group.PHONE:
                return new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};
            case Manifest.permission_group.LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case Manifest.permission_group.CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            default:
                return new String[]{permission};
        }
    }
}
