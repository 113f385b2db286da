/*
 * In-memory map from identifier strings to bitmaps, plus helpers that rescale a bitmap by the
 * screen density relative to the density it was drawn for. Entries stay until resetCache(), and
 * addImage replaces any bitmap already stored under the same identifier.
 */
package net.alberex.android.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import java.util.HashMap;

import net.alberex.android.CarSharingApplication;

public class MapMarkerImageCache {
    private HashMap<String, Bitmap> _bitmapCache = new HashMap<>();

    @Nullable
    public Bitmap getImageData(String imageIdentifier) {
        // A null identifier returns null before the lookup, just as an identifier that was never
        // added does.
        if (imageIdentifier == null)
            return null;

        return _bitmapCache.get(imageIdentifier);
    }

    public void addImage(Bitmap image, String imageIdentifier) {
        _bitmapCache.put(imageIdentifier, image);
    }

    public void resetCache() {
        _bitmapCache.clear();
    }

    private Bitmap getImageScaled(Bitmap image, float scaleFactor) {
        // Sizes are truncated: a 48x48 image at 1.5 becomes 72x72.
        int scaledWidth = (int) (image.getWidth() * scaleFactor);
        int scaledHeight = (int) (image.getHeight() * scaleFactor);
        Bitmap scaledImage = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, true);
        return scaledImage;
    }

    public Bitmap getImageScaledByDPI(Bitmap image, float imageResolution) {
        Activity activity = CarSharingApplication.currentActivity();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        // A density of 3.0 with an image drawn for 2.0 gives a factor of 1.5.
        float scaleFactor = metrics.density / imageResolution;
        return getImageScaled(image, scaleFactor);
    }
}
