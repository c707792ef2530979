/*
 * Drives the level map activity from saved progress: point drawables, head position, selection,
 * and starting a level. Each test saves progress through MinerApp before openMap builds the
 * activity. Starting goes through the pay result, which the test forces with
 * EMPayManager.setResultForTests and tearDown resets. When a start succeeds the map finishes and
 * opens LoadingActivity, and throughLoading runs that activity to learn where it leads.
 */
package cn.solrelin.entertainment.miner;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.solrelin.android.pay.common.EMPayManager;
import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.activtiy.LoadingActivity;
import cn.solrelin.entertainment.miner.activtiy.SceneActivity;
import cn.solrelin.entertainment.miner.activtiy.ShopActivity;
import cn.solrelin.entertainment.miner.view.MoonDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	private MinerApp app;

	@Before
	public void setUp() {
		app = (MinerApp) RuntimeEnvironment.getApplication();
		// Gives media players duration info so the map's music can be created.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		// Resets the forced pay result so a paid result does not carry into the next test.
		EMPayManager.setResultForTests(EMPayManager.RESULT_NOT_PAID);
	}

	/** The map as MainActivity's btn_start opens it. */
	private SceneActivity openMap() {
		SceneActivity act = Robolectric.buildActivity(SceneActivity.class, new Intent(app, SceneActivity.class)).setup().get();
		shadowOf(getMainLooper()).idle();
		return act;
	}

	private void openPoints(int last) {
		for (int i = 0; i <= last; i++) {
			// Opens points 0 through last inclusive.
			app.saveScenePoint(true, i);
		}
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int headLeft(SceneActivity act) {
		// The head marker sits at the point's x plus 9, which tests compare with pointList.
		return ((RelativeLayout.LayoutParams) act.iv_head_normal.getLayoutParams()).leftMargin;
	}

	/** The map has left for LoadingActivity; runs that and returns the activity it opens. */
	private String throughLoading(SceneActivity act) throws InterruptedException {
		// Requires that the map started LoadingActivity and is finishing.
		Intent loading = shadowOf(act).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		assertTrue(act.isFinishing());
		LoadingActivity load = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
		// Real sleeps alongside looper idling give LoadingActivity up to about 3 s; after 60
		// rounds the started activity is read whether or not loading finished.
		for (int i = 0; i < 60 && !load.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		return shadowOf(load).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void mapShowsPointStatesFromSavedProgress() {
		openPoints(6);
		app.saveAllGoldGot(true, 1);
		app.saveCurClick(4);
		app.saveLevelHighestScore(4, 3200);
		app.saveTotalScore(4321);
		SceneActivity act = openMap();

		// The first scene's map has 24 points.
		assertEquals(24, act.btnList.size());
		// The states come from the saved progress: point 1 has all its gold, point 4 is the
		// current click, and point 7 is beyond the opened range.
		int[] states = { R.drawable.point_normal, R.drawable.point_full, R.drawable.tank_brown, R.drawable.point_normal,
				R.drawable.point_current, R.drawable.tank_pink, R.drawable.point_normal, R.drawable.point_lock };
		for (int i = 0; i < states.length; i++) {
			assertEquals("point " + i, states[i], background(act.btnList.get(i)));
		}
		assertEquals(R.drawable.tank_lock, background(act.btnList.get(11)));
		assertEquals(R.drawable.tank_lock, background(act.btnList.get(23)));
		// A locked point has no click listener.
		assertFalse(act.btnList.get(7).hasOnClickListeners());
		assertEquals(act.pointList.get(4)[1] + 9, headLeft(act));
		// Click 4 shows as level 1-5.
		assertEquals("1-5", text(act.findViewById(R.id.tv_level)));
		assertEquals("3200", text(act.findViewById(R.id.tv_highest_score)));
		assertEquals("4321", text(act.findViewById(R.id.tv_total_score)));
	}

	@Test
	public void selectThenStartLevelZeroReachesTheGameThroughLoading() throws Exception {
		openPoints(1);
		app.saveCurClick(1);
		SceneActivity act = openMap();

		act.btnList.get(0).performClick();
		// Clicking an unselected point only selects it: the current marker and the head move, and
		// nothing starts.
		assertEquals(0, app.getCurClick());
		assertEquals(R.drawable.point_current, background(act.btnList.get(0)));
		assertEquals(R.drawable.point_normal, background(act.btnList.get(1)));
		assertEquals(act.pointList.get(0)[1] + 9, headLeft(act));
		assertEquals("1-1", text(act.findViewById(R.id.tv_level)));

		act.findViewById(R.id.scene_to_start).performClick();
		// Lets the start's delayed transition run before loading is inspected.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(GameActivity.class.getName(), throughLoading(act));
	}

	@Test
	public void levelFromThreeStaysOnTheMapUnpaidAndGoesOnWhenPaid() throws Exception {
		openPoints(3);
		SceneActivity act = openMap();

		act.btnList.get(3).performClick(); // select
		act.btnList.get(3).performClick(); // the selected point again starts it
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// An unpaid start opens nothing, leaves the map open and the level inactive, and toasts
		// "failed".
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(act.isFinishing());
		assertFalse(app.getIsActiveLevel());
		assertEquals("failed", ShadowToast.getTextOfLatestToast());

		// the map is free again: the next try reaches the purchase, which now goes through
		EMPayManager.setResultForTests(EMPayManager.RESULT_PAID);
		act.findViewById(R.id.scene_to_start).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A paid result marks the level active and goes through loading to the shop.
		assertTrue(app.getIsActiveLevel());
		assertEquals(ShopActivity.class.getName(), throughLoading(act));
	}

	@Test
	public void moonOpensOnlyOncePointTwentyThreeIsOpen() throws Exception {
		SceneActivity act = openMap();
		View moon = act.findViewById(R.id.btn_moon);

		moon.performClick();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(act.getString(R.string.locked_moon_text), text(notice.findViewById(R.id.tv_daily_award_text)));
		notice.findViewById(R.id.rl_award_text_kuang).performClick();
		assertFalse(notice.isShowing());

		// Opening point 23 lets the moon open; point 25 is opened so it can be selected there.
		app.saveScenePoint(true, 23);
		app.saveScenePoint(true, 25);
		moon.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MoonDialog);
		assertTrue(dialog.isShowing());
		// The moon dialog adds its own points, bringing the list to 42.
		assertEquals(42, act.btnList.size());

		// The moon's points select on touch down, not on click.
		act.btnList.get(25).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(25, app.getCurClick());
		assertEquals("5-2", text(dialog.findViewById(R.id.tv_level)));

		EMPayManager.setResultForTests(EMPayManager.RESULT_PAID);
		dialog.findViewById(R.id.scene_to_start).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The moon start makes point 25 the current level.
		assertEquals(25, app.iCurLevel);
		assertEquals(ShopActivity.class.getName(), throughLoading(act));
	}

	@Test
	public void savedLevelKeepsItsSceneAfterARestart() {
		openPoints(13);
		app.saveCurClick(13);
		openMap();
		// Opening the map restores level 13 from the saved click, and with it scene 3.
		assertEquals(13, app.iCurLevel);
		assertEquals(3, app.iCurScene);
	}

	@Test
	public void backLeavesTheMap() {
		// back from a won level, before the head has walked on to the next one
		Intent next = new Intent(app, SceneActivity.class).putExtra("next_level", true);
		ActivityController<SceneActivity> controller = Robolectric.buildActivity(SceneActivity.class, next).setup();
		SceneActivity act = controller.get();
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
		controller.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Nothing starts even after the walk's time has passed, so leaving the map cancels the
		// pending move on.
		assertNull(shadowOf(act).getNextStartedActivity());
	}
}
