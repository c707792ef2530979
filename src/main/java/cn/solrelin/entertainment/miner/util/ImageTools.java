/*
 * Finds drawable resources by their numbered names and builds the picture of a number. numBitmap
 * looks up one digit image per character and orders the pieces so that photoMix, which draws the
 * second element first and the first element last, lays them out in reading order.
 */
package cn.solrelin.entertainment.miner.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.miner.common.Constant;

/**
 * Resource look-up by numbered name and number images joined from digit pictures.
 */
public class ImageTools {

	/** Id of the resource named prefix + n, 0 when there is none. */
	public static int getResId(Context context, String type, String prefix, int n) {
		// For prefix p and n = 7 the name looked up is "p7", under the app's own package.
		return context.getResources().getIdentifier(prefix + n, type, context.getPackageName());
	}

	/**
	 * Joins the pieces side by side, space px apart. arr[0] belongs at the right end: the pieces
	 * arr[1..] are laid left to right and arr[0] last, so 1234 arrives as 4,1,2,3.
	 */
	public static Bitmap photoMix(int space, Bitmap[] arr) {
		// Widths add up with one gap between each pair of neighbours, and the height is the
		// tallest piece's: three 20 px pieces with space 4 give 3 * 20 + 2 * 4 = 68 px.
		int width = space * (arr.length - 1);
		int height = 0;
		for (Bitmap b : arr) {
			width += b.getWidth();
			height = Math.max(height, b.getHeight());
		}
		Bitmap mix = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mix);
		int x = 0;
		for (int i = 1; i <= arr.length; i++) {
			// i % arr.length turns the last round, i == arr.length, back to index 0.
			Bitmap b = arr[i % arr.length];
			canvas.drawBitmap(b, x, 0, null);
			x += b.getWidth() + space;
		}
		return mix;
	}

	/** The number drawn from the prefix + digit images; the bitmaps of bmpArray are recycled first. */
	public static Bitmap numBitmap(Context context, int number, String prefix, Bitmap[] bmpArray) {
		if (bmpArray != null) {
			for (Bitmap b : bmpArray) {
				b.recycle();
			}
		}
		// For 1234 the loop reads digit indexes 3, 0, 1, 2 and so builds the pieces 4, 1, 2, 3.
		char[] digits = String.valueOf(number).toCharArray();
		Bitmap[] pieces = new Bitmap[digits.length];
		for (int i = 0; i < digits.length; i++) {
			// the last digit goes first, the way photoMix lays them out
			int digit = digits[(i + digits.length - 1) % digits.length] - '0';
			pieces[i] = Constant.readNumBitMap(context, getResId(context, "drawable", prefix, digit));
		}
		return photoMix(0, pieces);
	}
}
