// Stand-in for BlurTransformation of jp.wasabeef:glide-transformations (not served by any
// registry here): a Glide 3 bitmap transformation that shrinks the image by the sampling factor
// and box-blurs the smaller copy in plain Java.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

    private final int radius;
    private final int sampling;

    /**
     * radius is the blur's reach in pixels of the shrunk copy; sampling the shrink factor, so 4
     * makes a 400 x 400 image 100 x 100.
     */
    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int srcWidth = toTransform.getWidth();
        int srcHeight = toTransform.getHeight();
        int step = Math.max(1, sampling);
        int width = Math.max(1, srcWidth / step);
        int height = Math.max(1, srcHeight / step);

        int[] source = new int[srcWidth * srcHeight];
        toTransform.getPixels(source, 0, srcWidth, 0, 0, srcWidth, srcHeight);

        // Each pixel of the copy is the mean of its step x step block of the source.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int sy = y * step; sy < Math.min(srcHeight, y * step + step); sy++) {
                    for (int sx = x * step; sx < Math.min(srcWidth, x * step + step); sx++) {
                        int c = source[sy * srcWidth + sx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                pixels[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }

        if (radius > 0) {
            int[] buffer = new int[width * height];
            for (int y = 0; y < height; y++) {
                blurLine(pixels, buffer, y * width, 1, width);
            }
            for (int x = 0; x < width; x++) {
                blurLine(buffer, pixels, x, width, height);
            }
        }

        return Pixels.toBitmap(pool, pixels, width, height);
    }

    /**
     * Box blur of one row or column: each pixel becomes the mean of the 2 x radius + 1 pixels
     * around it, the edge pixel repeating past the ends.
     */
    private void blurLine(int[] in, int[] out, int start, int stride, int length) {
        int window = radius * 2 + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int c = in[start + clamp(i, length) * stride];
            a += c >>> 24;
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        for (int i = 0; i < length; i++) {
            out[start + i * stride] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
            int added = in[start + clamp(i + radius + 1, length) * stride];
            int removed = in[start + clamp(i - radius, length) * stride];
            a += (added >>> 24) - (removed >>> 24);
            r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
            g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
            b += (added & 0xff) - (removed & 0xff);
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }

    @Override
    public String getId() {
        return "jp.wasabeef.glide.transformations.BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }
}
