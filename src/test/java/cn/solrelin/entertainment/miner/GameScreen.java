/*
 * Base class for Robolectric tests that play one level of the game from the outside. start fills
 * the app fields the map and shop would set, builds the activity, gives the canvas its thread and
 * takes over the game's one-second clock. play then clears the start dialogs. After that, frame,
 * framesUntil and waitFor move time forward: the first two draw frames, and waitFor also ticks the
 * clock and sleeps so that real threads can run. The aiming helpers turn a target point into a
 * swing angle and tap when the swing reaches it. Reflection helpers reach private handlers and
 * Random fields.
 */
package cn.solrelin.entertainment.miner;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.canvas.MinerCanvas;
import cn.solrelin.entertainment.miner.canvas.MinerThread;
import cn.solrelin.entertainment.miner.sprite.DonkeySprite;
import cn.solrelin.entertainment.miner.sprite.GoldSprite;
import cn.solrelin.entertainment.miner.sprite.HookSprite;
import cn.solrelin.entertainment.miner.view.HelpView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen as the tests that play a level drive it. The tests play the host: the
 * SurfaceView gets no surface under Robolectric, so the canvas gets the MinerThread its
 * surfaceCreated would start (it draws nothing here) and frames are drawn through the canvas's
 * own onDraw onto a bitmap, each one followed by the 50 ms the thread would take. The game's
 * one-second clock is the activity's own TimerTask, run by waitFor once a second of the looper's
 * time (its Timer thread is stopped, so no tick races the looper); some effects are real threads,
 * waited for in real time.
 */
abstract class GameScreen {

	/** The levels with pipes and donkeys besides the last (41), as the shop starts them. */
	private static final int[] MINER = { 2, 5, 11, 17, 23, 29, 32, 35 };

	MinerApp app;
	ActivityController<GameActivity> controller;
	GameActivity act;
	MinerCanvas view;
	/**
	 * Every frame and help view is drawn onto this offscreen 800 x 480 bitmap.
	 */
	private final Canvas screen = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
	private final int maxFrames;
	private final double aimWithin;
	private final boolean drawAtStart;
	/**
	 * The activity's own one-second task, run by hand in waitFor once its Timer is cancelled.
	 */
	private TimerTask clock;
	/**
	 * Looper time waitFor has passed since start. It carries over between waitFor calls, so a call
	 * that stops partway through a second leaves the rest of that second to the next call.
	 */
	private int clockMs;

	/**
	 * @param maxFrames   the most frames framesUntil draws
	 * @param aimWithin   how near, in degrees, the swing points at a target when shootAt shoots
	 * @param drawAtStart whether play draws frames through the goal dialog and 3-2-1-GO, or only
	 *                    lets the looper's time pass
	 */
	GameScreen(int maxFrames, double aimWithin, boolean drawAtStart) {
		this.maxFrames = maxFrames;
		this.aimWithin = aimWithin;
		this.drawAtStart = drawAtStart;
	}

	/** A Random whose every roll is the given value (capped below the bound). */
	static class FixedRandom extends Random {
		int value;

		@Override
		public int nextInt(int bound) {
			// Capping at bound - 1 keeps the result inside nextInt's range: value
			// Integer.MAX_VALUE with bound 10 rolls 9, the highest result, every time.
			return Math.min(value, bound - 1);
		}
	}

	@Before
	public void setUpScreen() {
		app = (MinerApp) RuntimeEnvironment.getApplication();
		// Every media source reports a 60 000 ms length and no preparation delay, so the game's
		// players can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// a fresh sound manager for this test's app
		SoundManager.getInstance(app).release();
	}

	@After
	public void finish() {
		// A test that tears the activity down itself sets controller to null, and this step is
		// then skipped.
		if (controller != null) {
			controller.pause().stop().destroy();
			// the next screen shares the looper: drop what this one left queued (a combo sign's
			// clearing would meet its nulled views)
			act.mHandler.removeCallbacksAndMessages(null);
			controller = null;
		}
	}

	/** Starts a level with the app state the map and the shop set before the game. */
	void start(int level, String goal, int seconds) {
		app.iCurLevel = level;
		// The scene is worked out from the level: level 5 gives 5 / 6 + 1 = 1, level 12 gives 3,
		// level 23 gives 4, and level 24 and above give 5.
		app.iCurScene = level < 24 ? level / 6 + 1 : 5;
		app.sGameGoal = goal;
		app.iGameTime = seconds;
		app.isMiner = level == 41;
		for (int m : MINER) {
			// isMiner ends up true for 41 and for every level in MINER.
			app.isMiner |= m == level;
		}
		app.isLastPoint = level == 41;
		app.saveCurClick(level);
		// setup() takes the activity through create, start, resume and visible, so the goal dialog
		// is already up when this returns.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		act = controller.get();
		// The canvas is the first child of the content frame.
		view = (MinerCanvas) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		view.mThread = new MinerThread(view.holder, view);
		// The Timer must be stopped before any looper time passes, or its thread would tick while
		// the test runs.
		clock = stopTimer(act);
		clockMs = 0;
		// Four frames (200 / 50) let the canvas draw its first pictures.
		frames(200);
	}

	/** Cancels the game's Timer and hands back its task, the clock's one-second tick. */
	private static TimerTask stopTimer(GameActivity act) {
		try {
			Field timer = GameActivity.class.getDeclaredField("timer");
			timer.setAccessible(true);
			((Timer) timer.get(act)).cancel();
			Field task = GameActivity.class.getDeclaredField("mTimerTask");
			task.setAccessible(true);
			return (TimerTask) task.get(act);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The goal dialog, the hint picture if the level has one, 3-2-1-GO and any help view (level 0's shoots straight down): play. */
	void play() {
		// The goal dialog's button starts the count-in.
		dialog().findViewById(R.id.btn_pass_goal).performClick();
		pass(200);
		// dialog() now returns whichever dialog opened last, so a hint picture, if the level has
		// one, is the one showing here.
		if (dialog().isShowing()) {
			dialog().findViewById(R.id.btn_text_hint).performClick();
		}
		// 5.5 s of looper time is 110 frames when drawAtStart is set.
		pass(5500);
		if (act.isHelpViewShow) {
			closeHelp();
		}
		assertFalse(act.bPause);
	}

	private void pass(int ms) {
		if (drawAtStart) {
			frames(ms);
		} else {
			idle(ms);
		}
	}

	/** The help view on top of the game is drawn, then tapped away. */
	void closeHelp() {
		assertTrue(act.isHelpViewShow);
		ViewGroup game = act.findViewById(R.id.rl_game);
		// The last child is the one drawn on top, where a help view is added.
		View help = game.getChildAt(game.getChildCount() - 1);
		assertTrue(help instanceof HelpView);
		help.draw(screen);
		help.performClick();
		assertFalse(act.isHelpViewShow);
	}

	void idle(long ms) {
		// idleFor moves Robolectric's looper clock forward and runs every message and runnable
		// that falls due in that span. With 0 it runs only what is already due.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	Dialog dialog() {
		// The latest dialog may already have been dismissed, so callers check isShowing.
		return ShadowDialog.getLatestDialog();
	}

	/** One frame of the MinerThread: the canvas draws (and moves) everything, then 50 ms pass. */
	void frame() {
		view.draw(screen);
		idle(50);
	}

	void frames(int ms) {
		// Rounds up to whole frames: 200 ms gives 4 frames, 600 ms gives 12, and 30 ms gives 1.
		for (int t = 0; t < ms; t += 50) {
			frame();
		}
	}

	/** Draws frames until done, which is asked once before each frame (it may keep a state). */
	void framesUntil(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// The assert comes before the frame, so the test fails once maxFrames frames have
			// passed without done: 600 frames is 30 s of looper time.
			assertTrue(i < maxFrames);
			frame();
		}
	}

	/** Waits for the game's clock, ticking once a second of the looper's time, and in real time for its threads. */
	void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds, which is 25 s of looper time and at least 5 s of real time. The
		// final assert checks done once more.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle(50);
			clockMs += 50;
			// The clock ticks on every twentieth round of 50 ms.
			if (clockMs % 1000 == 0) {
				clock.run();
			}
			// The real sleep gives threads started by the game time to run between rounds.
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	void touch(float x, float y) {
		// The event goes straight to the activity's onTouchEvent with a zero down time and event
		// time, not through the view tree.
		act.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void tap() {
		touch(400, 300);
	}

	/** The swing angle in degrees: 87 sin(fRotate). */
	double angle() {
		// fRotate 0 gives 0°, and π / 2 gives the widest swing, 87°.
		return 87 * Math.sin(view.hook.fRotate);
	}

	/** The swing angle that points the rope's pivot at (x, y). */
	double aim(float x, float y) {
		HookSprite hook = view.hook;
		// The angle is measured from straight down with atan2(dx, dy). The pivot is the rope's
		// centre. A target 100 px left of the pivot and 100 px below it gives atan2(100, 100) =
		// 45°. A target to the right gives a negative angle.
		return Math.toDegrees(Math.atan2(hook.fStartX + hook.bitmapRope.getWidth() / 2f - x, y - hook.fStartY));
	}

	/** Waits for the hook to swing, then to point at (x, y), and shoots. */
	void shootAt(float x, float y) {
		framesUntil(() -> view.hook.iState == HookSprite.HOOK_STATE_ROTATE);
		// The aim is worked out once, before the frames in which the swing moves.
		double aim = aim(x, y);
		framesUntil(() -> Math.abs(angle() - aim) < aimWithin);
		tap();
		// The tap must send the hook out on the spot.
		assertEquals(HookSprite.HOOK_STATE_GET_GOLD, view.hook.iState);
	}

	void shootAt(GoldSprite gold) {
		// Aims at the centre of the item's picture.
		shootAt(gold.fX + gold.bitmap.getWidth() / 2f, gold.fY + gold.bitmap.getHeight() / 2f);
	}

	/** Draws until the hook is home and the price it brought has flown to the score (500 ms). */
	void home() {
		framesUntil(() -> view.hook.iState == HookSprite.HOOK_STATE_ROTATE);
		frames(600);
	}

	/**
	 * Pins the donkey's rolls, waits for it to come out anew and shoots at its pipe: it then stays
	 * out the longest, 6 s, time for the swing to point at it and the hook to get there.
	 */
	void shootAtDonkey(DonkeySprite donkey) throws Exception {
		// With the cap in FixedRandom, every roll the donkey makes becomes the highest one its
		// bound allows.
		fixRandom(donkey, DonkeySprite.class).value = Integer.MAX_VALUE;
		// It first has to leave COME_OUT, so that the shot waits for a new coming-out under the
		// pinned rolls.
		framesUntil(() -> donkey.iState != DonkeySprite.DONKEY_STATE_COME_OUT);
		framesUntil(() -> donkey.iState == DonkeySprite.DONKEY_STATE_COME_OUT);
		// its catch area follows it to its pipe on the next frame
		frame();
		// y 400 aims low, below the donkey, on the line of its pipe.
		shootAt(donkey.rectf.centerX(), 400);
	}

	/** Whether the owner's private handler has its private message code queued. */
	static boolean queued(Object owner, String handler, String what) throws Exception {
		// getDeclaredField searches only the owner's runtime class, not its superclasses.
		Field h = owner.getClass().getDeclaredField(handler);
		h.setAccessible(true);
		Field w = owner.getClass().getDeclaredField(what);
		w.setAccessible(true);
		// The message code field is read as static, since getInt gets null for the object.
		return ((Handler) h.get(owner)).hasMessages(w.getInt(null));
	}

	/** Fixes the rolls of the owner's private Random (no accessor exists). */
	static FixedRandom fixRandom(Object owner, Class<?> type) throws Exception {
		FixedRandom fixed = new FixedRandom();
		// type names the class that declares the field, which may be a superclass of the owner's
		// class.
		Field field = type.getDeclaredField("random");
		field.setAccessible(true);
		field.set(owner, fixed);
		return fixed;
	}
}
