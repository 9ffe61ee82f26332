/*
 * Static helpers that read the context's resource DisplayMetrics for screen width and height in
 * pixels and convert dp to pixels.
 */
package ai.ling.skel.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size and density conversions. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which rounds to 28.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * metrics(context).density);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
