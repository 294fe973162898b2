/*
 * Lazily created single instance holding a public Bitmap, which DetailActivity reads when its
 * Intent sets useBitmapScreenShot.
 */
package ch.belletro.tdr.util;

import android.graphics.Bitmap;

public class BitmapScreenShot {
    public Bitmap bitmap;

    public static BitmapScreenShot sharedInstance() {
        return BitmapScreenShotHolder.instance;
    }

    private BitmapScreenShot() { }

    private static class BitmapScreenShotHolder {
        private static final BitmapScreenShot instance = new BitmapScreenShot();
    }
}
