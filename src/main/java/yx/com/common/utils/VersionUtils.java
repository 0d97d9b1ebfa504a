/*
 * Returns this app's versionName from the package manager, or an empty string when the lookup
 * throws.
 */
package yx.com.common.utils;

import android.content.Context;

public class VersionUtils {
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
