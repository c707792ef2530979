/*
 * Drives one sprite that pops out of a pipe, idles or plays face animations, reacts to the hook,
 * and stays out once its hits run out. Timing comes from two places. doDraw runs once per frame:
 * it steps the frames by the iTime counter and switches iState and iCapState. mHandler delays the
 * come-out, go-back and cap-fall changes with posted messages. iTag picks the sprite's pipes
 * (pipes in minerCanvas.pipeList whose index matches it), its frame arrays, its size, and a
 * quarter of minerCanvas.goldList to park over the chosen pipe.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.solrelin.entertainment.miner.SoundManager;
import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.canvas.MinerCanvas;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.view.HelpView;
import cn.solrelin.util.EMUtil;

import java.util.Random;

public class DonkeySprite {

	private GameActivity act;

	/**
	 * Picks the sprite kind in setDonkey and setBmpDonkey, the pipes whose index equals it, and
	 * which block of gold setGoldXYByTag moves.
	 */
	public int iTag;

	/**
	 * Current frame index into the per-tag bitmap array on act; 0 to 4 are the come-out frames,
	 * and higher values come from faceOne, faceTwo and wasHit.
	 */
	private int iIndex;
	/**
	 * Grows by 50 on each doDraw call; frames advance only when it is a multiple of iDelayed.
	 */
	private int iTime;
	/**
	 * Hits left; starts at iDonkeyCap and drops by one per hit down to -1, at which point the
	 * come-out and go-back messages are ignored.
	 */
	private int iLastHit;
	/**
	 * Starting hit count, restored by fresh; a value of 1 or 3 also selects which cap offset pair
	 * setCapXY uses.
	 */
	private int iDonkeyCap;
	/**
	 * Body size in pixels, the dp values from setDonkey times Constant.DENSITY; used to place the
	 * body left of and above the pipe.
	 */
	private float fDonkeyWidth;
	private float fDonkeyHeight;

	// 木块的位置
	private float fX;
	private float fY;
	// 帽子相对位置
	private float fCapX;
	private float fCapY;
	// 帽子出来和进去用到的位置坐标
	private float fOutInCapX;
	private float fOutInCapY;
	// 帽子真实的位置坐标
	private float fRealCapX;
	private float fRealCapY;
	// 帽子的状态
	private int iCapState;
	// 帽子缩放比例
	private float fOrdScale;

	/**
	 * Frame index lists; the animations start at one entry and count up by one, so each list must
	 * hold consecutive numbers.
	 */
	private int[] faceOne;
	private int[] faceTwo;
	private int[] wasHit;
	/**
	 * Resource name prefix passed to EMUtil.getResIDByName for the dead pose.
	 */
	private String prefix;

	// 帽子缩回去用到的时间
	private double fTime;

	/**
	 * Set once the hits run out and letTankMove has been called; it blocks further hits until
	 * fresh clears it.
	 */
	private boolean isTankGoldMove = false;
	/**
	 * True while the body is fully out; hits require it, and donkeyGoBack uses it to post only one
	 * next come-out message.
	 */
	private boolean isDonkeyShow = false;
	/**
	 * When set, doDraw also runs the come-out step every frame, on top of the step chosen by
	 * iState.
	 */
	public boolean isFirstPipe = false;
	// 控制动画帧率
	private int iDelayed = 100;
	private boolean bRandomComeOut = false;

	private Random random;

	private Matrix matrix;
	private Matrix matrixCap;
	private Paint paint;

	private Bitmap bmpCap;
	private Bitmap bmpDonkey;
	/**
	 * Hit box rebuilt each doDraw: one pipe bitmap wide, from 30 dp above the pipe top down to the
	 * screen bottom; also handed to letTankMove.
	 */
	public RectF rectf;

	/**
	 * Extra scale applied on top of the pipe's scale to both the body and the cap.
	 */
	private static final float FSCALE = 0.67f;
	public int iState;

	public final static int DONKEY_STATE_COME_OUT = 601;
	public final static int DONKEY_STATE_FACE_ONE = 602;
	public final static int DONKEY_STATE_FACE_TWO = 603;
	public final static int DONKEY_STATE_WAS_HIT = 604;
	public final static int DONKEY_STATE_GO_BACK = 605;
	public final static int DONKEY_STATE_DEAD = 606;
	public final static int DONKEY_STATE_NORMAL = 607;
	public final static int DONKEY_STATE_RANDOM_TO_COME_OUT = 608;

	/**
	 * Cap animation states, dispatched in doDraw's first switch.
	 */
	private final static int CAP_STATE_NORMAL_OUT = 0;
	private final static int CAP_STATE_MOVE_IN = 2;
	private final static int CAP_STATE_KEEP_STATIC = 3;
	private final static int CAP_STATE_BE_GOT = 4;
	private final static int CAP_STATE_GONE = 6;
	/**
	 * Position in minerCanvas.pipeList of the pipe findOnePipe chose, used to toggle that pipe's
	 * show flag.
	 */
	private int iCurPipeIndex;
	private MinerCanvas minerCanvas;

	private static final int MSG_DONKEY_COME_OUT = 8000001;
	public static final int MSG_DONKEY_GO_BACK = 8000002;
	private static final int MSG_DONKEY_CAP_MOVE_IN = 8000004;
	private static final int MSG_CLEANER_HELPVIEW = 8000003;

	/**
	 * Runs the timed changes. Come-out and go-back do nothing once iLastHit is -1, so a spent
	 * sprite stays as it is; while act.bPause is set, come-out retries after 2 s and go-back after
	 * 3 s.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// First cleaner reward: adds one to the saved cleaner count, puts a HelpView built
			// with argument 4 over the game, and stops the draw thread. It also sets the
			// activity's pause and help flags until the view is tapped.
			case MSG_CLEANER_HELPVIEW: {

				act.app.saveCleanerNums(act.app.getCleanerNum() + 1);
				act.iv_cleaner_num.setImageBitmap(act.scoreBitmap(
						act.app.getCleanerNum(), "cleaner_num",
						act.bmpCleanerNum));
				final HelpView helpView = new HelpView(act, act.getResources()
						.getDisplayMetrics(), 4);
				act.rl_Game.addView(helpView);
				minerCanvas.mThread.setDrawFlag(false);
				act.bPause = true;
				act.isHelpViewShow = true;
				act.isActCanBack = false;
				act.rl_gold_cleaner.setVisibility(View.VISIBLE);
				// Swallows the back key so the help view can only be closed by a tap.
				helpView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (KeyEvent.KEYCODE_BACK == keyCode) {
							return true;
						} else {
							return false;
						}
					}
				});
				helpView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap takes the added cleaner back off the count, removes the view,
						// restores drawing and the activity flags, and tells the activity the gold
						// is cleaned.
						act.app.saveCleanerNums(act.app.getCleanerNum() - 1);
						act.iv_cleaner_num
								.setImageBitmap(act.scoreBitmap(act.app
										.getCleanerNum(),
										"cleaner_num",
										act.bmpCleanerNum));
						act.rl_Game.removeView(helpView);
						minerCanvas.mThread.setDrawFlag(true);
						act.bPause = false;
						act.isHelpViewShow = false;
						act.isActCanBack = true;
						act.mHandler.sendEmptyMessage(GameActivity.MSG_GOLD_IS_CLEANED);
						if (helpView != null) {
							helpView.desBitmap();
						}
					}
				});

			}
				break;
			case MSG_DONKEY_COME_OUT:
				if (iLastHit > -1) {
					if (!act.bPause) {
						// Restarts the come-out frames from 0 and the cap rise, and picks a pipe
						// anew. It clears that pipe's show flag until donkeyOutTank sets it again,
						// then posts go-back 4000 to 5999 ms later.
						iIndex = 0;
						iState = DONKEY_STATE_COME_OUT;
						iCapState = CAP_STATE_NORMAL_OUT;
						setXY();
						setPipeDonkeyShow(iCurPipeIndex, false);
						mHandler.sendEmptyMessageDelayed(MSG_DONKEY_GO_BACK,
								4000 + random.nextInt(2000));

					} else {
						mHandler.sendEmptyMessageDelayed(MSG_DONKEY_COME_OUT,
								2000);

					}
				}
				break;
			case MSG_DONKEY_GO_BACK:
				if (iLastHit > -1) {
					if (!act.bPause) {
						// Frame 4 is the last come-out frame, so donkeyGoBack plays those frames
						// in reverse; the cap starts falling 600 ms later.
						iIndex = 4;
						iState = DONKEY_STATE_GO_BACK;
						mHandler.sendEmptyMessageDelayed(
								MSG_DONKEY_CAP_MOVE_IN, 600);

					} else {
						// No retry is posted if the sprite is already going back.
						if (iState != DONKEY_STATE_GO_BACK) {
							mHandler.sendEmptyMessageDelayed(MSG_DONKEY_GO_BACK,
									3000);

						}
					}
				}
				break;
			case MSG_DONKEY_CAP_MOVE_IN:
				iCapState = CAP_STATE_MOVE_IN;

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};

	};

	public DonkeySprite(GameActivity _act, MinerCanvas _minercanvas,
			int iDonkeyCap, int iTag) {
		this.iTag = iTag;
		this.act = _act;
		this.minerCanvas = _minercanvas;
		rectf = new RectF();
		random = new Random();
		iLastHit = iDonkeyCap;
		this.iDonkeyCap = iDonkeyCap;

		// setDonkey reads iTag and, through setCapXY, iDonkeyCap, so both are assigned above.
		setDonkey();
		iState = DONKEY_STATE_RANDOM_TO_COME_OUT;

		matrix = new Matrix();
		matrixCap = new Matrix();
		// Until a cap state places it, the cap matrix puts the cap at the bottom-right screen
		// corner.
		matrixCap.setTranslate(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
		paint = new Paint();
		paint.setColor(Color.RED);

		// Needs the cap offsets and body size that setDonkey just set.
		setXY();
		isDonkeyShow = true;
	}

	/**
	 * Starts a new round: hits back to iDonkeyCap, hit and show flags cleared, and a new pipe
	 * chosen. The waiting state makes doDraw post a fresh come-out message.
	 */
	public void fresh() {

		iLastHit = iDonkeyCap;
		isTankGoldMove = false;
		isDonkeyShow = false;
		iState = DONKEY_STATE_RANDOM_TO_COME_OUT;
		bRandomComeOut = false;
		setXY();
	}

	// 设置地鼠的位置
	private void setXY() {

		// If no pipe carries this tag, the previous position and scale are kept.
		PipeSprite pipeSprite = findOnePipe();
		if (pipeSprite != null) {
			fX = pipeSprite.getfX();
			fY = pipeSprite.getfY();
			fOrdScale = pipeSprite.getfScale();
		}
		// The body's left edge sits left of the pipe by its extra width, and the cap offset is
		// added. Example: fX 100, body 132, pipe 90, fCapX 55 gives 100 - 42 + 55 = 113.
		fOutInCapX = fX - (fDonkeyWidth - act.bmp_pipe[0].getWidth())
				+ fCapX;
		// The cap rises from the pipe top; its resting y is the body top plus fCapY.
		fOutInCapY = fY;

		// 设置帽子真实位置
		fRealCapX = fX - (fDonkeyWidth - act.bmp_pipe[0].getWidth())
				+ fCapX;
		fRealCapY = fY - fDonkeyHeight + fCapY;

	}

	private void setPipeDonkeyShow(int index, boolean show) {
		PipeSprite pipeSprite = minerCanvas.pipeList.get(index);
		pipeSprite.setShowDonkey(show);

	}

	// 随机找到一根管道
	private PipeSprite findOnePipe() {

		PipeSprite pipeSprite = null;
		// Room for two matches only, so at most two pipes may carry the same tag.
		int[] index = new int[2];
		int iFound = 0;
		// 通过遍历集合
		for (int i = 0; i < minerCanvas.pipeList.size(); i++) {
			PipeSprite pipe = minerCanvas.pipeList.get(i);
			if (pipe.getIndex() == iTag) {
				index[iFound] = i;
				iFound++;
			}
		}
		// A single match is used directly; with two, nextInt(10) < 5 picks each with equal odds.
		// Either way this tag's gold is moved to the chosen pipe.
		if (iFound == 1) {
			pipeSprite = minerCanvas.pipeList.get(index[0]);
			iCurPipeIndex = index[0];
			setGoldXYByTag(pipeSprite);
		} else if (iFound == 2) {
			// 随机一根管道供老鼠探出
			if (random.nextInt(10) < 5) {
				iCurPipeIndex = index[0];
				pipeSprite = minerCanvas.pipeList.get(index[0]);
			} else {
				iCurPipeIndex = index[1];
				pipeSprite = minerCanvas.pipeList.get(index[1]);
			}
			setGoldXYByTag(pipeSprite);
		}
		// 找不到合适的就返回空
		return pipeSprite;
	}

	private void setGoldXYByTag(PipeSprite pipeSprite) {

		// Splits goldList into four runs of size / 4, and tag 3 also takes the remainder. Example:
		// 10 items give quadRes 2 and quadMod 2, so tags 0, 1 and 2 get items 0–1, 2–3 and 4–5,
		// and tag 3 gets 6–9.
		int quadMod = minerCanvas.goldList.size() % 4;
		int quadRes = minerCanvas.goldList.size() / 4;
		Log.v("qq", "goldList.size()=" + minerCanvas.goldList.size()
				+ "---------delSize==" + quadMod + "-------partSize==="
				+ quadRes);
		switch (iTag) {
		case 0:
			for (int i = 0; i < quadRes * 1; i++) {
				GoldSprite goldItem = minerCanvas.goldList.get(i);
				// Centres the gold over the pipe top using int arithmetic, so an odd gap rounds
				// down: pipe 61 and gold 40 give an offset of 10. Current and start positions get
				// the same values.
				goldItem.fX = pipeSprite.getfX()
						+ (act.bmp_pipe[0].getWidth() - goldItem.bitmap
								.getWidth()) / 2;
				goldItem.fY = pipeSprite.getfY();
				goldItem.fStartX = pipeSprite.getfX()
						+ (act.bmp_pipe[0].getWidth() - goldItem.bitmap
								.getWidth()) / 2;
				goldItem.fStartY = pipeSprite.getfY();
			}
			break;
		case 1:
			for (int i = quadRes * 1; i < quadRes * 2; i++) {
				GoldSprite goldItem = minerCanvas.goldList.get(i);
				goldItem.fX = pipeSprite.getfX()
						+ (act.bmp_pipe[0].getWidth() - goldItem.bitmap
								.getWidth()) / 2;
				goldItem.fY = pipeSprite.getfY();
				goldItem.fStartX = pipeSprite.getfX()
						+ (act.bmp_pipe[0].getWidth() - goldItem.bitmap
								.getWidth()) / 2;
				goldItem.fStartY = pipeSprite.getfY();
			}
			break;
		case 2:
			for (int i = quadRes * 2; i < quadRes * 3; i++) {
				GoldSprite goldItem = minerCanvas.goldList.get(i);
				goldItem.fX = pipeSprite.getfX()
						+ (act.bmp_pipe[0].getWidth() - goldItem.bitmap
								.getWidth()) / 2;
				goldItem.fY = pipeSprite.getfY();
				goldItem.fStartX = pipeSprite.getfX()
						+ (act.bmp_pipe[0].getWidth() - goldItem.bitmap
								.getWidth()) / 2;
				goldItem.fStartY = pipeSprite.getfY();
			}
			break;
		case 3:
			for (int i = quadRes * 3; i < quadRes * 4 + quadMod; i++) {
				GoldSprite goldItem = minerCanvas.goldList.get(i);
				goldItem.fX = pipeSprite.getfX()
						+ (act.bmp_pipe[0].getWidth() - goldItem.bitmap
								.getWidth()) / 2;
				goldItem.fY = pipeSprite.getfY();
				goldItem.fStartX = pipeSprite.getfX()
						+ (act.bmp_pipe[0].getWidth() - goldItem.bitmap
								.getWidth()) / 2;
				goldItem.fStartY = pipeSprite.getfY();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Scales offsets given for an 800 by 480 layout to the screen. The ver pair applies when
	 * iDonkeyCap is 1, the zhi pair when it is 3, and any other count leaves fCapX and fCapY as
	 * they were. Example: 37 on a 1280 wide screen gives 59.2.
	 */
	private void setCapXY(int ver_x, int ver_y, int zhi_x, int zhi_y) {
		if (iDonkeyCap == 1) {
			// 设置帽子的相对位置
			fCapX = (ver_x / 800.0f) * Constant.SCREEN_WIDTH;
			fCapY = (ver_y / 480.0f) * Constant.SCREEN_HEIGHT;
		} else if (iDonkeyCap == 3) {
			// 设置帽子的相对位置
			fCapX = (zhi_x / 800.0f) * Constant.SCREEN_WIDTH;
			fCapY = (zhi_y / 480.0f) * Constant.SCREEN_HEIGHT;
		}
	}

	/**
	 * Frames 0 to 4 are shared come-out frames, so every per-tag list starts at 5.
	 */
	private void setDonkey() {
		switch (iTag) {
		case 0:// 小强老鼠 第一只
			prefix = "lver";
			setCapXY(37, 28, 31, 23);
			fDonkeyWidth = 88 * Constant.DENSITY;
			fDonkeyHeight = 112 * Constant.DENSITY;
			faceOne = new int[] { 5, 6, 7, 8, 9, 10 };
			faceTwo = new int[] { 11, 12, 13, 14, 15, 16 };
			wasHit = new int[] { 17, 18, 19 };
			break;
		case 1:// 哥斯拉老鼠
			prefix = "lvge";
			setCapXY(23, 18, 18, 14);
			fDonkeyWidth = 81 * Constant.DENSITY;
			fDonkeyHeight = 97 * Constant.DENSITY;
			faceOne = new int[] { 5, 6, 7, 8, 9, 10, 11, 12 };
			faceTwo = new int[] { 13, 14, 15, 16, 17, 18 };
			wasHit = new int[] { 19, 20, 21 };
			break;
		case 2:// 洒化肥老鼠 第二只
			prefix = "lvsao";
			setCapXY(30, 11, 25, 11);
			fDonkeyWidth = 85 * Constant.DENSITY;
			fDonkeyHeight = 92 * Constant.DENSITY;
			faceOne = new int[] { 5, 6, 7, 8, 9, 10 };
			faceTwo = new int[] { 11, 12, 13, 14, 15, 16 };
			wasHit = new int[] { 17, 18 };
			break;
		case 3: // 制止老鼠 第三只
			prefix = "lvzhi";
			setCapXY(27, 6, 21, 3);
			fDonkeyWidth = 80 * Constant.DENSITY;
			fDonkeyHeight = 84 * Constant.DENSITY;
			faceOne = new int[] { 5, 6, 7, 8, 9, 10 };
			faceTwo = new int[] { 11, 12, 13, 14 };
			wasHit = new int[] { 15, 16, 17 };
			break;
		default:
			break;
		}
	}

	/**
	 * Called once per frame. It tests for a hit first, then places the cap by iCapState, then runs
	 * the body step for iState, and finally draws the cap so it sits over the body.
	 */
	public void doDraw(Canvas canvas) {
		// With iDelayed at 100, frames advance on every second call.
		iTime += 50;

		rectf.left = fX;
		rectf.top = fY - 30 * Constant.DENSITY;
		rectf.right = rectf.left + act.bmp_pipe[0].getWidth();
		rectf.bottom = Constant.SCREEN_HEIGHT;
		// 只有老鼠完全出来后才可以
		if (rectf.contains(minerCanvas.fGetGoldX, minerCanvas.fGetGoldY)
				&& isTankGoldMove == false && isDonkeyShow == true
				&& iState != DONKEY_STATE_GO_BACK && minerCanvas.hook.iState == HookSprite.HOOK_STATE_GET_GOLD) {
			// When the count goes from 0 to -1, the tank is moved and isTankGoldMove locks out
			// further hits, so the count stops at -1. The cleaner help is posted 600 ms later only
			// the first time this happens.
			iLastHit--;
			if (iLastHit < 0) {
				minerCanvas.letTankMove(rectf);
				isTankGoldMove = true;
				if (act.app.getFirstGetCleaner()) {
					act.app.saveFirstGetCleaner(false);
					mHandler.sendEmptyMessageDelayed(MSG_CLEANER_HELPVIEW, 600);
					System.out.println("i am inininininnninininininininiinnini it ---------------- donkeySprite");
				}
			}
			iIndex = wasHit[0];
			SoundManager.getInstance(act).playSound(SoundManager.ATTACK_BOSS);
			iState = DONKEY_STATE_WAS_HIT;

			// 发送加分的消息
			Message msg = Message.obtain();
			// The score popup is placed 37 dp up and left of the grab point.
			msg.arg1 = (int) (minerCanvas.fGetGoldX - 37 * Constant.DENSITY);
			msg.arg2 = (int) (minerCanvas.fGetGoldY - 37 * Constant.DENSITY);
			msg.what = GameActivity.MSG_GOLD_BE_GOT;
			act.mHandler.sendMessage(msg);
			// 钩子加速收回

			Constant.VELOCITY_HOOK_BACK = 13f;
			minerCanvas.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY;

		}

		// 画老鼠 fScale 老鼠缩小比例跟随管道
		if (isFirstPipe) {
			donkeyOutTank(canvas);
		}
		// This switch runs before the body switch, so a cap state forced there takes effect from
		// the next frame.
		switch (iCapState) {
		case CAP_STATE_NORMAL_OUT:
			System.out.println("CAP_STATE_NORMAL_OUT");
			// The cap rises from fY to fRealCapY, a distance of exactly fDonkeyHeight - fCapY, so
			// it arrives in four frames.
			fOutInCapY -= (fDonkeyHeight - fCapY) / 4;
			if (fOutInCapY <= fRealCapY) {
				fOutInCapY = fRealCapY;
				iCapState = CAP_STATE_KEEP_STATIC;
			}
			// 帽子出来 帽子在老鼠前
			if (bmpDonkey != null) {
				// The cap uses the body frame's bottom-centre pivot, so both shrink around the
				// same point.
				matrixCap.setScale(fOrdScale * FSCALE, fOrdScale * FSCALE,
						bmpDonkey.getWidth() / 2, bmpDonkey.getHeight());
				matrixCap.postTranslate(fOutInCapX, fOutInCapY);
			}
			break;
		case CAP_STATE_MOVE_IN:
			System.out.println("CAP_STATE_MOVE_IN");
			// Falls faster each frame: the first step adds about 15.1 and the second about 30.4.
			// It is clamped at the pipe height above the screen bottom, and fTime is reset for the
			// next fall.
			fTime += 0.15;
			fOutInCapY += 4.9 * fTime * fTime + 100 * fTime;
			if (fOutInCapY >= Constant.SCREEN_HEIGHT - act.bmp_pipe[0].getHeight()) {
				fOutInCapY = Constant.SCREEN_HEIGHT - act.bmp_pipe[0].getHeight();
				fTime = 0;
				iCapState = CAP_STATE_GONE;
			}
			// 帽子落回管道
			if (bmpDonkey != null) {
				matrixCap.setScale(fOrdScale * FSCALE, fOrdScale * FSCALE,
						bmpDonkey.getWidth() / 2, bmpDonkey.getHeight());
				matrixCap.postTranslate(fOutInCapX, fOutInCapY);
			}
			break;
		case CAP_STATE_KEEP_STATIC:
			System.out.println("CAP_STATE_KEEP_STATIC");
			// 帽子固定不动
			if (bmpDonkey != null) {
				matrixCap.setScale(fOrdScale * FSCALE, fOrdScale * FSCALE,
						bmpDonkey.getWidth() / 2, bmpDonkey.getHeight());
				matrixCap.postTranslate(fRealCapX, fRealCapY);
			}
			break;
		case CAP_STATE_BE_GOT:
			// 帽子被抓无状态
			break;
		case CAP_STATE_GONE:
			System.out.println("CAP_STATE_GONE");
			// Resets the rise start to the pipe top for the next come-out; the cap matrix keeps
			// its last placement.
			fOutInCapX = fX - (fDonkeyWidth - act.bmp_pipe[0].getWidth())
					+ fCapX;
			fOutInCapY = fY;
			break;
		default:
			break;
		}

		switch (iState) {
		// 出来
		case DONKEY_STATE_COME_OUT:
			donkeyOutTank(canvas);
			break;
		case DONKEY_STATE_FACE_ONE:
			// These body states pin the cap to its resting spot every frame.
			iCapState = CAP_STATE_KEEP_STATIC;
			donkeyFace(canvas, faceOne);
			break;
		case DONKEY_STATE_FACE_TWO:
			iCapState = CAP_STATE_KEEP_STATIC;
			donkeyFace(canvas, faceTwo);
			break;
		case DONKEY_STATE_WAS_HIT:
			iCapState = CAP_STATE_KEEP_STATIC;
			donkeyWasHit(canvas, wasHit, iLastHit);
			break;
		case DONKEY_STATE_GO_BACK:
			donkeyGoBack(canvas);
			break;
		case DONKEY_STATE_DEAD:
			donkeyDead(canvas);
			break;
		case DONKEY_STATE_NORMAL:
			iCapState = CAP_STATE_KEEP_STATIC;
			donkeyNormal(canvas);
			break;
		case DONKEY_STATE_RANDOM_TO_COME_OUT:
			// The flag makes sure only one first come-out message is queued per round; fresh
			// clears it.
			if (!bRandomComeOut) {
				bRandomComeOut = true;
				// The delay runs from 5 to (iTag + 1) * 645 + 4 ms; for tag 2 that is 5 to 1939
				// ms.
				mHandler.sendEmptyMessageDelayed(MSG_DONKEY_COME_OUT,
						random.nextInt((iTag + 1) * 645) + 5L); // 这个延迟时间
				// 可以用来控制老鼠出来的频率 时间加长 频率减缓

			}
			break;
		default:
			break;
		}

		// Cap image by hits left: 3 left uses bmp_cap[2], and 0 or -1 draws none. The cap is also
		// held back until a body frame exists.
		if (iLastHit > 0) {
			bmpCap = act.bmp_cap[iLastHit - 1];
		} else {
			bmpCap = null;
		}

		if (bmpCap != null && bmpDonkey != null)
			canvas.drawBitmap(bmpCap, matrixCap, paint);

	}

	// 画老鼠从管道出来动画
	private void donkeyOutTank(Canvas canvas) {
		// The frame is loaded before the increment, so each of frames 0 through 4 is shown.
		if (iTime % iDelayed == 0) {
			setBmpDonkey();
			iIndex++;
		}
		// After frame 4 the body is out and the pipe is flagged. r from 0 to 499 gives 15 in 500
		// (3%) each for faceOne and faceTwo; otherwise the state is normal.
		if (iIndex > 4) {
			iIndex = 4;
			isDonkeyShow = true;
			setPipeDonkeyShow(iCurPipeIndex, true);
			int r = random.nextInt(500);
			if (r < 15) {
				iIndex = faceOne[0];
				iState = DONKEY_STATE_FACE_ONE;
			} else if (r < 30 && r >= 15) {
				iIndex = faceTwo[0];
				iState = DONKEY_STATE_FACE_TWO;
			} else {
				iState = DONKEY_STATE_NORMAL;
			}

		}

		if (bmpDonkey != null) {
			matrix.setScale(fOrdScale * FSCALE, fOrdScale * FSCALE,
					bmpDonkey.getWidth() / 2, bmpDonkey.getHeight());
			// A box fDonkeyWidth wide has its right edge on the pipe bitmap's right edge, and its
			// top is fDonkeyHeight above the pipe top fY.
			matrix.postTranslate(fX - (fDonkeyWidth -act.bmp_pipe[0].getWidth()),
					fY - fDonkeyHeight);
			canvas.drawBitmap(bmpDonkey, matrix, null);
		}
	}

	// 一般状态动画
	private void donkeyNormal(Canvas canvas) {
		// Rolled every frame: a 3% chance each of starting faceOne or faceTwo.
		int r = random.nextInt(500);
		if (r < 15) {
			iIndex = faceOne[0];
			iState = DONKEY_STATE_FACE_ONE;
		} else if (r < 30 && r >= 15) {
			iIndex = faceTwo[0];
			iState = DONKEY_STATE_FACE_TWO;
		} else {
			iState = DONKEY_STATE_NORMAL;
		}
		// Redraws the frame at the current iIndex, left over from the last animation.
		setBmpDonkey();
		// 画老鼠相对木块需要处理
		matrix.setScale(fOrdScale * FSCALE, fOrdScale * FSCALE,
				bmpDonkey.getWidth() / 2, bmpDonkey.getHeight());
		matrix.postTranslate(fX - (fDonkeyWidth - act.bmp_pipe[0].getWidth()), fY
				- fDonkeyHeight);
		if (bmpDonkey != null)
			canvas.drawBitmap(bmpDonkey, matrix, null);
	}

	// 动画
	private void donkeyFace(Canvas canvas, int[] res_id) {
		if (iTime % iDelayed == 0) {
			setBmpDonkey();
			iIndex++;
		}
		// Past the list's last frame the face ends; another face follows with 30 in 500 (6%) odds
		// each, otherwise normal.
		if (iIndex > res_id[res_id.length - 1]) {
			iIndex = res_id[res_id.length - 1];
			int r = random.nextInt(500);
			if (r < 30) {
				iIndex = faceOne[0];
				iState = DONKEY_STATE_FACE_ONE;
			} else if (r < 60 && r >= 30) {
				iIndex = faceTwo[0];
				iState = DONKEY_STATE_FACE_TWO;
			} else {
				iState = DONKEY_STATE_NORMAL;
			}
		}
		if (bmpDonkey != null) {
			// 画老鼠相对木块需要处理
			matrix.setScale(fOrdScale * FSCALE, fOrdScale * FSCALE,
					bmpDonkey.getWidth() / 2, bmpDonkey.getHeight());
			matrix.postTranslate(fX - (fDonkeyWidth - act.bmp_pipe[0].getWidth()), fY
					- fDonkeyHeight);
			canvas.drawBitmap(bmpDonkey, matrix, null);
		}
	}

	// 老鼠缩回去动画
	private void donkeyGoBack(Canvas canvas) {
		if (iTime % iDelayed == 0) {
			setBmpDonkey();
			iIndex--;
		}
		// Frames count down from 4. At 0 the next come-out is posted 3000 ms out, and isDonkeyShow
		// guards against posting it more than once.
		if (iIndex <= 0) {
			iIndex = 0;
			if (isDonkeyShow) {
				mHandler.sendEmptyMessageDelayed(MSG_DONKEY_COME_OUT, 3000);
				isDonkeyShow = false;
			}
		}
		if (bmpDonkey != null) {
			// 画老鼠相对木块需要处理
			matrix.setScale(fOrdScale * FSCALE, fOrdScale * FSCALE,
					bmpDonkey.getWidth() / 2, bmpDonkey.getHeight());
			matrix.postTranslate(fX - (fDonkeyWidth - act.bmp_pipe[0].getWidth()), fY
					- fDonkeyHeight);
			canvas.drawBitmap(bmpDonkey, matrix, null);
		}
	}

	// 初始化老鼠
	private void setBmpDonkey() {
		// iIndex must be valid for the tag's array; any other tag leaves the bitmap as it was.
		switch (iTag) {
		case 0:
			bmpDonkey = act.bmp_lver[iIndex];
			break;
		case 1:
			bmpDonkey = act.bmp_lvge[iIndex];
			break;
		case 2:
			bmpDonkey = act.bmp_lvsao[iIndex];
			break;
		case 3:
			bmpDonkey = act.bmp_lvzhi[iIndex];
			break;
		default:
			break;
		}
	}

	// 被打中后动画
	private void donkeyWasHit(Canvas canvas, int[] res_id, int res_last_index) {
		if (iTime % iDelayed == 0) {
			setBmpDonkey();
			iIndex++;
		}
		// -1 means this hit used the last one, so the body goes straight to the dead pose.
		if (res_last_index == -1) {
			// 一次打死
			iState = DONKEY_STATE_DEAD;
			System.out.println("i am upon it ---------------- donkeySprite");
		} else if (iIndex > res_id[res_id.length - 2]) {
			iIndex = res_id[res_id.length - 2];
			int r = random.nextInt(500);
			if (r < 30) {
				iIndex = faceOne[0];
				iState = DONKEY_STATE_FACE_ONE;
			} else if (r < 60 && r >= 30) {
				iIndex = faceTwo[0];
				iState = DONKEY_STATE_FACE_TWO;
			} else {
				iState = DONKEY_STATE_NORMAL;
			}
		}
		// Not drawn unless the body has fully come out.
		if (bmpDonkey != null && isDonkeyShow) {
			matrix.setScale(fOrdScale * FSCALE, fOrdScale * FSCALE,
					bmpDonkey.getWidth() / 2, bmpDonkey.getHeight());
			matrix.postTranslate(fX - (fDonkeyWidth - act.bmp_pipe[0].getWidth()), fY
					- fDonkeyHeight);
			canvas.drawBitmap(bmpDonkey, matrix, null);
		}
	}

	// 老鼠死了的固定效果
	private void donkeyDead(Canvas canvas) {
		// Looks up the last hit frame as a drawable through EMUtil from prefix, and decodes it on
		// every call, replacing bmpDonkey.
		int res_id = EMUtil.getResIDByName(act.getApplicationContext(), prefix,
				wasHit[wasHit.length - 1], "drawable");
		bmpDonkey = BitmapFactory.decodeResource(act.getResources(), res_id);
		// 画老鼠相对木块需要处理
		matrix.setScale(fOrdScale * FSCALE, fOrdScale * FSCALE,
				bmpDonkey.getWidth() / 2, bmpDonkey.getHeight());
		matrix.postTranslate(fX - (fDonkeyWidth - act.bmp_pipe[0].getWidth()), fY
				- fDonkeyHeight);
		canvas.drawBitmap(bmpDonkey, matrix, null);
	}

	/**
	 * Recycles the current body and cap bitmaps and clears both fields.
	 */
	public void desBitmap() {
		if (bmpDonkey != null) {
			bmpDonkey.recycle();
			bmpDonkey = null;
		}
		if (bmpCap != null) {
			bmpCap.recycle();
			bmpCap = null;
		}

	}
}
