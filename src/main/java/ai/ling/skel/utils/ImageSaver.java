/*
 * Inserts a bitmap into the gallery through MediaStore and reports the outcome to an optional
 * callback, synchronously on the caller's thread.
 */
package ai.ling.skel.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/** Saves a picture into the device's gallery. */
public final class ImageSaver {

    public interface ImageSaveCallback {
        void onResult(boolean result);
    }

    private ImageSaver() {
    }

    public static void save(Activity activity, Bitmap bitmap, ImageSaveCallback callback) {
        boolean saved;
        try {
            // The title carries the current milliseconds, so saves made at different moments get
            // different titles.
            String title = "IMG_" + System.currentTimeMillis();
            // insertImage returns the new item's URI string, or null when it fails, which counts
            // as not saved.
            saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, null) != null;
        } catch (RuntimeException e) {
            // A runtime failure from the resolver is also reported as false instead of being
            // thrown.
            saved = false;
        }
        if (callback != null) callback.onResult(saved);
    }
}
