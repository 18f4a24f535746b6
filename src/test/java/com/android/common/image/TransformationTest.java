/*
 * Writes a 40 x 40 PNG, left half red and right half blue, into the cache directory. It then loads
 * that file through ImageLoader's blurred, rounded and circle chains into three fixed-size
 * ImageViews. A polling loop sleeps and idles the main looper until all three views hold a Glide
 * bitmap. The shaped results are then checked for transparent corners and a red inner pixel, and
 * the blurred one for a red-blue mix at its centre.
 */
package com.android.common.image;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A cover file loaded through ImageLoader's blurred, rounded and circled chains, as the screens load it. */
@RunWith(RobolectricTestRunner.class)
public class TransformationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The bitmap Glide set, under a placeholder's cross-fade or not; null until then. */
    private static Bitmap loaded(ImageView view) {
        // Layer 1 of a TransitionDrawable is the incoming image over the placeholder. getCurrent
        // unwraps a drawable that shows one of several states, so only a GlideBitmapDrawable
        // counts as loaded.
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        drawable = drawable == null ? null : drawable.getCurrent();
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void coversAreBlurredRoundedAndCircled() throws Exception {
        // 40 x 40: left half opaque red, right half opaque blue.
        File cover = new File(app.getCacheDir(), "cover-" + System.nanoTime() + ".png");
        // Android's Color constants are ARGB ints, the same packing TYPE_INT_ARGB stores, so
        // setRGB takes them unchanged.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                image.setRGB(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        ImageIO.write(image, "png", cover);

        ImageView[] views = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            views[i] = new ImageView(app);
            // Each view gets a fixed 40 x 40 size and is laid out by hand, so the loads have a
            // view size to target without a real layout pass.
            views[i].setLayoutParams(new FrameLayout.LayoutParams(40, 40));
            views[i].layout(0, 0, 40, 40);
        }
        ImageView blurred = views[0], rounded = views[1], circled = views[2];
        ImageLoader.loadBlurredImage(app, blurred, cover.getPath());
        ImageLoader.loadRoundedImage(app, rounded, cover.getPath());
        ImageLoader.loadWithTransformation(app, circled, cover.getPath());
        // Up to 200 rounds of 50 ms, about 10 s. Each round idles the main looper so results
        // posted there reach the views. If a load never finishes, loaded stays null and the
        // assertions below fail on it.
        for (int i = 0; i < 200 && (loaded(blurred) == null || loaded(rounded) == null || loaded(circled) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        for (Bitmap bitmap : new Bitmap[]{loaded(circled), loaded(rounded)}) {
            // (0, 0) lies outside both the rounded corner and the circle, so it must be fully
            // transparent. The point a quarter across and half down sits inside the red half of
            // either shape.
            assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
            assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 2));
        }
        // The opposite corner (39, 39) is also outside the circle; the rounded result is only
        // checked at (0, 0).
        assertEquals(0, Color.alpha(loaded(circled).getPixel(39, 39)));
        // Where the source jumps from red to blue, the blurred pixel mixes both.
        Bitmap blur = loaded(blurred);
        // The centre column is where red meets blue (x = 20 in the source), so any blur must blend
        // them there, leaving both channels strictly between 0 and 255. The hex colour is the
        // failure message.
        int mixed = blur.getPixel(blur.getWidth() / 2, blur.getHeight() / 2);
        assertTrue(Integer.toHexString(mixed), Color.red(mixed) > 0 && Color.red(mixed) < 255 && Color.blue(mixed) > 0 && Color.blue(mixed) < 255);
    }
}
