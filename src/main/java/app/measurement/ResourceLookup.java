/*
 * Resolves string resources by name at run time and returns null instead of throwing when a
 * resource is absent.
 */
package app.measurement;

import android.content.Context;
import android.content.res.Resources;

import app.common.StringResourceIds;

public abstract class ResourceLookup {

    /**
     * Asks for the package that owns StringResourceIds.stringResId; if that id is not found, it
     * falls back to the context's own package name.
     */
    public static String getResourcePackageName2(Context context) {
        String pkgName;
        try {
            pkgName = context.getResources().getResourcePackageName(StringResourceIds.stringResId);
        } catch (Resources.NotFoundException e) {
            pkgName = context.getPackageName();
        }

        return pkgName;
    }

    public static final String getStringResource(String resName, Resources res, String pkgName) {
        // getIdentifier yields 0 when no string of that name exists in pkgName, and that case
        // returns null before any lookup.
        int resId = res.getIdentifier(resName, "string", pkgName);
        if (resId == 0) {
            return null;
        }

        String str;
        try {
            str = res.getString(resId);
        } catch (Resources.NotFoundException e) {
            str = null;
        }

        return str;
    }

}
