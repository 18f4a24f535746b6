// Part of the glide-transformations stand-in (not served by any registry here): the one way its
// transformations turn their worked pixels back into a bitmap.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

final class Pixels {

    private Pixels() {
    }

    /** A width x height ARGB bitmap from the pool (or a new one) holding the pixels. */
    static Bitmap toBitmap(BitmapPool pool, int[] pixels, int width, int height) {
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setHasAlpha(true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
