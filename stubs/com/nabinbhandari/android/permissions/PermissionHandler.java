/*
 * Stand-in for the permissions library's handler (see Permissions).
 */
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {
    public abstract void onGranted();
}
