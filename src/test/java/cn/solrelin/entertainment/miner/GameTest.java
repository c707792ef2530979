/*
 * Tests that play a single level through GameScreen and check what the game does with it. They
 * cover scoring an item the hook brings back, winning or losing when the clock runs out, the
 * success, slot machine, add-time, fail and pause dialogs, fireworks, music, achievements, mole
 * goals and double gold. Wins are set up by sending score messages to the activity's handler while
 * the clock stands still, so the first clock tick in waitFor decides the result. Every MediaPlayer
 * the game creates is collected so the test can check which one is playing.
 */
package cn.solrelin.entertainment.miner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.activtiy.SceneActivity;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.sprite.GoldSprite;
import cn.solrelin.entertainment.miner.util.DefaultPreferenceManager;
import cn.solrelin.entertainment.miner.view.HelpView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * One level on the game screen (GameScreen drives it). The game's one-second clock ticks only
 * while a test waits, so time-outs use a short level time (app.iGameTime) and waitFor.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends GameScreen {

	/**
	 * Every MediaPlayer the game creates, in the order they were created.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	public GameTest() {
		// At most 600 frames in framesUntil, a shot within 2° of the aim, and frames drawn through
		// the start dialogs.
		super(600, 2, true);
	}

	@Before
	public void setUp() {
		// Robolectric calls this for each new MediaPlayer, so the list also holds players that
		// have been released.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Adds points the way a flying price does when it lands on the score (tag 15: a mole). */
	private void score(int points, int tag) {
		// arg1 carries the points and arg2 the tag. idle(0) handles the message right away,
		// without moving the clock.
		act.mHandler.obtainMessage(GameActivity.MSG_REFRESH_SCORE, points, tag).sendToTarget();
		idle(0);
	}

	private boolean showing(int id) {
		// The id must belong to the latest dialog, which is how one dialog is told apart from
		// another.
		return dialog() != null && dialog().isShowing() && dialog().findViewById(id) != null;
	}

	/**
	 * Level 1 with a one-second clock and its goal scored: the win at time-out. The score goes in
	 * while the clock stands: its first tick, in waitFor, decides.
	 */
	private void winLevelOne() throws InterruptedException {
		start(1, "4000", 1);
		score(4000, 0);
		play();
		// Which dialog comes depends on whether the level's slot machine award has been taken: the
		// success dialog when it has, the slot machine dialog when it has not.
		waitFor(() -> showing(R.id.rl_game_success) || showing(R.id.btn_award_start));
	}

	/** The success dialog has counted up the score and added the coins: its buttons show. */
	private void waitForSuccessButtons() throws InterruptedException {
		waitFor(() -> showing(R.id.rl_game_success) && dialog().findViewById(R.id.success_next).getVisibility() == View.VISIBLE);
	}

	/** How many threads written in the class run: GameActivity's are the slot machine's reels, HelpView's redraw it. */
	private static long threadsOf(Class<?> enclosing) {
		// Only threads whose class is declared inside the given class are counted, as inner or
		// anonymous Thread subclasses. A plain Thread running a Runnable has no enclosing class
		// and is not counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == enclosing).count();
	}

	private int fireworks() {
		int n = 0;
		ViewGroup game = act.findViewById(R.id.rl_game);
		for (int i = 0; i < game.getChildCount(); i++) {
			Drawable bg = game.getChildAt(i).getBackground();
			// Children without a background count as 0 and never match.
			int res = bg == null ? 0 : shadowOf(bg).getCreatedFromResId();
			n += res == R.drawable.a_firework_one || res == R.drawable.a_firework_two ? 1 : 0;
		}
		return n;
	}

	@Test
	public void shotHookGrabsAnItemAndTheScoreRisesByItsPrice() throws InterruptedException {
		// Level 0 with goal 3000 and a 90 s clock.
		start(0, "3000", 90);
		assertEquals("Goal: 3000", ((TextView) dialog().findViewById(R.id.tv_pass_goal)).getText().toString());
		// A baseline count, so that help threads still running from earlier tests are not waited
		// for.
		long helpThreads = threadsOf(HelpView.class);
		// level 0: tapping the touch help shoots the hook straight down, onto the big gold (400)
		play();
		// the help's redrawing ends with it; pausing and going on later leaves the pipe tutorial due
		waitFor(() -> threadsOf(HelpView.class) == helpThreads);
		act.findViewById(R.id.btn_game_pause).performClick();
		dialog().findViewById(R.id.pause_continue_btn).performClick();
		// Pausing and going on has not used up the pipe tutorial flag.
		assertTrue(app.getFirstPipeLevel());
		GoldSprite gold = view.goldList.get(4);
		// Tag 2 is the big gold, worth 400.
		assertEquals(2, gold.iTag);
		framesUntil(() -> gold.iState == GoldSprite.GOLD_STATE_BE_GOT);
		// pulled back at 10 / weight 3
		frame();
		// VELOCITY_HOOK_BACK is read after the frame that starts the pull.
		assertEquals(10f / 3, Constant.VELOCITY_HOOK_BACK, 1e-4);
		home();
		assertEquals(GoldSprite.GOLD_STATE_GONE, gold.iState);
		assertEquals(400, act.iCurScore);
		// The score bar moves with the score.
		assertEquals(400, act.pb_score.getProgress());

		// the swinging hook aimed and shot by a tap, at the small gold up right (100)
		GoldSprite small = view.goldList.get(1);
		shootAt(small);
		home();
		assertEquals(GoldSprite.GOLD_STATE_GONE, small.iState);
		// 400 for the big gold plus 100 for the small one.
		assertEquals(500, act.iCurScore);
	}

	@Test
	public void goalMetAtTimeOutWinsSavesTheBestScoreAndUnlocksTheNextLevel() throws InterruptedException {
		// The award is already taken, so the win brings the success dialog and not the slot
		// machine.
		app.saveIsGetGameAward(true, 1);
		int coins = app.getGameCoin();
		winLevelOne();
		assertTrue(app.getScenePoint(1));
		assertEquals(4000, app.getLevelHighestScore(1));
		waitForSuccessButtons();
		// first play of the level: score / 100 coins
		assertEquals(coins + 40, app.getGameCoin());

		dialog().findViewById(R.id.success_next).performClick();
		assertTrue(app.getScenePoint(2));
		assertEquals(2, app.getCurClick());
		// Next opens the map again, marked to go on to the next level.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(SceneActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("next_level", false));
	}

	@Test
	public void firstWinSpinsTheSlotMachineAndSavesItsPrize() throws InterruptedException {
		int coins = app.getGameCoin();
		winLevelOne();
		assertTrue(app.getIsGetGameAward(1));
		View start = dialog().findViewById(R.id.btn_award_start);
		// The middle reel's tag holds the prize it shows.
		View middle = dialog().findViewById(R.id.iv_award_two);
		// the reels turn (their threads start with the dialog)
		waitFor(() -> middle.getTag() != null);
		start.performClick();
		// the reels' threads see the stop and end (in real time: the award text is shown 100 ms on)
		for (int i = 0; i < 500 && threadsOf(GameActivity.class) > 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(0, threadsOf(GameActivity.class));
		idle(0);
		assertNotNull(middle.getTag());
		// the reel stopped on prize 5: 50 coins
		middle.setTag(5);
		idle(200);
		assertEquals(R.drawable.choujiang_text_5, shadowOf(dialog().findViewById(R.id.iv_award_text).getBackground()).getCreatedFromResId());
		// The second click collects the prize.
		start.performClick();
		assertEquals(coins + 50, app.getGameCoin());
		waitForSuccessButtons();
	}

	@Test
	public void timeOutShortOfTheGoalOffersAddTimeAndGivingUpFails() throws InterruptedException {
		// A 2-second clock, so the second tick in waitFor runs it out.
		start(1, "4000", 2);
		play();
		waitFor(() -> showing(R.id.rl_game_add_time));
		assertTrue(act.bPause);
		TextView clock = act.findViewById(R.id.tv_game_time);
		assertEquals("00:00", clock.getText().toString());

		// one add-time item (1 at the start): the clock is full again and runs
		dialog().findViewById(R.id.btn_add_time_ok).performClick();
		assertFalse(dialog().isShowing());
		// Without a stored value the count reads as 1, so 0 here means the one item was used.
		assertEquals(0, DefaultPreferenceManager.getInt(app, "dj_add_times", 1));
		// With iGameTime 2, one tick after the refill reads 00:01.
		waitFor(() -> "00:01".equals(clock.getText().toString()));

		// none left: the billing stand-in answers unpaid, nothing is added
		waitFor(() -> showing(R.id.rl_game_add_time));
		dialog().findViewById(R.id.btn_add_time_ok).performClick();
		assertEquals(0, DefaultPreferenceManager.getInt(app, "dj_add_times", 1));
		// The offer stays up after the click, since nothing was added.
		assertTrue(showing(R.id.rl_game_add_time));

		dialog().findViewById(R.id.btn_add_time_cancel).performClick();
		// The fail dialog follows within 100 ms of looper time.
		idle(100);
		assertTrue(showing(R.id.rl_game_fail));
		dialog().findViewById(R.id.failed_restart).performClick();
		Intent restart = shadowOf(act).getNextStartedActivity();
		assertEquals(SceneActivity.class.getName(), restart.getComponent().getClassName());
		// Restart also returns to the map with next_level set.
		assertTrue(restart.getBooleanExtra("next_level", false));
	}

	@Test
	public void pauseAndLeavingTheScreenOpenThePauseDialogAndContinueResumes() {
		start(1, "4000", 90);
		play();
		act.findViewById(R.id.btn_game_pause).performClick();
		assertTrue(showing(R.id.pause_continue_btn));
		assertTrue(act.bPause);

		View music = dialog().findViewById(R.id.pause_music_btn);
		music.performClick();
		assertFalse(app.getMusicState());
		// The button's picture changes with the music setting.
		assertEquals(R.drawable.btn_pause_dialog_music_off, shadowOf(music.getBackground()).getCreatedFromResId());
		music.performClick();
		assertTrue(app.getMusicState());

		dialog().findViewById(R.id.pause_continue_btn).performClick();
		assertFalse(dialog().isShowing());
		assertFalse(act.bPause);

		// Pausing the activity opens the pause dialog by itself.
		controller.pause();
		assertTrue(showing(R.id.pause_continue_btn));
		assertTrue(act.bPause);
		controller.resume();

		// Back returns to the map
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SceneActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAtGoLeavesBeforeTheGameStarts() {
		start(3, "4000", 90);
		dialog().findViewById(R.id.btn_pass_goal).performClick();
		// Frames run until the message that starts the game is queued, that is, at GO.
		framesUntil(() -> act.mHandler.hasMessages(GameActivity.MSG_GAME_START));
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
		// The activity is already torn down here, so finish() has nothing left to do and the queue
		// is not cleared.
		controller = null;
		// The queued start message is then handled after destroy, and the test passes if nothing
		// throws.
		idle(1000);
	}

	@Test
	public void winSetsOffFireworks() throws InterruptedException {
		app.saveIsGetGameAward(true, 1);
		start(1, "4000", 1);
		int before = fireworks();
		score(4000, 0);
		play();
		// The win adds at least two firework views to the game layout.
		waitFor(() -> fireworks() >= before + 2);
		waitForSuccessButtons();
	}

	@Test
	public void sceneThreePlaysSceneThreeMusic() {
		// Level 12 is scene 12 / 6 + 1 = 3.
		start(12, "3000", 90);
		play();
		MediaPlayer playing = null;
		// The last playing player, in creation order, is taken.
		for (MediaPlayer player : players) {
			if (player.isPlaying()) {
				playing = player;
			}
		}
		assertEquals(R.raw.bg_scene3, shadowOf(playing).getSourceResId());
	}

	@Test
	public void winWithAllOtherAchievementsGivesTheLastOne() throws InterruptedException {
		app.saveIsGetGameAward(true, 1);
		// the 29 others given, each shown in the list, which the list's last entry follows
		for (int i = 1; i < 30; i++) {
			app.saveIsGetChengjiuOnce(true, i);
		}
		for (int i = 0; i < 30; i++) {
			// Entries 0 to 29 of the achievement list are set to 1.
			app.saveAchieve(i, 1);
		}
		winLevelOne();
		assertTrue(app.getIsGetChengjiuOnce(30));
		waitForSuccessButtons();
	}

	@Test
	public void moreMolesThanTheGoalAtTimeOutWin() throws InterruptedException {
		app.saveIsGetGameAward(true, 1);
		// A goal of one mole.
		start(1, "1" + app.getString(R.string.mole), 1);
		// in while the clock stands (see winLevelOne)
		score(1, 15);
		score(1, 15);
		assertEquals(2, act.iCurMouseScore);
		play();
		// waitFor's first tick ends the level, so the success buttons can be waited for directly.
		waitForSuccessButtons();
		assertTrue(app.getScenePoint(1));
	}

	@Test
	public void doubleGoldCountsAMagnetHaulTwiceNotFourTimes() {
		// a double-gold card won at the slot machine before
		app.saveIsAwardGoldDouble(true);
		start(1, "4000", 90);
		play();
		assertTrue(app.isDoubleGold);
		GoldSprite magnet = view.goldList.get(2);
		// Tag 12 is the magnet.
		assertEquals(12, magnet.iTag);
		// the first hit pulls in the two medium golds and the small one (500), the second hauls them
		shootAt(magnet);
		home();
		assertEquals(500, view.iMagnetGoldMoney);
		// The next shot waits until item 5 has come to rest at the magnet's starting height.
		framesUntil(() -> view.goldList.get(5).fY == magnet.fStartY);
		shootAt(magnet);
		home();
		// The 500 haul doubled once gives 1000. Doubled twice it would give 2000.
		assertEquals(1000, act.iCurScore);
	}
}
