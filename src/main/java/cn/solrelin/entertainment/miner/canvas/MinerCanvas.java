/*
 * Builds the sprites for the current level, runs the game loop thread while its surface exists,
 * draws every sprite in a fixed layer order, and turns touches, magnet pulls, bomb and tank blasts
 * into sprite state changes and handler messages to GameActivity. initSprite picks one of three
 * setups from app.isMiner and app.isLastPoint, and all later methods work on the shared goldList,
 * hook and the pick-up fields set during play. In both miner setups the golds are shuffled after
 * creation, so a gold's index field keeps its creation order while its list position does not. The
 * sprite lists are CopyOnWriteArrayList, so a loop over a list does not throw
 * ConcurrentModificationException when another call changes it mid-loop.
 */
package cn.solrelin.entertainment.miner.canvas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.entertainment.miner.SoundManager;
import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.sprite.BgSprite;
import cn.solrelin.entertainment.miner.sprite.BoxSprite;
import cn.solrelin.entertainment.miner.sprite.DonkeySprite;
import cn.solrelin.entertainment.miner.sprite.GoldSprite;
import cn.solrelin.entertainment.miner.sprite.HookSprite;
import cn.solrelin.entertainment.miner.sprite.OilDropSprite;
import cn.solrelin.entertainment.miner.sprite.OilHoleSprite;
import cn.solrelin.entertainment.miner.sprite.OilSprite;
import cn.solrelin.entertainment.miner.sprite.ParticleSprite;
import cn.solrelin.entertainment.miner.sprite.PipeSprite;
import cn.solrelin.entertainment.miner.util.DefaultPreferenceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("WrongCall")
public class MinerCanvas extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Replaced by a new MinerThread on every surfaceCreated call; surfaceDestroyed only clears its
	 * run flag.
	 */
	public MinerThread mThread;
	public SurfaceHolder holder;
	public GameActivity act;
	/**
	 * In the miner setups list positions are shuffled, so gold.index and list position differ; in
	 * the plain gold setup index equals position.
	 */
	public CopyOnWriteArrayList<GoldSprite> goldList;
	public CopyOnWriteArrayList<DonkeySprite> donkeyList;
	public CopyOnWriteArrayList<PipeSprite> pipeList;
	public CopyOnWriteArrayList<BoxSprite> boxList;
	public CopyOnWriteArrayList<OilHoleSprite> oilHoleList;
	public CopyOnWriteArrayList<OilDropSprite> oilDropList;
	public CopyOnWriteArrayList<ParticleSprite> arrParticle;
	/**
	 * Set only by the last-point miner setup, as static golds of tag 12 at the first two rows'
	 * coordinates; both stay null otherwise.
	 */
	public GoldSprite disMagnetOne;
	public GoldSprite disMagnetTwo;
	public OilSprite oilOne = null;
	public OilSprite oilTwo = null;
	public BgSprite bg;
	public HookSprite hook;
	public float fTouchDegree, fTouchPointDegree, fTouchX, fTouchY;
	/**
	 * Snapshot of fGetGoldX/fGetGoldY taken when a bomb is set off on a hooked stone.
	 */
	public float fStoneX, fStoneY;
	public boolean isOneGoldBeGot = false;
	/**
	 * doTouchEvent reads iCurGold as a list position in goldList and iCurGoldTag as its tag;
	 * iMagnetGoldMoney holds only the sum from the latest magnetAttract call, not a running total.
	 */
	public int iCurGold, iCurGoldTag, iUsedMagnet, iMagnetGoldMoney;
	/**
	 * Pick-up point: goldsBack centres returning magnet golds on it, and the bomb path copies it
	 * into fStoneX/fStoneY.
	 */
	public float fGetGoldX, fGetGoldY;
	private Random random;
	public boolean isDrawFW = false;
	/**
	 * weight and price are indexed by gold tag 0 to 16, so a new tag needs an entry in both.
	 */
	private int[] weight = { 1, 2, 3, 2, 5, 8, 3, 1, 2, 0, 0, 0, 0, 0, 1, 3, 0 };
	private int[] price = { 100, 200, 400, 10, 30, 50, 1000, 600, 800, 0, 0, 0, 0, 0, 0, 1, 0 };
	/**
	 * Pipe count per level, indexed by app.iCurLevel over 42 entries (levels 0 to 41); the values
	 * are 0, 4 or 8, and 0 builds no pipes or donkeys.
	 */
	private int[] minerNum = { 0, 0, 4, 0, 0, 8, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 0,
			8, 0, 0, 8, 0, 0, 8, 0, 0, 0, 0, 0, 8 };
	/**
	 * Donkey capacity per level, indexed the same way as minerNum; a larger level index throws
	 * ArrayIndexOutOfBoundsException in both miner setups.
	 */
	private int[] donkeyCap = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
			3, 0, 0, 3, 0, 0, 3, 0, 0, 0, 0, 0, 3 };
	/**
	 * Rolled again from 0 to 9 on each initSprite call.
	 */
	public int iScene3Random;

	/**
	 * The context is cast to GameActivity, so any other context throws ClassCastException.
	 * initSprite runs here, so the activity's app state, bitmaps and data lists must be ready
	 * before construction. addCallback makes surfaceCreated start the loop thread.
	 */
	public MinerCanvas(Context context) {
		super(context);
		holder = this.getHolder();
		holder.addCallback(this);
		act = (GameActivity) context;
		this.random = new Random();
		initSprite();
	}

	/**
	 * Miner without last point builds a mine level, neither flag builds a plain gold level, and
	 * both build the special mine. With isMiner false and isLastPoint true no branch runs, and bg,
	 * hook and the lists keep whatever they held before.
	 */
	public void initSprite() {
		iScene3Random = random.nextInt(10);
		this.arrParticle = new CopyOnWriteArrayList<ParticleSprite>();
		if (act.app.isMiner && !act.app.isLastPoint) {
			initMineSprite();
		} else if (!act.app.isMiner && !act.app.isLastPoint) {
			initGoldSprite();
		} else if (act.app.isMiner && act.app.isLastPoint) {
			initSpecialMineSprite();
		}
	}

	/**
	 * Needs at least six rows in goldSpecialDataList: rows 0 and 1 place the two magnet golds,
	 * rows 2 to 5 give gold type and count. After the golds, pipes and donkeys are built,
	 * genRandomXY lays the golds on the grid.
	 */
	private void initSpecialMineSprite() {
		bg = new BgSprite(this.act.bmp_bg, act);
		hook = new HookSprite(act, this, act.bmp_hook, act.bmp_rope, (Constant.SCREEN_WIDTH - act.bmp_hook.getWidth()
				/ 2) / 2 + 5 * Constant.DENSITY, 86 * Constant.DENSITY);
		goldList = new CopyOnWriteArrayList<GoldSprite>();
		donkeyList = new CopyOnWriteArrayList<DonkeySprite>();
		pipeList = new CopyOnWriteArrayList<PipeSprite>();
		boxList = new CopyOnWriteArrayList<BoxSprite>();
		act.mHandler.sendEmptyMessage(GameActivity.MSG_FIRE_WORK);
		// Each of these rows is read as column 1 = x and column 2 = y; column 0 is not used.
		for (int i = 0; i < 2; i++) {
			String[] sArray = act.goldSpecialDataList.get(i);
			int iX = Integer.parseInt(sArray[1]);
			int iY = Integer.parseInt(sArray[2]);
			switch (i) {
			case 0:
				disMagnetOne = new GoldSprite(act, this, iX, iY, 12, i, GoldSprite.GOLD_STATE_STATIC);
				break;
			case 1:
				disMagnetTwo = new GoldSprite(act, this, iX, iY, 12, i, GoldSprite.GOLD_STATE_STATIC);
				break;

			default:
				break;
			}
		}
		int iGoldTotal = 0;
		int iGoldIndex = 0;
		// Each row is read as type and amount. For example, rows (0,3) and (7,2) add five golds
		// with indexes 0 to 4, and iGoldTotal becomes 5.
		for (int i = 2; i < 6; i++) {
			String[] sArray = act.goldSpecialDataList.get(i);
			int iGoldType = Integer.parseInt(sArray[0]);
			int iGoldAmount = Integer.parseInt(sArray[1]);

			System.out.print("iGoldType=" + iGoldType + "===iGoldAmount==" + iGoldAmount);
			System.out.println();

			for (int j = 0; j < iGoldAmount; j++) {
				// Created at the screen's far corner; genRandomXY later moves up to one gold per
				// grid slot.
				GoldSprite gold = new GoldSprite(act, this, Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT, iGoldType,
						iGoldIndex, GoldSprite.GOLD_STATE_UNDER_MINER);
				this.goldList.add(gold);
				iGoldIndex++;
			}
			iGoldTotal += iGoldAmount;
		}

		// Example: level 5 gives minerNum 8 and donkeyCap 0, so 8 pipes with positions
		// 0,1,2,3,3,2,1,0 and 4 donkeys of capacity 0.
		int iMinerNum = minerNum[act.app.iCurLevel];
		int iDonkeyCap = donkeyCap[act.app.iCurLevel];
		int[] iArray = new int[iMinerNum];
		int iDonkeyNum = 0;
		int i;
		// The arrays give each pipe a position index that rises and then mirrors back; any count
		// other than 4, 6 or 8 keeps the zero-filled array and zero donkeys.
		switch (iMinerNum) {
		case 4:
			iArray = new int[] { 0, 1, 2, 3 };
			iDonkeyNum = 4;
			break;
		case 6:
			iArray = new int[] { 0, 1, 2, 2, 1, 0 };
			iDonkeyNum = 3;
			break;
		case 8:
			iArray = new int[] { 0, 1, 2, 3, 3, 2, 1, 0 };
			iDonkeyNum = 4;
			break;
		default:
			break;
		}
		for (i = 0; i < iMinerNum; i++) {
			PipeSprite pipe = new PipeSprite(act, iMinerNum, iArray[i], i);
			this.pipeList.add(pipe);
		}
		// Shuffling before genRandomXY spreads the gold types randomly over the fixed grid slots
		// instead of in data-row order.
		Collections.shuffle(this.goldList);
		for (i = 0; i < iDonkeyNum; i++) {
			DonkeySprite donkey = new DonkeySprite(act, this, iDonkeyCap, i);
			this.donkeyList.add(donkey);
		}
		long lBefore = System.currentTimeMillis();
		this.genRandomXY(iGoldTotal);
		long lAfter = System.currentTimeMillis();
		long lDuration = lAfter - lBefore;
		System.out.println("Duration time======" + lDuration + "------------------MinerCanvas");
	}

	/**
	 * Same build as initSpecialMineSprite, minus the two magnet golds, with gold type and amount
	 * taken from rows 0 to 3 of goldDataList; that list needs at least four rows.
	 */
	private void initMineSprite() {
		System.out.println("i am initMineSprite--------------------");
		bg = new BgSprite(this.act.bmp_bg, act);
		hook = new HookSprite(act, this, act.bmp_hook, act.bmp_rope, (Constant.SCREEN_WIDTH - act.bmp_hook.getWidth()
				/ 2) / 2 + 5 * Constant.DENSITY, 86 * Constant.DENSITY);
		goldList = new CopyOnWriteArrayList<GoldSprite>();
		donkeyList = new CopyOnWriteArrayList<DonkeySprite>();
		pipeList = new CopyOnWriteArrayList<PipeSprite>();
		boxList = new CopyOnWriteArrayList<BoxSprite>();

		act.mHandler.sendEmptyMessage(GameActivity.MSG_FIRE_WORK);

		int iGoldTotal = 0;
		int iGoldIndex = 0;

		for (int i = 0; i < 4; i++) {
			String[] sArray = act.goldDataList.get(i);
			int iGoldType = Integer.parseInt(sArray[0]);
			int iGoldAmount = Integer.parseInt(sArray[1]);

			System.out.print("iGoldType=" + iGoldType + "===iGoldAmount==" + iGoldAmount);
			System.out.println();

			for (int j = 0; j < iGoldAmount; j++) {
				GoldSprite gold = new GoldSprite(act, this, Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT, iGoldType,
						iGoldIndex, GoldSprite.GOLD_STATE_UNDER_MINER);
				this.goldList.add(gold);
				iGoldIndex++;
			}
			iGoldTotal += iGoldAmount;
		}

		int iMinerNum = minerNum[act.app.iCurLevel];
		int iDonkeyCap = donkeyCap[act.app.iCurLevel];
		int[] iArray = new int[iMinerNum];
		int iDonkeyNum = 0;
		int i;
		switch (iMinerNum) {
		case 4:
			iArray = new int[] { 0, 1, 2, 3 };
			iDonkeyNum = 4;
			break;
		case 6:
			iArray = new int[] { 0, 1, 2, 2, 1, 0 };
			iDonkeyNum = 3;
			break;
		case 8:
			iArray = new int[] { 0, 1, 2, 3, 3, 2, 1, 0 };
			iDonkeyNum = 4;
			break;
		default:
			break;
		}
		for (i = 0; i < iMinerNum; i++) {
			PipeSprite pipe = new PipeSprite(act, iMinerNum, iArray[i], i);
			this.pipeList.add(pipe);
		}
		Collections.shuffle(this.goldList);
		for (i = 0; i < iDonkeyNum; i++) {
			DonkeySprite donkey = new DonkeySprite(act, this, iDonkeyCap, i);
			this.donkeyList.add(donkey);
		}

		long lBefore = System.currentTimeMillis();
		this.genRandomXY(iGoldTotal);
		long lAfter = System.currentTimeMillis();
		long lDuration = lAfter - lBefore;
		System.out.println("Duration time======" + lDuration + "------------------MinerCanvas");

	}

	/**
	 * Starts the pull for one magnet: plays its sound, posts the effect position to the activity,
	 * marks the golds inside the box and adds up their prices. The golds keep (x, y) as their
	 * target, which goldsBack later matches exactly.
	 */
	public void magnetAttract(float x, float y, float left, float top, float right, float bottom) {
		int iMoney = 0;
		SoundManager.getInstance(act).playSound(SoundManager.MAGNET);
		RectF r = new RectF(left, top, right, bottom);
		Message msg = Message.obtain();
		// The effect image is placed 34 dp left and 38 dp above the magnet point.
		msg.arg1 = (int) (x - 34 * Constant.DENSITY);
		msg.arg2 = (int) (y - 38 * Constant.DENSITY);
		msg.what = GameActivity.MSG_MAGNET_AD;
		this.act.mHandler.sendMessage(msg);

		for (GoldSprite gold : this.goldList) {
			// Only static golds of tags 0 to 8 whose whole rectangle lies inside the box are
			// pulled. Example: two tag 0 and one tag 7 inside give 100 + 100 + 600 = 800.
			if (gold.iTag <= 8 && gold.iTag >= 0 && r.contains(gold.rectf)
					&& gold.iState == GoldSprite.GOLD_STATE_STATIC) {
			
				gold.iState = GoldSprite.GOLD_STATE_MAGNET_ATTRACT;
				gold.fMagnetX = x;
				gold.fMagnetY = y;
				
				//按金块种类累计磁铁吸到的钱数
				iMoney += price[gold.iTag];

			}
		}

		//iMoney用来储存当次磁铁到的钱数
		this.iMagnetGoldMoney = iMoney;
	}
	
	/**
	 * Tests only the gold's (fX, fY) point, not its whole rectangle, and changes only golds still
	 * under the miner.
	 */
	public void letTankMove(RectF rectf) {
		for (GoldSprite sprite : goldList) {
			if (rectf.contains(sprite.fX, sprite.fY)
					&& sprite.iState == GoldSprite.GOLD_STATE_UNDER_MINER) {
				sprite.iState = GoldSprite.GOLD_STATE_GOLD_TANK_MOVE;
			}
		}
	}
	

	/**
	 * Visits ARRAY_X as the outer loop and ARRAY_Y as the inner one and gives each slot the next
	 * gold in list order. Each position is jittered by 0 to 20 dp - 1 in x and 0 to 10 dp - 1 in
	 * y. Golds beyond the number of slots keep their corner position. The argument is not read;
	 * the list size bounds the fill.
	 */
	private void genRandomXY(int iGoldAmount) {
		int iGoldIndex = 0;
		for (int i = 0; i < Constant.ARRAY_X.length; i++) {
			for (int j = 0; j < Constant.ARRAY_Y.length; j++) {
				if (iGoldIndex < this.goldList.size()) {
					GoldSprite sprite = this.goldList.get(iGoldIndex);
					// random.nextInt needs a positive bound, so (int)(20 * DENSITY) and (int)(10 *
					// DENSITY) must be at least 1.
					float fRandomX = random.nextInt((int) (20 * Constant.DENSITY)) + Constant.ARRAY_X[i];
					float fRandomY = random.nextInt((int) (10 * Constant.DENSITY)) + Constant.ARRAY_Y[j];
					sprite.setTankGoldPosition(fRandomX, fRandomY);
					System.out.println(fRandomX + "----" + fRandomY + "----initMinerLevel----" + sprite.iTag);
					iGoldIndex++;
					System.out.println(iGoldIndex + "----" + this.goldList.size());
				}
			}
		}
	}

	/**
	 * Plain gold level: every row of goldDataList is tag, x, y. This path creates no donkey or
	 * pipe lists.
	 */
	private void initGoldSprite() {
		System.out.println("i am initGoldSprite--------------------");
		bg = new BgSprite(this.act.bmp_bg, act);
		hook = new HookSprite(act, this, act.bmp_hook, act.bmp_rope, (Constant.SCREEN_WIDTH - act.bmp_hook.getWidth()
				/ 2) / 2 + 5 * Constant.DENSITY, 86 * Constant.DENSITY);
		goldList = new CopyOnWriteArrayList<GoldSprite>();
		boxList = new CopyOnWriteArrayList<BoxSprite>();

		act.mHandler.sendEmptyMessage(GameActivity.MSG_FIRE_WORK);

		// Oil hole and oil drop lists are created only on level 0; on other levels they keep any
		// earlier value.
		if (act.app.iCurLevel == 0) {
			oilDropList = new CopyOnWriteArrayList<OilDropSprite>();
			this.oilHoleList = new CopyOnWriteArrayList<OilHoleSprite>();
		}
		for (int i = 0; i < act.goldDataList.size(); i++) {
			String[] sArray = act.goldDataList.get(i);
			int iX = Integer.parseInt(sArray[1]);
			int iY = Integer.parseInt(sArray[2]);
			int iTag = Integer.parseInt(sArray[0]);
			// Index equals the row and the list is not shuffled, so index and list position match
			// here, which randomGoldClean relies on.
			GoldSprite gold = new GoldSprite(act, this, iX, iY, iTag, i, GoldSprite.GOLD_STATE_STATIC);
			this.goldList.add(gold);
		}
	}

	/**
	 * With car 5 the hook stays static; it is aimed by touch in doTouchEvent instead of swinging.
	 */
	public void hookBeginToRotate() {
		// 使用5号车时钩子不开始摆动
		if (act.app.getCurUsedCar() != 5) {
			hook.iState = HookSprite.HOOK_STATE_ROTATE;
		}
	}

	public void hookBeSetToStatic() {
		hook.iState = HookSprite.HOOK_STATE_STATIC;
	}

	/**
	 * Calls goldFresh on every gold and fresh on every donkey, then zeroes both scores and asks
	 * the activity to redraw them. goldList must be non-null; donkeyList may be null for plain
	 * gold levels.
	 */
	public void freshGame() {

		for (int i = 0; i < this.goldList.size(); i++) {
			GoldSprite gold = this.goldList.get(i);
			gold.goldFresh();
		}
		if (this.donkeyList != null) {
			for (int i = 0; i < this.donkeyList.size(); i++) {
				DonkeySprite donkey = this.donkeyList.get(i);
				donkey.fresh();
			}
		}

		this.act.iCurMouseScore = 0;
		this.act.iCurScore = 0;
		this.act.mHandler.sendEmptyMessage(GameActivity.MSG_REFRESH_SCORE);
	}

	/**
	 * Returns true only if at least one counted gold or box exists and every one is finished; with
	 * nothing to count it returns false and saves nothing. A true result is stored for the current
	 * level through saveAllGoldGot.
	 */
	public boolean isAllGoldBeGet() {
		boolean bAllGot = false;
		for (int i = 0; i < this.goldList.size(); i++) {
			GoldSprite gold = this.goldList.get(i);
			// Counts only golds whose fX lies from minus its bitmap width up to the screen width,
			// and skips tags 12, 13 and 16.
			if (gold.fX >= -gold.bitmap.getWidth() && gold.fX < Constant.SCREEN_WIDTH
					&& gold.iTag != 13 && gold.iTag != 16
					&& gold.iTag != 12) {
				if (gold.iState == GoldSprite.GOLD_STATE_GONE || gold.iState == GoldSprite.GOLD_STATE_MAGNET_GOLDS_GONE) {
					bAllGot = true;
				} else {
					return false;
				}

			}
		}

		// Any box not yet disappeared makes the level unfinished; boxList must be non-null, which
		// every setup ensures.
		for (int i = 0; i < this.boxList.size(); i++) {
			BoxSprite box = this.boxList.get(i);
			if (box.iState != BoxSprite.BOX_STATE_DISAPPEAR) {
				return false;
			}
			bAllGot = true;
		}
		
		if(bAllGot){
			act.app.saveAllGoldGot(true,act.app.iCurLevel);
		}

		Log.v("qq", "this is isAllGoldBeGet method---------" + bAllGot);
		return bAllGot;
	}

	/**
	 * Counts static golds of tags 0 to 2 and 6 to 8. In miner mode a gold must also have fY above
	 * SCREEN_HEIGHT - 38 dp.
	 */
	private int getGoldNum() {
		int iNum = 0;
		for (GoldSprite gold : this.goldList) {
			if (act.app.isMiner) {
				if (((gold.iTag <= 2 && gold.iTag >= 0) || (gold.iTag <= 8 && gold.iTag >= 6))
						&& gold.iState == GoldSprite.GOLD_STATE_STATIC
						&& gold.fY < Constant.SCREEN_HEIGHT - 38 * Constant.DENSITY)
					iNum++;
			} else {
				if (((gold.iTag <= 2 && gold.iTag >= 0) || (gold.iTag <= 8 && gold.iTag >= 6))
						&& gold.iState == GoldSprite.GOLD_STATE_STATIC)
					iNum++;
			}
		}
		return iNum;
	}

	/**
	 * Returns eight goldList positions, with 200 marking an empty slot. Example: candidates at
	 * positions 2, 5 and 9 give {2, 5, 9, 200, 200, 200, 200, 200}. With eight or more candidates
	 * it picks eight distinct ones at random.
	 */
	public int[] randomGoldClean() {
		int iNum = this.getGoldNum();
		int[] iArray = new int[8];
		for (int i = 0; i < iArray.length; i++) {
			iArray[i] = 200;
		}
		if (iNum < 8) {
			int iSlot = 0;
			for (GoldSprite gold : this.goldList) {
				if (act.app.isMiner) {
					if (((gold.iTag <= 2 && gold.iTag >= 0) || (gold.iTag <= 8 && gold.iTag >= 6))
							&& gold.fY < Constant.SCREEN_HEIGHT - 38 * Constant.DENSITY
							&& gold.iState == GoldSprite.GOLD_STATE_STATIC) {
						// Miner lists were shuffled, so the gold's creation index is turned back
						// into its current list position.
						iArray[iSlot] = this.getRealIndex(gold.index);
						if (iSlot < 8) {
							iSlot++;
						}
					}
				} else {
					if (((gold.iTag <= 2 && gold.iTag >= 0) || (gold.iTag <= 8 && gold.iTag >= 6))
							&& gold.iState == GoldSprite.GOLD_STATE_STATIC) {
						// Here index equals list position, because initGoldSprite does not
						// shuffle.
						iArray[iSlot] = gold.index;
						if (iSlot < 8) {
							iSlot++;
						}
					}
				}

			}
		} else {
			iArray = this.getUnsameGold();
		}
		return iArray;
	}

	/**
	 * Linear search from index to list position; with no match it returns 0, the same value as a
	 * match at position 0.
	 */
	private int getRealIndex(int curIndex) {
		for (int i = 0; i < this.goldList.size(); i++) {
			if (this.goldList.get(i).index == curIndex) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Draws random positions until eight distinct qualifying ones are found, so it only ends when
	 * at least eight candidates exist; randomGoldClean calls it only after getGoldNum counts eight
	 * or more.
	 */
	private int[] getUnsameGold() {
		int[] iArray = new int[8];
		HashSet<Integer> set = new HashSet<Integer>();
		while (set.size() < 8) {
			int iRandom = random.nextInt(this.goldList.size());
			GoldSprite gold = this.goldList.get(iRandom);
			if (act.app.isMiner) {
				// Uses 36 dp where getGoldNum uses 38 dp; that limit is looser, so every gold
				// getGoldNum counted also qualifies here.
				if (((gold.iTag <= 2 && gold.iTag >= 0) || (gold.iTag <= 8 && gold.iTag >= 6))
						&& gold.fY < Constant.SCREEN_HEIGHT - 36 * Constant.DENSITY
						&& gold.iState == GoldSprite.GOLD_STATE_STATIC) {
					set.add(iRandom);
				}
			} else {
				if (((gold.iTag <= 2 && gold.iTag >= 0) || (gold.iTag <= 8 && gold.iTag >= 6))
						&& gold.iState == GoldSprite.GOLD_STATE_STATIC) {
					set.add(iRandom);
				}
			}

		}
		int iSlot = 0;
		// Slots follow HashSet iteration order, not the order of the draws.
		for (int i : set) {
			iArray[iSlot] = i;
			iSlot++;
		}
		return iArray;
	}

	/**
	 * Tanks (tag 11) fully inside the blast box start their frame animation; stones of tags 3 to 5
	 * fully inside are broken through jewelWasBoomed with their bitmap size.
	 */
	public void nearTankBoom(float left, float top, float right, float bottom) {
		RectF r = new RectF(left, top, right, bottom);
		for (GoldSprite gold : this.goldList) {
			if (gold.iTag == 11) {
				System.out.println("there are a lot of tank------------" + gold.index);
				if (r.contains(gold.rectf)) {
					System.out.println("My istate GOLD_STATE_TANK_FRAME_ANIM------------" + gold.index);
					gold.iState = GoldSprite.GOLD_STATE_TANK_FRAME_ANIM;
				}
			}
			if (gold.iTag <= 5 && gold.iTag >= 3) {
				if (r.contains(gold.rectf)) {
					int stoneWidth = gold.bitmap.getWidth();
					int stoneHeight = gold.bitmap.getHeight();
					gold.jewelWasBoomed(stoneWidth, stoneHeight);
				}
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Locks and posts the canvas once before the loop thread starts; every new surface starts a
	 * new thread.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Canvas canvas = holder.lockCanvas();
		holder.unlockCanvasAndPost(canvas);
		mThread = new MinerThread(holder, this);
		mThread.start();
	}

	/**
	 * Only clears the thread's run flag; it does not wait for the thread to end.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mThread != null) {
			mThread.setFlag(false);
		}
	}

	/**
	 * Draws in a fixed order, each layer over the earlier ones: background, oil holes, the two
	 * oils, drops, hook, golds, boxes, donkeys, pipes, then the magnet golds on top. Each list is
	 * null-checked because each setup builds only some of them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {
			if (bg != null) {
				bg.doDraw(canvas);
			}

			if (oilHoleList != null) {
				for (int i = 0; i < this.oilHoleList.size(); i++) {
					OilHoleSprite hole = this.oilHoleList.get(i);
					hole.doDraw(canvas);
				}
			}
			if (oilOne != null) {
				oilOne.doDraw(canvas);
			}

			if (oilTwo != null) {
				oilTwo.doDraw(canvas);
			}
			if(oilDropList != null){
				for (int i = 0; i < oilDropList.size(); i++) {
					OilDropSprite sprite = oilDropList.get(i);
					sprite.doDraw(canvas);
				}
			}
			if (hook != null) {
				hook.doDraw(canvas);
			}

			if (goldList != null) {
				for (int i = 0; i < this.goldList.size(); i++) {
					GoldSprite sprite = this.goldList.get(i);
					sprite.doDraw(canvas);
				}
			}
			if (boxList != null) {
				for (int i = 0; i < this.boxList.size(); i++) {
					BoxSprite box = this.boxList.get(i);
					box.doDraw(canvas);
				}
			}
			if (donkeyList != null) {
				for (int i = 0; i < this.donkeyList.size(); i++) {
					DonkeySprite sprite = this.donkeyList.get(i);
					sprite.doDraw(canvas);
				}
			}
			if (pipeList != null) {
				for (int i = 0; i < this.pipeList.size(); i++) {
					PipeSprite sprite = this.pipeList.get(i);
					sprite.doDraw(canvas);
				}
			}

			if (this.disMagnetOne != null) {
				this.disMagnetOne.doDraw(canvas);
			}
			if (this.disMagnetTwo != null) {
				this.disMagnetTwo.doDraw(canvas);
			}
			super.onDraw(canvas);
		}
	}

	/**
	 * Runs when a magnet's pull ends at (x, y): counts a hit, posts a box sprite 100 ms later, and
	 * sends the golds pulled by that magnet back from the pick-up point.
	 */
	public void goldsBack(float x, float y, float fRotate) {
		SoundManager.getInstance(act).playSound(SoundManager.END_ACTION);
		this.act.iDoubleHitTimes++;
		this.act.mHandler.sendEmptyMessage(GameActivity.MSG_SHOW_FROM_RIGHT);
		Message msg = Message.obtain();
		msg.arg1 = (int) x;
		msg.arg2 = (int) y;
		msg.what = GameActivity.MSG_ADD_BOXSPRITE;
		this.act.mHandler.sendMessageDelayed(msg, 100);

		for (GoldSprite sprite : this.goldList) {
			// Golds match by exact float equality with the stored target, so only golds marked by
			// the magnetAttract call with the same point move.
			if (sprite.iState == GoldSprite.GOLD_STATE_MAGNET_ATTRACT && x == sprite.fMagnetX && y == sprite.fMagnetY) {
				if ((sprite.iTag <= 2 && sprite.iTag >= 0)
						|| (sprite.iTag >= 6 && sprite.iTag <= 8)) {
					Message msgJewel = Message.obtain();
					msgJewel.arg1 = sprite.iTag;
					msgJewel.what = GameActivity.MSG_ACHIEVE_JEWELS;
					this.act.mHandler.sendMessage(msgJewel);
				}
				sprite.iState = GoldSprite.GOLD_STATE_GOLDS_BACK;
				// Centres the gold's bitmap on the pick-up point and gives it the return angle.
				sprite.fX = this.fGetGoldX - sprite.bitmap.getWidth() / 2;
				sprite.fY = this.fGetGoldY - sprite.bitmap.getHeight() / 2;
				sprite.fRotate = fRotate;
			}
		}
	}

	/**
	 * Picks the tag a bombed stone turns into; the result indexes bmp_gold, weight and price.
	 * Levels 0 to 2 split 6, 7 and 8 about evenly (34/33/33 of 100), but with isFourLeaves set the
	 * same roll is re-read below, so those levels get the four-leaves odds instead.
	 */
	public int getRandomGold(int iTag, GoldSprite gold, boolean isStone) {
		// One roll from 0 to 99 decides the tag in every branch; the stone-specific rolls below
		// are separate draws.
		int iGold = 0;
		int iRandom = random.nextInt(100);
		if (act.app.iCurLevel <= 2) {
			if (iRandom < 34) {
				iGold = 6;
			} else if (iRandom < 67 && iRandom >= 34) {
				iGold = 7;
			} else if (iRandom < 100 && iRandom >= 67) {
				iGold = 8;
			}
			if (!this.act.app.isFourLeaves) {
				return iGold;
			}
		}
		// From level 3 on without four leaves, rolls 0 to 4 give 6, 5 to 9 give 7 and 10 to 14
		// give 8, which is 15 percent for the rare tags.
		if (!this.act.app.isFourLeaves) {
			if (iRandom < 5) {
				iGold = 6;
			} else if (iRandom < 10 && iRandom >= 5) {
				iGold = 7;
			} else if (iRandom < 15 && iRandom >= 10) {
				iGold = 8;
			} else {
				// A tag 3 stone always becomes 0; any tag outside 3 to 5 falls through and returns
				// 0 as well.
				if (iTag == 3) {
					return 0;
				} else if (iTag == 4) {
					// Second roll from 0 to 9: values 6 to 9 (40 percent) give 1, the rest give 0.
					iRandom = random.nextInt(10);
					if (iRandom >= 6) {
						return 1;
					}
					return 0;
				} else if (iTag == 5) {
					// Second roll from 0 to 8: values 0 to 3 give 2, 4 to 6 give 1, 7 and 8 give
					// 0.
					iRandom = random.nextInt(9);
					if (iRandom < 4) {
						return 2;
					} else if (iRandom >= 7) {
						return 0;
					} else {
						return 1;
					}
				}
			}
		} else {
			// With four leaves each rare tag gets 15 of 100, 45 percent in all, and for stones
			// each such hit also posts the gold to show the four-leaves effect. Example: a roll of
			// 37 gives 8.
			if (iRandom < 15) {
				iGold = 6;
				if (isStone) {
					Message msg = Message.obtain();
					msg.obj = gold;
					msg.what = GameActivity.MSG_SHOW_FOUR_LEAVES;
					act.mHandler.sendMessage(msg);
				}
			} else if (iRandom < 30 && iRandom >= 15) {
				iGold = 7;
				if (isStone) {
					Message msg = Message.obtain();
					msg.obj = gold;
					msg.what = GameActivity.MSG_SHOW_FOUR_LEAVES;
					act.mHandler.sendMessage(msg);
				}
			} else if (iRandom < 45 && iRandom >= 30) {
				iGold = 8;
				if (isStone) {
					Message msg = Message.obtain();
					msg.obj = gold;
					msg.what = GameActivity.MSG_SHOW_FOUR_LEAVES;
					act.mHandler.sendMessage(msg);
				}
			} else {
				if (iTag == 3) {
					return 0;
				} else if (iTag == 4) {
					iRandom = random.nextInt(10);
					if (iRandom >= 6) {
						return 1;
					}
					return 0;
				} else if (iTag == 5) {
					iRandom = random.nextInt(9);
					if (iRandom < 4) {
						return 2;
					} else if (iRandom >= 7) {
						return 0;
					} else {
						return 1;
					}
				}
			}
		}
		return iGold;
	}

	/**
	 * Swaps a bombed stone for the gold it turns into, spends one bomb, and resets the hook speeds
	 * for the new weight.
	 */
	public void afterStoneBomb(GoldSprite sprite) {
		SoundManager.getInstance(act).playSound(SoundManager.STONE_BURST);
		// The roll, and any four-leaves message, happens before the bomb count is read, so it also
		// runs when no bomb is left.
		int index = this.getRandomGold(sprite.iTag, sprite, true);
		int iBoomTimes = DefaultPreferenceManager.getInt(this.act.getApplicationContext(), "dj_boom", 3);
		if (iBoomTimes > 0) {
			DefaultPreferenceManager.putInt(this.act.getApplicationContext(), "dj_boom", --iBoomTimes);
			act.iv_boom_times.setImageBitmap(act.scoreBitmap(iBoomTimes, "success_num", act.bmpBoomArray));
			int widthOld = sprite.bitmap.getWidth();
			int heightOld = sprite.bitmap.getHeight();

			sprite.bitmap = this.act.bmp_gold[index];
			sprite.iTag = index;

			// Return speed scales as 10 / (weight * DEFAULT_BACK_NUM): tag 7 (weight 1) returns
			// three times as fast as tag 6 (weight 3). Weight 0 skips the division and sets the
			// gold's return speed to 0.
			Constant.VELOCITY_HOOK_GO = 13;
			if (weight[index] != 0) {
				Constant.VELOCITY_HOOK_BACK = 10.0f / (weight[index] * Constant.DEFAULT_BACK_NUM);
				Constant.VELOCITY_GOLD_BACK = 10.0f / (weight[index] * Constant.DEFAULT_BACK_NUM);
			} else {
				Constant.VELOCITY_HOOK_BACK = 10.0f / Constant.DEFAULT_BACK_NUM;
				Constant.VELOCITY_GOLD_BACK = 0;
			}
			int widthNew = sprite.bitmap.getWidth();
			int heightNew = sprite.bitmap.getHeight();
			// Keeps the centre fixed across the bitmap swap using integer halves. Example: width
			// 40 to 30 moves fX right by 5.
			if (widthOld > widthNew) {
				sprite.fX = sprite.fX + (widthOld - widthNew) / 2;
				sprite.fY = sprite.fY + (heightOld - heightNew) / 2;
			} else {
				sprite.fX = sprite.fX - (widthNew - widthOld) / 2;
				sprite.fY = sprite.fY - (heightNew - heightOld) / 2;
			}
		}
	}

	/**
	 * Ignored while the cleaner runs. Otherwise a touch either bombs the stone being pulled back
	 * or fires the hook, and with car 5 aims it. Always returns false.
	 */
	public boolean doTouchEvent(MotionEvent event) {
		float y = event.getY();
		if (!this.act.isCleanerRunning) {

			System.out.println(hook.iState + "----" + iCurGoldTag + "------");
			if (hook.iState == HookSprite.HOOK_STATE_ROTATE) {
				SoundManager.getInstance(act).playSound(SoundManager.DO_ACTION);
			}

			// 钩子拉回石头时点击，可用炸弹炸掉石头
			if ((hook.iState == HookSprite.HOOK_STATE_BACK_BEGINNING && (iCurGoldTag == 3
					|| iCurGoldTag == 4 || iCurGoldTag == 5))&&!act.app.getFirstGetStone()) {
				// Reached only while the hook is starting back with a stone of tag 3, 4 or 5 and
				// getFirstGetStone is false.
				System.out.println("-------minerCanvas doTouchEvent is here================");
				// iCurGold is used as a list position in goldList.
				GoldSprite sprite = this.goldList.get(iCurGold);
				if (!sprite.isBoomed) {
					int iBoom = DefaultPreferenceManager.getInt(this.act.getApplicationContext(), "dj_boom", 3);
					// The bomb count is checked here but decremented in afterStoneBomb; isBoomed
					// stops a second bomb on the same stone.
					if (iBoom > 0 && sprite.iState != GoldSprite.GOLD_STATE_GONE) {
						fStoneX = fGetGoldX;
						fStoneY = fGetGoldY;
						sprite.isBoomed = true;
						Log.v("qq", "-------------------ontouchevent MSG_BOMB_STONE is send");
						sprite.iState = GoldSprite.GOLD_STATE_STONE_BOMB;
						hook.iState = HookSprite.HOOK_STATE_STONE_BOMB;
						Message msg = Message.obtain();
						msg.arg1 = sprite.index;
						msg.what = GameActivity.MSG_BOMB_STONE;
						act.mHandler.sendMessage(msg);
					}
				}

			} else {
				// A swinging hook is launched: speed reset to 13 and fY reset to 6.5 dp.
				if (hook.iState == HookSprite.HOOK_STATE_ROTATE) {
					hook.iState = HookSprite.HOOK_STATE_GET_GOLD;
					Constant.VELOCITY_HOOK_GO = 13;
					hook.fY = Constant.DENSITY * 6.5f;
				}
				fTouchX = event.getX();
				fTouchY = event.getY();
				// Car 5 fires only from a static hook and only for touches more than 10 dp below
				// the hook start, which also keeps the divisor in the angle formula positive.
				if (act.app.getCurUsedCar() == 5 && hook.iState == HookSprite.HOOK_STATE_STATIC
						&& y > hook.fStartY + 10 * Constant.DENSITY) {
					hook.iState = HookSprite.HOOK_STATE_STRAIGHT_ROTATE;
					Constant.VELOCITY_HOOK_GO = 13;
					hook.fY = Constant.DENSITY * 6.5f;
					Message msg = Message.obtain();
					msg.arg1 = (int) (fTouchX - 51 * Constant.DENSITY);
					msg.arg2 = (int) (fTouchY - 51 * Constant.DENSITY);
					msg.what = GameActivity.MSG_LASER_AD;
					act.mHandler.sendMessage(msg);
					// Angle is -atan(dx / dy), with dx measured from the hook start shifted by
					// half the rope width. Example: dx equal to dy gives -45 degrees.
					fTouchDegree = (float) (-Math.atan((fTouchX - hook.fStartX + hook.bitmapRope.getWidth() / 2)
							/ (fTouchY - hook.fStartY)));
					// 角度限制在±87度以内
					if (fTouchDegree >= (float) (87 * Math.PI / 180)) {
						// Clamps the aim to plus or minus 87 degrees so the hook never points
						// straight sideways.
						fTouchDegree = (float) (87 * Math.PI / 180);
					}
					if (fTouchDegree <= -(float) (87 * Math.PI / 180)) {
						fTouchDegree = -(float) (87 * Math.PI / 180);
					}
					System.out.println("fTouchDegree===============" + fTouchDegree * 180 / Math.PI + "--------&&&&&&&&");
					Log.v("qq", "fTouchDegree===============" + fTouchDegree * 180 / Math.PI + "--------&&&&&&&&");
				}
			}
		}
		// Always false, whatever the touch did.
		return false;
	}

}
