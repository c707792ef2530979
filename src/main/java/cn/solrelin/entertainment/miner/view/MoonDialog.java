/*
 * Shows the level map for scene 5 as a dialog over SceneActivity, using that activity's button
 * list, point list, animations and handler directly. onCreate builds the views and places a button
 * for each map point from index 24 onward. It then selects level 24 and lets any level passed in
 * the activity's intent override that choice. Picking a level updates the app's current scene and
 * level, moves the marker and refreshes the info panel. Starting play posts MSG_MOON_HEAD_GO and
 * then MSG_INTENT_TO_GAME to the activity's handler.
 */
package cn.solrelin.entertainment.miner.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solrelin.entertainment.miner.MinerApp;
import cn.solrelin.entertainment.miner.R;
import cn.solrelin.entertainment.miner.SoundManager;
import cn.solrelin.entertainment.miner.activtiy.SceneActivity;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.util.ImageTools;
import cn.solrelin.util.EMUtil;

public class MoonDialog extends Dialog {

	private SceneActivity sceneAct;
	private RelativeLayout moonLayout;
	private ImageView iv_head_moon;
	private ImageView iv_red_circle_moon;
	private ImageView iv_go_moon;
	

	private RelativeLayout sceneInfoLayout;
	private ImageView imgScene;
	private ImageView imgSceneTitle;
	private TextView tvLevel;
	private TextView tvHighestScore;
	private TextView tvTotalScore;
	private Button btnStart;
	/**
	 * While this is true, a non-zero "played_level" intent extra replaces the default level 24 in
	 * onCreate; this class only reads the flag.
	 */
	public boolean isMoonShowOnce=true;
	
	/**
	 * Indexed directly by level id, with 7 rows of 6 covering ids 0 to 41. For tank-style points,
	 * initLevelButtons turns the values 1 to 5 into tank colours, and 0 leaves the background
	 * unset.
	 */
	private int[] mine_color = new int[]{
			0,0,1,0,0,2,
			0,0,0,0,0,3,
			0,0,0,0,0,4,
			0,0,0,0,0,5,
			0,0,0,0,0,5,
			0,0,5,0,0,5,
			0,0,0,0,0,5
	};
	/**
	 * Indexed by level id: a 0 sets app.isMiner to false and any other value sets it to true. Id
	 * 41 skips this table and always sets isMiner to true.
	 */
	private int[] mine = new int[]{ 
			0,0,1,0,0,1,
			0,0,0,0,0,1,
			0,0,0,0,0,1,
			0,0,0,0,0,1,
			0,0,0,0,0,1,
			0,0,1,0,0,1,
			0,0,0,0,0,1
	};
	
	private MinerApp app ;

	public MoonDialog(Context context, int theme) {
		super(context, theme);
		// Throws ClassCastException unless the dialog is created with a SceneActivity as its
		// context.
		sceneAct = ((SceneActivity) context);
		app = (MinerApp) context.getApplicationContext();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_moon);
		initView();
		initLevelButtons();
		// The order matters: initView must run first so the views exist, and level 24 is shown
		// before any intent extras override it.
		showSceneInfo(5, 24);
		setPointPos(24);
		setShowLevelMood();
		app.iCurLevel=24;
		app.iCurScene=5;
		int ilevel = sceneAct.getIntent().getIntExtra("played_level", 0);
		if (ilevel != 0&&isMoonShowOnce) {
			app.iCurLevel=ilevel;
			app.iCurScene=5;
			setPointPos(ilevel);
			showSceneInfo(5, ilevel);
		}
		//如果是连续下一关，闪烁到当前关
		if (sceneAct.getIntent().getBooleanExtra("next_level",false)) {
			setButtonsFalse();
			// The info panel takes the "curlevel" extra, which defaults to 1, while the marker and
			// app.iCurLevel take the activity's iRealCurLevel.
			showSceneInfo(sceneAct.getIntent().getIntExtra("curscene", 5), sceneAct.getIntent().getIntExtra("curlevel", 1));	
			setPointPos(sceneAct.iRealCurLevel);
			app.iCurLevel=sceneAct.iRealCurLevel;
			
			Message msg = Message.obtain();
		  	msg.obj = iv_go_moon;
		  	msg.what=SceneActivity.MSG_MOON_HEAD_GO;
		  	// The go marker message fires after 1 s and MSG_INTENT_TO_GAME after 2 s, keeping the same
		  	// order as the start button but with longer delays.
		  	sceneAct.handler.sendMessageDelayed(msg,1000);
		  	sceneAct.handler.sendEmptyMessageDelayed(SceneActivity.MSG_INTENT_TO_GAME, 2000);
		}
	}
	private void setButtonsFalse() {
		// Changes only the buttons from index 24 up, the same range that initLevelButtons places
		// on this dialog.
		int len = sceneAct.pointList.size();
		for (int i = 24; i < len; i++) {
			Button btn =sceneAct.btnList.get(i); 
			btn.setClickable(false);
			btn.setEnabled(false);

		}
		
	}

	private void setShowLevelMood(){
		RelativeLayout rl = (RelativeLayout) View.inflate(sceneAct, R.layout.rl_mood_level, null);
		ImageView iv = (ImageView) rl.findViewById(R.id.iv_level_num);
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 // The badge is placed at half the screen width and 18.125% of the screen height; on an
		 // 800x480 screen that is left 400, top 87.
		 params.leftMargin = (int) (Constant.SCREEN_WIDTH * 0.5f );
		 params.topMargin = (int) (Constant.SCREEN_HEIGHT * 0.18125f );
		// The drawable is looked up by name through EMUtil, from the prefix "mood_" and the number
		// 25.
		int iRes = EMUtil.getResIDByName(sceneAct, "mood_", 25, "drawable");
		iv.setBackgroundResource(iRes);
		moonLayout.addView(rl,params);
	}

	private void initView() {
		// An alpha of 153 out of 255 makes the dialog's background about 60% opaque.
		findViewById(R.id.rl_moon_dialog).getBackground().setAlpha(153);
		if (moonLayout == null) {
			moonLayout = ((RelativeLayout) findViewById(R.id.moon_layout));
		}
		// These marker views are created without a parent; setPointPos passes them to
		// setCurrentPoint together with moonLayout.
		iv_head_moon = new ImageView(sceneAct);
		iv_red_circle_moon = new ImageView(sceneAct);
		iv_go_moon = new ImageView(sceneAct);

		iv_head_moon.startAnimation(sceneAct.animHead);
		iv_red_circle_moon.startAnimation(sceneAct.animCircle);

		sceneInfoLayout = (RelativeLayout) findViewById(R.id.scene_info_layout);
		imgScene = (ImageView) sceneInfoLayout.findViewById(R.id.img_scene);
		imgSceneTitle = (ImageView) sceneInfoLayout.findViewById(R.id.img_scene_title);
		tvLevel = (TextView) sceneInfoLayout.findViewById(R.id.tv_level);
		// This text is replaced by showSceneInfo, which onCreate calls straight after initView.
		tvLevel.setText(app.iCurScene+"-"+app.iCurLevel);
		tvHighestScore = (TextView) sceneInfoLayout.findViewById(R.id.tv_highest_score);

		btnStart = (Button) findViewById(R.id.scene_to_start);
		btnStart.setOnClickListener(mClick);
		tvTotalScore = (TextView) findViewById(R.id.tv_total_score);
		tvTotalScore.setText(app.getTotalScore() +"");
		
	}

	private View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			SoundManager.getInstance(sceneAct).playSound(SoundManager.BTN_CLICK);
			int id = v.getId();
			// Ids 24 to 40 are ordinary levels whose isMiner value comes from the mine table. Id
			// 41 is the last point and always sets both isMiner and isLastPoint. Any other id goes
			// only through the switch below.
			if (id <= 40 && id >= 24) {
				app.iCurLevel = id;
				app.iCurScene = 5;
				showSceneInfo(app.iCurScene, id);
				iv_head_moon.setVisibility(View.VISIBLE);
				iv_red_circle_moon.setVisibility(View.VISIBLE);
				setPointPos(id);//计算第24关到第40关的位置
				if (mine[app.iCurLevel] == 0) {
					app.isMiner = false;
				} else {
					app.isMiner = true;
				}
				app.isLastPoint = false;
			} else if (id == 41) {//最后的最后一关
				app.iCurLevel = id;
				app.iCurScene = 5;
				showSceneInfo(app.iCurScene, id);
				iv_head_moon.setVisibility(View.VISIBLE);
				iv_red_circle_moon.setVisibility(View.VISIBLE);
				setPointPos(id);
				app.isMiner = true;
				app.isLastPoint =true;
			}

			switch (id) {
			case R.id.scene_to_start:
				Message msg = Message.obtain();
				msg.obj = iv_go_moon;
				msg.what = SceneActivity.MSG_MOON_HEAD_GO;
				sceneAct.handler.sendMessage(msg);
				
				// The go marker message is sent first, and MSG_INTENT_TO_GAME follows 250 ms later.
				sceneAct.handler.sendEmptyMessageDelayed(SceneActivity.MSG_INTENT_TO_GAME, 250);
				break;
			}

		}
	};

	private void initLevelButtons() {
		int curClick = sceneAct.app.getCurClick();
		int len = sceneAct.pointList.size();
		Button btn = null;
		int left, top;
		// Covers the map points from index 24 to the end of the activity's point list.
		for (int i = 24; i < len; i++) {
			int[]pointInfo =   sceneAct.pointList.get(i);
			// Once the list holds 42 buttons, they are reused by index. Otherwise a new button is
			// appended, and it lands at index i only if the list already holds exactly i buttons.
			if (sceneAct.btnList.size()>=42) {
				btn = sceneAct.btnList.get(i);
			} else {
				btn = new Button(sceneAct);
				btn.setId(i);
				sceneAct.btnList.add(btn);
			}
		
			
			// A view that still has a parent cannot be added to another layout, because addView
			// throws IllegalStateException. So the old parent is emptied first, and
			// removeAllViewsInLayout detaches every child of that parent, not only this button.
			ViewGroup parent = (ViewGroup) btn.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
			// Point coordinates are stored for an 800x480 layout and scaled to the screen; for
			// example, x = 400 on a 1280 px wide screen gives left = 640.
			left = (int) (pointInfo[1]/(float)800 * Constant.SCREEN_WIDTH);
			top = (int) (pointInfo[2]/(float)480 * Constant.SCREEN_HEIGHT);
			sceneAct.setStarLayout(btn, left, top);
			moonLayout.addView(btn);

			// pointInfo[3] picks the style. A 1 is a tank point, coloured from mine_color when
			// unlocked. A 0 is a normal point that turns full once all its gold is collected; if
			// it is the saved click, the current-point image replaces all of these.
			if (pointInfo[3] == 1) {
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
					}

				} else {
					btn.setBackgroundResource(R.drawable.tank_lock);
				}

			} else if (pointInfo[3] == 0) {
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

			// Only unlocked points get a touch listener, so locked points ignore touches.
			if (app.getScenePoint(i)) {
				btn.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The first touch on a point selects it and saves it as the current click.
						// Touching the point that is already saved starts the game, using the same
						// message sequence as the start button.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							int id = v.getId();
							Log.v("qq",id+"------"+app.getCurClick());
							if (id == app.getCurClick()) {
								Message msg = Message.obtain();
								msg.obj = iv_go_moon;
								msg.what = SceneActivity.MSG_MOON_HEAD_GO;
								sceneAct.handler.sendMessage(msg);
								
								sceneAct.handler.sendEmptyMessageDelayed(SceneActivity.MSG_INTENT_TO_GAME, 250);
							} else {
								app.saveCurClick(id);

								if (id <= 40 && id >= 24) {
									app.iCurLevel = id;
									app.iCurScene = 5;
									showSceneInfo(app.iCurScene, id);
									iv_head_moon.setVisibility(View.VISIBLE);
									iv_red_circle_moon.setVisibility(View.VISIBLE);
									setPointPos(id);
									if (mine[app.iCurLevel] == 0) {
										app.isMiner = false;
									} else {
										app.isMiner = true;
									}
									app.isLastPoint = false;
								} else if (id == 41) {
									app.iCurLevel = id;
									app.iCurScene = 5;
									showSceneInfo(app.iCurScene, id);
									iv_head_moon.setVisibility(View.VISIBLE);
									iv_red_circle_moon.setVisibility(View.VISIBLE);
									setPointPos(id);
									app.isMiner = true;
									app.isLastPoint =true;
								}
								
							}

						}
						// Returning false leaves the event to the button's own touch handling.
						return false;
					}
				});
			}
		}
		// A saved click below 24 is not a point on this map, so the moon marker views are hidden.
		if (curClick >= 24) {
			setPointPos(curClick);
		}else{
			iv_head_moon.setVisibility(View.GONE);
			iv_red_circle_moon.setVisibility(View.GONE);
		}
	}

	private void setPointPos(int level) {
		// Levels below 24 are ignored. Otherwise the moon marker is shown and the activity's
		// normal marker is hidden.
		if (level>=24) {
			iv_head_moon.setVisibility(View.VISIBLE);
			iv_red_circle_moon.setVisibility(View.VISIBLE);
			sceneAct.iv_head_normal.setVisibility(View.GONE);
			sceneAct.iv_red_circle_normal.setVisibility(View.GONE);
			sceneAct.iv_head_normal.invalidate();
			sceneAct.iv_red_circle_normal.invalidate();
			sceneAct.setCurrentPoint(moonLayout, iv_head_moon, iv_red_circle_moon,
					iv_go_moon, level);
			iv_go_moon.invalidate();
		}
	}

	private void showSceneInfo(int scene, int level) {
		// The panel always uses scene 5 images, whatever the scene argument is, and numbers the
		// levels from 24. So level 24 reads "5-1" and level 41 reads "5-18".
		if (level>=24) {
			imgScene.setBackgroundResource(ImageTools.getResId(sceneAct,
					"drawable", "little_scene", 5));
			imgSceneTitle.setBackgroundResource(ImageTools.getResId(sceneAct,
					"drawable", "title_name", 5));

			tvLevel.setText("5" + "-" + (level-23));
			tvHighestScore.setText(app.getLevelHighestScore(level) + "");


			sceneInfoLayout.clearAnimation();
			sceneInfoLayout.startAnimation(sceneAct.animSceneInfoShow);
		}
	}



}
