/*
 * Tests of BitmapUtils.createScaledBitmap(bitmap, maxWidth, maxHeight), where 0 means no limit on
 * that side. The ratio is always kept; a single limit only shrinks, and a two-sided box enlarges
 * only when both sides are smaller than the box.
 */
package sevendays.diet.losebellyfat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

	private static Bitmap bitmap(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	private static void assertSize(int w, int h, Bitmap b) {
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	@Test
	public void aWidthLimitOnlyShrinksAndKeepsTheRatio() {
		Bitmap wide = bitmap(400, 200);
		// 400x200 under width 200 scales by 0.5 to 200x100, and the source bitmap is recycled.
		assertSize(200, 100, BitmapUtils.createScaledBitmap(wide, 200, 0));
		assertTrue(wide.isRecycled());

		Bitmap small = bitmap(100, 50);
		assertSame(small, BitmapUtils.createScaledBitmap(small, 200, 0));
		assertSize(50, 150, BitmapUtils.createScaledBitmap(bitmap(100, 300), 0, 150));
	}

	@Test
	public void aBoxFitsTheImageInsideAndEnlargesOnlyWhenBothSidesAreSmaller() {
		assertSize(200, 100, BitmapUtils.createScaledBitmap(bitmap(400, 200), 200, 200));
		// 50x25 in a 200x200 box: the width allows 4x and the height 8x, so the smaller factor
		// gives 200x100.
		assertSize(200, 100, BitmapUtils.createScaledBitmap(bitmap(50, 25), 200, 200));
		Bitmap oneSideFits = bitmap(200, 25);
		// A width of 200 is not smaller than the box, so nothing is enlarged and the same bitmap
		// comes back.
		assertSame(oneSideFits, BitmapUtils.createScaledBitmap(oneSideFits, 200, 200));
	}

	@Test
	public void noLimitOrNoBitmapIsReturnedUnchanged() {
		Bitmap b = bitmap(400, 200);
		assertSame(b, BitmapUtils.createScaledBitmap(b, 0, 0));
		assertNull(BitmapUtils.createScaledBitmap(null, 200, 0));
		b.recycle();
		assertSame(b, BitmapUtils.createScaledBitmap(b, 200, 0));
	}
}
