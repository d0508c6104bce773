/*
 * Static helpers that find a configured string value, either by name from parallel arrays or as
 * the google_app_id string resource.
 */
package app.measurement;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

public abstract class ConfigValueHelper {

    /**
     * Walks names and values in step up to the shorter length and returns the first match. Names
     * {"a","b"} with values {"1"} give null for "b", because only index 0 is checked. A null item
     * matches a null name.
     */
    public static String lookupValue(String item, String[] names, String[] values) {
        Preconditions.checkNotNull(names);
        Preconditions.checkNotNull(values);
        int limit = Math.min(names.length, values.length);
        int i = 0;
        while (i < limit) {
            String name = names[i];
            if ((item == null && name == null) || (item != null && item.equals(name))) {
                return values[i];
            }
            i++;
        }
        return null;
    }

    public static String getGoogleAppId(Context context, String param1, String packageName) {
        Preconditions.checkNotNull(context);
        Resources resources = context.getResources();
        // A null or empty packageName falls back to the package that owns the app's string
        // resources.
        String resPackageName = TextUtils.isEmpty(packageName) ? ResourceLookup.getResourcePackageName2(context) : packageName;
        // Returns null when no such resource exists.
        return ResourceLookup.getStringResource("google_app_id", resources, resPackageName);
    }

}
