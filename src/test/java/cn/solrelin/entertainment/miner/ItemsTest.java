package cn.solrelin.entertainment.miner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.solrelin.android.pay.common.EMPayManager;
import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.canvas.MinerCanvas;
import cn.solrelin.entertainment.miner.canvas.MinerThread;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.sprite.BoxSprite;
import cn.solrelin.entertainment.miner.sprite.DonkeySprite;
import cn.solrelin.entertainment.miner.sprite.GoldSprite;
import cn.solrelin.entertainment.miner.sprite.HookSprite;
import cn.solrelin.entertainment.miner.util.DefaultPreferenceManager;
import cn.solrelin.entertainment.miner.view.HelpView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The items and tools in play on the game screen: bombs on stones, the cleaner, combo boxes, the
 * one-game items (four leaves, double gold, laser), the cars and the gem counters. Frames are
 * drawn through the canvas's own onDraw as in GameTest; level 1's map (gold_map1) supplies the
 * items, by record: 3, 4 medium gold, 7 blue and 8 green diamond, 9, 10 big stones, 11, 12 small
 * gold, 15 small stone, 16 big gold, each on a clear line from the rope's pivot.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

	/** Prices of the golds, stones and diamonds, tags 0 to 8. */
	private static final int[] PRICE = { 100, 200, 400, 10, 30, 50, 1000, 600, 800 };

	private MinerApp app;
	private ActivityController<GameActivity> controller;
	private GameActivity act;
	private MinerCanvas view;
	private final Canvas screen = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));

	/** A Random whose every roll is the given value (capped below the bound). */
	static class FixedRandom extends Random {
		int value;

		@Override
		public int nextInt(int bound) {
			return Math.min(value, bound - 1);
		}
	}

	@Before
	public void setUp() {
		app = (MinerApp) RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SoundManager.getInstance(app).release();
	}

	@After
	public void tearDown() {
		EMPayManager.setResultForTests(EMPayManager.RESULT_NOT_PAID);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void start(int level, boolean miner) {
		app.iCurLevel = level;
		app.iCurScene = level / 6 + 1;
		app.sGameGoal = "20000";
		app.iGameTime = 90;
		app.isMiner = miner;
		app.isLastPoint = false;
		app.saveCurClick(level);
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		act = controller.get();
		view = (MinerCanvas) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		view.mThread = new MinerThread(view.holder, view);
		frames(200);
	}

	/** Goal dialog, the hint picture if the level has one, 3-2-1-GO: play. */
	private void play() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pass_goal).performClick();
		frames(200);
		if (ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_text_hint).performClick();
		}
		frames(5500);
		assertFalse(act.bPause);
	}

	private void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void frame() {
		view.draw(screen);
		idle(50);
	}

	private void frames(int ms) {
		for (int t = 0; t < ms; t += 50) {
			frame();
		}
	}

	private void framesUntil(BooleanSupplier done) {
		for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
			frame();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits in real time for the game's threads, the main looper running along. */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle(50);
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private void touch(float x, float y) {
		act.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private void tap() {
		touch(400, 300);
	}

	/** Waits for the swinging hook to point at (x, y) and shoots. */
	private void shootAt(float x, float y) {
		HookSprite hook = view.hook;
		framesUntil(() -> hook.iState == HookSprite.HOOK_STATE_ROTATE);
		double aim = Math.toDegrees(Math.atan2(hook.fStartX + hook.bitmapRope.getWidth() / 2f - x, y - hook.fStartY));
		framesUntil(() -> Math.abs(87 * Math.sin(hook.fRotate) - aim) < 3);
		tap();
		assertEquals(HookSprite.HOOK_STATE_GET_GOLD, hook.iState);
	}

	private void shootAt(GoldSprite gold) {
		shootAt(gold.fX + gold.bitmap.getWidth() / 2f, gold.fY + gold.bitmap.getHeight() / 2f);
	}

	/** Shoots at the item and draws until it is hauled in and its price has flown to the score. */
	private void haul(GoldSprite gold) {
		shootAt(gold);
		framesUntil(() -> gold.iState == GoldSprite.GOLD_STATE_GONE && view.hook.iState == HookSprite.HOOK_STATE_ROTATE);
		frames(600);
	}

	/** Shoots at a stone and draws until the hook pulls it back. */
	private void hookStone(GoldSprite stone) {
		shootAt(stone);
		framesUntil(() -> view.iCurGold == stone.index && view.hook.iState == HookSprite.HOOK_STATE_BACK_BEGINNING);
	}

	/** The help view on top of the game is tapped away. */
	private void closeHelp() {
		assertTrue(act.isHelpViewShow);
		ViewGroup game = act.findViewById(R.id.rl_game);
		View help = game.getChildAt(game.getChildCount() - 1);
		assertTrue(help instanceof HelpView);
		help.performClick();
		assertFalse(act.isHelpViewShow);
	}

	private int count(int state) {
		int n = 0;
		for (GoldSprite gold : view.goldList) {
			n += gold.iState == state ? 1 : 0;
		}
		return n;
	}

	/** The one box not opened yet. */
	private BoxSprite closedBox() {
		BoxSprite closed = null;
		for (BoxSprite box : view.boxList) {
			if (box.iState == BoxSprite.BOX_STATE_CLOSED) {
				assertNull(closed);
				closed = box;
			}
		}
		assertNotNull(closed);
		return closed;
	}

	/** Shoots at the box and lets its award fly to its counter. */
	private void open(BoxSprite box) {
		shootAt(box.fX + 18, box.fY + 18);
		framesUntil(() -> box.iState == BoxSprite.BOX_STATE_OPEN);
		frames(1000);
	}

	private int bombs() {
		return DefaultPreferenceManager.getInt(app, "dj_boom", 3);
	}

	/** Fixes the rolls of the owner's private Random (no accessor exists). */
	static FixedRandom fixRandom(Object owner, Class<?> type) throws Exception {
		FixedRandom fixed = new FixedRandom();
		Field field = type.getDeclaredField("random");
		field.setAccessible(true);
		field.set(owner, fixed);
		return fixed;
	}

	/**
	 * Pins the donkey's rolls and waits for it to come out anew: it then stays out the longest, 6 s,
	 * time for the swing to point at it and the hook to get there.
	 */
	private void donkeyComesOut(DonkeySprite donkey) throws Exception {
		fixRandom(donkey, DonkeySprite.class).value = Integer.MAX_VALUE;
		framesUntil(() -> donkey.iState != DonkeySprite.DONKEY_STATE_COME_OUT);
		framesUntil(() -> donkey.iState == DonkeySprite.DONKEY_STATE_COME_OUT);
		// its catch area follows it to its pipe on the next frame
		frame();
	}

	private static void assertGem(int tag) {
		assertTrue("tag " + tag, tag >= 6 && tag <= 8);
	}

	@Test
	public void tapWhilePullingAStoneSpendsABombAndWithNoneLeftTheBombAreaOffersBombs() {
		app.saveFirstGetStone(false);
		DefaultPreferenceManager.putInt(app, "dj_boom", 1);
		start(1, false);
		play();
		GoldSprite stone = view.goldList.get(9);
		assertEquals(5, stone.iTag);
		hookStone(stone);
		tap();
		assertEquals(HookSprite.HOOK_STATE_STONE_BOMB, view.hook.iState);
		assertEquals(GoldSprite.GOLD_STATE_STONE_BOMB, stone.iState);
		// the bomb flies (300 ms) and the stone turns into a gem (always on levels 0 to 2)
		frames(400);
		assertEquals(0, bombs());
		assertGem(stone.iTag);
		// the first bomb ever brings the bomb help
		framesUntil(() -> act.isHelpViewShow);
		closeHelp();
		assertFalse(app.getBoomStone());
		framesUntil(() -> view.hook.iState == HookSprite.HOOK_STATE_ROTATE);
		frames(600);
		assertEquals(PRICE[stone.iTag], act.iCurScore);

		// no bombs left: the hooked stone brings the offer, a tap does nothing
		View boomArea = act.findViewById(R.id.rl_game_boom);
		View offer = act.findViewById(R.id.iv_get_boom_text);
		GoldSprite other = view.goldList.get(10);
		hookStone(other);
		assertEquals(View.VISIBLE, offer.getVisibility());
		assertTrue(boomArea.isEnabled());
		tap();
		assertEquals(HookSprite.HOOK_STATE_BACK_BEGINNING, view.hook.iState);
		// the billing stand-in answers unpaid: nothing is added and the offer goes
		boomArea.performClick();
		idle(0);
		assertEquals(0, bombs());
		assertEquals(View.GONE, offer.getVisibility());
		assertFalse(boomArea.isEnabled());
		assertFalse(act.bPause);
		framesUntil(() -> view.hook.iState == HookSprite.HOOK_STATE_ROTATE);
		assertEquals(5, other.iTag);

		// paid: 20 bombs, and the next stone can be bombed
		EMPayManager.setResultForTests(EMPayManager.RESULT_PAID);
		GoldSprite small = view.goldList.get(15);
		hookStone(small);
		boomArea.performClick();
		idle(0);
		assertEquals(20, bombs());
		tap();
		assertEquals(HookSprite.HOOK_STATE_STONE_BOMB, view.hook.iState);
		frames(400);
		assertEquals(19, bombs());
		framesUntil(() -> view.hook.iState == HookSprite.HOOK_STATE_ROTATE);
		assertFalse(act.isHelpViewShow);
	}

	@Test
	public void firstStoneShowsTheStoneHelpThenBombsItAndShowsTheBombHelp() {
		start(1, false);
		play();
		GoldSprite stone = view.goldList.get(9);
		shootAt(stone);
		// half a second after the grab
		framesUntil(() -> act.isHelpViewShow);
		assertTrue(act.bPause);
		assertEquals(3, bombs());
		closeHelp();
		assertFalse(act.bPause);
		// the bomb goes off by itself
		frames(300);
		assertEquals(2, bombs());
		assertGem(stone.iTag);
		framesUntil(() -> act.isHelpViewShow);
		closeHelp();
		assertFalse(app.getBoomStone());
		assertTrue(app.getFirstGetStone());
		framesUntil(() -> view.hook.iState == HookSprite.HOOK_STATE_ROTATE);
		frames(600);
		assertEquals(PRICE[stone.iTag], act.iCurScore);
		assertFalse(app.getFirstGetStone());
	}

	@Test
	public void cleanerCollectsEightGemsAndWithNoneLeftOffersMore() throws InterruptedException {
		app.saveFirstGetCleaner(false);
		app.saveCleanerNums(1);
		start(1, false);
		play();
		assertEquals(View.VISIBLE, act.rl_gold_cleaner.getVisibility());
		View button = act.findViewById(R.id.gold_cleaner);
		button.performClick();
		assertEquals(0, app.getCleanerNum());
		// its thread sends a gem every 500 ms, rests 4 s and resets the button; under Robolectric a
		// view animation ends at once, so the cleaner's pulsing body (two animations that start each
		// other while it runs) keeps the looper busy until then
		waitFor(button::isEnabled);
		assertFalse(act.isCleanerRunning);
		framesUntil(() -> count(GoldSprite.GOLD_STATE_GONE) == 8);
		frames(600);
		int score = 0;
		for (GoldSprite gold : view.goldList) {
			if (gold.iState == GoldSprite.GOLD_STATE_GONE) {
				assertTrue(gold.iTag <= 2 || gold.iTag >= 6);
				score += PRICE[gold.iTag];
			}
		}
		assertEquals(score, act.iCurScore);

		// none left: unpaid, nothing; paid, three more
		button.performClick();
		assertEquals(0, app.getCleanerNum());
		assertFalse(act.bPause);
		EMPayManager.setResultForTests(EMPayManager.RESULT_PAID);
		button.performClick();
		idle(0);
		assertEquals(3, app.getCleanerNum());
		assertTrue(app.getIsGetChengjiuOnce(21));
	}

	@Test
	public void firstDonkeyCaughtShowsTheCleanerHelpAndTheCleanerRuns() throws Exception {
		app.saveFirstPipeLevel(false);
		start(2, true);
		play();
		assertEquals(View.GONE, act.rl_gold_cleaner.getVisibility());
		DonkeySprite donkey = view.donkeyList.get(1);
		donkeyComesOut(donkey);
		shootAt(donkey.rectf.centerX(), 400);
		framesUntil(() -> act.isHelpViewShow);
		// one cleaner lent for the help, and the cleaner shows from now on
		assertEquals(1, app.getCleanerNum());
		assertEquals(View.VISIBLE, act.rl_gold_cleaner.getVisibility());
		assertFalse(app.getFirstGetCleaner());
		int released = count(GoldSprite.GOLD_STATE_STATIC);
		assertTrue(released > 0);
		closeHelp();
		assertEquals(0, app.getCleanerNum());
		// the cleaner runs for free (see cleanerCollectsEightGems... for the looper)
		idle(0);
		framesUntil(() -> count(GoldSprite.GOLD_STATE_GONE) == released);
		frames(600);
		assertTrue(act.iCurScore > 0);
	}

	@Test
	public void fiveTenAndFifteenHitsInARowDropABoxWhoseAwardFliesToItsCounter() throws Exception {
		start(1, false);
		play();
		FixedRandom roll = fixRandom(act, GameActivity.class);
		for (int i : new int[] { 11, 12, 3, 4 }) {
			haul(view.goldList.get(i));
		}
		assertEquals(4, act.iDoubleHitTimes);
		assertTrue(view.boxList.isEmpty());
		// the fifth: a box where the fifth item was caught; its first award, 1 bomb
		roll.value = 0;
		GoldSprite fifth = view.goldList.get(7);
		haul(fifth);
		assertEquals(5, act.iDoubleHitTimes);
		BoxSprite box = closedBox();
		assertEquals(fifth.fStartX, box.fX, 40);
		assertEquals(fifth.fStartY, box.fY, 40);
		open(box);
		assertEquals(4, bombs());

		// the tenth: its third award, 30 coins
		act.iDoubleHitTimes = 9;
		roll.value = 2;
		int coins = app.getGameCoin();
		haul(view.goldList.get(8));
		open(closedBox());
		assertEquals(coins + 30, app.getGameCoin());

		// the fifteenth: its ninth award, a cleaner, is a full-time item below level 2
		act.iDoubleHitTimes = 14;
		roll.value = 8;
		haul(view.goldList.get(16));
		open(closedBox());
		assertEquals(2, DefaultPreferenceManager.getInt(app, "dj_add_times", 1));
		assertEquals(0, app.getCleanerNum());

		// a miss breaks the run
		shootAt(490, 370);
		framesUntil(() -> view.hook.iState == HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY);
		assertEquals(0, act.iDoubleHitTimes);
	}

	@Test
	public void fourLeavesDoubleGoldAndLaserLastTheNextGameOnly() throws Exception {
		// double gold bought in the shop, four leaves and the laser won at the slot machine
		app.isDoubleGold = true;
		app.saveIsAwardFourLeaves(true);
		app.saveIsAwardLaser(true);
		app.saveFirstGetStone(false);
		app.saveBoomStone(false);
		start(1, false);
		play();
		assertTrue(app.isFourLeaves);
		assertTrue(app.isLaserAiming);
		assertFalse(app.getIsAwardFourLeaves());
		assertFalse(app.getIsAwardLaser());
		assertTrue(app.getShowLaser());
		assertNotNull(act.bmpLaserBar);
		haul(view.goldList.get(11));
		assertEquals(200, act.iCurScore);

		// four leaves: a roll of 20, a purple diamond without them, is a green one with the clover
		fixRandom(view, MinerCanvas.class).value = 20;
		GoldSprite stone = view.goldList.get(9);
		hookStone(stone);
		tap();
		frames(400);
		assertEquals(7, stone.iTag);
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_four_leaves).getVisibility());
		framesUntil(() -> view.hook.iState == HookSprite.HOOK_STATE_ROTATE);
		frames(600);
		assertEquals(200 + 1200, act.iCurScore);

		controller.pause().stop().destroy();
		assertFalse(app.isFourLeaves || app.isDoubleGold || app.isLaserAiming);
		start(1, false);
		assertFalse(app.isFourLeaves || app.isDoubleGold || app.isLaserAiming);
		assertFalse(app.getShowLaser());
		assertNull(act.bmpLaserBar);
	}

	@Test
	public void carFourSwingsAndPullsFasterAndShowsTheLaser() {
		app.saveCurUsedCar(4);
		start(1, false);
		play();
		assertTrue(app.getShowLaser());
		assertNotNull(act.bmpLaserBar);
		HookSprite hook = view.hook;
		float before = hook.fRotate;
		frame();
		assertEquals(0.06f, hook.fRotate - before, 1e-4);
		GoldSprite gold = view.goldList.get(16);
		shootAt(gold);
		framesUntil(() -> gold.iState == GoldSprite.GOLD_STATE_BE_GOT);
		frame();
		// big gold, weight 3: 10 / (3 * 0.5) against car 1's 10 / 3
		assertEquals(10f / 1.5f, Constant.VELOCITY_HOOK_BACK, 1e-4);
		framesUntil(() -> hook.iState == HookSprite.HOOK_STATE_ROTATE);
		frames(600);
		assertEquals(400, act.iCurScore);
	}

	@Test
	public void carFiveIsAimedByTouchWithTheLaser() {
		app.saveCurUsedCar(5);
		start(1, false);
		play();
		HookSprite hook = view.hook;
		// no swing: the hook waits for a touch
		frames(500);
		assertEquals(HookSprite.HOOK_STATE_STATIC, hook.iState);
		GoldSprite gold = view.goldList.get(4);
		touch(gold.fX + gold.bitmap.getWidth() / 2f, gold.fY + gold.bitmap.getHeight() / 2f);
		assertEquals(HookSprite.HOOK_STATE_STRAIGHT_ROTATE, hook.iState);
		idle(0);
		View laser = act.findViewById(R.id.iv_laser);
		assertSame(act.ad_laser, laser.getBackground());
		frame();
		assertEquals(HookSprite.HOOK_STATE_GET_GOLD, hook.iState);
		framesUntil(() -> gold.iState == GoldSprite.GOLD_STATE_BE_GOT);
		framesUntil(() -> hook.iState == HookSprite.HOOK_STATE_STATIC);
		idle(0);
		assertNull(laser.getBackground());
		frames(600);
		assertEquals(200, act.iCurScore);
	}

	@Test
	public void gemsCaughtCountTowardTheGemAchievements() {
		app.saveSmallGold(499);
		start(1, false);
		play();
		haul(view.goldList.get(11));
		assertEquals(500, app.getSmallGold());
		assertTrue(app.getIsGetChengjiuOnce(23));
		assertEquals(1, app.getAchieveState()[22]);
		View text = ShadowToast.getLatestToast().getView().findViewById(R.id.img_text);
		assertEquals(R.drawable.achieve_text23, shadowOf(text.getBackground()).getCreatedFromResId());
		haul(view.goldList.get(8));
		assertEquals(1, app.getGreenDia());
		assertEquals(500, app.getSmallGold());
	}
}
