/*
 * Keeps a process-wide set of permissions the user refused, updated from every permission result
 * and read by PermissionHelper before it asks again. Both methods are synchronized on the class,
 * so updates and reads don't interleave.
 */
package app.util;

import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Receives every permission result (BaseActivity.onRequestPermissionsResult) and remembers the
 * permissions refused in this run, so PermissionHelper.getMissingPermissions does not ask again.
 */
public abstract class PermissionHelper2 {

    /**
     * Lives only as long as the process, so a restart asks again.
     */
    private static final Set<String> denied = new HashSet<String>();

    public static synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) return;
        // Stops at the shorter array, so a length mismatch never reads past either one.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // A later grant clears an earlier refusal.
                denied.remove(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
    }

    public static synchronized boolean isDenied(String permission) {
        return denied.contains(permission);
    }
}
