/*
 * Drives the shop screen under Robolectric the way the app reaches it: openShop saves a level in
 * MinerApp, runs LoadingActivity until it starts ShopActivity, and then builds the shop from that
 * Intent. Each test clicks views in the shop or its dialogs and checks what the clicks leave in
 * MinerApp (coins, flags, cars, achievements) and in the views. Billing answers come from the
 * EMPayManager stub, whose static result a test may switch to paid. tearDown resets that result
 * after every test.
 */
package cn.solrelin.entertainment.miner;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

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
import cn.solrelin.entertainment.miner.activtiy.LoadingActivity;
import cn.solrelin.entertainment.miner.activtiy.SceneActivity;
import cn.solrelin.entertainment.miner.activtiy.ShopActivity;
import cn.solrelin.entertainment.miner.util.DefaultPreferenceManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private MinerApp app;
	/**
	 * Set by openShop so that backReturnsToTheMap can drive the shop through pause, stop and
	 * destroy after it has finished.
	 */
	private ActivityController<ShopActivity> controller;

	@Before
	public void setUp() {
		// Assumes the manifest's application class is MinerApp; otherwise this cast throws.
		app = (MinerApp) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The stub keeps its answer in a static field, so a RESULT_PAID set by one test would
		// otherwise carry over into later tests.
		EMPayManager.setResultForTests(EMPayManager.RESULT_NOT_PAID);
	}

	/** The level is picked on the map; LoadingActivity then opens the shop, as in the app. */
	private ShopActivity openShop(int level) throws InterruptedException {
		// Sets both the saved click and iCurLevel, so whichever one LoadingActivity reads gives
		// the same level.
		app.saveCurClick(level);
		app.iCurLevel = level;
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent started = null;
		// Waits in real time because the sleep, not the looper, lets LoadingActivity's start come
		// due. The loop runs at most 100 × 50 ms, about 5 s; if nothing is started by then,
		// started stays null and the next line fails the test.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
			started = shadowOf(loading).getNextStartedActivity();
		}
		assertEquals(ShopActivity.class.getName(), started.getComponent().getClassName());
		// Building the shop from the started Intent keeps whatever extras LoadingActivity put on
		// it; setup runs create, start and resume.
		controller = Robolectric.buildActivity(ShopActivity.class, started).setup();
		return controller.get();
	}

	/**
	 * Gives the drawable resource that the view's background was inflated from, so tests can
	 * compare backgrounds with R.drawable ids.
	 */
	private static int bgRes(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void goodsGoalAndTimeComeFromTheLevelData() throws Exception {
		// Both flags start as the opposite of what level 9 needs, so the false results below show
		// that the shop rewrote them from the level data.
		app.isMiner = true;
		app.isLastPoint = true;
		ShopActivity shop = openShop(9);
		assertEquals("3" + shop.getString(R.string.mole), app.sGameGoal);
		assertEquals(90, app.iGameTime);
		assertFalse(app.isMiner);
		assertFalse(app.isLastPoint);
		assertEquals(R.drawable.shop_good9, bgRes(shop.findViewById(R.id.iv_first_good)));
		assertEquals(R.drawable.shop_good7, bgRes(shop.findViewById(R.id.iv_second_good)));
		assertEquals(R.drawable.shop_good1, bgRes(shop.findViewById(R.id.iv_third_good)));
		assertEquals(R.drawable.shop_good_name9, bgRes(shop.findViewById(R.id.iv_first_good_name)));

		// isLastPoint is already false after level 9, so here both flags again start opposite to
		// level 41's true values.
		app.isMiner = false;
		shop = openShop(41);
		assertEquals("13000", app.sGameGoal);
		assertEquals(180, app.iGameTime);
		assertTrue(app.isMiner);
		assertTrue(app.isLastPoint);
		assertEquals(R.drawable.shop_good10, bgRes(shop.findViewById(R.id.iv_first_good)));
	}

	@Test
	public void buyingGoodsWithEnoughCoinsAppliesEachOnceAndTakesItsPrice() throws Exception {
		// 900 covers all three goods: 900 − 50 = 850, 850 − 300 = 550, 550 − 500 = 50, which is
		// the figure checked at the end.
		app.saveGameCoin(900);
		// level 4: one bomb 50, laser aiming 300, double gold 500
		ShopActivity shop = openShop(4);
		// The first click only selects the good: its light and buy button appear, its name is
		// hidden and the content image shows it.
		shop.findViewById(R.id.iv_first_good).performClick();
		assertTrue(shop.findViewById(R.id.iv_first_light).isShown());
		assertTrue(shop.findViewById(R.id.btn_first_good).isShown());
		assertFalse(shop.findViewById(R.id.iv_first_good_name).isShown());
		ImageView content = shop.findViewById(R.id.img_shop_content);
		assertEquals(R.drawable.shop_content6, shadowOf(content.getDrawable()).getCreatedFromResId());

		shop.findViewById(R.id.btn_first_good).performClick();
		// The expected 4 holds only if the shop also reads 3 as the bomb count when none is
		// stored.
		assertEquals(3 + 1, DefaultPreferenceManager.getInt(app, "dj_boom", 3));
		assertEquals(850, app.getGameCoin());
		assertFalse(shop.findViewById(R.id.btn_first_good).isShown());

		shop.findViewById(R.id.iv_second_good).performClick();
		shop.findViewById(R.id.btn_second_good).performClick();
		assertTrue(app.isLaserAiming);
		shop.findViewById(R.id.iv_third_good).performClick();
		shop.findViewById(R.id.btn_third_good).performClick();
		assertTrue(app.isDoubleGold);
		assertEquals(50, app.getGameCoin());
		assertEquals("50", ((TextView) shop.findViewById(R.id.tv_coin)).getText().toString());
		// A good that has been bought is hidden, so it cannot be bought twice.
		assertFalse(shop.findViewById(R.id.iv_second_good).isShown());
		assertFalse(shop.findViewById(R.id.iv_third_good).isShown());
	}

	@Test
	public void buyingWithTooFewCoinsChangesNothingAndOpensTheCoinShop() throws Exception {
		// 100 is below the 500 that double gold costs, so the purchase must be refused.
		app.saveGameCoin(100);
		// level 3: third good is double gold, 500
		ShopActivity shop = openShop(3);
		shop.findViewById(R.id.iv_third_good).performClick();
		shop.findViewById(R.id.btn_third_good).performClick();
		assertEquals(100, app.getGameCoin());
		assertFalse(app.isDoubleGold);
		assertTrue(shop.findViewById(R.id.iv_third_good).isShown());
		// The coin-shop dialog is recognised by its btn_2yuan button.
		Dialog coins = ShadowDialog.getLatestDialog();
		assertTrue(coins.isShowing());
		assertNotNull(coins.findViewById(R.id.btn_2yuan));
		assertEquals(shop.getString(R.string.lack_coin), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void carDialogBuysTheNextCarSelectsOwnedOnesAndLocksTheRest() throws Exception {
		// 900 − 100 for car 2 leaves the 800 checked below.
		app.saveGameCoin(900);
		// achievement 18 (car 5 in use) counts as shown, so no toast is built
		app.saveAchieve(18, 1);
		ShopActivity shop = openShop(3);
		shop.findViewById(R.id.iv_fourth_good).performClick();
		Dialog cars = ShadowDialog.getLatestDialog();
		assertTrue(cars.isShowing());
		// Price images are built from equal-width digit drawables laid side by side: 100 gives 3
		// digit widths and 8000 gives 4.
		int digit = shop.getResources().getDrawable(R.drawable.car_price_num0).getIntrinsicWidth();
		ImageView price100 = cars.findViewById(R.id.img_car0_price);
		ImageView price8000 = cars.findViewById(R.id.img_car3_price);
		assertEquals(3 * digit, ((BitmapDrawable) price100.getDrawable()).getBitmap().getWidth());
		assertEquals(4 * digit, ((BitmapDrawable) price8000.getDrawable()).getBitmap().getWidth());

		// View ids count from 0 and cars from 1, so btn_use_car2 is car 3, which stays locked
		// until car 2 is owned.
		View car3 = cars.findViewById(R.id.btn_use_car2);
		assertFalse(car3.isEnabled());
		assertFalse(car3.isClickable());
		assertTrue(cars.findViewById(R.id.car_lock_2).isShown());

		View car2 = cars.findViewById(R.id.btn_use_car1);
		// The first click on an unowned car buys it but keeps car 1 in use.
		car2.performClick();
		assertTrue(app.getCarIsBuy(2));
		assertEquals(800, app.getGameCoin());
		assertEquals("800", ((TextView) cars.findViewById(R.id.tv_coin)).getText().toString());
		assertFalse(cars.findViewById(R.id.car_lock_1).isShown());
		assertEquals(R.drawable.bg_open, bgRes(cars.findViewById(R.id.iv_car_bg1)));
		assertTrue(car3.isEnabled());
		assertEquals(1, app.getCurUsedCar());

		// A click on an owned car selects it without charging for it.
		car2.performClick();
		assertEquals(2, app.getCurUsedCar());
		assertEquals(800, app.getGameCoin());
		assertEquals(R.drawable.bg_be_choosen, bgRes(cars.findViewById(R.id.iv_car_bg1)));
		assertFalse(car2.isShown());

		// buying all cars goes through billing
		View all = cars.findViewById(R.id.btn_car_top);
		all.performClick();
		// Idling runs whatever the pay callback posted to the main looper before the asserts read
		// the result.
		shadowOf(getMainLooper()).idle();
		assertFalse(app.getCarIsBuy(5));
		EMPayManager.setResultForTests(EMPayManager.RESULT_PAID);
		all.performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(app.getCarIsBuy(5));
		assertEquals(5, app.getCurUsedCar());
		assertFalse(all.isShown());
	}

	@Test
	public void coinPackUnpaidChangesNothingPaidAddsCoinsAndTheAchievement() throws Exception {
		// achievements 10..17 (coins held) and 19 (coins bought) count as shown, so no toast is built
		for (int i = 10; i < 20; i++) {
			app.saveAchieve(i, 1);
		}
		ShopActivity shop = openShop(3);
		shop.findViewById(R.id.iv_fifth_good).performClick();
		Dialog coins = ShadowDialog.getLatestDialog();
		// Taken before the purchase to check that the same label is updated in place.
		TextView label = coins.findViewById(R.id.tv_coin);
		coins.findViewById(R.id.btn_4yuan).performClick();
		shadowOf(getMainLooper()).idle();
		// No coins were saved for this test, so the unpaid pack must leave 0.
		assertEquals(0, app.getGameCoin());
		assertFalse(app.getIsGetChengjiuOnce(20));

		EMPayManager.setResultForTests(EMPayManager.RESULT_PAID);
		coins.findViewById(R.id.btn_4yuan).performClick();
		shadowOf(getMainLooper()).idle();
		// The paid 4-yuan pack adds 11000 to the starting 0.
		assertEquals(11000, app.getGameCoin());
		assertEquals("11000", label.getText().toString());
		assertTrue(app.getIsGetChengjiuOnce(20));
	}

	@Test
	public void goStartsTheGame() throws Exception {
		ShopActivity shop = openShop(3);
		shop.findViewById(R.id.btn_shop_go).performClick();
		Intent started = shadowOf(shop).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void backReturnsToTheMap() throws Exception {
		// background tracks get a player under Robolectric only with media info
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		SoundManager.getInstance(app).release();
		ShopActivity shop = openShop(7);
		// true means the shop handled the back key itself rather than passing it on.
		assertTrue(shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent started = shadowOf(shop).getNextStartedActivity();
		assertEquals(SceneActivity.class.getName(), started.getComponent().getClassName());
		// The map is told which level was played through the played_level extra.
		assertEquals(7, started.getIntExtra("played_level", -1));
		assertTrue(shop.isFinishing());
		// left before its music was due: the music does not start after the shop has gone
		controller.pause().stop().destroy();
		// Moves the main looper's clock on by one second, so that any delayed music start the shop
		// had posted would run now.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(MainActivityTest.bgPlayer(app, SoundManager.BG_SHOP).isPlaying());
	}
}
