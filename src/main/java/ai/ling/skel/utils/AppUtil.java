package ai.ling.skel.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtil {

    private AppUtil() {
    }

    /** The version name of the context's own package, "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
