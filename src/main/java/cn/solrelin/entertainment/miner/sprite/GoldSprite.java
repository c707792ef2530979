/*
 * Each instance is one item on the level field, and an integer tag selects its picture from the
 * activity's bitmap table and its entries in the weight and price arrays. doDraw first rebuilds
 * the hit rectangle and then switches on iState to move, animate and draw the item. It hands
 * control back to the hook by writing the hook's state and the shared speed values in Constant. A
 * grab is found by testing the hook tip point on the canvas against rectf while the hook is in its
 * get-gold state, and handler messages to the activity report grabs, scores and sounds. All frame
 * animations share iIndex and advance whenever iTime, which grows by 50 per doDraw call, is a
 * multiple of 100; goldFresh puts an item back at its start and desBitmap releases its timer and
 * frame.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solrelin.entertainment.miner.SoundManager;
import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.canvas.MinerCanvas;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.util.DefaultPreferenceManager;
import cn.solrelin.util.EMUtil;

import java.util.Random;

/**
 * 各种宝石类，工具类
 */

public class GoldSprite {
	/**
	 * Owner activity: source of every bitmap, of the app-wide level and scene state, and of the
	 * handler that receives this sprite's messages.
	 */
	private GameActivity act;
	private MinerCanvas minerCanvas;
	/**
	 * Reused every frame; each branch starts with a set call, which replaces the old transform,
	 * and then appends with post calls, so a branch must build the whole transform before drawing.
	 */
	private Matrix matrix;
	private Matrix matrixStar;
	/**
	 * Drives the scene-five shaking, the mouse's choice of behaviour and the direction of the
	 * magnet's nudge.
	 */
	private Random random;
	private Paint paint;

	/**
	 * Current picture of the item; setMagnetStone, jewelWasBoomed and goldFresh swap it whenever
	 * iTag changes.
	 */
	public Bitmap bitmap;

	/**
	 * Screen-pixel top-left corner, which setPosition derives from a centre point given in 800x480
	 * design coordinates.
	 */
	public float fStartX;// 初始化X坐标
	public float fStartY;// 初始化Y坐标
	/**
	 * Current top-left drawing position; it moves while the item is carried, attracted or shaken,
	 * and goldFresh copies the start values back.
	 */
	public float fX;
	public float fY;

	/**
	 * Selects the branch of doDraw; the magnet's handler also flips it. No doDraw case handles
	 * GOLD_STATE_UNDER_MINER, so an item in that state draws nothing.
	 */
	public int iState;// 图片状态
	public static final int GOLD_STATE_STATIC = 10;// 不动
	public static final int GOLD_STATE_UNDER_MINER = 9;// 在矿工内部的宝石图片消失 ,道具图片出现
	public static final int GOLD_STATE_BE_GOT = 11;// 被抓取
	public static final int GOLD_STATE_GONE = 12;// 消失
	public static final int GOLD_STATE_MOVETO_CLEANER = 15;// 移到扫帚地方，并缩小
	public static final int GOLD_STATE_TANK_FRAME_ANIM = 14;// 水桶播放动画
	public static final int GOLD_STATE_ELECTRIC_WIRE_FRAME_ANIM = 16;// 电线播放动画
	public static final int GOLD_STATE_MAGNET_ATTRACT = 17;// 磁铁吸收物品
	public static final int GOLD_STATE_GOLD_TANK_MOVE = 18;// 水桶中的宝石出来
	public static final int GOLD_STATE_GOLDS_BACK = 19;// 吸后的钩子带着金子缩回
	public static final int GOLD_STATE_STONE_BOMB = 20;// 钩子带着在手里爆炸的石头的状态
	public static final int GOLD_STATE_STONE_BOMB_FRAME = 21;// 炸弹播放动画
	public static final int GOLD_STATE_MAGNET_GOLD_BACK = 22;// 磁铁吸取金钱背后原来位置
	public static final int GOLD_STATE_CLEAN_SHAKING = 23;// 金子在扫帚中摇摆的状态
	public static final int GOLD_STATE_DISMAGNET = 25;// 金子去磁
	public static final int GOLD_STATE_MAGNET_GOLDS_GONE = 26;// 金子从钩子中消失。

	/**
	 * Every grab test requires a value below 1, so an item can be grabbed once; BE_GOT sets it
	 * back to 0 when the rope is short, and so does the wire shock.
	 */
	private int iGrabTimes = 0;// 控制循环次数

	/**
	 * Latches the one-time setup in BE_GOT (sounds, box sprite, hook speeds) so it runs on the
	 * first carried frame only; goldFresh clears it.
	 */
	private boolean isGoldBeGet = false;// 是否被抓取

	/**
	 * Hook swing value copied at grab time; the return path uses 87*sin(fRotate) as a tilt in
	 * degrees, so fRotate = 0 carries the item straight up.
	 */
	public float fRotate;
	
	private boolean isBitmapChanged = false;// 判断是否换成了一种宝石

	public boolean isBoomed = false;// 判断宝石是否被炸弹炸了
	private boolean isTankBoom = false;// 水桶是否爆破
	/**
	 * Set once the score message is sent, so that later GONE frames do not send it again.
	 */
	private boolean isScoreAdd = false;// 得分识别

	/**
	 * Public, so other code switches the sparkle on; runJewelFrameAnimation switches it off after
	 * its last frame.
	 */
	public boolean isJewelLightShow = false;// 宝石闪光

	/**
	 * Direction of the wire's sliding spark, either ELECTRIC_ANIM_RIGHT or ELECTRIC_ANIM_LEFT.
	 */
	private int iWireState;// 电线内钩子的走动状态
	private static final int ELECTRIC_ANIM_RIGHT = 101;
	private static final int ELECTRIC_ANIM_LEFT = 102;

	/**
	 * Shared by the wire, tank, magnet, jewel and mouse animations, so a new animation starts from
	 * whatever index the previous one left behind; the mouse behaviours set their own start index.
	 */
	private int iIndex;// 图片帧索引
	/**
	 * Grows by 50 per doDraw call, so the checks against multiples of 100 fire every second call
	 * and the check against multiples of 1000 fires every twentieth call.
	 */
	private int iTime;// 记录时间用于图片帧索引

	/**
	 * Position of this item in the canvas's list; it is sent with some messages, and initOil tests
	 * it.
	 */
	public int index;// 当前宝石在数组中的下标
	public int iTag;// 图标代号
	/**
	 * Tag given to the constructor; goldFresh restores it after a bomb or a magnet has changed
	 * iTag.
	 */
	public int iStartTag;// 进入这一关时宝石的初始图片代号

	/**
	 * Grab area in screen pixels; the top of doDraw rebuilds it for every tag except 13, whose
	 * area electric_wire sets.
	 */
	public RectF rectf;

	/**
	 * 世界坐标
	 */
	public float fCleanerX;
	/**
	 * Target of the shrink-and-move toward the cleaner; the constructor places it 61 dp plus the
	 * item width left of the right edge, near the bottom.
	 */
	public float fCleanerY;
	/**
	 * Point that MAGNET_ATTRACT pulls the item toward; when a tag-12 item is grabbed, it is set to
	 * that item's own start.
	 */
	public float fMagnetX;
	public float fMagnetY;
	/**
	 * Per-frame step sizes for MOVETO_CLEANER; no shown code sets them.
	 */
	public float fCleanerStepX;
	public float fCleanerStepY;
	/**
	 * Target for GOLD_TANK_MOVE, in screen pixels, set by setTankGoldPosition.
	 */
	public float fTankGoldX;
	public float fTankGoldY;

	/**
	 * 缩放比例
	 */
	private float fScale = 1.0F;

	/**
	 * Indexed by iTag. The return speed is 10/(weight*DEFAULT_BACK_NUM), so weight 8 (tag 5)
	 * returns eight times slower than weight 1. The array belongs to the instance, so the write to
	 * weight[12] at grab time changes only that sprite.
	 */
	private int[] weight = new int[] { 1, 2, 3, 2, 5, 8, 3, 1, 2, 0, 0, 0, 0, 0,
			1, 3, 0 };// 17种宝石的重量，通过重量来控制回钩的速度。13为电线，14为水桶，15为老鼠,16为磁铁
	/**
	 * 价格设置
	 */
	private int[] price = new int[] { 100, 200, 400, 10, 30, 50, 1000, 600,
			800, 0, 0, 0, 0, 0, 0, 1, 0 };// 17种宝石的价格

	// 老鼠状态
	private static final int MOUSE_NORMAL = 201;
	private static final int MOUSE_EYE = 202;
	private static final int MOUSE_MOVE = 203;
	private static final int MOUSE_CLIMB = 204;
	private static final int MOUSE_BE_GOT = 205;
	/**
	 * Mouse behaviour: one of the MOUSE_* constants; mouseState dispatches on it and
	 * getRandomMouseState replaces it.
	 */
	private int iMouseState;
	/**
	 * Allows one hook nudge per DISMAGNET period; the handler sets it back to true at every ON.
	 */
	private boolean bDisMagnetOne = true;
    /**
     * Phase of the cleaner shake in radians; it grows by 2.4 on each CLEAN_SHAKING frame.
     */
    private float fShaking;
	
	/**
	 * Current animation frame. Each step loads a fresh bitmap from a resource, except the still
	 * mouse, which points at the shared bmp_gold[15].
	 */
	public Bitmap bitmapFrame = null;

	/**
	 * Expects fStartX and fStartY to be the item's centre in 800x480 design coordinates and iTag
	 * to be a valid index into act.bmp_gold.
	 */
	public GoldSprite(GameActivity _act, MinerCanvas minerCanvas, float fStartX,
			float fStartY, int iTag, int index, int iState) {
		act = _act;
		this.minerCanvas = minerCanvas;
		// The bitmap must exist before setPosition runs, because setPosition subtracts half of the
		// bitmap's size.
		bitmap = act.bmp_gold[iTag];
		setPosition(fStartX, fStartY);
		this.index = index;
		this.iStartTag = iTag;
		this.iTag = iTag;
		matrix = new Matrix();
		matrixStar = new Matrix();
		this.iState = iState;
		rectf = new RectF();
		paint = new Paint();
		random = new Random();
		paint.setColor(Color.RED);
		paint.setTextSize(30);
		paint.setFilterBitmap(true);
		iWireState = ELECTRIC_ANIM_RIGHT;
		// For example, with a 480-pixel-high screen, density 1 and a 30-pixel-high item, fCleanerY
		// = 480 - (47 + 30)/2 = 441.5.
		fCleanerX = Constant.SCREEN_WIDTH - 61 * Constant.DENSITY - bitmap.getWidth();
		fCleanerY = Constant.SCREEN_HEIGHT
				- (47 * Constant.DENSITY + bitmap.getHeight()) / 2;
		iMouseState = MOUSE_NORMAL;
		System.out.println(iTag + "--==iTag-------index=" + index);

		// setMagnetStone may change the tag from 12 to 16 before genOilHole tests for tag 14; the
		// position has already been set from the first bitmap.
		setMagnetStone();
		genOilHole();// 生成老虎钳的时候：会同时生成老虎钳底下的的小三角形塌陷物体。
	}

	/**
	 * 长出老虎钳下面塌陷物品
	 */
	private void genOilHole() {
		// Centres the hole under the tag-14 item and raises it by four fifths of its height. With
		// a 50x20 hole and a 40x40 item, the hole starts 5 px further left and 24 px below the
		// item's top, so it overlaps the item's lowest 16 px.
		if (iTag == 14) {
			float fHoleOffsetX = (act.bmp_mz_hole.getWidth() - act.bmp_gold[14]
					.getWidth()) / 2.0F;
			float fHoleOffsetY = act.bmp_gold[14].getHeight() - act.bmp_mz_hole.getHeight() * 4 / 5.0F;
			OilHoleSprite oilHole = new OilHoleSprite(act, fStartX - fHoleOffsetX,
					fStartY + fHoleOffsetY);
			minerCanvas.oilHoleList.add(oilHole);
		}

	}

	/**
	 * iMagnetLevels中的关卡把磁石(12)换成磁铁(16)
	 */
	private void setMagnetStone() {
		// Each tag-12 item on one of these levels becomes tag 16; on any other level, and for any
		// other tag, nothing changes.
		int[] iMagnetLevels = new int[] { 24, 25, 26, 29, 30, 36, 37, 38, 40, 41 };
		for (int i : iMagnetLevels) {
			if (i == act.app.iCurLevel && this.iTag == 12) {
				iTag = 16;
				bitmap = act.bmp_gold[iTag];
				break;
			}
		}
	}

	/**
	 * 新增金子
	 */
	private void initOil() {
		System.out.println("i am in the method initoil");
		System.out.println(act.app.iCurLevel + "---" + iTag + "----" + index);
		// Only on level 0, for list indices 11 and 9, which create the second and the first oil
		// sprite. Each is placed 5 dp right of the item and 7 dp above its bottom edge; every
		// other case does nothing.
		if (act.app.iCurLevel == 0 && index == 11) {
			System.out.println("oilTwo is init=============");
			minerCanvas.oilTwo = new OilSprite(act, minerCanvas, fStartX
					+ Constant.DENSITY * 5, fStartY
					+ bitmap.getHeight() - Constant.DENSITY * 7, 2);
		} else if (act.app.iCurLevel == 0 && index == 9) {
			System.out.println("oilOne is init$$$$$$$$$$$$$$");
			minerCanvas.oilOne = new OilSprite(act, minerCanvas, fStartX
					+ Constant.DENSITY * 5, fStartY
					+ bitmap.getHeight() - Constant.DENSITY * 7, 1);
		}
	}

	/**
	 * Scales design coordinates to the screen without any centre correction, for example x = 400
	 * on a 1280-pixel-wide screen gives 640.
	 */
	public void setTankGoldPosition(float x, float y) {// 水桶中宝石移回矿工原来位置
		this.fTankGoldX = x / 800.0F * Constant.SCREEN_WIDTH;
		this.fTankGoldY = y / 480.0F * Constant.SCREEN_HEIGHT;
		System.out.println(this.fTankGoldX+"------"
				+ this.fTankGoldY+"----------realMinerPos---"+iTag);

	}

	/**
	 * Half of the bitmap's pixel size (integer division) is subtracted in design space before
	 * scaling: centre x 400, width 40 and a 1600-pixel-wide screen give (400-20)/800*1600 = 760.
	 */
	public void setPosition(float fStartX, float fStartY) {// fX,fY,fStartX,fStartY四个初始位置的值都应该存储左上角坐标，而不是中心点坐标
		this.fStartX = (fStartX - bitmap.getWidth() / 2) / 800.0F
				* Constant.SCREEN_WIDTH;
		this.fStartY = (fStartY - bitmap.getHeight() / 2) / 480.0F
				* Constant.SCREEN_HEIGHT;
		fX = this.fStartX;
		fY = this.fStartY;
		// The parameter fStartX hides the field here, so electX holds unscaled design x values
		// spaced 10 dp apart.
		for (int i = 0; i < electX.length; i++) {
			electX[i] = i * 10 * Constant.DENSITY + fStartX;
		}

	}

	/**
	 * Recomputed on every STATIC frame and checked by the grab test.
	 */
	private boolean bDifMiner;

	/**
	 * Once started, this toggles between DISMAGNET and STATIC every 3400 ms until desBitmap. Each
	 * ON resets bDisMagnetOne, so the hook is nudged at most once per cycle. A no-argument Handler
	 * binds to the Looper of the thread that builds the sprite.
	 */
	private Handler mHandler = new Handler() {

		// Posts the opposite message each time, so the cycle goes on until desBitmap removes the
		// pending messages.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GOLD_MSG_DISMAGNET_ON:
				bDisMagnetOne = true;
				iState = GOLD_STATE_DISMAGNET;
				mHandler.sendEmptyMessageDelayed(GOLD_MSG_DISMAGNET_OFF, 3400);
				break;
			case GOLD_MSG_DISMAGNET_OFF:
				iState = GOLD_STATE_STATIC;
				mHandler.sendEmptyMessageDelayed(GOLD_MSG_DISMAGNET_ON, 3400);
				break;
			}
			super.handleMessage(msg);
		}

	};
	private static final int GOLD_MSG_DISMAGNET_ON = 500000001;
	private static final int GOLD_MSG_DISMAGNET_OFF = 500000002;

	/**
	 * All timers and movement steps count calls to this method, so speeds and animation rates
	 * depend on how often it is called.
	 */
	public void doDraw(Canvas canvas) {// 画静态图，右手关卡3改为画动态图片

		iTime += 50;

		// Tag 11 uses its exact start bounds. Tags 12 and 16 are widened by 16 dp on each side and
		// shifted 16 dp down. Other tags follow fX/fY with 13 dp added at the sides and bottom and
		// the top pushed down by 4 dp, so for a 40x40 item at (100,100) at density 1 the area is
		// (87,104)-(153,153).
		if (this.iTag == 11) {// 类型11的区域为贴图边缘
			rectf.left = fStartX;// 根据矿工取钩的位置来设置区域
			rectf.top = fStartY;
			rectf.right = fStartX + bitmap.getWidth();
			rectf.bottom = fStartY + bitmap.getHeight();
		} else if (this.iTag == 12
				|| this.iTag == 16) {// 磁铁类型比贴图大
			rectf.left = fStartX - 16 * Constant.DENSITY;
			rectf.top = fStartY + 16 * Constant.DENSITY;
			rectf.right = fStartX + bitmap.getWidth() + 16 * Constant.DENSITY;
			rectf.bottom = fStartY + bitmap.getHeight() + 16 * Constant.DENSITY;
		} else if (this.iTag != 13) {// 非电线类型
			rectf.left = fX - 13 * Constant.DENSITY;// 根据矿工取钩的位置来设置区域
			rectf.top = fY + 4 * Constant.DENSITY;
			rectf.right = fX + bitmap.getWidth() + 13 * Constant.DENSITY;
			rectf.bottom = fY + bitmap.getHeight() + 13 * Constant.DENSITY;
		}
		if (iState != GOLD_STATE_BE_GOT) {

		}
		switch (iState) {
		case GOLD_STATE_STATIC:
			// The magnet ignores fX/fY and stays drawn at its start.
			if (iTag == 16) {// 磁铁固定在初始位置
				matrix.setTranslate(fStartX, fStartY);
				canvas.drawBitmap(bitmap, matrix, paint);
			} else if (iTag != 15) {
				sceneThree(minerCanvas.iScene3Random);
				sceneFive();
				matrix.setTranslate(fX, fY);
				canvas.drawBitmap(bitmap, matrix, paint);
			} else {// 老鼠静止时不停移动位置
				mouseState(iMouseState);
				if (bitmapFrame != null) {
					canvas.drawBitmap(bitmapFrame, fX, fY, paint);
				}
			}

			// With isMiner set, only an item whose top lies above SCREEN_HEIGHT - 38 dp can be
			// grabbed, for example fY < 442 at a screen height of 480 and density 1.
			if (act.app.isMiner) {
				if (fY < Constant.SCREEN_HEIGHT - 38 * Constant.DENSITY) {
					bDifMiner = true;
				} else {
					bDifMiner = false;
				}
			} else {
				bDifMiner = true;
			}
			
			
			// iGrabTimes < 1 allows only one grab until iGrabTimes is reset. When isMiner is set, only items
			// above SCREEN_HEIGHT - 38 dp count.
			if (rectf.contains(minerCanvas.fGetGoldX, minerCanvas.fGetGoldY)
					&& iGrabTimes < 1 && bDifMiner
					&& minerCanvas.hook.iState == HookSprite.HOOK_STATE_GET_GOLD) {// 获取宝石
				Log.v("qq", "index====" + index + "----------GoldSprite");
				// With car 5 the hook follows the touch angle, so that angle, negated, is stored
				// instead of the hook swing.
				if (act.app.getCurUsedCar() != 5) {
					fRotate = minerCanvas.hook.fRotate;
				} else {
					fRotate = -minerCanvas.fTouchDegree;
				}
				// Tags 0-2 and 6-8 report the touched jewel to the activity, with the tag in arg1.
				if ((iTag <= 2 && iTag >= 0) || (iTag >= 6 && iTag <= 8)) {// 抓起以后为宝石
																			// 显示飞出红星，值增加
					Message msgJewel = Message.obtain();
					msgJewel.arg1 = iTag;
					msgJewel.what = GameActivity.MSG_ACHIEVE_JEWELS;
					act.mHandler.sendMessage(msgJewel);// 发起宝石被碰到发光事件
				}
				if (iTag == 15) {// 老鼠换图片
					System.out
							.println("mouse is got ------------------------goldSprite");
					iMouseState = MOUSE_BE_GOT;
					isMouseBeGot = true;
				}
				// Tags 3-5: the activity gets message 1072 when the stored dj_boom count (3 if it
				// was never saved) is below 1, and the first-stone message, carrying this index,
				// 500 ms later when that flag is still set.
				if (iTag == 3 || iTag == 4
						|| iTag == 5) {// 取到炸弹执行炸掉周围石头得方法，放在每关相遇石头处

					if (DefaultPreferenceManager.getInt(
							act.getApplicationContext(), "dj_boom", 3) < 1) {
						act.mHandler.sendEmptyMessage(1072);
					}
					if (act.app.getFirstGetStone()) {// 完成任务
						Message msg = new Message();
						msg.arg1 = index;
						msg.what = GameActivity.MSG_FIRST_GET_STONE;
						act.mHandler.sendMessageDelayed(msg, 500);
					}

				}

				minerCanvas.isOneGoldBeGot = true;

				// Centres the item on the hook tip so that it is carried from there.
				fX = minerCanvas.fGetGoldX - bitmap.getWidth() / 2;
				fY = minerCanvas.fGetGoldY - bitmap.getHeight() / 2;

				// By default the hook returns carrying the item; tags 12 and 16 below make it
				// return empty at speed 13 instead.
				minerCanvas.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING;// 回钩

				// Tag 12: the attraction box is rectf grown by 60 dp on every side, with its top
				// raised a further half bitmap height, and the magnet's start becomes the pull
				// target.
				if (iTag == 12) {
					minerCanvas.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY;// 直接回钩
					Constant.VELOCITY_HOOK_BACK = 13.0F;// 直接回钩
					float fStoneLeft = rectf.left - 60 * Constant.DENSITY;
					float fStoneTop = rectf.top - bitmap.getHeight() / 2 - 60
							* Constant.DENSITY;
					float fStoneRight = rectf.right + 60 * Constant.DENSITY;
					float fStoneBottom = rectf.bottom + 60 * Constant.DENSITY;
					fMagnetX = fStartX;
					fMagnetY = fStartY;// 金钱去磁坐标
					minerCanvas.magnetAttract(fStartX, fStartY, fStoneLeft,
							fStoneTop, fStoneRight, fStoneBottom);// 进行吸石操作
				}
				if (iTag == 14) { // 钩到长出来的水桶时自动初始化金子
					initOil();
					System.out
							.println("i am under initOil --------goldstatic");
				}

				// Tag 16 enters DISMAGNET at once and schedules the first OFF 3500 ms later, which
				// starts the handler's on/off cycle.
				if (iTag == 16) {// 抓取到磁铁时该图片当作金子属性计算
					mHandler.sendEmptyMessageDelayed(GOLD_MSG_DISMAGNET_OFF,
							3500);
					minerCanvas.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY;// 直接回钩
					Constant.VELOCITY_HOOK_BACK = 13.0F;// 直接回钩
					iState = GOLD_STATE_DISMAGNET;
				}

				// The cast applies to fX before the subtraction, and fX is already the tip minus
				// half the width, so arg1 = tip - width; a tip at 300 with a 40-pixel width gives
				// fX 280 and arg1 260.
				Message msg = Message.obtain();
				msg.arg1 = (int) fX - bitmap.getWidth() / 2;
				msg.arg2 = (int) fY - bitmap.getHeight() / 2;
				msg.what = GameActivity.MSG_GOLD_BE_GOT;
				act.mHandler.sendMessage(msg);

				// Tag 16 never enters BE_GOT; each other grab raises the activity's double-hit
				// counter.
				if (iTag != 16) {// 磁铁不加gold状态是为了能够将磁铁拉回初始位置
					iState = GOLD_STATE_BE_GOT;
					act.iDoubleHitTimes++;
				}
				iGrabTimes++;
			}

			// A wire in STATIC leaves on the same frame for its animation state, where
			// electric_wire sets its grab area.
			if (iTag == 13) {// 电线撞触发警报，掉钱，电线完全缩回被隐藏
				iState = GOLD_STATE_ELECTRIC_WIRE_FRAME_ANIM;// 电线播放爆炸动画,要触发警报！
			}

			break;
		case GOLD_STATE_BE_GOT:
			// A grabbed tag-11 item sends the hook back empty and plays the tank explosion instead
			// of being carried.
			if (iTag == 11) {// 水桶播放动画
				minerCanvas.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY;// 直接回钩
				Constant.VELOCITY_HOOK_BACK = 13.0F;// 直接回钩
				iState = GOLD_STATE_TANK_FRAME_ANIM;
			} else if (iTag == 13 && !act.app.isInsulateCoat) {// 没有绝缘层才显示警报动画
				SoundManager.getInstance(act).playSound(SoundManager.ELECTRIC_SHOCK);// 触电声音
				minerCanvas.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY;// 直接回钩
				Constant.VELOCITY_HOOK_BACK = 13.0F;// 直接回钩
				act.mHandler.sendEmptyMessage(GameActivity.MSG_LITTLE_MAN_ELECTRIC_AD);
				act.mHandler.sendEmptyMessageDelayed(GameActivity.MSG_LITTLE_MAN_NORMAL_AD,
						2000);
				minerCanvas.hook.isElectricShock = true;
				iState = GOLD_STATE_ELECTRIC_WIRE_FRAME_ANIM;
				iGrabTimes = 0;
			}
			// The one-time setup runs here. Apart from the wire, the money sound is requested and
			// a box sprite is added at the current position after 100 ms; then the hook return
			// speed is taken from this item's weight, for example weight 2 gives
			// 10/(2*DEFAULT_BACK_NUM).
			if (!isGoldBeGet) {
				if (iTag != 13) {// 电线抓取发出警报，不需要发出音乐
					act.mHandler.sendEmptyMessage(GameActivity.MSG_SHOW_FROM_RIGHT);// 金钱声音
					Message msg = Message.obtain();
					msg.arg1 = (int) fX;
					msg.arg2 = (int) fY;
					msg.what = GameActivity.MSG_ADD_BOXSPRITE;// 测试金币距离
					act.mHandler.sendMessageDelayed(msg, 100);
				}
				SoundManager.getInstance(act).playSound(SoundManager.END_ACTION);// 勾回声音
				isGoldBeGet = true;
				minerCanvas.iCurGoldTag = iTag;// 被钩中的宝石的类型代码
				minerCanvas.iCurGold = index;
				Constant.VELOCITY_HOOK_GO = 13;// 钩住宝石时加速度归原为13
				if (weight[minerCanvas.iCurGoldTag] != 0) {// 宝石重力决定返回速度VELOCITY_HOOK_BACK为底
					Constant.VELOCITY_HOOK_BACK = 10.0F
							/ (weight[minerCanvas.iCurGoldTag] * Constant.DEFAULT_BACK_NUM);// 控制爆炸
					Constant.VELOCITY_GOLD_BACK = 10.0F
							/ (weight[minerCanvas.iCurGoldTag] * Constant.DEFAULT_BACK_NUM);// 控制爆炸
				} else {// 重量为0的类型，宝石不随钩移动
					Constant.VELOCITY_HOOK_BACK = 10.0F
							/ Constant.DEFAULT_BACK_NUM;
					Constant.VELOCITY_GOLD_BACK = 0;
				}
			}

			// For a tilt a = 87*sin(fRotate) degrees, each frame moves the item by
			// v*density*sin(a) in x and by -v*density*|cos(a)| in y, so it always rises; fRotate =
			// 0 gives pure upward motion. The rotation pivots on the bitmap's centre before the
			// translation is applied.
			if (act.app.getCurUsedCar() != 5) {
				// 如果没有购买光学器材
				if (weight[iTag] == 0) {
					matrix.setTranslate(fStartX, fStartY);
				} else {
					matrix.setRotate((float) (87.0 * Math.sin(fRotate)),
							bitmap.getWidth() / 2, bitmap.getHeight() / 2);
					matrix.postTranslate(fX, fY);
				}

				fX = (float) (fX + Constant.VELOCITY_GOLD_BACK
						* Constant.DENSITY
						* (Math.sin(87.0 * Math.sin(fRotate)
								* Math.PI
								/ 180.0)));
				fY = (float) (fY + (-Constant.VELOCITY_GOLD_BACK
						* Constant.DENSITY * Math.abs(Math.cos((87.0
						* Math.sin(fRotate) * Math.PI / 180.0)))));
			} else {
				// 如果购买了光学器材
				if (weight[iTag] == 0) {
					matrix.setTranslate(fStartX, fStartY);
				} else {
					matrix.setRotate(
							(float) (minerCanvas.fTouchDegree * 180.0F / Math.PI),
							bitmap.getWidth() / 2, bitmap.getHeight() / 2);
					matrix.postTranslate(fX, fY);
				}

				fX = (float) (fX
						+ Constant.VELOCITY_GOLD_BACK
						* Constant.DENSITY
						* Math.sin(minerCanvas.fTouchDegree));
				fY = (float) (fY
						+ (-Constant.VELOCITY_GOLD_BACK * Constant.DENSITY * Math
								.abs(Math.cos(minerCanvas.fTouchDegree))));
			}

			// Once the rope is 18 dp or shorter, the item is done: a tag-12 item starts attracting
			// and its own weight becomes 5, tag 16 stays as it is, and every other tag goes to
			// GONE.
			if (minerCanvas.hook.iRopeHeight <= 18 * Constant.DENSITY) {// 控制取出金子效果
				if (iTag == 12) {
					iState = GOLD_STATE_MAGNET_ATTRACT;
					weight[12] = 5;// 吸过别的金子后，重量变为5
				} else if (iTag != 16) {
					iState = GOLD_STATE_GONE;
				}

				iGrabTimes = 0;// 控制循环次数
			}

			// The wire is drawn half a bitmap width right of its start, together with its spark;
			// the mouse is drawn only through its animation frame.
			if (iTag == 13) {// 电线回钩时播放电钩动画
				electric_wire(canvas);
				canvas.drawBitmap(bitmap, fStartX + bitmap.getWidth() / 2,
						fStartY, paint);
			} else if (iTag != 15) {// 其他宝石正常返回
				canvas.drawBitmap(bitmap, matrix, paint);
			}

			if (bitmapFrame != null && iTag == 15) {// 老鼠画帧动画
				mouseState(iMouseState);
				canvas.drawBitmap(bitmapFrame, matrix, paint);
			}

			break;
		// GONE draws nothing. A score is sent once, when the rope is 60 dp or shorter, and only
		// for a positive price. The mouse (tag 15, price 1) goes through MSG_REFRESH_SCORE and
		// every other tag through MSG_SCORE_MOVE, while items priced 0 send nothing.
		case GOLD_STATE_GONE:
			if (price[iTag] > 0) {// 增加金币
				if (!isScoreAdd && iTag != 15) {
					if (minerCanvas.hook.iRopeHeight <= 60 * Constant.DENSITY) {// 钩子返回距离剩下来60像素伍加分
						isScoreAdd = true;
						Message msg = Message.obtain();
						msg.arg1 = price[iTag];
						msg.arg2 = iTag;
						msg.obj = this;// 记录每个宝石的信息
						msg.what = GameActivity.MSG_SCORE_MOVE;
						act.mHandler.sendMessage(msg);
						minerCanvas.isOneGoldBeGot = false;
						if (iStartTag == 3
								|| iStartTag == 4
								|| iStartTag == 5) {// 取到炸弹以后记录
							act.app.saveFirstGetStone(false);
						}
						Log.v("qq",
								"i am sendMessage MSG_SCORE_MOVE========GOldSprite");
					}
				}

				if (!isScoreAdd && iTag == 15) {// 老鼠
					if (minerCanvas.hook.iRopeHeight <= 60 * Constant.DENSITY) {// 钩子返回距离剩下来60像素伍加分
						isScoreAdd = true;
						Message msg = Message.obtain();
						msg.arg1 = price[iTag];
						msg.arg2 = iTag;
						msg.obj = this;// 记录每个宝石的信息
						msg.what = GameActivity.MSG_REFRESH_SCORE;
						act.mHandler.sendMessage(msg);
						minerCanvas.isOneGoldBeGot = false;
					}
				}

			}
			break;
		// Both axes step toward the cleaner point and snap onto it; whichever axis arrives first
		// ends the move by setting GONE.
		case GOLD_STATE_MOVETO_CLEANER:
			if (fY > fCleanerY) {
				fY -= fCleanerStepY;
				if (fY <= fCleanerY) {
					fY = fCleanerY;
					iState = GOLD_STATE_GONE;
				}
			} else {
				fY += fCleanerStepY;
				if (fY >= fCleanerY) {
					fY = fCleanerY;
					iState = GOLD_STATE_GONE;
				}
			}

			if (fX > fCleanerX) {
				fX -= fCleanerStepX;
				if (fX <= fCleanerX) {
					fX = fCleanerX;
					iState = GOLD_STATE_GONE;
				}
			} else {
				fX += fCleanerStepX;
				if (fX >= fCleanerX) {
					fX = fCleanerX;
					iState = GOLD_STATE_GONE;
				}
			}
			// Shrinks by 0.01 per frame down to a floor of 0.7, which it reaches after 30 frames
			// starting from 1.0.
			fScale -= 0.01;
			if (fScale <= 0.7f) {
				fScale = 0.7f;
			}
			matrix.setScale(fScale, fScale, bitmap.getWidth() / 2,
					bitmap.getHeight() / 2);
			matrix.postTranslate(fX, fY);
			canvas.drawBitmap(bitmap, matrix, paint);
			break;
		// The explosion frame is drawn 27 dp left of and 17 dp above the item, and on every frame
		// until the explosion finishes, nearTankBoom receives the grab area grown by 70 dp on each
		// side.
		case GOLD_STATE_TANK_FRAME_ANIM:
			runTankFrameAnimation(false);
			matrix.setTranslate(fX - 27 * Constant.DENSITY, fY - 17
					* Constant.DENSITY);
			if (bitmapFrame != null && !isTankBoom) {
				minerCanvas.nearTankBoom(rectf.left - 70 * Constant.DENSITY,
						rectf.top - 70 * Constant.DENSITY, rectf.right + 70
								* Constant.DENSITY, rectf.bottom + 70
								* Constant.DENSITY);
				canvas.drawBitmap(bitmapFrame, matrix, paint);
			}
			break;
		case GOLD_STATE_ELECTRIC_WIRE_FRAME_ANIM:
			canvas.drawBitmap(bitmap, fStartX + bitmap.getWidth() / 2, fStartY,
					paint);
			// The test uses the area that electric_wire set on the previous frame, because
			// electric_wire runs only after this check.
			if (rectf.contains(minerCanvas.fGetGoldX, minerCanvas.fGetGoldY)
					&& iGrabTimes < 1 && minerCanvas.hook.iState == HookSprite.HOOK_STATE_GET_GOLD) {// 获取宝石
				if (act.app.getCurUsedCar() != 5) {
					fRotate = minerCanvas.hook.fRotate;// 老虎钳摇摆以后,钩子摇摆，和金钱不重合
				} else {
					fRotate = minerCanvas.fTouchDegree;
				}
				minerCanvas.isOneGoldBeGot = true;// 不加这个，附加分数不行

				fX = minerCanvas.fGetGoldX - bitmap.getWidth() / 2;
				fY = minerCanvas.fGetGoldY - bitmap.getHeight() / 2;

				minerCanvas.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY;// 直接回钩
				Constant.VELOCITY_HOOK_BACK = 13.0F;// 直接回钩
				// On the next frame BE_GOT handles the shock.
				iState = GOLD_STATE_BE_GOT;
				iGrabTimes++;
			}

			electric_wire(canvas);
			break;
		// Moves one twentieth of the start-to-target distance per frame and clamps at the target,
		// so it arrives in about 20 frames; a start of 100 and a target of 300 step by 10. For the
		// tag-12 item the target equals its start, so it is drawn at its start.
		case GOLD_STATE_MAGNET_ATTRACT:// 吸石
			if (fMagnetY >= fStartY) {
				fY += (fMagnetY - fStartY) / 20.0f;
				if (fY > fMagnetY) {
					fY = fMagnetY;
				}
			} else {
				fY -= (fStartY - fMagnetY) / 20.0f;
				if (fY < fMagnetY) {
					fY = fMagnetY;
				}
			}

			if (fMagnetX >= fStartX) {
				fX += (fMagnetX - fStartX) / 20.0f;
				if (fX > fMagnetX) {
					fX = fMagnetX;
				}
			} else {
				fX -= (fStartX - fMagnetX) / 20.0f;
				if (fX < fMagnetX) {
					fX = fMagnetX;
				}
			}
			if (rectf.contains(minerCanvas.fGetGoldX, minerCanvas.fGetGoldY)
					&& iGrabTimes < 1 && minerCanvas.hook.iState == HookSprite.HOOK_STATE_GET_GOLD) {// 获取宝石
				if (act.app.getCurUsedCar() != 5) {
					fRotate = minerCanvas.hook.fRotate;// 老虎钳摇摆以后,钩子摇摆，和金钱不重合
				} else {
					fRotate = minerCanvas.fTouchDegree;
				}
				minerCanvas.isOneGoldBeGot = true;// 不加这个，附加分数不行
				minerCanvas.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY;// 直接回钩
				Constant.VELOCITY_HOOK_BACK = 13.0F;// 直接回钩
				// Hands the pulled items to the canvas to travel back with the hook from the
				// magnet point.
				minerCanvas.goldsBack(fMagnetX, fMagnetY, fRotate);// 吸到的金子随钩返回
				iGrabTimes++;
			}
			if (iTag == 12) {// 初始化位置
				matrix.setTranslate(fStartX, fStartY);
			} else {
				matrix.setTranslate(fX, fY);
			}

			canvas.drawBitmap(bitmap, matrix, paint);
			break;
		// Closes one eighth of the start-to-target distance per frame, and the first axis to
		// arrive returns the item to STATIC.
		case GOLD_STATE_GOLD_TANK_MOVE:// 宝石回归原位置
			if (fTankGoldY >= fStartY) {
				fY += (fTankGoldY - fStartY) / 8.0f;
				if (fY > fTankGoldY) {
					fY = fTankGoldY;
					iState = GOLD_STATE_STATIC;
				}
			} else {
				fY -= (fStartY - fTankGoldY) / 8.0f;
				if (fY < fTankGoldY) {
					fY = fTankGoldY;
					iState = GOLD_STATE_STATIC;
				}
			}

			if (fTankGoldX >= fStartX) {
				fX += (fTankGoldX - fStartX) / 8.0f;
				if (fX > fTankGoldX) {
					fX = fTankGoldX;
					iState = GOLD_STATE_STATIC;
				}
			} else {
				fX -= (fStartX - fTankGoldX) / 8.0f;
				if (fX < fTankGoldX) {
					fX = fTankGoldX;
					iState = GOLD_STATE_STATIC;
				}
			}
			// The area is emptied after the update at the top of this method, so between calls the
			// item has no hit area; the next call rebuilds it.
			rectf.left = 0;// 金钱回归，清除区域
			rectf.top = 0;
			rectf.right = 0;
			rectf.bottom = 0;
			matrix.setTranslate(fX, fY);
			canvas.drawBitmap(bitmap, matrix, paint);
			break;
		case GOLD_STATE_MAGNET_GOLDS_GONE:// 磁铁吸取金钱后返回
			// Only a tag-12 magnet with positive collected money scores, and it scores that amount
			// once, when the rope is 60 dp or shorter.
			if (iTag == 12 && minerCanvas.iMagnetGoldMoney > 0) {
				if (!isScoreAdd && iTag != 15) {
					// 每个金币价格数，按照磁铁力量变化
					if (minerCanvas.hook.iRopeHeight <= 60 * Constant.DENSITY) {// 钩子返回距离剩下来60像素伍加分
						isScoreAdd = true;
						Message msg = Message.obtain();
						msg.arg1 = minerCanvas.iMagnetGoldMoney;
						msg.arg2 = iTag;
						msg.obj = this;// 记录每个宝石的信息
						msg.what = GameActivity.MSG_SCORE_MOVE;
						act.mHandler.sendMessage(msg);
						minerCanvas.isOneGoldBeGot = false;
					}
				}
			}

			break;
		case GOLD_STATE_GOLDS_BACK:
			// Speeds are fixed at the weight-5 values whatever the items weigh.
			Constant.VELOCITY_HOOK_GO = 13;// 钩住宝石时加速度归原为13
			Constant.VELOCITY_HOOK_BACK = 10.0F
					/ (5 * Constant.DEFAULT_BACK_NUM);// 控制爆炸
			Constant.VELOCITY_GOLD_BACK = 10.0F
					/ (5 * Constant.DEFAULT_BACK_NUM);// 控制爆炸
			// The matrix is built before fX/fY move, so each frame draws the position from before
			// that frame's step; the tilt here always comes from fTouchDegree.
			matrix.setRotate((float) (minerCanvas.fTouchDegree * 180.0F / Math.PI),
					bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			matrix.postTranslate(fX, fY);
			if (act.app.getCurUsedCar() == 5) {
				fX = (float) (fX + Constant.VELOCITY_GOLD_BACK
						* Constant.DENSITY
						* Math.sin(minerCanvas.fTouchDegree));
				fY = (float) (fY + (-Constant.VELOCITY_GOLD_BACK
						* Constant.DENSITY * Math.abs(Math
						.cos(minerCanvas.fTouchDegree))));
			} else {
				fX = (float) (fX
						+ Constant.VELOCITY_GOLD_BACK
						* Constant.DENSITY
						* (Math.sin(87.0 * Math.sin(fRotate) * Math.PI
								/ 180.0)));
				fY = (float) (fY
						+ (-Constant.VELOCITY_GOLD_BACK
								* Constant.DENSITY * Math
								.abs(Math.cos((87.0 * Math.sin(fRotate)
										* Math.PI / 180.0)))));

			}

			// At 25 dp of rope or less, scoring takes over in MAGNET_GOLDS_GONE.
			if (minerCanvas.hook.iRopeHeight <= 25 * Constant.DENSITY) {// 控制取出金子效果
				iState = GOLD_STATE_MAGNET_GOLDS_GONE;
			}
			canvas.drawBitmap(bitmap, matrix, paint);
			break;
		// Only draws the stone tilted with the hook; this state does not move it.
		case GOLD_STATE_STONE_BOMB:
			if (act.app.getCurUsedCar() == 5) {
				matrix.setRotate(
						(float) (minerCanvas.fTouchDegree * 180.0F / Math.PI),
						bitmap.getWidth() / 2,
						bitmap.getHeight() / 2);
				matrix.postTranslate(fX, fY);
			} else {
				matrix.setRotate((float) (87.0 * Math.sin(fRotate)),
						bitmap.getWidth() / 2, bitmap.getHeight() / 2);
				matrix.postTranslate(fX, fY);
			}
			canvas.drawBitmap(bitmap, matrix, paint);
			break;
		// Plays the tank_boom frames with the stone-burst sound, and runTankFrameAnimation moves
		// the item to GONE after its last frame.
		case GOLD_STATE_STONE_BOMB_FRAME:
			runTankFrameAnimation(true);// 炸弹播放动画
			matrix.setRotate((float) (87.0 * Math.sin(fRotate)),
					bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			matrix.postTranslate(fX, fY);
			canvas.drawBitmap(bitmap, fX, fY, paint);
			if (bitmapFrame != null && !isTankBoom) {
				matrix.setTranslate(fX - 27 * Constant.DENSITY, fY - 17
						* Constant.DENSITY);
				canvas.drawBitmap(bitmapFrame, matrix, paint);
			}
			break;
		// Shakes by sin(fShaking) dp around fX and moves on toward the cleaner at the next
		// multiple of 1000 in iTime, which is at most 20 calls away.
		case GOLD_STATE_CLEAN_SHAKING:
			fShaking += 2.4f;
			matrix.setTranslate((float) (fX + 1 * Constant.DENSITY
					* (Math.sin(fShaking))), fY);
			canvas.drawBitmap(bitmap, matrix, paint);
			if (iTime % 1000 == 0) {
				iState = GOLD_STATE_MOVETO_CLEANER;
			}
			break;
		// Each hook contact nudges the hook's swing, or the touch angle with car 5, by 0.08 in a
		// random direction chosen with even odds, at most once per period and never with the metal
		// coat.
		case GOLD_STATE_DISMAGNET:
			disMagnet();// 磁铁播放动画
			if (rectf.contains(minerCanvas.fGetGoldX, minerCanvas.fGetGoldY)
					&& minerCanvas.hook.iState == HookSprite.HOOK_STATE_GET_GOLD) {// 绳子末端抓取
				int iRandomDM = random.nextInt(10);
				if (bDisMagnetOne && !act.app.isMetalCoat) {
					bDisMagnetOne = false;
					
					if (act.app.getCurUsedCar() != 5) {
						if (iRandomDM < 5) {
							minerCanvas.hook.fRotate += 0.08F;
						} else {
							minerCanvas.hook.fRotate -= 0.08F;
						}
					} else {
						if (iRandomDM < 5) {
							minerCanvas.fTouchDegree += 0.08F;
						} else {
							minerCanvas.fTouchDegree -= 0.08F;
						}

					}
				}
			}

			// The magnet's animation frame is drawn 34 dp left of and 38 dp above the magnet's
			// start.
			if (bitmapFrame != null) {// 磁铁动画
				canvas.drawBitmap(
						bitmapFrame,
						(int) (fStartX - 34 * Constant.DENSITY),
						(int) (fStartY - 38 * Constant.DENSITY),
						paint);
			}
			canvas.drawBitmap(bitmap, fStartX, fStartY, paint); // 画一个静止的磁铁
			break;
		}

		// Runs after the switch whatever the state, and draws the sparkle frame at fX/fY.
		if (isJewelLightShow) {
			jewelLight(canvas, iTag);
			if (bitmapFrame != null) {
				canvas.drawBitmap(bitmapFrame, fX, fY, paint);
			}
		}

	}

	/**
	 * Filled by setPosition.
	 */
	private float[] electX = new float[4];

	/**
	 * While the hook is not shocked, the spark slides 2 dp per frame between two bounds. With a
	 * start of 100, a 40-pixel item, a 30-pixel frame and density 1, it turns at 100+60-30+20 =
	 * 150 and at 100+20-25 = 95.
	 */
	private void electric_wire(Canvas canvas) {// 画电线
		runElectricFrameAnimation();
		if (bitmapFrame != null) {
			if (!minerCanvas.hook.isElectricShock) {
				switch (iWireState) {
				case ELECTRIC_ANIM_RIGHT:
					fX += (2 * Constant.DENSITY);
					if (fX >= fStartX + bitmap.getWidth() * 3 / 2
							- bitmapFrame.getWidth() + 20 * Constant.DENSITY) {
						iWireState = ELECTRIC_ANIM_LEFT;
					}
					break;
				case ELECTRIC_ANIM_LEFT:
					fX -= (2 * Constant.DENSITY);
					if (fX <= fStartX + bitmap.getWidth() / 2 - 25
							* Constant.DENSITY) {
						iWireState = ELECTRIC_ANIM_RIGHT;
					}
					break;
				}
			}

			// With the insulating coat the area is empty, so the wire cannot be grabbed; otherwise
			// it covers the lower 5/11 of the spark frame.
			if (act.app.isInsulateCoat) {
				rectf.left = 0;
				rectf.top = 0;
				rectf.right = 0;
				rectf.bottom = 0;
			} else {
				rectf.left = fX;
				rectf.top = fStartY + 6.0F * bitmapFrame.getHeight() / 11.0F;
				rectf.right = fX + bitmapFrame.getWidth();
				rectf.bottom = fStartY + bitmapFrame.getHeight();
			}

			canvas.drawBitmap(bitmapFrame, fX, fStartY, null);
		}
	}

	/**
	 * Loads w_electrity frames 0 to 4 in turn; a lookup that returns 0 keeps the previous frame.
	 */
	private void runElectricFrameAnimation() {
		if (iTime % 100 == 0) {
			int iRes = EMUtil.getResIDByName(act.getApplicationContext(),
					"w_electrity", iIndex, "drawable");
			iIndex++;
			if (iRes != 0) {
				bitmapFrame = Constant.readBitMap(act.getApplicationContext(),
						iRes);
			}
		}
		if (iIndex > 4) {
			iIndex = 0;
		}
	}

	/**
	 * This does not reset iGrabTimes, isScoreAdd or the mouse state.
	 */
	public void goldFresh() {
		// Also restores the start bounds as the grab area and the start picture and scale.
		fX = fStartX;// 取出金子后fX，fY初始化到起始坐标
		fY = fStartY;

		iState = GOLD_STATE_STATIC;
		isGoldBeGet = false;
		isBoomed = false;
		isTankBoom = false;
		isBitmapChanged = false;

		rectf.left = fStartX;
		rectf.top = fStartY;
		rectf.right = fStartX + bitmap.getWidth();
		rectf.bottom = fStartY + bitmap.getHeight();

		iTag = iStartTag;
		bitmap = act.bmp_gold[iTag];
		fScale = 1.0F;
	}

	/**
	 * Tags 7 and 8 share the diamond_small frames; for a tag outside the cases the name stays
	 * empty.
	 */
	private void jewelLight(Canvas canvas, int iJewelTag) {// 宝石被钩中以后闪闪发亮
		String name = "";
		switch (iJewelTag) {
		case 0:
			name = "gold_small";
			break;
		case 1:
			name = "gold_middle";
			break;
		case 2:
			name = "gold_big";
			break;
		case 6:
			name = "diamond_big";
			break;
		case 7:
			name = "diamond_small";
			break;
		case 8:
			name = "diamond_small";
			break;
		}
		runJewelFrameAnimation(canvas, 5, name);
	}

	/**
	 * Places the star 18 dp up and left of the item, plus the given offset.
	 */
	private void setStar(Canvas canvas, float x, float y) {
		matrixStar.setTranslate(fX - Constant.DENSITY * 18 + x, fY
				- Constant.DENSITY * 18 + y);
		canvas.drawBitmap(act.bmp_little_star, matrixStar, null);
	}

	/**
	 * Loads the frames name+0 to name+amount, then ends the sparkle. The star checks compare
	 * iIndex after its increment, so iIndex == 5 means frame 4 has just been loaded, and a star is
	 * drawn only on a call that steps.
	 */
	private void runJewelFrameAnimation(Canvas canvas, int amount, String name) {
		if (iTime % 100 == 0) {
			int iRes = EMUtil.getResIDByName(act.getApplicationContext(), name,
					iIndex, "drawable");
			iIndex++;
			if (iRes != 0) {
				bitmapFrame = Constant.readBitMap(act.getApplicationContext(),
						iRes);
			}

			switch (iTag) {
			case 0:
				if (iIndex == 5) {// 一
					setStar(canvas, 9 * Constant.DENSITY, 3 * Constant.DENSITY);
				}
				break;
			case 1:
				if (iIndex == 5) {// 一
					setStar(canvas, 9 * Constant.DENSITY, 12 * Constant.DENSITY);
				}
				break;
			case 2:
				if (iIndex == 5) {// 一
					setStar(canvas, 27 * Constant.DENSITY, 11
							* Constant.DENSITY);
				}
				break;
			case 6:
				if (iIndex == 1) {// 一
					setStar(canvas, 1 * Constant.DENSITY, 15 * Constant.DENSITY);
				}
				if (iIndex == 2) {// 二
					setStar(canvas, 17 * Constant.DENSITY, 15 * Constant.DENSITY);
				}
				if (iIndex == 3) {// 三
					setStar(canvas, 30 * Constant.DENSITY, 21 * Constant.DENSITY);
				}
				break;
			case 7:
				if (iIndex == 1) {// 一
					setStar(canvas, 13 * Constant.DENSITY, 32
							* Constant.DENSITY);
				}
				if (iIndex == 5) {// 三
					setStar(canvas, 25 * Constant.DENSITY, 18
							* Constant.DENSITY);
				}
				break;
			case 8:
				if (iIndex == 1) {// 一
					setStar(canvas, 13 * Constant.DENSITY, 32
							* Constant.DENSITY);
				}
				if (iIndex == 5) {// 三
					setStar(canvas, 25 * Constant.DENSITY, 18
							* Constant.DENSITY);
				}
				break;
			}

		}
		if (iIndex > amount) {
			iIndex = 0;
			isJewelLightShow = false;
		}
	}

	/**
	 * The sound request is made on every call while iIndex is still 0, which is one or two calls
	 * depending on iTime's phase. After frames 0 to 6 the explosion is marked finished and the
	 * item goes to GONE.
	 */
	private void runTankFrameAnimation(boolean bBomb) {
		int iTimeMod = iTime % 100;

		if (iIndex < 1) {
			if (bBomb) {// 爆炸声音
				SoundManager.getInstance(act).playSound(SoundManager.STONE_BURST);
			} else {
				act.mHandler.sendEmptyMessage(GameActivity.MSG_PLAY_BOOM_SOUND);
			}
		}
		if (iTimeMod == 0) {
			int iRes = EMUtil.getResIDByName(act.getApplicationContext(),
					"tank_boom", iIndex, "drawable");
			iIndex++;
			if (iRes != 0) {
				bitmapFrame = Constant.readBitMap(act.getApplicationContext(),
						iRes);
			}
		}
		if (iIndex > 6) {
			iIndex = 0;
			isTankBoom = true;
			iState = GOLD_STATE_GONE;
		}
	}

	/**
	 * Re-centres the new picture on the old one, for example an old width of 60 and a new width of
	 * 40 add 10 to fX. The same offset is applied to fY using the heights.
	 */
	public void jewelWasBoomed(int sw, int sh) {// 宝石被炸弹炸掉,宝石图片循环一轮后为石头
		if (!isBitmapChanged) {// 之前有没有执行过，只需要执行一次
			isBitmapChanged = true;
			int iNewTag = minerCanvas.getRandomGold(iTag, this, false);
			bitmap = act.bmp_gold[iNewTag];
			iTag = iNewTag;
			if (sw >= bitmap.getWidth()) {
				fX += (float) ((sw - bitmap.getWidth()) / 2);
				fY += (float) ((sh - bitmap.getHeight()) / 2);
			} else {
				fX -= (float) ((bitmap.getWidth() - sw) / 2);
				fY -= (float) ((bitmap.getHeight() - sh) / 2);
			}
		}
	}

	/**
	 * A new behaviour is chosen only while the mouse sits at its start. The odds are 10% NORMAL
	 * and 30% each for CLIMB, EYE and MOVE, which start at mouse_frame 11, 1 and 6 and play 11-16,
	 * 1-5 and 6-10 respectively.
	 */
	private void getRandomMouseState() {
		if (fX == fStartX && fY == fStartY) {
			int iRandom = random.nextInt(100);
			if (iRandom < 10) {
				iMouseState = MOUSE_NORMAL;
			} else if (iRandom < 40 && iRandom >= 10) {
				iMouseState = MOUSE_CLIMB;
				iIndex = 11;
			} else if (iRandom < 70 && iRandom >= 40) {
				iMouseState = MOUSE_EYE;
				iIndex = 1;
			} else if (iRandom < 100 && iRandom >= 70) {
				iMouseState = MOUSE_MOVE;
				iIndex = 6;
			}
		}
	}

	/**
	 * Loads magnet frames 0 to 5 in a loop.
	 */
	private void disMagnet() {// 磁铁播放动画
		if (iTime % 100 == 0) {

			int iRes = EMUtil.getResIDByName(act.getApplicationContext(),
					"magnet", iIndex, "drawable");
			iIndex++;
			if (iRes != 0) {
				bitmapFrame = Constant.readBitMap(act.getApplicationContext(),
						iRes);
			}
		}

		if (iIndex > 5) {
			iIndex = 0;
		}
	}

	private void mouseClimb() {
		if (iTime % 100 == 0) {

			int iRes = EMUtil.getResIDByName(act.getApplicationContext(),
					"mouse_frame", iIndex, "drawable");
			iIndex++;
			if (iRes != 0) {
				bitmapFrame = Constant.readBitMap(act.getApplicationContext(),
						iRes);
			}
		}

		if (iIndex > 16) {
			getRandomMouseState();
		}

	}

	private void mouseEye() {
		if (iTime % 100 == 0) {

			int iRes = EMUtil.getResIDByName(act.getApplicationContext(),
					"mouse_frame", iIndex, "drawable");
			iIndex++;
			if (iRes != 0) {
				bitmapFrame = Constant.readBitMap(act.getApplicationContext(),
						iRes);
			}
		}

		if (iIndex > 5) {
			getRandomMouseState();
		}

	}

	private void mouseMove() {
		if (iTime % 100 == 0) {

			int iRes = EMUtil.getResIDByName(act.getApplicationContext(),
					"mouse_frame", iIndex, "drawable");
			iIndex++;
			if (iRes != 0) {
				bitmapFrame = Constant.readBitMap(act.getApplicationContext(),
						iRes);
			}
		}

		if (iIndex > 10) {
			getRandomMouseState();
		}

	}

	/**
	 * Loads mouse_be_got frames 0 to 4 in a loop.
	 */
	private void mouseBeGot() {// 被抓
		System.out.println("i am mouseBeGot method----------GoldSprite");
		if (iTime % 100 == 0) {

			int iRes = EMUtil.getResIDByName(act.getApplicationContext(),
					"mouse_be_got", iIndex, "drawable");
			iIndex++;
			if (iRes != 0) {
				System.out.println("i am iIndex--------" + iIndex);
				bitmapFrame = Constant.readBitMap(act.getApplicationContext(),
						iRes);
			}
		}

		if (iIndex > 4) {
			iIndex = 0;
		}

	}

	/**
	 * Shows the shared still picture and rolls for a new behaviour on every step.
	 */
	private void mouseNormal() {
		if (iTime % 100 == 0) {
			bitmapFrame = act.bmp_gold[15];
			getRandomMouseState();
		}

	}

	/**
	 * Latched when the mouse is grabbed, which from then on forces the be-got animation.
	 */
	private boolean isMouseBeGot = false;

	private void mouseState(int iState) {
		if (isMouseBeGot) {
			iMouseState = MOUSE_BE_GOT;
		}
		if (fX != fStartX) {
			System.out
					.println(iMouseState + "----------iMouseState-----------GoldSprite");
		}
		switch (iMouseState) {
		case MOUSE_BE_GOT:
			mouseBeGot();
			break;
		case MOUSE_CLIMB:
			mouseClimb();
			break;
		case MOUSE_EYE:
			mouseEye();
			break;
		case MOUSE_MOVE:
			mouseMove();
			break;
		case MOUSE_NORMAL:
			mouseNormal();
			break;
		}
	}

	/**
	 * In scene 3, when not paused, horizontal bands of the screen drift by 4, -4, 8, -8 and 4 dp
	 * per frame for heights from 0.225 to 0.4, 0.4 to 0.55, 0.55 to 0.7, 0.7 to 0.85 and 0.85 to
	 * 1.0. An iRandom below 5 reverses every band, and items above 0.225 do not move.
	 */
	private void sceneThree(int iRandom) {// 水纹

		int iStep = 1;
		if (iRandom < 5) {
			iStep = -1;
		}
		if (act.app.iCurScene == 3 && !act.bPause) {
			if (fY > 0.225F * Constant.SCREEN_HEIGHT && fY <= 0.4F * Constant.SCREEN_HEIGHT) {
				fX += 4 * iStep * Constant.DENSITY;
				// Wraps across the screen: on an 800-pixel-wide screen at density 1, fX = 802
				// becomes 802 - 840 = -38.
				if (fX > Constant.SCREEN_WIDTH) {
					fX -= Constant.SCREEN_WIDTH + 40 * Constant.DENSITY;
				}
				if (fX < -bitmap.getWidth()) {
					fX += Constant.SCREEN_WIDTH + 40 * Constant.DENSITY;
				}
			} else if (fY > 0.4F * Constant.SCREEN_HEIGHT && fY <= 0.55F * Constant.SCREEN_HEIGHT) {
				fX -= 4 * iStep * Constant.DENSITY;
				if (fX > Constant.SCREEN_WIDTH) {
					fX -= Constant.SCREEN_WIDTH + 40 * Constant.DENSITY;
				}
				if (fX < -bitmap.getWidth()) {
					fX += Constant.SCREEN_WIDTH + 40 * Constant.DENSITY;
				}
			} else if (fY > 0.55F * Constant.SCREEN_HEIGHT && fY <= 0.7F * Constant.SCREEN_HEIGHT) {
				fX += 8 * iStep * Constant.DENSITY;
				if (fX > Constant.SCREEN_WIDTH) {
					fX -= Constant.SCREEN_WIDTH + 40 * Constant.DENSITY;
				}
				if (fX < -bitmap.getWidth()) {
					fX += Constant.SCREEN_WIDTH + 40 * Constant.DENSITY;
				}
			} else if (fY > 0.7F * Constant.SCREEN_HEIGHT && fY <= 0.85F * Constant.SCREEN_HEIGHT) {
				fX -= 8 * iStep * Constant.DENSITY;
				if (fX > Constant.SCREEN_WIDTH) {
					fX -= Constant.SCREEN_WIDTH + 40 * Constant.DENSITY;
				}
				if (fX < -bitmap.getWidth()) {
					fX += Constant.SCREEN_WIDTH + 40 * Constant.DENSITY;
				}
			} else if (fY > 0.85F * Constant.SCREEN_HEIGHT && fY <= Constant.SCREEN_HEIGHT) {
				fX += 4 * iStep * Constant.DENSITY;
				if (fX > Constant.SCREEN_WIDTH) {
					fX -= Constant.SCREEN_WIDTH + 40 * Constant.DENSITY;
				}
				if (fX < -bitmap.getWidth()) {
					fX += Constant.SCREEN_WIDTH + 40 * Constant.DENSITY;
				}
			}
		}

	}

	/**
	 * In scene 5 on levels 24 to 28, tags 0 to 8 jitter by up to 5 dp minus one pixel on each
	 * axis. nextInt needs 5*DENSITY to be at least 1.
	 */
	private void sceneFive() {// 风沙
		if (act.app.iCurScene == 5 && !act.bPause && iTag <= 8 && iTag >= 0
				&& act.app.iCurLevel <= 28
				&& act.app.iCurLevel >= 24) {
			int iRandomX = random.nextInt((int) (5 * Constant.DENSITY));
			int iRandomY = random.nextInt((int) (5 * Constant.DENSITY));
			int iDirection = 1;
			if (random.nextInt(10) < 5) {
				iDirection = -1;
			}
			if (random.nextInt(10) < 5) {
				fX += iRandomX * iDirection;
			} else {
				fX -= iRandomX * iDirection;
			}
			if (random.nextInt(10) < 5) {
				fY += iRandomY * iDirection;
			} else {
				fY -= iRandomY * iDirection;
			}

			// Keeps the item within 30 dp of its start box, then within the screen's left, right
			// and bottom edges.
			if (fX < fStartX - 30 * Constant.DENSITY) {
				fX = fStartX - 30 * Constant.DENSITY;
			}
			if (fY < fStartY - 30 * Constant.DENSITY) {
				fY = fStartY - 30 * Constant.DENSITY;
			}
			if (fX > fStartX + bitmap.getWidth() + 30 * Constant.DENSITY) {
				fX = fStartX + bitmap.getWidth() + 30 * Constant.DENSITY;
			}
			if (fY > fStartY + bitmap.getHeight() + 30 * Constant.DENSITY) {
				fY = fStartY + bitmap.getHeight() + 30 * Constant.DENSITY;
			}

			if (fX <= 0) {
				fX = 0;
			}
			if (fX >= Constant.SCREEN_WIDTH - bitmap.getWidth()) {
				fX = Constant.SCREEN_WIDTH - bitmap.getWidth();
			}
			if (fY > Constant.SCREEN_HEIGHT - bitmap.getHeight()) {
				fY = Constant.SCREEN_HEIGHT - bitmap.getHeight();
			}
		}
	}

	public void desBitmap() {
		// Ends the on/off magnet's switching.
		mHandler.removeCallbacksAndMessages(null);
		// After this the next animation step loads a new frame, so drawing can resume.
		if (bitmapFrame != null) {
			// The still mouse's frame is the shared tag-15 bitmap, which the activity owns.
			if (bitmapFrame != act.bmp_gold[15]) {
				bitmapFrame.recycle();
			}
			bitmapFrame = null;
		}
	}

}
