/*
 * Tests for the items and tools the game hands out during a level. Each test plays level 1 or 2
 * through GameScreen: it hooks stones, bombs them into gems, runs the cleaner, builds hit runs
 * that drop combo boxes, and checks one-game items, cars and gem counters. Counts such as bombs
 * and add-time items are read from DefaultPreferenceManager, while others come from app getters.
 * Purchases are answered through EMPayManager's test result, which tearDown puts back to unpaid
 * after every test. Some tests pin a private Random with fixRandom to choose an award or a gem.
 */
package cn.solrelin.entertainment.miner;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.solrelin.android.pay.common.EMPayManager;
import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.canvas.MinerCanvas;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.sprite.BoxSprite;
import cn.solrelin.entertainment.miner.sprite.GoldSprite;
import cn.solrelin.entertainment.miner.sprite.HookSprite;
import cn.solrelin.entertainment.miner.util.DefaultPreferenceManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The items and tools in play on the game screen (GameScreen drives it): bombs on stones, the
 * cleaner, combo boxes, the one-game items (four leaves, double gold, laser), the cars and the gem
 * counters. Level 1's map (gold_map1) supplies the items, by record: 3, 4 medium gold, 7 blue and
 * 8 green diamond, 9, 10 big stones, 11, 12 small gold, 15 small stone, 16 big gold, each on a
 * clear line from the rope's pivot.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest extends GameScreen {

	/** Prices of the golds, stones and diamonds, tags 0 to 8. */
	private static final int[] PRICE = { 100, 200, 400, 10, 30, 50, 1000, 600, 800 };

	public ItemsTest() {
		// At most 800 frames in framesUntil and a shot within 3° of the aim: a wider window than
		// GameTest's.
		super(800, 3, true);
	}

	@After
	public void tearDown() {
		// Each test starts with purchases unpaid unless it sets them to paid itself.
		EMPayManager.setResultForTests(EMPayManager.RESULT_NOT_PAID);
	}

	/** A level with a goal out of reach and a long clock. */
	private void start(int level) {
		// A 20000 goal is out of reach, and 90 s is longer than any test here runs.
		start(level, "20000", 90);
	}

	/** Shoots at the item and draws until it is hauled in and its price has flown to the score. */
	private void haul(GoldSprite gold) {
		shootAt(gold);
		// Both conditions are needed: the item is gone and the hook is swinging again.
		framesUntil(() -> gold.iState == GoldSprite.GOLD_STATE_GONE && view.hook.iState == HookSprite.HOOK_STATE_ROTATE);
		frames(600);
	}

	/** Shoots at a stone and draws until the hook pulls it back. */
	private void hookStone(GoldSprite stone) {
		shootAt(stone);
		// Waits until this stone, and not some other item, is the one being pulled back.
		framesUntil(() -> view.iCurGold == stone.index && view.hook.iState == HookSprite.HOOK_STATE_BACK_BEGINNING);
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
				// A second closed box fails the test.
				assertNull(closed);
				closed = box;
			}
		}
		assertNotNull(closed);
		return closed;
	}

	/** Shoots at the box and lets its award fly to its counter. */
	private void open(BoxSprite box) {
		// Aims 18 px into the box from its corner.
		shootAt(box.fX + 18, box.fY + 18);
		framesUntil(() -> box.iState == BoxSprite.BOX_STATE_OPEN);
		// 20 frames for the award to reach its counter.
		frames(1000);
	}

	private int bombs() {
		// Without a stored value the bomb count reads as 3, the count a new player has.
		return DefaultPreferenceManager.getInt(app, "dj_boom", 3);
	}

	private static void assertGem(int tag) {
		// Tags 6 to 8 are the diamonds, worth 1000, 600 and 800.
		assertTrue("tag " + tag, tag >= 6 && tag <= 8);
	}

	@Test
	public void tapWhilePullingAStoneSpendsABombAndWithNoneLeftTheBombAreaOffersBombs() {
		app.saveFirstGetStone(false);
		// A single bomb, so one tap uses them all up.
		DefaultPreferenceManager.putInt(app, "dj_boom", 1);
		start(1);
		play();
		GoldSprite stone = view.goldList.get(9);
		// Tag 5 is a big stone, worth 50.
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
		home();
		// Only the gem's price is scored.
		assertEquals(PRICE[stone.iTag], act.iCurScore);

		// no bombs left: the hooked stone brings the offer, a tap does nothing
		View boomArea = act.findViewById(R.id.rl_game_boom);
		View offer = act.findViewById(R.id.iv_get_boom_text);
		GoldSprite other = view.goldList.get(10);
		hookStone(other);
		assertEquals(View.VISIBLE, offer.getVisibility());
		// The bomb area takes clicks while the offer is up.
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
		// The stone was not bombed, so it is still a big stone.
		assertEquals(5, other.iTag);

		// paid: 20 bombs, and the next stone can be bombed
		EMPayManager.setResultForTests(EMPayManager.RESULT_PAID);
		GoldSprite small = view.goldList.get(15);
		hookStone(small);
		boomArea.performClick();
		idle(0);
		// The purchase sets the count to 20.
		assertEquals(20, bombs());
		tap();
		assertEquals(HookSprite.HOOK_STATE_STONE_BOMB, view.hook.iState);
		frames(400);
		// Bombing the third stone leaves 19.
		assertEquals(19, bombs());
		framesUntil(() -> view.hook.iState == HookSprite.HOOK_STATE_ROTATE);
		// The bomb help does not come a second time.
		assertFalse(act.isHelpViewShow);
	}

	@Test
	public void firstStoneShowsTheStoneHelpThenBombsItAndShowsTheBombHelp() {
		// No flags are set beforehand, so this is the first stone ever and there are 3 bombs.
		start(1);
		play();
		GoldSprite stone = view.goldList.get(9);
		shootAt(stone);
		// half a second after the grab
		framesUntil(() -> act.isHelpViewShow);
		assertTrue(act.bPause);
		// Nothing has been spent yet while the help is up.
		assertEquals(3, bombs());
		closeHelp();
		assertFalse(act.bPause);
		// the bomb goes off by itself
		frames(300);
		// The automatic bomb takes 3 down to 2.
		assertEquals(2, bombs());
		assertGem(stone.iTag);
		framesUntil(() -> act.isHelpViewShow);
		closeHelp();
		assertFalse(app.getBoomStone());
		assertTrue(app.getFirstGetStone());
		home();
		assertEquals(PRICE[stone.iTag], act.iCurScore);
		// The first-stone flag is cleared only once the hook is home.
		assertFalse(app.getFirstGetStone());
	}

	@Test
	public void cleanerCollectsEightGemsAndWithNoneLeftOffersMore() throws InterruptedException {
		app.saveFirstGetCleaner(false);
		// One cleaner, so a single use leaves none.
		app.saveCleanerNums(1);
		start(1);
		play();
		// The cleaner button shows because the player has one.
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
				// Only golds (tags 0 to 2) and gems (6 to 8) are taken. Stones (3 to 5) are left.
				assertTrue(gold.iTag <= 2 || gold.iTag >= 6);
				score += PRICE[gold.iTag];
			}
		}
		assertEquals(score, act.iCurScore);

		// none left: unpaid, nothing; paid, three more
		button.performClick();
		// Unpaid: the count stays 0.
		assertEquals(0, app.getCleanerNum());
		assertFalse(act.bPause);
		EMPayManager.setResultForTests(EMPayManager.RESULT_PAID);
		button.performClick();
		idle(0);
		assertEquals(3, app.getCleanerNum());
		// Buying cleaners also gives achievement 21.
		assertTrue(app.getIsGetChengjiuOnce(21));
	}

	@Test
	public void cleanerInAMinerLevelLeavesTheItemsAtThePipesFoot() {
		app.saveFirstPipeLevel(false);
		app.saveFirstGetCleaner(false);
		app.saveCleanerNums(1);
		// Level 2 is in MINER, so it has pipes and donkeys.
		start(2);
		play();
		// nine gems within 38 dp of the bottom, nothing else to take
		int low = 0;
		for (GoldSprite gold : view.goldList) {
			// && binds tighter than ||, so this reads (tag ≤ 2 or tag 6 to 8) and low < 9.
			if ((gold.iTag <= 2 || gold.iTag >= 6 && gold.iTag <= 8) && low < 9) {
				gold.iState = GoldSprite.GOLD_STATE_STATIC;
				// 37 dp above the bottom, just inside the 38 dp band.
				gold.fY = Constant.SCREEN_HEIGHT - 37 * Constant.DENSITY;
				low++;
			} else {
				gold.iState = GoldSprite.GOLD_STATE_GONE;
			}
		}
		assertEquals(9, low);
		act.findViewById(R.id.gold_cleaner).performClick();
		idle(0);
		// No item starts shaking, which means the cleaner took none of them.
		assertEquals(0, count(GoldSprite.GOLD_STATE_CLEAN_SHAKING));
	}

	@Test
	public void firstDonkeyCaughtShowsTheCleanerHelpAndTheCleanerRuns() throws Exception {
		app.saveFirstPipeLevel(false);
		start(2);
		play();
		// Without a cleaner, the button stays hidden.
		assertEquals(View.GONE, act.rl_gold_cleaner.getVisibility());
		shootAtDonkey(view.donkeyList.get(1));
		framesUntil(() -> act.isHelpViewShow);
		// one cleaner lent for the help, and the cleaner shows from now on
		assertEquals(1, app.getCleanerNum());
		assertEquals(View.VISIBLE, act.rl_gold_cleaner.getVisibility());
		assertFalse(app.getFirstGetCleaner());
		// Catching the donkey has let items loose, now lying still.
		int released = count(GoldSprite.GOLD_STATE_STATIC);
		assertTrue(released > 0);
		closeHelp();
		assertEquals(0, app.getCleanerNum());
		// the cleaner runs for free (see cleanerCollectsEightGems... for the looper)
		idle(0);
		// All the items let loose are collected.
		framesUntil(() -> count(GoldSprite.GOLD_STATE_GONE) == released);
		frames(600);
		assertTrue(act.iCurScore > 0);
	}

	@Test
	public void fiveTenAndFifteenHitsInARowDropABoxWhoseAwardFliesToItsCounter() throws Exception {
		start(1);
		play();
		// Pins the rolls that pick a box's award.
		FixedRandom roll = fixRandom(act, GameActivity.class);
		for (int i : new int[] { 11, 12, 3, 4 }) {
			haul(view.goldList.get(i));
		}
		// Four hauls in a row make a run of 4.
		assertEquals(4, act.iDoubleHitTimes);
		assertTrue(view.boxList.isEmpty());
		// the fifth: a box where the fifth item was caught; its first award, 1 bomb
		roll.value = 0;
		GoldSprite fifth = view.goldList.get(7);
		haul(fifth);
		assertEquals(5, act.iDoubleHitTimes);
		BoxSprite box = closedBox();
		// Within 40 px of where the fifth item started.
		assertEquals(fifth.fStartX, box.fX, 40);
		assertEquals(fifth.fStartY, box.fY, 40);
		open(box);
		// 3 bombs plus 1 from the box.
		assertEquals(4, bombs());
		// gone from the game, its clocks stop
		framesUntil(() -> !view.boxList.contains(box));
		// A second of looper time gives any box messages still queued their chance to show up.
		idle(1000);
		assertFalse(queued(box, "mHandler", "MSG_FLASH_BOX") || queued(box, "mHandler", "MSG_GONE_BOX"));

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
		// The add-time count goes from 1 to 2, and no cleaner is added.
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
		start(1);
		play();
		assertTrue(app.isFourLeaves);
		assertTrue(app.isLaserAiming);
		// Both awards are used up as the game starts.
		assertFalse(app.getIsAwardFourLeaves());
		assertFalse(app.getIsAwardLaser());
		assertTrue(app.getShowLaser());
		assertNotNull(act.bmpLaserBar);
		haul(view.goldList.get(11));
		// The small gold's 100 doubled.
		assertEquals(200, act.iCurScore);

		// four leaves: a roll of 20, a purple diamond without them, is a green one with the clover
		fixRandom(view, MinerCanvas.class).value = 20;
		GoldSprite stone = view.goldList.get(9);
		hookStone(stone);
		tap();
		frames(400);
		// Tag 7, the green diamond, is worth 600.
		assertEquals(7, stone.iTag);
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_four_leaves).getVisibility());
		home();
		// 600 doubled adds 1200.
		assertEquals(200 + 1200, act.iCurScore);

		controller.pause().stop().destroy();
		// Destroying the activity clears all three one-game flags.
		assertFalse(app.isFourLeaves || app.isDoubleGold || app.isLaserAiming);
		start(1);
		assertFalse(app.isFourLeaves || app.isDoubleGold || app.isLaserAiming);
		// Without these items, the laser is neither shown nor loaded.
		assertFalse(app.getShowLaser());
		assertNull(act.bmpLaserBar);
	}

	@Test
	public void carFourSwingsAndPullsFasterAndShowsTheLaser() {
		app.saveCurUsedCar(4);
		start(1);
		play();
		assertTrue(app.getShowLaser());
		assertNotNull(act.bmpLaserBar);
		HookSprite hook = view.hook;
		float before = hook.fRotate;
		frame();
		// This car swings 0.06 rad in each frame.
		assertEquals(0.06f, hook.fRotate - before, 1e-4);
		GoldSprite gold = view.goldList.get(16);
		shootAt(gold);
		framesUntil(() -> gold.iState == GoldSprite.GOLD_STATE_BE_GOT);
		frame();
		// big gold, weight 3: 10 / (3 * 0.5) against car 1's 10 / 3
		assertEquals(10f / 1.5f, Constant.VELOCITY_HOOK_BACK, 1e-4);
		framesUntil(() -> hook.iState == HookSprite.HOOK_STATE_ROTATE);
		frames(600);
		// Item 16, the big gold, scores 400 without doubling.
		assertEquals(400, act.iCurScore);
	}

	@Test
	public void carFiveIsAimedByTouchWithTheLaser() {
		app.saveCurUsedCar(5);
		start(1);
		play();
		HookSprite hook = view.hook;
		// no swing: the hook waits for a touch
		frames(500);
		// The hook stays STATIC and does not start to swing.
		assertEquals(HookSprite.HOOK_STATE_STATIC, hook.iState);
		GoldSprite gold = view.goldList.get(4);
		touch(gold.fX + gold.bitmap.getWidth() / 2f, gold.fY + gold.bitmap.getHeight() / 2f);
		// The touch points the hook straight at the spot it was given.
		assertEquals(HookSprite.HOOK_STATE_STRAIGHT_ROTATE, hook.iState);
		idle(0);
		View laser = act.findViewById(R.id.iv_laser);
		// The laser view shows the activity's laser animation.
		assertSame(act.ad_laser, laser.getBackground());
		frame();
		// One frame later the hook is already going out.
		assertEquals(HookSprite.HOOK_STATE_GET_GOLD, hook.iState);
		framesUntil(() -> gold.iState == GoldSprite.GOLD_STATE_BE_GOT);
		framesUntil(() -> hook.iState == HookSprite.HOOK_STATE_STATIC);
		idle(0);
		// The laser picture is cleared once the hook is back at rest.
		assertNull(laser.getBackground());
		frames(600);
		// Item 4, the medium gold, scores 200.
		assertEquals(200, act.iCurScore);
	}

	@Test
	public void gemsCaughtCountTowardTheGemAchievements() {
		// One small gold short of 500.
		app.saveSmallGold(499);
		start(1);
		play();
		haul(view.goldList.get(11));
		assertEquals(500, app.getSmallGold());
		assertTrue(app.getIsGetChengjiuOnce(23));
		// Achievement 23 is entry 22 of the state array, so entries are numbered one below.
		assertEquals(1, app.getAchieveState()[22]);
		View text = ShadowToast.getLatestToast().getView().findViewById(R.id.img_text);
		// The toast shows achievement 23's text picture.
		assertEquals(R.drawable.achieve_text23, shadowOf(text.getBackground()).getCreatedFromResId());
		haul(view.goldList.get(8));
		assertEquals(1, app.getGreenDia());
		// Item 8, a green diamond, raises the green count and leaves the small-gold count alone.
		assertEquals(500, app.getSmallGold());
	}
}
