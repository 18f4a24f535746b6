// Stand-in for RoundedCornersTransformation of jp.wasabeef:glide-transformations (not served by
// any registry here): a Glide 3 bitmap transformation that keeps the image's size and makes the
// margin around it and the outside of its rounded corners transparent.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    private final int radius;
    private final int margin;

    /**
     * radius and margin are in pixels: the kept area is the image inset by margin on each side,
     * with corners rounded by radius.
     */
    public RoundedCornersTransformation(Context context, int radius, int margin) {
        super(context);
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);

        // A pixel stays when its centre is within radius of the rectangle inset by margin + radius;
        // that rectangle grown by radius is the rounded one.
        float minX = margin + radius;
        float maxX = Math.max(minX, width - margin - radius);
        float minY = margin + radius;
        float maxY = Math.max(minY, height - margin - radius);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float px = x + 0.5f;
                float py = y + 0.5f;
                float dx = px - Math.max(minX, Math.min(maxX, px));
                float dy = py - Math.max(minY, Math.min(maxY, py));
                if (dx * dx + dy * dy > radius * radius) {
                    pixels[y * width + x] = 0;
                }
            }
        }

        return Pixels.toBitmap(pool, pixels, width, height);
    }

    @Override
    public String getId() {
        return "jp.wasabeef.glide.transformations.RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
