/*
 * Draws a tutorial overlay over the game. The constructor turns the step number into one of five
 * layouts, loading that layout's bitmaps and working out their screen positions. It then starts a
 * background thread that asks for a redraw every lFreshTime milliseconds and advances the finger
 * animation frame. onDraw reads this shared state to dim the screen, draw the help images and
 * caption, bounce the arrow and show the current finger frame. Detaching the view interrupts the
 * thread, and desBitmap frees the bitmaps afterwards.
 */
package cn.solrelin.entertainment.miner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import cn.solrelin.entertainment.miner.R;
import cn.solrelin.entertainment.miner.common.Constant;

public class HelpView extends View {

	int iHelpState;
	Paint mPaint;
	/**
	 * Delay between redraws in milliseconds: 200 for the finger steps, and 50 for steps 3 and 4,
	 * where each redraw also moves the arrow.
	 */
	long lFreshTime;
	/**
	 * Tutorial step chosen by the caller; only the values 0 to 4 set up the bitmaps that onDraw
	 * reads.
	 */
	int iStep;

	boolean bNeedFinger;
	boolean bNeedText;
	private Paint paint;
	boolean bNeedDark;
	Bitmap bmpFinger[];
	private int iIndex;
	private Thread freshThread;

	/**
	 * Parallel arrays: bmHelp[i] is drawn at (helpX[i], helpY[i]), and the arrow and caption
	 * arrays pair up the same way.
	 */
	Bitmap bmHelp[];
	int helpX[];
	int helpY[];
	Bitmap bmHelpArrow[];
	int helpArrowX[];
	int helpArrowY[];
	/**
	 * Pixels the arrow moves on each onDraw call; only the vertical step is non-zero, so the arrow
	 * bobs up and down.
	 */
	private int iArrowStepX, iArrowStepY;
	/**
	 * Current arrow position as floats; it starts at the arrow's anchor and stays within about 20
	 * px of it.
	 */
	private float fArrowX, fArrowY;

	Bitmap bmpText[];
	int helpTextX[];
	int helpTextY[];

	int iFinger0X;
	int iFinger0Y;
	int iFinger1X;
	int iFinger1Y;

	DisplayMetrics dm;

	public HelpView(Context context, DisplayMetrics dm, int pIStep) {
		super(context);

		iStep = pIStep;

		mPaint = new Paint();
		this.dm = dm;

		bNeedFinger = false;
		bNeedText = false;
		paint = new Paint();
		paint.setColor(Color.RED);

		if (iStep == 0) {
			lFreshTime = 200;
			bNeedFinger = true;
			bNeedDark = true;
			bmpFinger = new Bitmap[4];
			bmpFinger[0] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand1);
			bmpFinger[1] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand2);
			bmpFinger[2] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand3);
			bmpFinger[3] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand4);

			bmHelp = new Bitmap[1];
			helpX = new int[1];
			helpY = new int[1];

			bmHelp[0] = Constant.readBitMap(getContext(),
					R.drawable.game_text_touch_sc);
			// Centres an image 171 dp wide and puts it 46 dp above the bottom edge; on a 480 px
			// wide screen at density 1.5 this gives (480 - 256.5) / 2 = 111.75, truncated to x =
			// 111.
			helpX[0] = (int) ((Constant.SCREEN_WIDTH - 171 * Constant.DENSITY) / 2.0f);
			helpY[0] = (int) (Constant.SCREEN_HEIGHT - 46 * Constant.DENSITY);
		} else if (iStep == 1) {

			lFreshTime = 200;
			bNeedFinger = true;
			bNeedDark = true;
			bmpFinger = new Bitmap[4];
			bmpFinger[0] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand1);
			bmpFinger[1] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand2);
			bmpFinger[2] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand3);
			bmpFinger[3] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand4);

			bmHelp = new Bitmap[1];
			helpX = new int[1];
			helpY = new int[1];

			bmHelp[0] = Constant.readBitMap(getContext(),
					R.drawable.game_use_boom);
			helpX[0] = (int) ((Constant.SCREEN_WIDTH - 171 * Constant.DENSITY) / 2.0f);
			helpY[0] = (int) (Constant.SCREEN_HEIGHT - 46 * Constant.DENSITY);

		} else if (iStep == 2) {

			lFreshTime = 200;
			bNeedFinger = true;
			bNeedDark = true;
			bmpFinger = new Bitmap[4];
			bmpFinger[0] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand1);
			bmpFinger[1] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand2);
			bmpFinger[2] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand3);
			bmpFinger[3] = Constant.readBitMap(getContext(),
					R.drawable.teach_hand4);

			bmHelp = new Bitmap[1];
			helpX = new int[1];
			helpY = new int[1];

			bmHelp[0] = Constant.readBitMap(getContext(),
					R.drawable.game_text_boom);
			helpX[0] = (int) ((Constant.SCREEN_WIDTH - 171 * Constant.DENSITY) / 2.0f);
			helpY[0] = (int) (Constant.SCREEN_HEIGHT - 46 * Constant.DENSITY);
		} else if (iStep == 3) {
			lFreshTime = 50;
			bNeedFinger = false;
			bNeedDark = false;
			bmHelp = new Bitmap[2];
			bmHelp[0] = Constant.readBitMap(getContext(),
					R.drawable.award_text_bg);
			bmHelp[1] = Constant.readBitMap(getContext(), R.drawable.boss_text);
			helpX = new int[2];
			helpY = new int[2];

			// Both images sit 70 dp from the top and are each centred on their own width;
			// bmHelp[1] is drawn later, so it lies over bmHelp[0].
			helpX[0] = (Constant.SCREEN_WIDTH - bmHelp[0].getWidth()) / 2;
			helpY[0] = (int) (70 * Constant.DENSITY);

			helpX[1] = (Constant.SCREEN_WIDTH - bmHelp[1].getWidth()) / 2;
			helpY[1] = (int) (70 * Constant.DENSITY);

			bmHelpArrow = new Bitmap[1];
			bmHelpArrow[0] = Constant
					.readBitMap(getContext(), R.drawable.arrow);
			helpArrowX = new int[1];
			helpArrowY = new int[1];

			helpArrowX[0] = (Constant.SCREEN_WIDTH - bmHelpArrow[0].getWidth()) / 2;
			helpArrowY[0] = (int) (200 * Constant.DENSITY);

			iArrowStepX = 0;
			iArrowStepY = 3;

			fArrowX = helpArrowX[0];
			fArrowY = helpArrowY[0];

		} else if (iStep == 4) {
			lFreshTime = 50;
			bNeedFinger = false;
			bNeedDark = true;
			bNeedText = true;
			bmpText = new Bitmap[1];

			bmpText[0] = Constant.readBitMap(getContext(),
					R.drawable.cleaner_text);
			helpTextX = new int[1];
			helpTextY = new int[1];
			// The caption is right-aligned and vertically centred, and the image below it sits in
			// the bottom-right corner.
			helpTextX[0] = Constant.SCREEN_WIDTH - bmpText[0].getWidth();
			helpTextY[0] = (Constant.SCREEN_HEIGHT - bmpText[0].getHeight()) / 2;

			bmHelp = new Bitmap[1];
			bmHelp[0] = Constant.readBitMap(getContext(), R.drawable.empty);
			helpX = new int[1];
			helpY = new int[1];
			helpX[0] = Constant.SCREEN_WIDTH - bmHelp[0].getWidth();
			helpY[0] = Constant.SCREEN_HEIGHT - bmHelp[0].getHeight();

			bmHelpArrow = new Bitmap[1];
			bmHelpArrow[0] = Constant
					.readBitMap(getContext(), R.drawable.arrow);
			helpArrowX = new int[1];
			helpArrowY = new int[1];

			// The arrow's anchor is 20 dp in from the right edge and 100 dp above the bottom.
			helpArrowX[0] = (int) (Constant.SCREEN_WIDTH
					- bmHelpArrow[0].getWidth() - 20 * Constant.DENSITY);
			helpArrowY[0] = (int) (Constant.SCREEN_HEIGHT - 100 * Constant.DENSITY);

			iArrowStepX = 0;
			iArrowStepY = 3;

			fArrowX = helpArrowX[0];
			fArrowY = helpArrowY[0];
		}

		// Redraws periodically and cycles the finger animation frame, until the view is removed
		freshThread = new Thread() {

			public void run() {
				try {
					// This loop runs off the UI thread, which is why it calls postInvalidate
					// rather than invalidate; Thread.sleep throws InterruptedException once the
					// thread is interrupted, and that ends the loop.
					while (true) {
						postInvalidate();
						iIndex++;
						if (iIndex > 3)
							iIndex = 0;
						Thread.sleep(lFreshTime);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		freshThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this interrupt the thread would keep posting redraws for a view that is no
		// longer on screen.
		freshThread.interrupt();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		if (bNeedDark)
			canvas.drawColor(Color.argb(153, 0, 0, 0));

		canvas.restore();

		// Every step from 0 to 4 fills bmHelp, so it is drawn without the null check the optional
		// arrays below need.
		for (int i = 0; i < bmHelp.length; i++)
			canvas.drawBitmap(bmHelp[i], helpX[i], helpY[i], null);

		if (bNeedText) {
			for (int i = 0; i < bmpText.length; i++) {
				canvas.drawBitmap(bmpText[i], helpTextX[i], helpTextY[i],
						null);
			}
		}
		if (bmHelpArrow != null) {
			for (int i = 0; i < bmHelpArrow.length; i++) {

				// The arrow moves once per onDraw call rather than once per timer tick, so extra
				// redraws make it faster. With a step of 3 it is 21 px past the anchor after seven
				// frames; the step then flips to -3, and the arrow travels to 21 px on the other
				// side before it flips again.
				fArrowX += iArrowStepX;
				fArrowY += iArrowStepY;

				if (fArrowX > helpArrowX[0] + 20 || fArrowX < helpArrowX[0] - 20
						|| fArrowY > helpArrowY[0] + 20 || fArrowY < helpArrowY[0] - 20) {

					iArrowStepX = -iArrowStepX;
					iArrowStepY = -iArrowStepY;
				}

				canvas.drawBitmap(bmHelpArrow[i], fArrowX, fArrowY, null);
			}
		}

		// The finger cycles through four frames at the thread's pace and is drawn 170 dp from the
		// right edge, at half the screen height.
		if (bNeedFinger) {
			// The thread can briefly leave iIndex at 4 before wrapping it, so this guard skips
			// that frame instead of indexing past bmpFinger. It reads iIndex once, as the thread
			// may change it between the check and the read.
			int index = iIndex;
			if (index < 4)
				canvas.drawBitmap(bmpFinger[index], Constant.SCREEN_WIDTH
						- 170 * Constant.DENSITY, Constant.SCREEN_HEIGHT / 2,
						null);
		}

	}

	/**
	 * Recycles every bitmap that was loaded; call it only once the view no longer draws, because
	 * Android throws when a recycled bitmap is drawn. Arrays that the chosen step did not use are
	 * still null and are skipped.
	 */
	public void desBitmap() {
		if (bmHelp != null) {
			for (Bitmap b : bmHelp) {
				b.recycle();
			}
		}
		if (bmHelpArrow != null) {
			for (Bitmap b : bmHelpArrow) {
				b.recycle();
			}
		}

		if (bmpFinger != null) {
			for (Bitmap b : bmpFinger) {
				b.recycle();
			}
		}

		if (bmpText != null) {
			for (Bitmap b : bmpText) {
				b.recycle();
			}
		}
	}
}
