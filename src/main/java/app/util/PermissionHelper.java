/*
 * Wraps Android runtime permission checks and requests for activities. Each has-method asks
 * ContextCompat whether a permission is granted, and each request-method forwards to
 * ActivityCompat.requestPermissions with a fixed request code (contacts 1230, storage 1231).
 * getMissingPermissions filters a wanted list against exclusions, current grants and the refusals
 * that PermissionHelper2 records from results, so a caller asks only for what is still open.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission checks and requests of the screens: contacts (number lookup), storage (saving
 * the bar code image, request code 1231) and location (store map, request code 1220).
 */
public abstract class PermissionHelper {

    /**
     * Location and phone state; a caller can pass this as the wanted list of
     * getMissingPermissions.
     */
    public static final String[] DEFAULT_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    private static boolean granted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Activity activity) {
        return granted(activity, Manifest.permission.READ_CONTACTS);
    }

    public static void requestPermission(Activity activity) {
        requestPermissions(activity, 1230, new String[]{Manifest.permission.READ_CONTACTS});
    }

    public static boolean hasStoragePermission(Activity activity) {
        return granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(Activity activity) {
        requestPermissions(activity, 1231, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * True when either precision is held, so a coarse-only grant counts as enough.
     */
    public static boolean hasLocationPermission(Activity activity) {
        return granted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The permissions of wanted, less those in excluded, that are not held yet and that the user has
     * not refused earlier in this run (PermissionHelper2).
     */
    public static String[] getMissingPermissions(Activity activity, String[] wanted, String[] excluded) {
        // A null exclusion list counts as empty.
        List<String> skip = Arrays.asList(excluded == null ? new String[0] : excluded);
        List<String> missing = new ArrayList<String>();
        for (String permission : wanted) {
            // Example: wanted holds fine and coarse location, fine is granted and coarse was
            // refused earlier in this run, so neither is added and the result is empty.
            if (!skip.contains(permission) && !granted(activity, permission) && !PermissionHelper2.isDenied(permission)) {
                missing.add(permission);
            }
        }
        // An empty array, never null, when nothing is missing.
        return missing.toArray(new String[0]);
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult under the given code.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
