/*
 * Checks the main menu activity as launched by Robolectric: its buttons, background music, and
 * daily login reward. setUp gives each test a media info provider so background players can be
 * created, then releases the shared SoundManager so the next getInstance builds a fresh one.
 * launch also delivers window focus, which the music and reward tests depend on. bgPlayer reads
 * the manager's private players by reflection to see whether a track is playing.
 */
package cn.solrelin.entertainment.miner;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.solrelin.entertainment.miner.activtiy.MainActivity;
import cn.solrelin.entertainment.miner.util.CommonTool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MinerApp app;

	@Before
	public void setUp() {
		app = (MinerApp) RuntimeEnvironment.getApplication();
		// background tracks get a player under Robolectric only with media info
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// the shared SoundManager outlives a test: start from a fresh one made with the players above
		SoundManager.getInstance(app).release();
	}

	private MainActivity launch() {
		// setup drives create, start and resume; the focus callback is then called by hand so work
		// done on gaining focus runs.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().onWindowFocusChanged(true);
		return controller.get();
	}

	@Test
	public void launchShowsTheMenu() throws Exception {
		// No focus call here: the menu and its diamond animation are already in place without it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity act = controller.get();
		for (int id : new int[] { R.id.btn_start, R.id.btn_more, R.id.btn_help, R.id.btn_chengjiu, R.id.btn_music }) {
			View button = act.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertTrue(button.isShown());
		}
		// leaving the menu ends the diamond's blinking
		assertTrue(GameScreen.queued(act, "handler", "MSG_ANIM_DIAMOND"));
		// Drives the full shutdown so onPause, onStop and onDestroy all run before the queue is
		// checked again.
		controller.pause().stop().destroy();
		assertFalse(GameScreen.queued(act, "handler", "MSG_ANIM_DIAMOND"));
	}

	@Test
	public void musicButtonFlipsSettingImageAndMusic() throws Exception {
		MainActivity act = launch();
		// Runs what launch posted, including the start of the menu track, before it is checked.
		shadowOf(getMainLooper()).idle();
		View music = act.findViewById(R.id.btn_music);
		android.media.MediaPlayer bgMain = bgPlayer(app, SoundManager.BG_MAIN);
		assertTrue(bgMain.isPlaying());

		// Each click flips the saved setting, the button's drawable and the player together; two
		// clicks return all three to the start.
		music.performClick();
		assertFalse(app.getMusicState());
		assertEquals(R.drawable.btn_main_music_off, shadowOf(music.getBackground()).getCreatedFromResId());
		assertFalse(bgMain.isPlaying());

		music.performClick();
		assertTrue(app.getMusicState());
		assertEquals(R.drawable.btn_main_music_on, shadowOf(music.getBackground()).getCreatedFromResId());
		assertTrue(bgMain.isPlaying());
	}

	/** The shared SoundManager's player of a background track (no accessor exists). */
	static android.media.MediaPlayer bgPlayer(MinerApp app, int track) throws Exception {
		// Reflection on the private field: renaming it makes this throw and fails the test. The
		// array is indexed by track constant.
		java.lang.reflect.Field f = SoundManager.class.getDeclaredField("bgMediaPlayer");
		f.setAccessible(true);
		return ((android.media.MediaPlayer[]) f.get(SoundManager.getInstance(app)))[track];
	}

	@Test
	public void firstLaunchOpensRewardAndClaimingDayOneGivesCoins() {
		int coins = app.getGameCoin();
		MainActivity act = launch();
		// No dialog at launch; the reward shows only after 1600 ms of simulated time.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
		Dialog reward = ShadowDialog.getLatestDialog();
		assertTrue(reward.isShowing());

		reward.findViewById(R.id.btn_get_reward).performClick();
		// Claiming day one pays 100 coins and marks slot 0 with state 2.
		assertEquals(coins + 100, app.getGameCoin());
		assertEquals(2, app.getloadRewardState(0));
		ImageView slot = reward.findViewById(R.id.img_reward0);
		assertEquals(R.drawable.reward_was_got0, shadowOf(slot.getDrawable()).getCreatedFromResId());
		assertEquals(act.getString(R.string.award_used), ((TextView) reward.findViewById(R.id.tv_text0)).getText().toString());

		// Claiming opens a second dialog with the text; dismissing it also closes the reward
		// dialog.
		Dialog text = ShadowDialog.getLatestDialog();
		assertNotSame(reward, text);
		assertEquals(act.getString(R.string.daily_award_text1),
				((TextView) text.findViewById(R.id.tv_daily_award_text)).getText().toString());
		text.findViewById(R.id.rl_award_text_kuang).performClick();
		assertFalse(text.isShowing());
		assertFalse(reward.isShowing());

		// the same day again: no second reward
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertSame(text, ShadowDialog.getLatestDialog());
	}

	@Test
	public void consecutiveLoginsAdvanceTheDayCountAndAGapResetsIt() {
		// Covers ordinary days, month and year boundaries and a leap day, plus gaps of more than
		// one day.
		assertTrue(CommonTool.dateIsConsecutive("2026-03-14", "2026-03-15"));
		assertTrue(CommonTool.dateIsConsecutive("2026-01-31", "2026-02-01"));
		assertTrue(CommonTool.dateIsConsecutive("2025-12-31", "2026-01-01"));
		assertTrue(CommonTool.dateIsConsecutive("2024-02-29", "2024-03-01"));
		assertFalse(CommonTool.dateIsConsecutive("2023-02-28", "2023-03-02"));
		assertFalse(CommonTool.dateIsConsecutive("2024-02-28", "2024-03-01"));
		assertFalse(CommonTool.dateIsConsecutive("2026-03-13", "2026-03-15"));

		// Formats the day before now as the saved login date, so the next launch sees a
		// consecutive login.
		String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd")
				.format(new java.util.Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		app.saveLoadDate(yesterday);
		app.saveLoadGameDays(3);
		MainActivity act = launch();
		assertEquals(4, app.getLoadGameDays());
		// With the streak at day 4, the launch chooses reward kind 3, and slot 0 reads state 2.
		assertEquals(3, act.rewardKind);
		assertEquals(2, app.getloadRewardState(0));

		// A long-past date breaks the streak: days reset to 1 and slot 2 reads state 0.
		app.saveLoadDate("2020-01-01");
		launch();
		assertEquals(1, app.getLoadGameDays());
		assertEquals(0, app.getloadRewardState(2));
	}
}
