package ai.ling.skel.utils;

import android.app.Activity;
import android.content.Context;

public final class ContextUtils {

    private ContextUtils() {
    }

    /** A context is usable unless it is missing or an activity that is finishing or destroyed. */
    public static boolean isAvailable(Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
