/*
 * Caches device and package facts in static fields, filled once by init from a Context and read by
 * the static getters. Until init succeeds, the getters return defaults: empty strings, a zero
 * version code and width, and a density of 1. The model and OS version are read from Build on each
 * call.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Facts about the device and the installed package, read once by init(Context): version code and
 * name from the package, OS and model strings, screen size, and the one directory where downloaded
 * images are stored and read back.
 */
public abstract class DeviceInfo {

    /**
     * Set only at the end of init. A call with a null context leaves it false, so a later call can
     * still fill the fields.
     */
    private static boolean initialized = false;
    private static String packageName = "";
    private static String appVersion = "";
    private static int versionCode = 0;
    private static String deviceId = "";
    private static int screenWidth = 0;
    private static float density = 1f;
    private static String storagePath = "";
    private static String photoDir = "";

    public static synchronized void init(Context context) {
        if (initialized || context == null) return;
        packageName = context.getPackageName();
        // If the package lookup fails, the version stays "" and 0, and init still goes on to read
        // the other facts.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = info.versionName == null ? "" : info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = id == null ? "" : id;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;

        // Uses external cache storage when it is available and internal storage otherwise. The
        // result of mkdirs is not checked.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) cacheDir = context.getCacheDir();
        cacheDir.mkdirs();
        // Ends with a separator so callers can append a file name directly, as in ".../cache/" +
        // name. photoDir below has no trailing separator.
        storagePath = cacheDir.getAbsolutePath() + File.separator;

        File filesDir = context.getExternalFilesDir(null);
        if (filesDir == null) filesDir = context.getFilesDir();
        filesDir.mkdirs();
        photoDir = filesDir.getAbsolutePath();
        initialized = true;
    }

    public static String getAppKey() {
        return packageName;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static float getDensity() {
        return density;
    }

    /** Width that downloaded images are scaled down to: the screen width. */
    public static int getTargetWidth() {
        // Before init, screenWidth is 0, and this returns 1 instead, so callers never get a zero
        // width.
        return Math.max(screenWidth, 1);
    }

    /** Image cache directory, ending with a separator. */
    public static String getStoragePath() {
        return storagePath;
    }

    /** Directory for the member photo, without a trailing separator. */
    public static String getPhotoDir() {
        return photoDir;
    }
}
