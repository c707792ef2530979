/*
 * Exercises the main menu's buttons and dialogs on a MainActivity built fresh for every test and
 * destroyed afterwards. tap and back idle the main looper around each input, so posted work runs
 * before the latest dialog is read. Tests compare dialog identity to show that a repeated input
 * reuses a dialog that is still showing. They also check achievement claiming through the saved
 * achievement states, coin-threshold toasts, the exit confirmation and the more button's intent.
 */
package cn.solrelin.entertainment.miner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solrelin.entertainment.miner.activtiy.MainActivity;
import cn.solrelin.entertainment.miner.common.Constant;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private MinerApp app;
	private ActivityController<MainActivity> controller;
	private MainActivity act;

	@Before
	public void setUp() {
		app = (MinerApp) RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		act = controller.get();
	}

	@After
	public void tearDown() {
		// onDestroy releases the shared SoundManager, so no other test class inherits it
		controller.destroy();
	}

	private Dialog tap(int id) {
		// Idles first so work posted during setup does not land after the click.
		shadowOf(getMainLooper()).idle();
		act.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
		// Returns the most recent dialog, which may be one opened earlier if the click opened
		// none.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void helpOpensOnceUntilDismissed() {
		Dialog help = tap(R.id.btn_help);
		assertTrue(help.isShowing());
		// A second tap while help is showing opens nothing new.
		assertSame(help, tap(R.id.btn_help));

		help.dismiss();
		Dialog again = tap(R.id.btn_help);
		assertNotSame(help, again);
		assertTrue(again.isShowing());
	}

	@Test
	public void claimingAReachedAchievementPaysOnce() {
		app.saveAchieve(0, 1);
		int coins = app.getGameCoin();
		Dialog achieve = tap(R.id.btn_chengjiu);
		ListView list = achieve.findViewById(R.id.lv_achieve1);
		// 15 rows, each holding a left and a right achievement.
		assertEquals(15, list.getCount());
		View row = list.getChildAt(0);
		View get = row.findViewById(R.id.btn_get_left);
		assertEquals(R.drawable.btn_get_selector, shadowOf(get.getBackground()).getCreatedFromResId());
		View locked = row.findViewById(R.id.btn_get_right);
		// The right slot of row 0 is not reached, so it shows the disabled drawable and pays
		// nothing.
		assertEquals(R.drawable.btn_get_disable, shadowOf(locked.getBackground()).getCreatedFromResId());

		locked.performClick();
		assertEquals(coins, app.getGameCoin());
		get.performClick();
		assertEquals(coins + Constant.achieveCoins[0], app.getGameCoin());
		assertEquals(2, app.getAchieveState()[0]);
		// A second claim pays nothing.
		get.performClick();
		assertEquals(coins + Constant.achieveCoins[0], app.getGameCoin());

		shadowOf(getMainLooper()).idle();
		// The row is fetched again after idling, since the list rebuilds its children once the
		// state changes.
		row = list.getChildAt(0);
		assertEquals(View.GONE, row.findViewById(R.id.btn_get_left).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_geted_left).getVisibility());
	}

	@Test
	public void crossingACoinThresholdToastsOnceAndTheLastOneAddsTheAllAchievementsToast() {
		// 999 stays under the threshold; 1000 crosses it, marks achievement 10 reached and toasts
		// once. 1500 adds no toast.
		act.app.saveGameCoin(999);
		assertEquals(0, ShadowToast.shownToastCount());
		act.app.saveGameCoin(1000);
		assertEquals(1, ShadowToast.shownToastCount());
		View text = ShadowToast.getLatestToast().getView().findViewById(R.id.img_text);
		assertEquals(R.drawable.achieve_text11, shadowOf(text.getBackground()).getCreatedFromResId());
		assertEquals(1, app.getAchieveState()[10]);
		act.app.saveGameCoin(1500);
		assertEquals(1, ShadowToast.shownToastCount());

		// every other achievement reached: the next one also brings the all-achievements toast
		for (int i = 12; i < 29; i++) {
			app.saveAchieve(i, 1);
		}
		for (int i = 0; i < 10; i++) {
			app.saveAchieve(i, 2);
		}
		act.app.saveGameCoin(2000);
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals(1, app.getAchieveState()[11]);
		assertEquals(1, app.getAchieveState()[29]);
	}

	private AlertDialog back() {
		shadowOf(getMainLooper()).idle();
		// Sends only the key-down event; that alone opens the exit dialog.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backAsksAndOnlyConfirmFinishes() {
		AlertDialog exit = back();
		assertTrue(exit.isShowing());
		// Back while the dialog is showing returns the same dialog.
		assertSame(exit, back());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// The negative button only closes the dialog.
		assertFalse(act.isFinishing());

		AlertDialog again = back();
		assertNotSame(exit, again);
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void moreOpensTheLink() {
		act.findViewById(R.id.btn_more).performClick();
		Intent view = shadowOf(act).getNextStartedActivity();
		// Only the action and the URI scheme are checked.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http", view.getData().getScheme());
	}
}
