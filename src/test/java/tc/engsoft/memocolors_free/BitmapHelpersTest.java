/*
 * Checks that CatMemoAppWidgetProvider and CatMemoAppWidgetProvider_1x1 each carry bitmap helpers
 * that give the same results. The helpers cover three jobs: choosing the sample size for a
 * requested size, decoding a resource at that size, and turning a drawable into a bitmap. It runs
 * under Robolectric with native graphics so that decoded bitmaps have real sizes and pixels.
 */
package tc.engsoft.memocolors_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The bitmap helpers that both widget providers offer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapHelpersTest {

    @Test
    public void sampleSizeHalvesWhileBothSidesStayAboveTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2000;
        options.outHeight = 1000;
        // A sample size of 4 leaves 500x250, still at least 400x200; a request equal to the full
        // 2000x1000 keeps sample size 1.
        assertEquals(4, CatMemoAppWidgetProvider.calculateInSampleSize(options, 400, 200));
        assertEquals(4, CatMemoAppWidgetProvider_1x1.calculateInSampleSize(options, 400, 200));
        assertEquals(1, CatMemoAppWidgetProvider.calculateInSampleSize(options, 2000, 1000));
        assertEquals(1, CatMemoAppWidgetProvider_1x1.calculateInSampleSize(options, 2000, 1000));
    }

    @Test
    public void resourceIsDecodedAtTheSampledSize() {
        Resources res = RuntimeEnvironment.getApplication().getResources();    // usage_8 is 200x60
        for (Bitmap bitmap : new Bitmap[] {
                CatMemoAppWidgetProvider.decodeSampledBitmapFromResource(res, R.drawable.usage_8, 50, 15),
                CatMemoAppWidgetProvider_1x1.decodeSampledBitmapFromResource(res, R.drawable.usage_8, 50, 15)}) {
            // Both providers must decode the 200x60 resource at 100x30 for a 50x15 request.
            assertEquals(100, bitmap.getWidth());
            assertEquals(30, bitmap.getHeight());
        }
    }

    @Test
    public void drawableWithoutSizeBecomesOnePixelAndABitmapIsKept() {
        // A ColorDrawable has no intrinsic size, so this checks the one-pixel fallback and that
        // its pixel holds the colour.
        Bitmap red = CatMemoAppWidgetProvider.drawableToBitmap(new ColorDrawable(Color.RED));
        assertEquals(1, red.getWidth());
        assertEquals(Color.RED, red.getPixel(0, 0));
        assertEquals(Color.RED, CatMemoAppWidgetProvider_1x1.drawableToBitmap(new ColorDrawable(Color.RED)).getPixel(0, 0));

        Bitmap own = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        BitmapDrawable drawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), own);
        // A BitmapDrawable's own bitmap must come back as the same object, not redrawn into a
        // copy.
        assertSame(own, CatMemoAppWidgetProvider.drawableToBitmap(drawable));
        assertSame(own, CatMemoAppWidgetProvider_1x1.drawableToBitmap(drawable));
    }
}
