package ch.belletro.tdr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur through android.renderscript.
 */
public class RenderScript {
    private static final float kMaxRadius = 25;

    /**
     * Radius is in pixels and is kept within ScriptIntrinsicBlur's range (0, 25]. With
     * canReuseInBitmap the result is written over bitmap itself, otherwise into a copy.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius, boolean canReuseInBitmap) {
        Bitmap result = canReuseInBitmap ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);

        android.renderscript.RenderScript renderScript = android.renderscript.RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(Math.min(radius, kMaxRadius));
        script.setInput(input);
        script.forEach(output);
        output.copyTo(result);
        renderScript.destroy();

        return result;
    }
}
