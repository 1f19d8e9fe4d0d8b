/*
 * Orders camera preview sizes by how closely their height-to-width ratio matches the target's
 * short-to-long ratio, then by nearness in pixels, so sorting puts the best fit first.
 */
package app.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class PreviewSizeComparator implements Comparator<Camera.Size> {

    public final float aspectRatio;
    public final int shortSide;
    public final int longSide;

    /**
     * Portrait or landscape targets give the same fields: 1080x1920 yields longSide 1920,
     * shortSide 1080, aspectRatio 0.5625.
     */
    public PreviewSizeComparator(int width, int height) {
        if (width < height) {
            longSide = height;
            shortSide = width;
        } else {
            longSide = width;
            shortSide = height;
        }

        aspectRatio = (float)shortSide / longSide;
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        int aWidth = a.width;
        int aHeight = a.height;
        int bWidth = b.width;
        int bHeight = b.height;

        float aAspectRatio = (float)aHeight / aWidth;
        float bAspectRatio = (float)bHeight / bWidth;
        int aFit = Float.compare(Math.abs(aAspectRatio - aspectRatio),
                Math.abs(bAspectRatio - aspectRatio));
        if (aFit != 0) {
            return aFit;
        }

        // Equal ratio fits fall back to summed pixel distance; 1280x720 against 1920x1080 scores
        // 640+360=1000.
        int aSize = Math.abs(longSide - aWidth) + Math.abs(shortSide - aHeight);
        int bSize = Math.abs(longSide - bWidth) + Math.abs(shortSide - bHeight);
        return aSize - bSize;
    }
}
