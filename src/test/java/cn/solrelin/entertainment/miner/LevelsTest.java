/*
 * Plays real levels on the game screen inherited from GameScreen and checks how each kind of item
 * behaves. Every test starts a level from its string resource and calls play. It then drives
 * frames and shots through the inherited helpers and checks the game view's item lists and the
 * activity's scores. Several tests depend on the fixed order of items in a level's map, taking
 * items by index. Helpers such as nudge and shootAcross wait frame by frame for the right moment
 * before tapping, so each shot hits its target on every run.
 */
package cn.solrelin.entertainment.miner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.solrelin.entertainment.miner.sprite.DonkeySprite;
import cn.solrelin.entertainment.miner.sprite.GoldSprite;
import cn.solrelin.entertainment.miner.sprite.HookSprite;
import cn.solrelin.entertainment.miner.sprite.OilSprite;
import cn.solrelin.util.EMUtil;

import static org.junit.Assert.*;

/**
 * The levels' maps and the items in play, on the game screen as GameScreen drives it; play only
 * lets time pass until the game runs. Levels start as the shop starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest extends GameScreen {

	public LevelsTest() {
		// Fixed arguments for the inherited screen, the same for every test in the class.
		super(3000, 2, false);
	}

	/** Starts a level as the shop does, with the goal and time of miner_level(level+1). */
	private void start(int level) {
		// The resource is split on commas; the first field is passed as the goal and the second is
		// parsed as the time, so a resource with fewer than two fields throws here. Level 0 reads
		// miner_level1.
		String[] goal = app.getString(EMUtil.getResIDByName(app, "miner_level", level + 1, "string")).split(",");
		start(level, goal[0], Integer.parseInt(goal[1]));
	}

	@Test
	public void everyLevelLoadsAndPlays() {
		// Covers levels 0 to 41; each is finished before the next starts, so no level inherits the
		// previous one's state.
		for (int level = 0; level < 42; level++) {
			start(level);
			play();
			frames(500);
			assertFalse(view.goldList.isEmpty());
			finish();
		}
	}

	@Test
	public void magnetStonePullsTheItemsNearItAndItsHaulIsCredited() {
		start(7);
		play();
		GoldSprite magnet = view.goldList.get(0);
		assertEquals(12, magnet.iTag);
		// subList(1, 4) takes items 1, 2 and 3, the ones the map places next to the stone on level
		// 7.
		List<GoldSprite> near = view.goldList.subList(1, 4);
		// the hit sends the hook home empty and pulls the small and medium gold and the green diamond
		shootAt(magnet);
		home();
		assertEquals(0, act.iCurScore);
		assertEquals(900, view.iMagnetGoldMoney);
		for (GoldSprite gold : near) {
			assertEquals(GoldSprite.GOLD_STATE_MAGNET_ATTRACT, gold.iState);
		}
		// Exact float equality: each pulled item must end precisely on the stone's start position.
		framesUntil(() -> near.stream().allMatch(g -> g.fX == magnet.fStartX && g.fY == magnet.fStartY));
		// the second hit hauls the stone with all it holds
		shootAt(magnet);
		home();
		assertEquals(900, act.iCurScore);
		for (GoldSprite gold : near) {
			assertEquals(GoldSprite.GOLD_STATE_MAGNET_GOLDS_GONE, gold.iState);
		}
	}

	/** Shoots through the magnet early in one of its on phases; returns how far it turned the rope. */
	private double nudge(GoldSprite magnet) {
		// Aims at the magnet's centre, shifted 16 px down.
		double aim = aim(magnet.fStartX + magnet.bitmap.getWidth() / 2f, magnet.fStartY + magnet.bitmap.getHeight() / 2f + 16);
		// on[0] counts consecutive frames in the DISMAGNET state. Starting at -1000 when a phase
		// is already under way keeps that phase from passing as early, because the count stays
		// negative until the state leaves and resets to 0.
		int[] on = { magnet.iState == GoldSprite.GOLD_STATE_DISMAGNET ? -1000 : 0 };
		framesUntil(() -> {
			on[0] = magnet.iState == GoldSprite.GOLD_STATE_DISMAGNET ? on[0] + 1 : 0;
			// Fires only within the first 39 frames of an on phase, and only while the swinging
			// rope is within 2 degrees of the aim.
			return on[0] > 0 && on[0] < 40 && Math.abs(angle() - aim) < 2;
		});
		tap();
		float before = view.hook.fRotate;
		// Also stops when the hook leaves GET_GOLD, so a shot that never turns the rope still ends
		// the wait, with turned 0.
		framesUntil(() -> view.hook.fRotate != before || view.hook.iState != HookSprite.HOOK_STATE_GET_GOLD);
		double turned = Math.abs(view.hook.fRotate - before);
		home();
		return turned;
	}

	@Test
	public void magnetThatTurnsOnAndOffSendsTheHookHomeThenNudgesTheRopeUnlessTheMetalCoat() throws Exception {
		start(36);
		play();
		GoldSprite magnet = view.goldList.get(0);
		// written as a magnet stone, turned on this level
		assertEquals(16, magnet.iTag);
		shootAt(magnet.fStartX + magnet.bitmap.getWidth() / 2f, magnet.fStartY + magnet.bitmap.getHeight() / 2f + 16);
		framesUntil(() -> view.hook.iState != HookSprite.HOOK_STATE_GET_GOLD);
		assertEquals(HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY, view.hook.iState);
		assertEquals(GoldSprite.GOLD_STATE_DISMAGNET, magnet.iState);
		home();
		assertEquals(0, act.iCurScore);
		assertEquals(0.08, nudge(magnet), 1e-4);
		app.isMetalCoat = true;
		assertEquals(0, nudge(magnet), 0);
		// the switching ends with the game
		finish();
		assertFalse(queued(magnet, "mHandler", "GOLD_MSG_DISMAGNET_ON") || queued(magnet, "mHandler", "GOLD_MSG_DISMAGNET_OFF"));
	}

	@Test
	public void hookedBarrelBlowsUpAndTurnsTheStonesInItsBlastIntoGold() {
		start(4);
		play();
		GoldSprite barrel = view.goldList.get(0);
		assertEquals(11, barrel.iTag);
		// Items 1 and 2 of level 4 lie in the barrel's blast.
		List<GoldSprite> stones = view.goldList.subList(1, 3);
		shootAt(barrel);
		home();
		assertEquals(GoldSprite.GOLD_STATE_GONE, barrel.iState);
		assertEquals(0, act.iCurScore);
		for (GoldSprite stone : stones) {
			// Accepted tags are at most 2 or from 6 to 8, the range the test counts as gold.
			assertTrue(stone.iTag <= 2 || stone.iTag >= 6 && stone.iTag <= 8);
			assertEquals(GoldSprite.GOLD_STATE_STATIC, stone.iState);
		}
	}

	/** Shoots across the wire's spark zone when the spark will be where the hook crosses it. */
	private void shootAcross(GoldSprite wire) {
		HookSprite hook = view.hook;
		// the spark hangs 30 px under the wire and shocks in its lower 5/11
		float zone = wire.fStartY + 23;
		// Aims 60 px right of the wire's start, at the depth where the spark shocks.
		double aim = aim(wire.fStartX + 60, zone);
		// Holds the wire's x from the previous frame, so dir is +1 or -1 while the wire moves and
		// 0 on a frame where it did not.
		float[] last = { wire.fX };
		framesUntil(() -> {
			float dir = Math.signum(wire.fX - last[0]);
			last[0] = wire.fX;
			double a = Math.toRadians(angle());
			double down = zone - hook.fStartY;
			// n is a whole step count taken from the slant distance down/cos(a). For example, with
			// a = 0 and down = 200, (200 - 15 - 6.5) / 13 = 13.73, so n = 14, and the predicted
			// spark lies 26 px ahead of the wire in its direction of travel.
			int n = (int) Math.ceil((down / Math.cos(a) - 15 - 6.5 / Math.cos(a)) / 13);
			// The hook's x at the zone depth: the rope's centre moved left by down·tan(a), so with
			// a = 0 it is straight below.
			double x = hook.fStartX + hook.bitmapRope.getWidth() / 2f - down * Math.tan(a);
			float spark = wire.fX + 2 * dir * (n - 1);
			// Taps only when the predicted spark lies between 8 and 32 px left of the crossing
			// point, with the wire moving and the rope near the aim.
			return dir != 0 && Math.abs(angle() - aim) < 2 && spark + 8 < x && x < spark + 32;
		});
		tap();
		framesUntil(() -> hook.iState != HookSprite.HOOK_STATE_GET_GOLD);
		// a hit wire shocks on the next frame
		frame();
	}

	@Test
	public void electricWireShocksTheHookUnlessTheInsulatingCoat() {
		start(19);
		play();
		// On level 19 the wire is the fourth item in the map.
		GoldSprite wire = view.goldList.get(3);
		assertEquals(13, wire.iTag);
		shootAcross(wire);
		assertTrue(view.hook.isElectricShock);
		assertEquals(HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY, view.hook.iState);
		// held for two seconds, then home empty; the wire stays
		float held = view.hook.fY;
		frames(1500);
		// The hook's y must not change across all these frames.
		assertEquals(held, view.hook.fY, 0);
		home();
		assertEquals(0, act.iCurScore);
		assertEquals(GoldSprite.GOLD_STATE_ELECTRIC_WIRE_FRAME_ANIM, wire.iState);

		app.isInsulateCoat = true;
		shootAcross(wire);
		assertFalse(view.hook.isElectricShock);
		// the hook went on past the wire
		assertTrue(view.fGetGoldY > wire.fStartY + 30);
		home();
	}

	@Test
	public void levelZeroOilWellSpoutsCoinsOnceTheGoldAboveItIsTaken() {
		start(0);
		play();
		// the touch help's shot
		home();
		// On level 0 the stake is item 9 and the gold above the well is item 17.
		GoldSprite stake = view.goldList.get(9);
		assertEquals(14, stake.iTag);
		// along a slope of 0.44, clear of the gold above it
		shootAt(240, 445);
		home();
		assertEquals(GoldSprite.GOLD_STATE_GONE, stake.iState);
		OilSprite well = view.oilOne;
		GoldSprite gold = view.goldList.get(17);
		// the oil rises to just under the gold
		framesUntil(() -> well.fY == gold.fStartY + gold.bitmap.getHeight() + 5);
		assertEquals(OilSprite.OIL_STATE_SPOUT_HALF, well.iState);
		int coins = app.getGameCoin();
		shootAt(250, 368);
		home();
		assertEquals(GoldSprite.GOLD_STATE_GONE, gold.iState);
		framesUntil(() -> well.iState == OilSprite.OIL_STATE_SPOUT_OVER);
		frames(600);
		// 30 coins arrive once the spout is over and the extra frames have run.
		assertEquals(coins + 30, app.getGameCoin());
	}

	@Test
	public void hookedMoleCountsTowardTheMoleGoal() {
		start(9);
		play();
		// On level 9 the progress bar counts moles, with a goal of 3.
		assertEquals(3, act.pb_score.getMax());
		GoldSprite mole = view.goldList.get(1);
		assertEquals(15, mole.iTag);
		shootAt(mole);
		home();
		assertEquals(GoldSprite.GOLD_STATE_GONE, mole.iState);
		assertEquals(1, act.iCurMouseScore);
		assertEquals(1, act.pb_score.getProgress());
		// The mole counts only in iCurMouseScore, not in the money score.
		assertEquals(0, act.iCurScore);
	}

	/** Catches the donkey as it comes out (the last catch turns it dead at once). */
	private void catchDonkey(DonkeySprite donkey) throws Exception {
		shootAtDonkey(donkey);
		framesUntil(() -> view.hook.iState != HookSprite.HOOK_STATE_GET_GOLD);
		// Either state is accepted, since the final catch skips WAS_HIT.
		assertTrue(donkey.iState == DonkeySprite.DONKEY_STATE_WAS_HIT || donkey.iState == DonkeySprite.DONKEY_STATE_DEAD);
		home();
	}

	@Test
	public void catchingADonkeyCapPlusOneTimesReleasesItsItemsIntoTheGrid() throws Exception {
		app.saveFirstGetCleaner(false);
		start(23);
		play();
		assertEquals(8, view.pipeList.size());
		DonkeySprite donkey = view.donkeyList.get(3);
		// the last donkey holds the last quarter and the rest
		int n = view.goldList.size();
		// Integer division: with n = 10, 10/4*3 = 6, so held is items 6 to 9. The last quarter
		// also takes any remainder.
		List<GoldSprite> held = view.goldList.subList(n / 4 * 3, n);
		// one cap on this level: the first catch takes it
		catchDonkey(donkey);
		frames(500);
		assertTrue(held.stream().allMatch(g -> g.iState == GoldSprite.GOLD_STATE_UNDER_MINER));
		catchDonkey(donkey);
		assertEquals(DonkeySprite.DONKEY_STATE_DEAD, donkey.iState);
		// A dead donkey sets its items down; each must end within 0.01 of its fTankGold position.
		framesUntil(() -> held.stream().allMatch(g -> g.iState == GoldSprite.GOLD_STATE_STATIC));
		for (GoldSprite gold : held) {
			assertEquals(gold.fTankGoldX, gold.fX, 0.01);
			assertEquals(gold.fTankGoldY, gold.fY, 0.01);
		}
		// Items held by the other donkeys stay under the miner.
		assertTrue(view.goldList.subList(0, n / 4 * 3).stream().allMatch(g -> g.iState == GoldSprite.GOLD_STATE_UNDER_MINER));
	}

	@Test
	public void donkeyGoingBackAsTheHookComesGoesBackAndComesOutAgain() throws Exception {
		app.saveFirstGetCleaner(false);
		start(23);
		play();
		DonkeySprite donkey = view.donkeyList.get(3);
		shootAtDonkey(donkey);
		// its retreat comes just before the hook reaches it
		donkey.mHandler.removeMessages(DonkeySprite.MSG_DONKEY_GO_BACK);
		framesUntil(() -> view.fGetGoldY > donkey.rectf.top - 30);
		donkey.mHandler.sendEmptyMessage(DonkeySprite.MSG_DONKEY_GO_BACK);
		// Runs the message now, before any further frame.
		idle(0);
		assertEquals(DonkeySprite.DONKEY_STATE_GO_BACK, donkey.iState);
		framesUntil(() -> donkey.iState == DonkeySprite.DONKEY_STATE_COME_OUT);
	}

	@Test
	public void currentsOfSceneThreeAndTheWindOfLevels24To28MoveTheItems() {
		start(12);
		play();
		frames(500);
		for (GoldSprite gold : view.goldList) {
			// every item lies in a band of the current, which carries it sideways
			assertNotEquals(gold.fStartX, gold.fX, 0);
			// Only x changes in the current; y stays exactly on its start.
			assertEquals(gold.fStartY, gold.fY, 0);
		}
		finish();

		start(24);
		play();
		List<GoldSprite> golds = view.goldList;
		boolean[] moved = new boolean[golds.size()];
		// Ten frames; moved records whether an item ever left its start, and the bounds are
		// checked on every frame.
		for (int f = 0; f < 10; f++) {
			frame();
			for (int i = 0; i < moved.length; i++) {
				GoldSprite gold = golds.get(i);
				moved[i] |= gold.fX != gold.fStartX || gold.fY != gold.fStartY;
				// the wind shakes an item within 30 px of its place
				assertTrue(Math.abs(gold.fX - gold.fStartX) <= 30 + gold.bitmap.getWidth());
				assertTrue(Math.abs(gold.fY - gold.fStartY) <= 30 + gold.bitmap.getHeight());
			}
		}
		for (int i = 0; i < moved.length; i++) {
			// the magnets stay put
			assertEquals(golds.get(i).iTag != 16, moved[i]);
		}
	}
}
