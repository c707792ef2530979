/*
 * Shows the level map: each point from a resource string becomes a button, an animated marker sits
 * on the current point, and a panel shows that point's scene, level and best score. Tapping
 * another point moves the marker and sets up the game fields on the shared MinerApp object.
 * Tapping the marked point, or the start button, runs a timed "go" sequence through the handler.
 * That sequence ends by starting LoadingActivity, or by asking for payment when the level is not
 * active and is 3 or higher. Reaching the last point unlocks a moon dialog, which takes over as
 * level 24 of scene 5.
 */
package cn.solrelin.entertainment.miner.activtiy;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solrelin.android.pay.common.EMPayManager;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.entertainment.miner.MinerApp;
import cn.solrelin.entertainment.miner.R;
import cn.solrelin.entertainment.miner.SoundManager;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.util.ImageTools;
import cn.solrelin.entertainment.miner.view.MoonDialog;
import cn.solrelin.util.EMUtil;

import java.util.ArrayList;

/**
 * Every delayed step runs as a message on the handler below, so the go sequence, the automatic
 * next-level start and the payment result all run on the main thread. Each one reads fields that
 * onDestroy sets to null.
 */
public class SceneActivity extends Activity {

	private Button btn_start;
	public ImageView iv_head_normal;
	public ImageView iv_red_circle_normal;
	public ImageView iv_go;
	private RelativeLayout rl_normal_points;

	private ImageView imgScene;
	private ImageView imgSceneTitle;
	private TextView tvLevel;
	private TextView tvHighestScore;
	private TextView tvTotalScore;
	private Button btnMoon;
	private View moonLayout;
	private ImageView imgMoon;

	public TranslateAnimation animSceneInfoShow;
	public TranslateAnimation animHead;
	public ScaleAnimation animCircle;
	private AlphaAnimation animMoon;

	public AnimationDrawable ad_go;
	private AnimationDrawable ad_head;
	private AnimationDrawable ad_unlock;

	private RelativeLayout sceneInfoLayout;

	/**
	 * Indexed by level: a 1 marks a miner level, and mClick copies it into app.isMiner. For
	 * example, index 5 holds 1, so tapping point 5 sets isMiner to true.
	 */
	private int[] mine = { 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1,
			0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1,
			0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1,
			0, 0, 0, 0, 0, 1,
	};

	/**
	 * Indexed like mine. Values 1 to 5 pick the tank skin for an unlocked mine point; a 0 leaves
	 * that button's background as it was.
	 */
	private int mine_color[] = { 0, 0, 1, 0, 0, 2, 0, 0, 0, 0, 0, 3, 0, 0, 0, 0,
			0, 4, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 5, 0, 0, 5, 0, 0, 5,
			0, 0, 0, 0, 0, 5, };

	private static final int MSG_PLAY_MUSIC = 10001;
	public static final int MSG_INTENT_TO_GAME = 10002;
	private static final int MSG_DIALOG_GREY = 10003;

	private static final int MSG_HEAD_GO = 10004;
	private static final int MSG_GO_GONE = 10005;
	private static final int MSG_OPEN_NEXT_LEVEL = 10006;
	private static final int MSG_PLAY_AD_GO = 10007;
	private static final int MSG_BUY_SOMETHING = 10008;
	public static final int MSG_MOON_GO_TO_NEXT_LEVEL = 10009;
	private static final int MSG_REFRESH_UI = 100010;
	public static final int MSG_MOON_HEAD_GO = 100011;
	private static final int MSG_SET_DIALOG_FULL_SCREEN = 100012;
	private static final int MSG_WHEN_PAY_FAILED = 100013;
	private static final int MSG_BTN_MOON_SHOW = 1000;

	public MinerApp app;
	private Dialog dialog;

	/**
	 * One int array per map point, parsed in order from the scene_points string. Index 1 is x and
	 * index 2 is y in an 800 by 480 frame, and index 3 is 1 for a mine point or 0 for a normal
	 * one.
	 */
	public ArrayList<int[]> pointList = new ArrayList<int[]>();
	/**
	 * Position i holds the button whose view id is i, so a click's id is also its index in
	 * pointList.
	 */
	public ArrayList<Button> btnList = new ArrayList<Button>();

	private MoonDialog moonDialog;
	/**
	 * Stops showMoonDialog from opening a second dialog. The dialog's cancel listener clears it
	 * only while bActOn is true.
	 */
	private boolean moonShow;

	/**
	 * While true, cancelling the moon dialog resets the map to level 0. MSG_MOON_GO_TO_NEXT_LEVEL
	 * clears it so that the level being started is left alone.
	 */
	public boolean bActOn = true;

	/**
	 * Latch that lets the go sequence start only once. Only MSG_WHEN_PAY_FAILED clears it, so
	 * after a failed payment the player can try again.
	 */
	private boolean bIntentTo = false;

	/**
	 * The order matters: app and the animations must exist before initView starts them, and
	 * pointList must be filled before buttons are made. genNormalButtons sets iCurLevel before
	 * firstThreePoint and autoShowMoon read it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene);

		app = (MinerApp) getApplicationContext();
		initAnim();
		initView();

		getPointData();
		setShowLevelMood();

		genNormalButtons();
		firstThreePoint();
		autoShowMoon();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only a switch to landscape resizes the locked-moon dialog to full screen. Any exception
		// here is swallowed.
		try {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (dialog != null) {
					dialog.getWindow()
							.setLayout(Constant.SCREEN_WIDTH,
									Constant.SCREEN_HEIGHT);
				}

				Log.v("qq", "onConfigurationChanged_ORIENTATION_LANDSCAPE");
			}
		} catch (Exception ex) {

		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Adds one number overlay for each of levels 1, 7, 13 and 19 at fixed fractions of the screen.
	 * For example, level 1 goes at 0.4875 of the width and 0.09375 of the height. The drawable is
	 * looked up by the name "mood_" plus the level number.
	 */
	private void setShowLevelMood() {
		int[] level = { 1, 7, 13, 19 };
		int[] level_x = {(int) (0.4875f * Constant.SCREEN_WIDTH), (int) (0.1375f*Constant.SCREEN_WIDTH),
				(int) (0.70625f*Constant.SCREEN_WIDTH), (int) (0.61875f*Constant.SCREEN_WIDTH)  };
		int[] level_y = { (int) (0.09375f*Constant.SCREEN_HEIGHT),(int) (0.46875f*Constant.SCREEN_HEIGHT), (int) (0.69166666f*Constant.SCREEN_HEIGHT)
				,(int) (0.47916666f*Constant.SCREEN_HEIGHT) };
		for (int i = 0; i < level.length; i++) {
			RelativeLayout rl = (RelativeLayout) View.inflate(this,
					R.layout.rl_mood_level, null);
			int iRes = EMUtil.getResIDByName(this, "mood_", level[i], "drawable");
			ImageView iv = (ImageView) rl.findViewById(R.id.iv_level_num);
			iv.setBackgroundResource(iRes);
			rl_normal_points.addView(rl);
			setStarLayout(rl, level_x[i], level_y[i]);
		}
	}

	/**
	 * If both the current level and the saved click are below 24, the map stays, and it may start
	 * the next level. Otherwise the moon has been reached, so the moon button is hidden and the
	 * moon dialog opens at once. iRealCurLevel keeps the level from before showMoonDialog sets
	 * iCurLevel to 24.
	 */
	private void autoShowMoon() {
		if (app.iCurLevel < 24 && app.getCurClick() < 24) {
			autoIntentToGame();
		} else {
			imgMoon.clearAnimation();
			imgMoon.setVisibility(View.GONE);
			btnMoon.setVisibility(View.GONE);
			iRealCurLevel = app.iCurLevel;
			showMoonDialog(); // then show throught showMoonDialog method.
		}
	}

	/**
	 * Only when the launching intent carries next_level=true: every button is locked so no tap can
	 * compete with the automatic start.
	 */
	private void autoIntentToGame() {
		if (getIntent().getBooleanExtra("next_level", false)) {
			setButtonsFalse();
			openNextLevel();
		}
	}

	/**
	 * The 700 ms delay lets the map appear first. MSG_OPEN_NEXT_LEVEL then moves the marker and, 2
	 * s later, starts the game.
	 */
	private void openNextLevel() {
		handler.sendEmptyMessageDelayed(MSG_OPEN_NEXT_LEVEL, 700);
	}

	/**
	 * Sets time, goal and mode for levels 0, 1 and 2. For levels 3 and up nothing is changed here;
	 * mClick sets isMiner from the mine table after calling this.
	 */
	private void firstThreePoint() {
		if (app.iCurLevel == 0) {
			app.iGameTime = 90;
			app.sGameGoal = "3000";
			app.isMiner = false;
			app.isLastPoint = false;
		} else if (app.iCurLevel == 1) {
			app.iGameTime = 90;
			app.sGameGoal = "4000";
			app.isMiner = false;
			app.isLastPoint = false;
		} else if (app.iCurLevel == 2) {
			app.sGameGoal = "10000";
			app.iGameTime = 120;
			app.isMiner = true;
			app.isLastPoint = false;
		}
	}

	/**
	 * animSceneInfoShow slides the panel up by 40 dp. The head bobs 4 px each way and the circle
	 * shrinks to half size, both every 300 ms without end. The moon fades out and in over 800 ms.
	 */
	private void initAnim() {
		// scene info layout animation
		animSceneInfoShow = new TranslateAnimation(0, 0, 40 * Constant.DENSITY,
				0);
		animSceneInfoShow.setDuration(200);
		animSceneInfoShow.setFillAfter(true);
		// head run animation
		animHead = new TranslateAnimation(0, 0, -4, 4);
		animHead.setDuration(300);
		animHead.setRepeatMode(Animation.REVERSE);
		animHead.setRepeatCount(Animation.INFINITE);
		// circle run animation
		animCircle = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, 12
				* Constant.DENSITY, 8 * Constant.DENSITY);
		animCircle.setDuration(300);
		animCircle.setRepeatMode(Animation.REVERSE);
		animCircle.setRepeatCount(Animation.INFINITE);
		// moon shine animation
		animMoon = new AlphaAnimation(1.0f, 0.0f);
		animMoon.setDuration(800);
		animMoon.setRepeatCount(Animation.INFINITE);
		animMoon.setRepeatMode(Animation.REVERSE);
		// go animation
		ad_go = (AnimationDrawable) getResources().getDrawable(
				R.drawable.b_go_text);
		ad_head = (AnimationDrawable) getResources().getDrawable(
				R.drawable.b_go_man);
		// level unlock animation
		ad_unlock = (AnimationDrawable) getResources().getDrawable(
				R.drawable.b_level_unlock);
	}

	/**
	 * The marker views are made in code, not in the layout. setCurrentPoint adds them to the map
	 * later. MSG_REFRESH_UI is queued, so the score texts are filled after onCreate returns.
	 */
	private void initView() {
		rl_normal_points = (RelativeLayout) findViewById(R.id.rl_point_normal);
		btn_start = (Button) findViewById(R.id.scene_to_start);
		btn_start.setOnClickListener(mClick);
		sceneInfoLayout = (RelativeLayout) findViewById(R.id.scene_info_layout);
		imgScene = (ImageView) sceneInfoLayout.findViewById(R.id.img_scene);
		imgSceneTitle = (ImageView) sceneInfoLayout
				.findViewById(R.id.img_scene_title);

		tvLevel = (TextView) sceneInfoLayout.findViewById(R.id.tv_level);
		tvLevel.setText(app.iCurScene + "-" + getLevelShow(app.iCurLevel));

		tvHighestScore = (TextView) sceneInfoLayout.findViewById(R.id.tv_highest_score);

		iv_head_normal = new ImageView(this);
		iv_red_circle_normal = new ImageView(this);
		iv_go = new ImageView(this);

		iv_head_normal.bringToFront();
		iv_head_normal.startAnimation(animHead);
		iv_red_circle_normal.startAnimation(animCircle);

		imgMoon = (ImageView) findViewById(R.id.img_moon);
		imgMoon.startAnimation(animMoon);
		btnMoon = (Button) findViewById(R.id.btn_moon);
		btnMoon.setOnClickListener(mClick);

		moonLayout = View.inflate(this, R.layout.dialog_moon, null);

		tvTotalScore = (TextView) findViewById(R.id.tv_total_score);
		handler.sendEmptyMessage(MSG_REFRESH_UI);
	}

	/**
	 * Starts a payment for the product at index in the Constant pay arrays. The index comes back
	 * as msg.arg1, and MSG_BUY_SOMETHING acts only on index 0.
	 */
	private void genPayDialog(final int index) {

		Log.v("qq", "i am in genPayDialog---------");
		EMPayManager.payAutoOperators(SceneActivity.this,
				Constant.PAY_ARRID[index], Constant.PAY_PRICE[index],
				Constant.PAY_PRODUCT_WPAY[index], Constant.PAY_PRODUCT_MM[index],
				0, "", false, new OnPayFinishListener() {
					@Override
					public void onPayFinish(int arg0) {
						// Results 1 and 4 post MSG_BUY_SOMETHING; any other result posts
						// MSG_WHEN_PAY_FAILED, which frees the map again. Posting through the handler
						// moves the work onto the thread the handler was created on.
						if (arg0 == 1 || arg0 == 4) {
							Message msg = Message.obtain();
							msg.arg1 = index;
							msg.what = MSG_BUY_SOMETHING;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(MSG_WHEN_PAY_FAILED);
						}
					}
				});
	}

	/**
	 * A new Dialog replaces the field on every call. Outside touches are off and mOnkey swallows
	 * the back key, so only a tap on the text box, which goes to mClick, closes it. The box
	 * background alpha of 100 (out of 255) makes it see-through.
	 */
	private void genLockedMoonDialog() {
		dialog = new Dialog(this, R.style.dialog1);
		dialog.setContentView(R.layout.dialog_daily_reward_text);
		dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,
				Constant.SCREEN_HEIGHT);
		RelativeLayout rl_award = (RelativeLayout) dialog
				.findViewById(R.id.rl_award_text_kuang);
		rl_award.getBackground().setAlpha(100);
		TextView tv = (TextView) dialog.findViewById(R.id.tv_daily_award_text);
		tv.setText(getResources().getString(R.string.locked_moon_text));
		dialog.setCanceledOnTouchOutside(false);
		rl_award.setOnClickListener(mClick);
		dialog.setOnKeyListener(mOnkey);
		if (dialog == null || !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Step one of the go sequence: the head switches to the running frames right away.
	 * MSG_PLAY_AD_GO follows after 300 ms. The "go" text then disappears 350 ms after that, and
	 * MSG_HEAD_GO leaves the screen at 600 ms.
	 */
	public void gotoGameActivity() {

		if (!bIntentTo) {
			bIntentTo = true;
			ad_go.stop();
			ad_head.stop();
			iv_head_normal.clearAnimation();
			iv_head_normal.setBackgroundDrawable(ad_head);
			iv_go.setBackgroundDrawable(ad_go);
			ad_head.start();
			handler.sendEmptyMessageDelayed(MSG_PLAY_AD_GO, 300);
		}

	}

	/**
	 * Disables every map button, the start button and the moon button while the automatic
	 * next-level start runs.
	 */
	private void setButtonsFalse() {
		for (Button btn : btnList) {
			btn.setClickable(false);
			btn.setEnabled(false);
		}
		btn_start.setClickable(false);
		btn_start.setEnabled(false);
		btnMoon.setClickable(false);
		btnMoon.setEnabled(false);
	}

	// start to get points location data from strings.xml
	private void getPointData() {
		// Entries are split on "!" and their fields on ",". A field that is not an integer throws
		// NumberFormatException and stops onCreate.
		String[] strArray = getResources().getString(R.string.scene_points)
				.split("!");
		String[] strNumArray;
		for (String s : strArray) {
			strNumArray = s.split(",");
			int[] points = new int[strNumArray.length];
			for (int j = 0; j < strNumArray.length; j++) {
				points[j] = Integer.parseInt(strNumArray[j]);
			}
			pointList.add(points);
		}
	}

	private void setCurrentPoint(int level) {
		setCurrentPoint(rl_normal_points, iv_head_normal, iv_red_circle_normal,
				iv_go, level);
	}

	/**
	 * The three marker views are removed before they are added again, because addView throws if a
	 * view already has a parent. The add order puts circle, then head, then go on top. With array
	 * x=400 on a 1600 px wide screen, the circle's left is 800 px plus 10 dp.
	 */
	public void setCurrentPoint(RelativeLayout layout, ImageView head,
			ImageView circle, ImageView go, int level) {

		layout.removeView(go);
		layout.removeView(circle);
		layout.removeView(head);
		head.setBackgroundResource(R.drawable.head);
		circle.setBackgroundResource(R.drawable.red_circle);
		System.out.println(level + "--------------level");
		// An out-of-range level throws IndexOutOfBoundsException here, after the marker has
		// already been taken off the map.
		int[] array = pointList.get(level);

		layout.addView(circle);
		layout.addView(head);
		layout.addView(go);
		rl_normal_points.bringChildToFront(iv_head_normal);
		// miner points hide the red circle off screen
		if (array[3] == 1) {
			setStarLayout(circle, Constant.SCREEN_WIDTH + 100,
					Constant.SCREEN_HEIGHT + 100);
		} else if (array[3] == 0) {
			setStarLayout(
					circle,
					(int) (array[1] / 800.0f * Constant.SCREEN_WIDTH
							+ 23 * Constant.DENSITY - 13 * Constant.DENSITY),
					(int) (array[2] / 480.0f * Constant.SCREEN_HEIGHT
							+ 23 * Constant.DENSITY - 10 * Constant.DENSITY));
		}

		// The go text sits 6 units right and 77 units above the point, and the head 9 right and 29
		// above. Both are scaled from the 800 by 480 frame like the point.
		setStarLayout(go, (int) ((array[1] + 6) / 800.0f * Constant.SCREEN_WIDTH),
				(int) ((array[2] - 77) / 480.0f * Constant.SCREEN_HEIGHT));
		setStarLayout(head, (int) ((array[1] + 9) / 800.0f * Constant.SCREEN_WIDTH),
				(int) ((array[2] - 29) / 480.0f * Constant.SCREEN_HEIGHT));
		refreshButton(level);
	}

	/**
	 * Saves clickPoint as the current click and re-skins every button. Listeners are only ever
	 * added here, so a button that already has mClick keeps it.
	 */
	public void refreshButton(int clickPoint) {
		app.saveCurClick(clickPoint);

		for (int i = 0; i < btnList.size(); i++) {
			Button btn = btnList.get(i);

			// Only unlocked points get a click listener, so a locked point cannot be tapped unless
			// a listener was added earlier.
			if (app.getScenePoint(i)) {
				btn.setOnClickListener(mClick);
			}

			int[] array = pointList.get(i);
			if (array[3] == 1) {

				if (app.getScenePoint(i)) {
					switch (mine_color[i]) {
					case 1:
						btn.setBackgroundResource(R.drawable.tank_brown);
						break;
					case 2:
						btn.setBackgroundResource(R.drawable.tank_pink);
						break;
					case 3:
						btn.setBackgroundResource(R.drawable.tank_purple);
						break;
					case 4:
						btn.setBackgroundResource(R.drawable.tank_red);
						break;
					case 5:
						btn.setBackgroundResource(R.drawable.tank_colors);
						break;
					default:
						break;
					}
				} else {
					btn.setBackgroundResource(R.drawable.tank_lock);
				}
			} else if (array[3] == 0) {
				// For a normal point, point_current wins over point_full, and point_full wins over
				// point_normal. The current point shows point_current even if it is locked.
				if (app.getScenePoint(i)) {
					btn.setBackgroundResource(R.drawable.point_normal);
					if (app.getAllGoldGot(i)) {
						btn.setBackgroundResource(R.drawable.point_full);
					}
				} else {
					btn.setBackgroundResource(R.drawable.point_lock);
				}

				if (clickPoint == i) {
					btn.setBackgroundResource(R.drawable.point_current);
				}
			}

		}
	}

	/**
	 * Makes one button for each pointList entry except the last 18, and sets each button's id to
	 * its index. A saved click above 23 means the moon has been reached, so the marker is hidden
	 * and not placed.
	 */
	private void genNormalButtons() {
		int curClick = app.getCurClick();
		// The scene comes from the point index in groups of six. For example, click 13 gives scene
		// 13/6+1 = 3.
		showSceneInfo(curClick / 6 + 1, curClick);

		Button btn;
		int left, top;
		int[] array;
		for (int i = 0; i < pointList.size() - 18; i++) {
			btn = new Button(this);
			array = pointList.get(i);
			left = (int) (array[1] / 800.0f * Constant.SCREEN_WIDTH);
			top = (int) (array[2] / 480.0f * Constant.SCREEN_HEIGHT);

			setStarLayout(btn, left, top);
			btn.setId(i);
			rl_normal_points.addView(btn);
			btnList.add(btn);

			if (array[3] == 1) {

				if (app.getScenePoint(i)) {
					switch (mine_color[i]) {
					case 1:
						btn.setBackgroundResource(R.drawable.tank_brown);
						break;
					case 2:
						btn.setBackgroundResource(R.drawable.tank_pink);
						break;
					case 3:
						btn.setBackgroundResource(R.drawable.tank_purple);
						break;
					case 4:
						btn.setBackgroundResource(R.drawable.tank_red);
						break;
					case 5:
						btn.setBackgroundResource(R.drawable.tank_colors);
						break;
					default:
						break;
					}
				} else {
					btn.setBackgroundResource(R.drawable.tank_lock);
				}
			} else if (array[3] == 0) {
				if (app.getScenePoint(i)) {
					btn.setBackgroundResource(R.drawable.point_normal);
					if (app.getAllGoldGot(i)) {
						btn.setBackgroundResource(R.drawable.point_full);
					}
				} else {
					btn.setBackgroundResource(R.drawable.point_lock);
				}

				if (curClick == i) {
					btn.setBackgroundResource(R.drawable.point_current);
				}
			}

			if (app.getScenePoint(i)) {
				btn.setOnClickListener(mClick);
			}
		}
		if (curClick > 23) {
			iv_head_normal.setVisibility(View.GONE);
			iv_red_circle_normal.setVisibility(View.GONE);
		} else {
			iv_head_normal.setVisibility(View.VISIBLE);
			iv_red_circle_normal.setVisibility(View.VISIBLE);
			setCurrentPoint(curClick);
			// iCurLevel and iCurScene follow the saved click, as a tap on that point sets them.
			app.iCurLevel = curClick;
			app.iCurScene = curClick / 6 + 1;
		}
	}

	/**
	 * Each call puts in a new WRAP_CONTENT params object. Because no alignment rule is set, the
	 * margins act as an absolute left and top offset inside the RelativeLayout.
	 */
	public void setStarLayout(View v, int left, int top) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		v.setLayoutParams(layoutParams);
	}

	/**
	 * The panel images are looked up by name with the scene number. clearAnimation comes first so
	 * the slide-in plays again from the start on every change.
	 */
	private void showSceneInfo(int scene, int level) {
		imgScene.setBackgroundResource(ImageTools.getResId(this, "drawable",
				"little_scene", scene));
		imgSceneTitle.setBackgroundResource(ImageTools.getResId(this,
				"drawable", "title_name", scene));
		tvLevel.setText(scene + "-" + getLevelShow(level));
		tvHighestScore.setText(String.valueOf(app.getLevelHighestScore(level)));
		sceneInfoLayout.clearAnimation();
		sceneInfoLayout.startAnimation(animSceneInfoShow);
	}

	/**
	 * Gives the number within the scene for map levels and the moon number after them. For
	 * example, level 13 shows 13%6+1 = 2, and level 24 shows 1.
	 */
	private int getLevelShow(int level) {
		if (level < 24) {
			return level % 6 + 1;
		} else {
			return level - 23;
		}
	}

	public int iRealCurLevel;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. That lets pay callbacks and delayed steps touch views.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_BTN_MOON_SHOW:
				if (imgMoon != null) {
					imgMoon.startAnimation(animMoon);
					imgMoon.setVisibility(View.VISIBLE);
				}
				if (btnMoon != null) {
					btnMoon.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_PLAY_MUSIC:
				SoundManager.getInstance(SceneActivity.this).playBgSound(SoundManager.BG_SCENE);
				break;
			// Queued 200 ms after onResume when a locked-moon dialog exists, so the dialog fills
			// the screen again.
			case MSG_SET_DIALOG_FULL_SCREEN:
				dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,
						Constant.SCREEN_HEIGHT);
				break;
			case MSG_INTENT_TO_GAME:
				// gotoGameActivity checks and sets the same latch itself, so this guard only skips
				// the debug print and the call.
				if (!bIntentTo) {
					System.out.println("i am MSG_INTENT_TO_GAME=====");
					gotoGameActivity();
					bIntentTo = true;
				}
				break;
			case MSG_DIALOG_GREY:
				Log.e("em,", "---------->set dialog color");
				if (moonLayout != null) {
					moonLayout.setBackgroundColor(getResources().getColor(android.R.color.background_dark));
				}
				break;
			case MSG_HEAD_GO:
				// An active level, or any level below 3, goes straight to loading and this
				// activity closes. An inactive level from 3 up opens payment for product 0 and
				// stays on the map.
				if (app != null) {
					if (app.getIsActiveLevel()) {
						Intent intent = new Intent(SceneActivity.this,
								LoadingActivity.class);
						startActivity(intent);
						finish();
					} else if (!app.getIsActiveLevel() && app.iCurLevel < 3) {
						Intent intent = new Intent(SceneActivity.this,
								LoadingActivity.class);
						startActivity(intent);
						finish();
					} else if (!app.getIsActiveLevel() && app.iCurLevel >= 3) {
						// pay task.
						Log.v("qq", "i am !app.getIsActiveLevel()&&app.iCurLevel>=3");
						genPayDialog(0);
					}
				}
				break;
			case MSG_GO_GONE:

				System.out.println("i am MSG_GO_GONE=====");
				ad_go.stop();
				iv_go.setBackgroundDrawable(null);
				ad_head.stop();
				iv_head_normal.setBackgroundDrawable(null);
				// Puts the head back on its still image once the running frames stop.
				iv_head_normal.setBackgroundResource(R.drawable.head); // set first frame back.
				SoundManager.getInstance(SceneActivity.this).playSound(SoundManager.GO);
				break;
			case MSG_OPEN_NEXT_LEVEL:
				setCurrentPoint(app.iCurLevel);
				handler.sendEmptyMessageDelayed(MSG_INTENT_TO_GAME, 2000);
				break;
			case MSG_PLAY_AD_GO:
				if (ad_go != null) {
					ad_go.start();
				}
				handler.sendEmptyMessageDelayed(MSG_GO_GONE, 350);
				handler.sendEmptyMessageDelayed(MSG_HEAD_GO, 600);
				break;
			case MSG_BUY_SOMETHING:
				// Only product 0 unlocks: the level is saved as active and loading starts. Any
				// other index does nothing here.
				if (msg.arg1 == 0) {
					app.saveIsActiveLevel(true);
					Intent intent = new Intent(SceneActivity.this,
							LoadingActivity.class);

					startActivity(intent);
					finish();
				}
				break;
			// Public so that code holding this handler can post it. With bActOn cleared, the moon
			// dialog can close without its cancel listener resetting the map.
			case MSG_MOON_GO_TO_NEXT_LEVEL:
				bActOn = false;
				gotoGameActivity();
				break;
			case MSG_REFRESH_UI:
				tvTotalScore
						.setText(String.valueOf(app.getTotalScore()));

				tvHighestScore.setText(String.valueOf(app.getLevelHighestScore(app.iCurLevel)));
				break;
			// msg.obj must be an ImageView; the "go" frames are played on it.
			case MSG_MOON_HEAD_GO:
				if (ad_go != null) {
					ImageView iv = (ImageView) msg.obj;
					iv.setBackgroundDrawable(ad_go);
					ad_go.start();
				}
				break;
			// Clears the latch and restarts the marker's bobbing and pulsing, so the player can
			// tap again after a failed or cancelled payment.
			case MSG_WHEN_PAY_FAILED:
				bIntentTo = false;
				iv_head_normal.clearAnimation();
				iv_red_circle_normal.clearAnimation();
				iv_head_normal.setVisibility(View.VISIBLE);
				iv_red_circle_normal.setVisibility(View.VISIBLE);
				iv_head_normal.startAnimation(animHead); // start head move.
				iv_red_circle_normal.startAnimation(animCircle); // red
																	// circle
																	// start
				Toast.makeText(SceneActivity.this, "failed", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundManager.getInstance(SceneActivity.this).playSound(SoundManager.CHOOSE_LEVEL);
			// Ids 0 to 23 are map points. Tapping the marked point starts the game. Tapping any
			// other point moves the marker there and sets the level, the scene and the miner flag.
			if (v.getId() <= 23 && v.getId() >= 0) {
				if (v.getId() == app.getCurClick()) {
					gotoGameActivity();
					return;
				}
				app.iCurLevel = v.getId();
				app.iCurScene = v.getId() / 6 + 1;
				showSceneInfo(app.iCurScene, app.iCurLevel);
				iv_head_normal.setVisibility(View.VISIBLE);
				iv_red_circle_normal.setVisibility(View.VISIBLE);
				setCurrentPoint(v.getId());
				firstThreePoint();

				if (mine[app.iCurLevel] == 0) {
					app.isMiner = false;
				} else {
					app.isMiner = true;
				}
				app.isLastPoint = false;
			}

			// A map point's id usually falls through to default. The start button always starts
			// the game, and the moon button checks whether point 23 is unlocked.
			switch (v.getId()) {
			case R.id.scene_to_start:
				gotoGameActivity();
				break;
			case R.id.btn_moon:
				if (app.getScenePoint(23)) {
					imgMoon.clearAnimation();
					imgMoon.setVisibility(View.GONE);
					btnMoon.setVisibility(View.GONE);
					showMoonDialog();
				} else {
					genLockedMoonDialog();
				}
				break;
			case R.id.rl_award_text_kuang:
				if (dialog != null) {
					dialog.cancel();
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * The markers are hidden and parked at -100 dp so they cannot show behind the dialog. While
	 * the dialog is open, iCurLevel is 24 and iCurScene is 5.
	 */
	private void showMoonDialog() {
		if (!moonShow) {
			iv_head_normal.setVisibility(View.GONE);
			iv_red_circle_normal.setVisibility(View.GONE);
			iv_head_normal.clearAnimation();
			iv_red_circle_normal.clearAnimation();
			iv_head_normal.setBackgroundResource(0);
			setStarLayout(iv_head_normal, (int) (-100 * Constant.DENSITY),
					(int) (-100 * Constant.DENSITY));
			setStarLayout(iv_red_circle_normal,
					(int) (-100 * Constant.DENSITY),
					(int) (-100 * Constant.DENSITY));
			setStarLayout(iv_go, (int) (-100 * Constant.DENSITY),
					(int) (-100 * Constant.DENSITY));
			iv_red_circle_normal.setBackgroundResource(0);
			moonShow = true;
			moonDialog = new MoonDialog(this, R.style.dialog);

			app.iCurLevel = 24;
			app.iCurScene = 5;

			moonDialog.setCanceledOnTouchOutside(true);
			moonDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
			handler.sendEmptyMessageDelayed(MSG_DIALOG_GREY, 600);
			moonDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Closing the dialog by hand puts the map back at level 0 of scene 1 and
					// brings the moon button back 600 ms later. A close that follows
					// MSG_MOON_GO_TO_NEXT_LEVEL skips this.
					if (bActOn) {
						moonShow = false;
						handler.sendEmptyMessageDelayed(MSG_BTN_MOON_SHOW, 600);
						app.iCurLevel = 0;
						app.iCurScene = 1;
						showSceneInfo(1, 0);
						moonDialog.isMoonShowOnce = false;

						setCurrentPoint(0);
						firstThreePoint();

						iv_head_normal.setVisibility(View.VISIBLE);
						iv_red_circle_normal.setVisibility(View.VISIBLE);
						iv_head_normal.startAnimation(animHead);
						iv_red_circle_normal.startAnimation(animCircle);
					}
				}
			});

			moonDialog.show();
		}
	}

	/**
	 * Attached only to the locked-moon dialog. Returning true for back consumes the key, so the
	 * dialog stays open until its text box is tapped.
	 */
	DialogInterface.OnKeyListener mOnkey = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) { // swallow the back key
				return true;
			}
			return false;
		}
	};

	@Override
	protected void onPause() {
		// onResume posts it again.
		handler.removeMessages(MSG_PLAY_MUSIC);
		// Background music pauses with the activity.
		SoundManager.getInstance(this).pauseBgSound(SoundManager.BG_SCENE);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (app != null) {
			app.setScreenDM();
		}

		if (dialog != null) {
			handler.sendEmptyMessageDelayed(MSG_SET_DIALOG_FULL_SCREEN, 200);
		}
		// Music starts 500 ms after resume. onPause and the back key remove this message if it has
		// not run yet.
		handler.sendEmptyMessageDelayed(MSG_PLAY_MUSIC, 500);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the map right away and drops any queued music start.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.removeMessages(MSG_PLAY_MUSIC);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The go sequence and the next-level start would meet the fields nulled below.
		handler.removeCallbacksAndMessages(null);
		iv_head_normal = null;
		iv_red_circle_normal = null;
		iv_go = null;
		imgScene = null;
		imgSceneTitle = null;
		imgMoon = null;
		tvLevel = null;
		tvHighestScore = null;
		tvTotalScore = null;
		btnMoon = null;
		moonLayout = null;

		animSceneInfoShow = null;
		animHead = null;
		animCircle = null;
		animMoon = null;

		btn_start = null;
		rl_normal_points = null;
		sceneInfoLayout = null;

		ad_go = null;
		ad_head = null;
		ad_unlock = null;
		app = null;
		pointList = null;
		btnList = null;
		moonDialog = null;
		// The view tree is swapped for an empty layout before super.onDestroy, after every view
		// field above is set to null.
		setContentView(R.layout.null_layout);
		super.onDestroy();
	}

}
