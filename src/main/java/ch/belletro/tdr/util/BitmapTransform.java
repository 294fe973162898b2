package ch.belletro.tdr.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a picture down, keeping its proportions, so that its longer side is at most kMaxSize
 * pixels. Smaller pictures pass unchanged.
 */
public class BitmapTransform implements Transformation {
    private static final int kMaxSize = 512;

    @Override
    public Bitmap transform(Bitmap source) {
        int longerSide = Math.max(source.getWidth(), source.getHeight());
        if (longerSide <= kMaxSize) {
            return source;
        }
        float scale = (float) kMaxSize / longerSide;
        Bitmap result = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), true);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "BitmapTransform" + kMaxSize;
    }
}
