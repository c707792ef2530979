/*
 * Runs one level of the hook-and-grab mining game. onCreate loads the level's bitmaps and gold
 * layout, places a MinerCanvas under an inflated overlay of counters and buttons, and starts a
 * one-second Timer. Nearly all view work goes through mHandler, whose switch runs on the main
 * thread for messages posted by the timer thread, helper threads and animation listeners. A level
 * runs goal dialog, optional text hint, the 3-2-1-GO countdown, then MSG_GAME_START; the timer
 * then counts iCurTime down, and freshCurTime chooses success or offers extra time, whose refusal
 * ends in MSG_GAME_OVER. Pause and back handling read shared flags (bPause, isHelpViewShow,
 * isActCanBack, isSucShow, isGameOver), and one Dialog field is reused for every dialog.
 */
package cn.solrelin.entertainment.miner.activtiy;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solrelin.android.pay.common.EMPayManager;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.entertainment.miner.MinerApp;
import cn.solrelin.entertainment.miner.R;
import cn.solrelin.entertainment.miner.SoundManager;
import cn.solrelin.entertainment.miner.canvas.MinerCanvas;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.sprite.BoxSprite;
import cn.solrelin.entertainment.miner.sprite.DonkeySprite;
import cn.solrelin.entertainment.miner.sprite.GoldSprite;
import cn.solrelin.entertainment.miner.sprite.HookSprite;
import cn.solrelin.entertainment.miner.sprite.OilDropSprite;
import cn.solrelin.entertainment.miner.sprite.OilHoleSprite;
import cn.solrelin.entertainment.miner.sprite.ParticleSprite;
import cn.solrelin.entertainment.miner.sprite.PipeSprite;
import cn.solrelin.entertainment.miner.util.CommonTool;
import cn.solrelin.entertainment.miner.util.DefaultPreferenceManager;
import cn.solrelin.entertainment.miner.util.ImageTools;
import cn.solrelin.entertainment.miner.view.HelpView;
import cn.solrelin.util.EMUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity {
	/**
	 * Assigned in onCreate by casting the application context. It holds the current level, scene
	 * and goal string, plus the saved counters and flags that nearly every handler case reads or
	 * writes. It must be set before initBmp runs.
	 */
	public MinerApp app;
	private View viewAddContent;
	private Button btn_pause;
	public RelativeLayout rl_Game;
	private RelativeLayout rl_game_boom;
	private LinearLayout ll_game_score;
	private LinearLayout ll_game_goal;
	private ImageView iv_game_goal;
	private  ImageView iv_boom;
	private ImageView iv_game_pass_title;// 过关title
	private ImageView iv_magnet_ad;//磁铁广告
	private Button btn_gold_cleaner;//清理器
	public RelativeLayout rl_gold_cleaner;
	
	/**
	 * Throttles the explosion sound. MSG_PLAY_BOOM_SOUND plays only while this is 0, sets it to 1,
	 * and queues MSG_SET_BOOM_NUMS_ZERO one second later. Several bursts posted within that second
	 * therefore give a single sound.
	 */
	public int iBoomNums = 0;
	/**
	 * Current combo count. MSG_ADD_BOXSPRITE reads it (5, 10 and 15 each spawn a box) and
	 * MSG_SHOW_FROM_RIGHT passes it to the combo banner. This class only reads it.
	 */
	public int iDoubleHitTimes;

	private RelativeLayout rl_four_leaves;
	private ImageView iv_four_leaves;
	private ImageView iv_four_smoke;

	private ImageView iv_countdown_bg;
	private ImageView iv_countdown_num;
	private ImageView iv_countdown_rotate;
	private ImageView iv_countdown_kuang;
	private ImageView iv_car1;
	private ImageView iv_car2;
	private ImageView iv_rock_bar;
	public ImageView iv_cleaner_num;
	private ImageView iv_little_man;
	private ImageView iv_cleaner_body;
	private ImageView iv_cleaner_mouth;
	private ImageView iv_firework;
	private ImageView iv_got_gold;
	private ImageView iv_suc_score;//分数
	private ImageView iv_suc_coin;//钻石
	private ImageView iv_suc_highest_score;//最高纪录
	public ImageView iv_boom_times;
	private ImageView iv_game_score;//游戏里分数
	private ImageView iv_add_times;
	private ImageView iv_game_goal_finish;
	private ImageView iv_game_coin;
	public ImageView iv_laser;//激光动画
	private ImageView iv_award_element1;
	private ImageView iv_award_element2;
	private ImageView iv_award_element3;
	private ImageView iv_suc_perfect;// 完美通关文字
	private ImageView iv_suc_perfect_star;//完美通关时出现的星星
	private ImageView iv_award_text; //抽奖大字

	private Button btn_award_start;

	public ProgressBar pb_score;
	private ProgressBar pb_time;
	private TextView tv_time;
	private TextView tv_time_mb;//时间文字边框
	private ImageView font_pic;
	private ImageView iv_get_boom_text;
	private HelpView hvTouchSC;
	private MinerCanvas view;

	/**
	 * Incremented by the timer task on every unpaused tick. MSG_GOLD_JEWEL_LIGHT takes it modulo 6
	 * to choose which kind of gold flashes, so the six kinds take turns, one per second.
	 */
	private int iJewelLight = 0;
	// 当前车的类型
	private int iCurrentCar = 1;
	// 运行的时间
	private int iCurTime = 90;
	
	/**
	 * Starts true, so the timer tick and onTouchEvent do nothing until MSG_GAME_START or a
	 * help-view tap clears it. Dialogs, help views, payment and the end states set it back to
	 * true.
	 */
	public boolean bPause = true;
	/**
	 * Keeps the cleaner body's two scale animations handing off to each other.
	 * MSG_CLEANER_MOUTH_MOVE sets it, and the cleaner thread clears it after its final wait, so
	 * the bounce stops at the end of the current half.
	 */
	private boolean isCleaning = false;

	// 刷新分数和时间
	private static final int MSG_REFRESH_UI = 100001;//刷新当前分数和时间
	private static final int MSG_GAME_SUCCESS = 100002;//成功消息
	private static final int MSG_GAME_OVER = 100003;//结束消息
	// 开场时间控制
	private static final int MSG_COUNTDOWN_THREE = 100004;//第三秒
	private static final int MSG_COUNTDOWN_TWO = 100005;//第二秒
	private static final int MSG_COUNTDOWN_ONE = 100006;//第一秒
	private static final int MSG_COUNTDOWN_GO = 100007;//GO图片显示出来
	private static final int MSG_COUNTDOWN_GONE = 100008;//GO图片消失
	public static final int MSG_GAME_START = 100009;//游戏开始消息
	private static final int MSG_SHOW_GOAL_DIALOG = 100010;//显示目标对话框
	public static final int MSG_SHOW_FROM_RIGHT = 100011;//从右侧显示连击
	private static final int MSG_CLEAR_ANIM = 100012;//清除连击图片
	private static final int MSG_SHOW_ADDTIME_DIALOG = 100013;//添加时间对话框
	// 车子和钩子状态
	public static final int MSG_FIRE_WORK = 1050;//完成烟火
	private static final int MSG_SHOW_SUC_DIALOG = 1052; //显示成功对话框
	public static final int MSG_LITTLE_MAN_NORMAL_AD = 100014;//普通车型
	public static final int MSG_LITTLE_MAN_SUCCESS_AD = 100015;//成功车型
	public static final int MSG_LITTLE_MAN_FAIL_AD = 100016;//失败车型
	public static final int MSG_LITTLE_MAN_STATIC_AD = 100017;//中间状态车型
	public static final int MSG_LITTLE_MAN_ELECTRIC_AD = 100019;//电击失败车
	private static final int MSG_RESET_CLEANER = 1031;//重置清理器状态
	private static final int MSG_CLEANER_MOUTH_MOVE = 1024;//清理器嘴开始移动
	/**
	 * Equal to the slot index 0, so spinAwardSlot can use its slot number directly as msg.what.
	 * Renumbering these three codes would break the slot spinners.
	 */
	private static final int MSG_AWARD_ONE = 0;//第一个方框小鸡抽奖
	private static final int MSG_SHOW_TEXT_HINT_DIALOG = 1054;
	private static final int MSG_AWARD_TWO = 1;//第二个方框小鸡抽奖
	private static final int MSG_AWARD_THREE = 2;//第三个方框小鸡抽奖
	// 分数的变化
	public static final int MSG_DYNAMIC_COIN = 1041;//增加金币
	public static final int MSG_DYNAMIC_INCREASE_SCORE = 1040;//奖励分数动画
	public static final int MSG_REFRESH_SCORE = 100020;//刷新得分
	private static final int MSG_REFRESH_AWARD = 1033;//刷新奖励
	public static final int MSG_REFRESH_COIN = 100022;//刷新金币
	public static final int MSG_GOLD_IS_CLEANED = 100018;//清理器清理了金子
	
	//添加奖励时
	public static final int MSG_ACHIEVE_JEWELS = 1075;

	// 帮助界面
	private static final int MSG_THE_THIRD_HELPVIEW = 1062;
	private static final int MSG_FIRST_HELPVIEW = 1063;
	
	// 计时器
	private static final long TIMERTASK_DELAY = 1000;
	/**
	 * Runs mTimerTask every TIMERTASK_DELAY ms (one second), so iCurTime counts whole seconds.
	 * Cancelled in onDestroy and when leaving with the back key.
	 */
	private Timer timer;
	/**
	 * Created in onCreate after the timer is scheduled. It is used by the handler, fireworks and
	 * award code, all of which run after onCreate returns.
	 */
	private Random random;
	// 背景音乐
	private static final int MSG_PLAY_MUSIC = 100021;

	/**
	 * One String[] per comma-separated gold entry of the level's gold_map string, filled by
	 * getGoldData for every level except 41.
	 */
	public ArrayList<String[]> goldDataList;// 金子数据
	/**
	 * Filled instead of goldDataList on level 41, from the two '#'-separated sections of that
	 * level's map string, in order.
	 */
	public ArrayList<String[]> goldSpecialDataList;
	// 每关驴子帽子的类型
	private int[] donkeyCap = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 3, 0, 0, 3, 0, 0, 3, 0, 0, 0,
			0, 0, 3 };

	/**
	 * Donkey cap frames. initBmp sizes this array from donkeyCap: one normal cap, three hard caps,
	 * or left null for levels that have no cap.
	 */
	public Bitmap bmp_cap[];// 帽子
	public Bitmap bmp_box[];

	public Bitmap bmp_box_light[];
	public Bitmap bmp_box_open[];
	public Bitmap bmp_pipe[];
	public Bitmap bmp_oil_drop[];
	public Bitmap bmp_gold[];// 金子
	public Bitmap bmp_hook;// 钩子
	public Bitmap bmp_hook_open;// 开钩子
	public Bitmap bmp_rope;// 绳子
	public Bitmap bmp_little_star;//小星星
	public Bitmap bmp_bg;// 背景
	public Bitmap bmp_mz_hole;//木桩
	public Bitmap bmp_firework;
	

	public Bitmap bmp_lver[];// 驴子
	public Bitmap bmp_lvge[];
	public Bitmap bmp_lvsao[];
	public Bitmap bmp_lvzhi[];
	//分数和金币图片
	private Bitmap[] bmpScoreArray;//分数图片
	/**
	 * Digit-strip arrays are passed as the bmpArray argument of scoreBitmap, awardBitmap,
	 * doubleBitmap and mouseGoalBitmap. Those methods recycle any bitmaps already in the array
	 * before building a new strip, and onDestroy recycles them again.
	 */
	private Bitmap[] bmpCoinArray;//金币图片
	private Bitmap[] bmpAwardArray;//奖励框分数图片
	private Bitmap[] bmpAddArray;//更多时间
	public Bitmap[] bmpBoomArray;//爆炸
	public Bitmap[] bmpCleanerNum;//清理器数量
	public Bitmap bmpLaserBar;//激光尺
	private Bitmap[] bmpDoubleArray;
	private Bitmap[] bmpDoubleScore;//双倍分数图片
	private Bitmap[] bmpGameGoal;//游戏中目标分数
	private Bitmap[] bmpHighestScore;//成功时的最高分数

	/**
	 * The one Dialog shared by the goal, hint, pause, add-time, award, success and fail screens.
	 * Each show method creates it on first use and swaps its layout only while it is not showing.
	 * A second dialog requested while one is visible is therefore ignored, and its listener ids
	 * must be handled in mClick.
	 */
	private Dialog dialog;
	private int iGamePassTitleTimes = 0;
	/**
	 * Stream id of the looping slot-machine sound, so the first award-button press can pause
	 * exactly that stream.
	 */
	int iAwardStartStreamID;//抽奖音效
	private Button btnMusicPause;

	// 金子动画
	private static final int MSG_GOLD_JEWEL_LIGHT = 1026;//钻石闪光
	public static final int MSG_OIL_SPOUT_COIN = 1025;//奖励金币
	public static final int MSG_SCORE_MOVE = 1035;//分数移动消息
	public static final int MSG_FIRST_GET_STONE = 1053;//第一次爆大石头
	

	// 被拿进的金子动画
	public static final int MSG_GOLD_BE_GOT = 1034;
	public static final int MSG_BOMB_STONE = 1027;//爆石头消息
	private static final int MSG_AFTER_STONE_BOMB = 1030;//完成爆石头消息

	// 添加宝箱
	public static final int MSG_ADD_BOXSPRITE = 1061;

	// 激光的相关动画
	public static final int MSG_LASER_AD = 1036;//激光开
	public static final int MSG_LASER_GONE = 1037;//激光关
	public static final int MSG_MAGNET_AD = 1038;//磁铁广告
	public static final int MSG_MAGNET_GONE = 1039;//磁铁关

	private AnimationDrawable ad_normal_man;
	private AnimationDrawable ad_fail_man;
	private AnimationDrawable ad_success_man;
	private AnimationDrawable ad_normal_rock_bar;
	private AnimationDrawable ad_static_man;
	private AnimationDrawable ad_electric_man;

	private AnimationDrawable ad_cleaner_mouth;
	public AnimationDrawable ad_laser;
	private AnimationDrawable ad_magnet;
	private AnimationDrawable ad_firework_one;
	private AnimationDrawable ad_firework_two;
	private AnimationDrawable ad_four_leaves;
	private AnimationDrawable ad_boom;

	//打开宝箱
	public static final int MSG_BOX_AWARD = 1032;
	//打开四叶草
	public static final int MSG_SHOW_FOUR_LEAVES = 1060;
	public static final int MSG_PLAY_BOOM_SOUND = 1064;//爆炸声
	//倒计时十秒
	private static final int MSG_RED_TEN_SECOND = 1065;//红色十秒
	private static final int MSG_WHITE_TEN_SECOND = 1066;//白色十秒
	private static final int MSG_PLAY_TIME_LESS_SOUND = 1067;//倒计时结束音效
	private static final int MSG_SET_BOOM_NUMS_ZERO = 1068;//爆炸数清0
	
	//缓慢显示四叶草
	private static final int MSG_FOUR_LEAVES_GONE = 1069;
	private static final int MSG_FOUR_SMOKE_GONE = 1070;
	
	//支付相关
	private static final int MSG_BUY_SOMETHING = 1071;
	public static final int MSG_GET_BOOM_TEXT_SHOW = 1072;
	public static final int MSG_GET_BOOM_TEXT_GONE = 1073;
	
	//按下开始抽奖选择物品
	private static final int MSG_SET_AWARD_TEXT = 1074;
	
	//屏幕横竖屏幕改变
	private static final int MSG_SET_DIALOG_FULL_SCREEN = 1077;
	private static final int MSG_UNABLE_PAUSE_BTN = 1078;//设置暂停不可点
	
	/**
	 * Stream ids of the win, game-over and countdown sounds, kept so onKeyDown can pause them when
	 * the player leaves mid-sound.
	 */
	private int iStreamWinId,iStreamOverId,iStreamCountDownId;

	/**
	 * Turns award flags saved by saveTheAward (codes 8 to 10) into flags on app for this run,
	 * clearing each saved flag so the award covers one level start only. The laser award also
	 * forces the show-laser setting on. initBmp calls this after it has chosen the laser setting,
	 * so an awarded laser wins over that choice.
	 */
	private void setDJ() {
		
		if (app.getIsAwardFourLeaves()) {
			app.isFourLeaves = true;
			app.saveIsAwardFourLeaves(false);
		}
		
		if (app.getIsAwardGoldDouble()) {
			app.isDoubleGold = true;
			app.saveIsAwardGoldDouble(false);
		}
		
		if (app.getIsAwardLaser()) {
			app.isLaserAiming = true;
			app.saveIsAwardLaser(false);
			app.saveShowLaser(true);
		}
	}

	// 提示显示成员变量
	private int[] text_hint = { 1, 24, 18, 6, 12, 0 };

	/**
	 * Searches text_hint for the current level number and returns its position plus one, which
	 * names the picture game_fc_<n>. For example, level 1 gives 1, level 24 gives 2 and level 0
	 * gives 6. Any level not in the table gives -1, which MSG_SHOW_TEXT_HINT_DIALOG treats as no
	 * hint.
	 */
	private int getTextHintPic() {
		for (int i = 0; i < text_hint.length; i++) {
			if (text_hint[i] == app.iCurLevel) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Sets the global reel-back value Constant.DEFAULT_BACK_NUM from the car in use: car 1 gives
	 * 1, cars 2 and 3 give 0.7, cars 4 and 5 give 0.5. Any other car number leaves whatever value
	 * Constant already holds.
	 */
	private void setGoldCarPref() {
		switch (app.getCurUsedCar()) {
			case 1 :
				Constant.DEFAULT_BACK_NUM = 1;
				break;
			case 2 : // DEFAULT_BACK_NUM 收回的速度倒计时
				Constant.DEFAULT_BACK_NUM = (float) 0.7;
				break;
			case 3 :
				Constant.DEFAULT_BACK_NUM = 0.7f;
				break;
			case 4 :
				Constant.DEFAULT_BACK_NUM = 0.5f;
				break;
			case 5 :
				Constant.DEFAULT_BACK_NUM = 0.5f;
				break;
		}

	}
	
	/**
	 * Decides the level type from app.sGameGoal and sets isMouseLevel. If characters 1 and 2 equal
	 * the mole string resource, the first character is a one-digit mole count, and it becomes the
	 * progress-bar max. Otherwise the whole string is parsed as a target score, for example "650"
	 * gives max 650. Both branches need at least three characters for substring(1, 3).
	 * isMouseLevel then steers the progress bar, the goal image and the success test.
	 */
	private void setScorePb() {

		String sMouseGoal = app.sGameGoal.substring(0, 1);
		String sGoalUnit = app.sGameGoal.substring(1, 3);
		if (getResources().getString(R.string.mole).equals(sGoalUnit)) {
			pb_score.setProgress(0); // 起始的分数
			pb_score.setMax(Integer.parseInt(sMouseGoal));
			isMouseLevel = true;
			System.out.println("鼹鼠-level is here==================");
		} else {
			pb_score.setProgress(0); // 起始的分数
			pb_score.setMax(Integer.parseInt(app.sGameGoal));
			isMouseLevel = false;
			System.out.println("宝石-level is here=====================");
		}
	}

	/**
	 * Gives every screen the same proportions: the left margin is 62.5% of screen width and the
	 * top is in dp. For example, width 800 px gives left 500 px, and top 38 at density 1.5 gives
	 * 57 px.
	 */
	private void setScorePos(View view, int top) {

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 不同手机的同一物体屏幕占比相同
		lp.leftMargin = (int) (0.625 * Constant.SCREEN_WIDTH);
		lp.topMargin = (int) (top * Constant.DENSITY);
		view.setLayoutParams(lp);
	}

	/**
	 * Replaces the view's layout params with wrap-content ones at raw pixel offsets, so callers
	 * pass pixels already scaled by density.
	 */
	private void setSthPos(View view, int left, int top) {

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.leftMargin = left;
		rlp.topMargin = top;
		view.setLayoutParams(rlp);
	}

	//老鼠游戏目标标志位
	private boolean isMouseLevel;
	/**
	 * Makes the goal-reached zoom in showGameGoalFinish play once per activity, even though every
	 * score refresh calls that method.
	 */
	private boolean isShowGameGoalFinish = false;//游戏标题是否现在了

	/**
	 * Created while the activity object is built, which the framework does on the main thread, so
	 * this no-argument Handler runs every case on the main thread. The timer, cleaner, slot,
	 * count-up and firework threads post here instead of touching views themselves.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REFRESH_UI :
					refreshUI();
					break;
				// arg1 and arg2 are the pixel position where the coin appears. coinAnimation saves
				// the single coin when its flight ends.
				case MSG_OIL_SPOUT_COIN :
				coinAnimation(msg.arg1, msg.arg2, 1);//奖励一个金币
					break;
				case MSG_PLAY_BOOM_SOUND :
					if (iBoomNums<1) {
						iBoomNums++;
						SoundManager.getInstance(GameActivity.this).playSound(SoundManager.BOMB_BURST);
						mHandler.sendEmptyMessageDelayed(MSG_SET_BOOM_NUMS_ZERO, 1000);
					}

					break;
				// arg1 is the index of the stone in view.goldList. bombStone reads view.fStoneX
				// and view.fStoneY, so these must already point at the stone.
				case MSG_BOMB_STONE :
					bombStone(msg.arg1);
					break;
				// arg1 is the tag of the collected item. Tags 0, 1 and 2 raise the small, middle
				// and big gold counters, and tags 6, 7 and 8 raise the purple, green and blue
				// diamond counters. Other tags change nothing.
				case MSG_ACHIEVE_JEWELS:
					Log.v("qq", "this is MSG_ACHIEVE_JEWELS==="+msg.arg1);
					switch (msg.arg1) {
					case 0:
						app.saveSmallGold(app.getSmallGold()+1);
						break;
					case 1:	
						app.saveMidGold(app.getMidGold()+1);
						break;
					case 2:	
						app.saveBigGold(app.getBigGold()+1);
						break;
					case 6:	
						app.savePurpleDia( app.getPurpleDia()+1);
						break;
					case 7:	
						app.saveGreenDia(app.getGreenDia()+1);
						break;
					case 8:
						app.saveBlueDia(app.getBlueDia()+1);
						break;
					}

					
					break;
				// Shows help view 1 the first time a stone is grabbed and freezes play: bPause is
				// set, drawing stops, and the back key is blocked through mViewKey and
				// isActCanBack. goldIndex is captured before the listener because msg is recycled
				// once this case returns. The tap copies the grab point into fStoneX/fStoneY, so
				// bombStone aims at the grabbed stone, and then it resumes play.
				case MSG_FIRST_GET_STONE :
					final HelpView hvGetstone = new HelpView(GameActivity.this,getResources().getDisplayMetrics(),1);
					rl_Game.addView(hvGetstone);
					bPause = true;
					isHelpViewShow = true;
					view.mThread.setDrawFlag(false);
					final int goldIndex = msg.arg1;
					hvGetstone.setOnKeyListener(mViewKey);
					isActCanBack = false;
					hvGetstone.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							bPause = false;
							isHelpViewShow = false;
							isActCanBack = true;
							view.fStoneX = view.fGetGoldX;
							view.fStoneY = view.fGetGoldY;
							bombStone(goldIndex);
							view.mThread.setDrawFlag(true);
							rl_Game.removeView(hvGetstone);
							if (hvGetstone!=null) {
								hvGetstone.desBitmap();
							}
							
						}
					});
					break;
				// iJewelLight modulo 6 picks one gold tag per second: remainders 0, 1 and 2 select
				// tags 0, 1 and 2, and remainders 3, 4 and 5 select tags 6, 7 and 8. For example,
				// tick 7 gives 1, so static golds with tag 1 flash. Golds that are moving or taken
				// are skipped.
				case MSG_GOLD_JEWEL_LIGHT :
					int iLight = iJewelLight % 6;
					for (int i = 0; i < view.goldList.size(); i++) {
						GoldSprite gold = view.goldList.get(i);
						if (iLight == 0) {
							if (gold.iTag == 0 && gold.iState == GoldSprite.GOLD_STATE_STATIC) {
								gold.isJewelLightShow = true;
							}
						} else if (iLight == 1) {
							if (gold.iTag == 1 && gold.iState == GoldSprite.GOLD_STATE_STATIC) {
								gold.isJewelLightShow = true;
							}
						} else if (iLight == 2) {
							if (gold.iTag == 2 && gold.iState == GoldSprite.GOLD_STATE_STATIC) {
								gold.isJewelLightShow = true;
							}
						} else if (iLight == 3) {
							if (gold.iTag == 6 && gold.iState == GoldSprite.GOLD_STATE_STATIC) {
								gold.isJewelLightShow = true;
							}
						} else if (iLight == 4) {
							if (gold.iTag == 7 && gold.iState == GoldSprite.GOLD_STATE_STATIC) {
								gold.isJewelLightShow = true;
							}
						} else if (iLight == 5) {
							if (gold.iTag == 8 && gold.iState == GoldSprite.GOLD_STATE_STATIC) {
								gold.isJewelLightShow = true;
							}
						}
					}
					break;

				// The mouth drawable is stopped before it is set and started, so a run already in
				// progress does not stop start() from playing it again. The body bounce and
				// isCleaning start together so cleanBodyMove1 keeps going.
				case MSG_CLEANER_MOUTH_MOVE : // 嘴动
					if (ad_cleaner_mouth.isRunning()) {
						ad_cleaner_mouth.stop();
					}
					iv_cleaner_mouth
							.setBackgroundDrawable(ad_cleaner_mouth);
					ad_cleaner_mouth.start();

					cleanBodyMove1();
					isCleaning = true;
					break;
					
				// Arrives 600 ms after the explosion began, the delay chosen in bombStone. It
				// clears the explosion frames, marks the stone at index arg1 as taken, and sets
				// the hook to start reeling back.
				case MSG_AFTER_STONE_BOMB :
					System.out.println("i am MSG_AFTER_STONE_BOMB=========GameActivty");
					ad_boom.stop();
					iv_boom.setBackgroundDrawable(null);
					GoldSprite sprite = view.goldList.get(msg.arg1);
					sprite.iState = GoldSprite.GOLD_STATE_BE_GOT;
					view.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING; // 钩子开始收回来
					break;
				// Posted by the cleaner thread about four seconds after the last gold starts
				// shaking. It turns the cleaner button back on and restores the open-mouth image,
				// and the null checks guard against views already released.
				case MSG_RESET_CLEANER : // 清理器清理后恢复
					if (btn_gold_cleaner!=null) {
						btn_gold_cleaner.setClickable(true);
						btn_gold_cleaner.setEnabled(true);
					}
					if (iv_cleaner_mouth!=null) {
						iv_cleaner_mouth
						.setBackgroundResource(R.drawable.cleaner_mouth_normal); // 默认的张着的嘴巴
					}
					break;
				// Redraws the coin counter from the saved coin total. Code that changes coins
				// posts this message instead of drawing the counter itself.
				case MSG_REFRESH_COIN :
					iv_game_coin.setImageBitmap(scoreBitmap(app.getGameCoin(), "game_num", bmpCoinArray));
					break;
					
				// obj is the scored GoldSprite, whose position starts the flying label. arg1 is
				// the score and arg2 the item tag. Both travel on to MSG_REFRESH_SCORE, where tag
				// 15 counts toward a mole goal.
				case MSG_SCORE_MOVE:

					Log.v("qq", "i am MSG_SCORE_MOVE-----------------GameActivity");
					GoldSprite scoredGold = (GoldSprite) msg.obj;
					scoreAnimation(scoredGold.fX, scoredGold.fY, msg.arg1, msg.arg2);

					break;
				case MSG_LASER_AD :
					laserAD(msg.arg1, msg.arg2);
					break;
				case MSG_LASER_GONE :
					ad_laser.stop();
					iv_laser.setBackgroundDrawable(null);
					break;
				// arg1 and arg2 place the magnet frames. MSG_MAGNET_GONE, queued for 700 ms later,
				// stops them and clears the image.
				case MSG_MAGNET_AD : {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = msg.arg1;
					lp.topMargin = msg.arg2;
					iv_magnet_ad.setLayoutParams(lp);
					iv_magnet_ad.setBackgroundDrawable(ad_magnet);
					ad_magnet.start();
					mHandler.sendEmptyMessageDelayed(MSG_MAGNET_GONE, 700);
					break;
				}
				case MSG_MAGNET_GONE :
					ad_magnet.stop();
					iv_magnet_ad.setBackgroundDrawable(null);
					break;
				// arg1 picks a reward table (diamond, mood or item) and obj is the opened box. A
				// random entry of that table is an index into iAwardNum. For example, table 2
				// drawing box_iron[0] = 2 gives tag 2, which is 3 bombs.
				case MSG_BOX_AWARD : //获取宝箱金币
					switch (msg.arg1) {
						case 0 : // 钻石
							int iKey = random.nextInt(box_gold.length);
							getBoxAward(box_gold[iKey], (BoxSprite) msg.obj);
							break;
						case 1 : // 心情
							int iKey1 = random.nextInt(box_mood.length);
							getBoxAward(box_mood[iKey1], (BoxSprite) msg.obj);
							break;
						case 2 : // 道具
							int iKey2 = random.nextInt(box_iron.length);
							getBoxAward(box_iron[iKey2], (BoxSprite) msg.obj);
							break;
					}
					break;
				// Posted when an awardAnimation flight ends. arg1 is the reward type set in
				// getBoxAward and arg2 the amount. Bombs and add-time cards live in preferences
				// with defaults 3 and 1, and cleaners live on app. Time is capped at the level
				// length: 85 s plus 10 with iGameTime 90 gives 90.
				case MSG_REFRESH_AWARD : // 奖励刷新
					switch (msg.arg1) {
						case 0 : // 刷新爆炸物
							int iBombHave = DefaultPreferenceManager.getInt(
									getApplicationContext(), "dj_boom", 3);
							DefaultPreferenceManager
									.putInt(getApplicationContext(), "dj_boom",
											iBombHave + msg.arg2);
							iv_boom_times.setImageBitmap(scoreBitmap(iBombHave	+ msg.arg2, "success_num", bmpBoomArray));
							break;
						case 1 : // 刷新时间
							int iNewTime = iCurTime + msg.arg2;
							if (iNewTime > app.iGameTime) {
								iNewTime = app.iGameTime;
							}
							iCurTime = iNewTime;
							break;
						case 2 : //增加清理器个数
							app.saveCleanerNums(app.getCleanerNum() + msg.arg2);

							iv_cleaner_num.setImageBitmap(scoreBitmap( app.getCleanerNum(),
									"cleaner_num", bmpCleanerNum));
							break;
						case 3 : //增加更多时间
							int iAddTime = DefaultPreferenceManager.getInt(getApplicationContext(), "dj_add_times", 1);
							iv_add_times.setImageBitmap(scoreBitmap(iAddTime	+ msg.arg2, "success_num", bmpAddArray));
							DefaultPreferenceManager	.putInt(getApplicationContext(), "dj_add_times",iAddTime + msg.arg2);
							break;
					}

					break;
				// arg1 and arg2 are the pixel position for the sparkle played by goldBeGot.
				case MSG_GOLD_BE_GOT : // 被收集到金子动画
					goldBeGot(msg.arg1, msg.arg2);
					break;

				// Spawns a box at position arg1, arg2 when the combo reaches 5, 10 or 15, with box
				// kinds 1, 2 and 0. Other combo counts add no box.
				case MSG_ADD_BOXSPRITE :
					if (iDoubleHitTimes == 5) {
						BoxSprite box = new BoxSprite(GameActivity.this,
								view, msg.arg1, msg.arg2, 1);
						view.boxList.add(box);
					} else if (iDoubleHitTimes == 10) {
						BoxSprite box = new BoxSprite(GameActivity.this,
								view, msg.arg1, msg.arg2, 2);
						view.boxList.add(box);
					} else if (iDoubleHitTimes == 15) {
						BoxSprite box = new BoxSprite(GameActivity.this,
								view, msg.arg1, msg.arg2, 0);
						view.boxList.add(box);
					}
					break;
				// arg1 is the next value from successDialog's count-up thread. Each step replaces
				// the success-screen score image and plays the tally sound.
				case MSG_DYNAMIC_INCREASE_SCORE :
					// 成功
					SoundManager.getInstance(GameActivity.this).playSound(SoundManager.GAME_END_SCORE);
					iv_suc_score.setImageBitmap(scoreBitmap(msg.arg1,	"success_num", bmpAwardArray));
					break;
				// Posted once by the count-up thread's finally block. It saves the score and pays
				// coins by integer division: score/100 on the first clear of a level and
				// score/1000 on a replay. For example, 2350 gives 23 or 2. The menu and next
				// buttons appear only now, and a level with every gold taken adds the perfect
				// animation.
				case MSG_DYNAMIC_COIN :
					app.saveTotalScore(iCurScore);
					// 动态显示增加的钻石个数
					SoundManager.getInstance(GameActivity.this).playSound(SoundManager.GAME_END_COIN);
					// 获取关卡奖励
					dialog.findViewById(R.id.success_menu).setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.success_next).setVisibility(View.VISIBLE);
					
					if (app.getLevelIsPlayed(app.iCurLevel)) {
						iv_suc_coin.setImageBitmap(scoreBitmap(	iCurScore/1000, "success_num", bmpDoubleArray));
						app.saveGameCoin(app.getGameCoin() + iCurScore/1000);
					} else {

						iv_suc_coin.setImageBitmap(scoreBitmap(	iCurScore/100, "success_num", bmpDoubleArray));
						app.saveGameCoin(app.getGameCoin() + iCurScore/100);
					}
					if (app.getAllGoldGot(app.iCurLevel)) {
						goldAllGotAnim();
					}
					mHandler.sendEmptyMessage(MSG_REFRESH_COIN);
					break;
				case MSG_SHOW_SUC_DIALOG :
					successDialog();
					break;
				case MSG_FIRE_WORK :
					// arg1 (0 or 1) puts the burst in the left or right half, in the upper third.
					fireworkAD(msg.arg1 * Constant.SCREEN_WIDTH / 2 + random.nextInt(Constant.SCREEN_WIDTH / 4),
							random.nextInt(Constant.SCREEN_HEIGHT / 3));
					break;

				// Last link of the clover chain: a 600 ms fade whose start stops the smoke frames
				// and whose end hides the whole clover group.
				case MSG_FOUR_LEAVES_GONE :
					AlphaAnimation alpha = new AlphaAnimation(1, 0);
					alpha.setDuration(600);
					alpha.setAnimationListener(new Animation.AnimationListener() {
						
						public void onAnimationStart(Animation animation) {
							ad_four_leaves.stop();
							iv_four_smoke.setBackgroundDrawable(null);
						}
						
						public void onAnimationRepeat(Animation animation) {
						}
						
						public void onAnimationEnd(Animation animation) {
							rl_four_leaves.setVisibility(View.GONE);
						}
					});
					iv_four_leaves.startAnimation(alpha);
					break;
				// Plays the clover's smoke frames, then fades the clover out 600 ms later.
				case MSG_FOUR_SMOKE_GONE :
					iv_four_smoke.setBackgroundDrawable(ad_four_leaves);
					ad_four_leaves.start();
					mHandler.sendEmptyMessageDelayed(MSG_FOUR_LEAVES_GONE, 600);
					break;
				// arg1 comes from getTextHintPic. -1 means the level has no hint, so the same
				// steps as the hint button run here: mark the goal confirmed, start scene music,
				// and begin the countdown 500 ms later.
				case MSG_SHOW_TEXT_HINT_DIALOG :
					if (msg.arg1 == -1) {
						isSureGoal = true;
						SoundManager.getInstance(GameActivity.this).playBgSound(app.iCurScene + 2);
						mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_THREE, 500);
						dialog.cancel();
					} else {
						showTextHintDialog(msg.arg1);
					}
					break;
				// Places the clover beside the grab point, one gold-bitmap width toward the screen
				// centre and 45 dp up. It grows to 120% in 500 ms, settles to 100% in 100 ms,
				// waits 1 s, then hands over to MSG_FOUR_SMOKE_GONE. The scale pivots are in dp,
				// so the growth centres the same way on any density.
				case MSG_SHOW_FOUR_LEAVES :
					final GoldSprite gold_leaves = (GoldSprite) msg.obj;
					float fPianyiX;
					float fPianyiY;
					if (view.fGetGoldX > Constant.SCREEN_WIDTH / 2) {
						fPianyiX = -bmp_gold[gold_leaves.iTag].getWidth();
						fPianyiY = -45.0f * Constant.DENSITY;
					} else {
						fPianyiX = bmp_gold[gold_leaves.iTag].getWidth();
						fPianyiY = -45.0f * Constant.DENSITY;
					}
					
					setSthPos(rl_four_leaves,(int) (view.fGetGoldX + fPianyiX),(int) (view.fGetGoldY + fPianyiY));
					ScaleAnimation scale1 = new ScaleAnimation(0, 1.2f, 0, 1.2f, 45.0f * Constant.DENSITY, 37.0f * Constant.DENSITY);
					scale1.setDuration(500);
					scale1.setAnimationListener(new Animation.AnimationListener() {
						
						public void onAnimationStart(Animation animation) {
							rl_four_leaves.setVisibility(View.VISIBLE);
							iv_four_smoke.setBackgroundResource(R.drawable.four_leaves1);
						}
						
						public void onAnimationRepeat(Animation animation) {
						}
						
						public void onAnimationEnd(Animation animation) {
							ScaleAnimation scale = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, 45.0f * Constant.DENSITY, 37.0f * Constant.DENSITY);
							scale.setDuration(100);
							scale.setAnimationListener(new Animation.AnimationListener() {
								
								public void onAnimationStart(Animation animation) {
								}
								
								public void onAnimationRepeat(Animation animation) {
								}
								
								public void onAnimationEnd(Animation animation) {
									mHandler.sendEmptyMessageDelayed(MSG_FOUR_SMOKE_GONE, 1000);
								}
							});
							rl_four_leaves.startAnimation(scale);
						}
					});
					rl_four_leaves.startAnimation(scale1);
					break;
				// Queued 150 ms after every stone explosion, but it shows help view 2 only while
				// the saved stone-tip flag is still true. Dismissing the view saves it false, so
				// the tip appears once.
				case MSG_THE_THIRD_HELPVIEW :
					if (app.getBoomStone()) {
						final HelpView hvstone = new HelpView(GameActivity.this,
								getResources().getDisplayMetrics(), 2);
						rl_Game.addView(hvstone);
						bPause = true;
						isHelpViewShow = true;
						view.mThread.setDrawFlag(false);
						hvstone.setOnKeyListener(mViewKey);
						isActCanBack = false;
						hvstone.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								bPause = false;
								isHelpViewShow = false;
								view.mThread.setDrawFlag(true);
								rl_Game.removeView(hvstone);
								app.saveBoomStone(false);
								isActCanBack = true;
								if (hvstone!=null) {
									hvstone.desBitmap();
								}
							}
						});
					}
					break;
				// Level 0's touch guide, queued one second after MSG_GAME_START. The countdown
				// overlay is hidden at once while bPause stays true. The tap that dismisses the
				// guide also sends the hook down at speed 10 from 6.5 dp, so that first tap counts
				// as the first throw.
				case MSG_FIRST_HELPVIEW :
					 hvTouchSC = new HelpView(GameActivity.this,
							getResources().getDisplayMetrics(), 0);
					rl_Game.addView(hvTouchSC);
					isHelpViewShow = true;
					isActCanBack = false;
					hvTouchSC.setOnKeyListener(mViewKey);
					hvTouchSC.setOnClickListener(new View.OnClickListener() {
				
						public void onClick(View v) {
							isHelpViewShow = false;
							rl_Game.removeView(hvTouchSC);
							view.hook.iState = HookSprite.HOOK_STATE_GET_GOLD;
							Constant.VELOCITY_HOOK_GO = 10f;
							view.hook.fY = 6.5f * Constant.DENSITY;
							mHandler.sendEmptyMessage(MSG_COUNTDOWN_GONE);
							mHandler.sendEmptyMessageDelayed(MSG_LITTLE_MAN_STATIC_AD, 200);
							iv_countdown_bg.setVisibility(View.GONE);
							iv_countdown_rotate.setVisibility(View.GONE);
							iv_countdown_kuang.setVisibility(View.GONE);
							iv_countdown_rotate.clearAnimation();
							bPause = false;
							view.mThread.setDrawFlag(true);
							isActCanBack = true;
							if (hvTouchSC!=null) {
								hvTouchSC.desBitmap();
							}
							
						}
					});
					mHandler.sendEmptyMessage(MSG_COUNTDOWN_GONE);
					iv_countdown_bg.setVisibility(View.GONE);
					iv_countdown_rotate.setVisibility(View.GONE);
					iv_countdown_kuang.setVisibility(View.GONE);
					iv_countdown_rotate.clearAnimation();
					break;
				// With ten seconds or less left and the game running, the timer text turns red,
				// and 500 ms later MSG_WHITE_TEN_SECOND turns it white and queues red again,
				// giving a one-second blink. At zero the text is left white and the chain stops.
				case MSG_RED_TEN_SECOND :
					if (!bPause&&tv_time != null) {
						if (iCurTime <= 10) {
							tv_time.setTextColor(Color.RED);
							if (iCurTime > 0) {
								mHandler.sendEmptyMessageDelayed(MSG_WHITE_TEN_SECOND, 500);
							} else {
								tv_time.setTextColor(Color.WHITE);
							}
							if (bPause) {
								tv_time.setTextColor(Color.WHITE);
							}
						}
					}
					break;
				case MSG_WHITE_TEN_SECOND :
					if (tv_time != null) {
						tv_time.setTextColor(Color.WHITE);
					}
					if (!bPause&&tv_time != null) {
						if (iCurTime <= 10) {
							mHandler.sendEmptyMessageDelayed(MSG_RED_TEN_SECOND,500);
						}
					}
					break;
				// freshCurTime posts this on even seconds up to ten, and the check here drops the
				// post at 0, so the warning sounds at 10, 8, 6, 4 and 2.
				case MSG_PLAY_TIME_LESS_SOUND :
					if (iCurTime > 1) {
						System.out.println("i am MSG_PLAY_TIME_LESS_SOUND");
						SoundManager.getInstance(GameActivity.this).playSound(SoundManager.TIME_LESS);
					}
					break;
				case MSG_SET_BOOM_NUMS_ZERO :
					iBoomNums = 0;
					break;
				// Skipped once the game is over. Otherwise it freezes drawing and the timer and
				// offers extra time; btn_add_time_ok or btn_add_time_cancel decides what happens
				// next.
				case MSG_SHOW_ADDTIME_DIALOG :
					if (!isGameOver) {
						view.mThread.setDrawFlag(false);
						showAddTimeDialog();
						bPause = true;
					}

					break;
				// Posted by freshCurTime once fewer than 2 seconds remain, so the result is not
				// interrupted by a pause. btn_add_time_ok and purchase 6 turn the button back on.
				case MSG_UNABLE_PAUSE_BTN :
					btn_pause.setClickable(false);
					btn_pause.setEnabled(false);
					break;
				// arg1 is the product index given to genPayDialog. Index 6 adds two add-time
				// cards, refills the clock and resumes play. Index 7 adds three cleaners and index
				// 8 adds twenty bombs. The first purchase of 6 or 7 also shows its achievement
				// toast once, guarded by a saved flag.
				case MSG_BUY_SOMETHING :
					switch (msg.arg1) {
						case 6 : {
							int iAddTimes = DefaultPreferenceManager.getInt(getApplicationContext(), "dj_add_times", 1);
							DefaultPreferenceManager.putInt(getApplicationContext(), "dj_add_times", iAddTimes + 2);
							iv_add_times.setImageBitmap(scoreBitmap(DefaultPreferenceManager.getInt(getApplicationContext(), "dj_add_times", 1), "success_num", bmpAddArray));
							iCurTime = app.iGameTime;
							view.mThread.setDrawFlag(true);
							btn_pause.setClickable(true);
							btn_pause.setEnabled(true);
							if (dialog != null) {
								dialog.cancel();
							}
							dialog.cancel();
							bPause = false;
							if (!app.getIsGetChengjiuOnce(22)) {
								CommonTool.showAchieveToast(GameActivity.this, 21);
								app.saveIsGetChengjiuOnce(true, 22);
							}
							break;
						}
						case 7 :
							if (!app.getIsGetChengjiuOnce(21)) {
								CommonTool.showAchieveToast(GameActivity.this, 20);
								app.saveIsGetChengjiuOnce(true, 21);
							}
							app.saveCleanerNums(app.getCleanerNum() + 3);
							iv_cleaner_num.setImageBitmap(scoreBitmap(app.getCleanerNum(), "cleaner_num", bmpCleanerNum));
							break;
						case 8 : {
							int iBoomTimes = DefaultPreferenceManager.getInt(getApplicationContext(), "dj_boom", 3);
							DefaultPreferenceManager.putInt(getApplicationContext(), "dj_boom", iBoomTimes + 20);
							iv_boom_times.setImageBitmap(scoreBitmap(DefaultPreferenceManager.getInt(getApplicationContext(), "dj_boom", 3), "success_num", bmpBoomArray));
							break;
						}
					}
					break;
				// Shows the pulsing get-bombs text only while the saved bomb count is below 1, and
				// hides it otherwise. getBoomTextShow also makes the bomb area clickable.
				case MSG_GET_BOOM_TEXT_SHOW :
					int iBoom = DefaultPreferenceManager.getInt(getApplicationContext(), "dj_boom", 3);
					if (iBoom<1) {
						getBoomTextShow();
					}
					else {
						getBoomTextGone();
					}
					
					break;
					
				case MSG_GET_BOOM_TEXT_GONE :
					getBoomTextGone();
					break;
				// Runs 100 ms after the slots stop. It reads the middle slot's tag, set by
				// MSG_AWARD_TWO, to pick the matching award caption image.
				case MSG_SET_AWARD_TEXT :
					int iRes = EMUtil.getResIDByName(GameActivity.this,"choujiang_text_", (Integer) iv_award_element2.getTag(), "drawable");
					if (iv_award_text != null) {
						iv_award_text.setBackgroundResource(iRes);
					}
					mHandler.sendEmptyMessage(MSG_REFRESH_COIN);
					break;
				// Queued after an orientation change or resume so the dialog window is stretched
				// again to the screen size.
				case MSG_SET_DIALOG_FULL_SCREEN :
					dialog.getWindow().setLayout(Constant.SCREEN_WIDTH, Constant.SCREEN_HEIGHT);
					break;
				
				// arg1 is the score and arg2 the item tag. Scores under 10 are not added, so the
				// empty message from onCreate only draws 0. Double gold doubles the added score,
				// so 250 adds 500. On mole levels only tag 15 raises iCurMouseScore, by arg1
				// itself, and the progress bar follows the mole count instead of the score.
				case MSG_REFRESH_SCORE :
					Log.v("qq", "分数加上了------斯密达");
					int iScoreMultiple = 1;
					if (app.isDoubleGold) {
						iScoreMultiple = 2;
					}
					if (msg.arg1>=10) {
						iCurScore += msg.arg1*iScoreMultiple;
					}
					iv_game_score.setImageBitmap(scoreBitmap(iCurScore, "game_num", bmpScoreArray));
					System.out.println("i am MSG_REFRESH_SCORE==============");
					if (!isMouseLevel) {
						pb_score.setProgress(iCurScore); // 分数增加

						System.out.println("i am not a mouse add score----------------");
					} else {
						if (msg.arg2 == 15) {
							System.out.println("i am a mouse add score===================0000");
							iCurMouseScore += msg.arg1;
							String sMouseGoal = app.sGameGoal.substring(0, 1);
							iv_game_goal.setImageBitmap(mouseGoalBitmap(iCurMouseScore, Integer.parseInt(sMouseGoal), bmpGameGoal));

						}
						pb_score.setProgress(iCurMouseScore);

					}

					showGameGoalFinish();

					break;
				// isSucShow makes this run once, even though freshCurTime can post it on several
				// ticks in a row. It records the level as passed, grants the all-levels and
				// all-achievements awards when they become due, stops the music and the canvas
				// thread, and starts the success title.
				case MSG_GAME_SUCCESS :
					if (!isSucShow) {
						isActCanBack = false;
						isSucShow = true;
						System.out.println("i am MSG_GAME_SUCCESS=-======--=-=-=-=-=-=-=-=-=-=-=-=");

						app.saveScenePoint(true, app.iCurLevel);

						if (isAllLevelSuc()&&!app.getIsGetChengjiuOnce(29)) {
							CommonTool.showAchieveToast(app, 28);
							app.saveIsGetChengjiuOnce(true, 29);
						}

						if (isGetAllChengjiu()&&!app.getIsGetChengjiuOnce(30)) {
							CommonTool.showAchieveToast(app, 29);
							app.saveIsGetChengjiuOnce(true, 30);
						}

						isSureGoal = false;
						SoundManager.getInstance(GameActivity.this).pauseBgSound(
								app.iCurScene + 2);
						view.mThread.setFlag(false);

						showSuccessDialog();

						bPause = true;

						mHandler.sendEmptyMessage(MSG_LITTLE_MAN_SUCCESS_AD);

					}

					break;
				case MSG_SHOW_GOAL_DIALOG :
					System.out.println("i am MSG_SHOW_GOAL_DIALOG");
					showGoalDialog();
					break;
				case MSG_SHOW_FROM_RIGHT :
					doubleHitFromRight(iDoubleHitTimes);
					break;
				case MSG_CLEAR_ANIM :
					font_pic.clearAnimation();
					font_pic.setVisibility(View.GONE);
					break;
				// Posted when extra time is refused. A failed run still pays score/1000 coins, for
				// example 4200 gives 4, and saves the score before the fail dialog and fail
				// animation.
				case MSG_GAME_OVER :
					isSureGoal = false;
					app.saveGameCoin(app.getGameCoin() + iCurScore/1000);
					mHandler.sendEmptyMessage(MSG_REFRESH_COIN);
					SoundManager.getInstance(GameActivity.this).pauseBgSound(app.iCurScene + 2);
					isGameOver = true;
					view.mThread.setFlag(false);

					iStreamOverId = SoundManager.getInstance(GameActivity.this).playSound(SoundManager.GAME_OVER);//失败的声音
					
					showFailDialog();
					bPause = true;// 暂停线程
					
					app.saveTotalScore(iCurScore);
					
					mHandler.sendEmptyMessage(MSG_LITTLE_MAN_FAIL_AD);

					break;
				// Each countdown step shows its digit, then queues both the hide and the next step
				// for 1000 ms later, so the digits change once a second. GO stays 800 ms before
				// MSG_GAME_START, about 3.8 s after the hint closes.
				case MSG_COUNTDOWN_THREE :
					iStreamCountDownId = SoundManager.getInstance(GameActivity.this).playSound(SoundManager.COUNT_DOWN);
						countDownRotate();
						iv_countdown_num
								.setBackgroundResource(R.drawable.count_down3_2);
						iv_countdown_bg.setVisibility(View.VISIBLE);
						iv_countdown_num.setVisibility(View.VISIBLE);
						iv_countdown_kuang.setVisibility(View.VISIBLE);
						iv_countdown_rotate.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_GONE, 1000);
						mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_TWO, 1000);
					break;
				case MSG_COUNTDOWN_TWO :
						iv_countdown_num
								.setBackgroundResource(R.drawable.count_down2_2);
						iv_countdown_num.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_GONE, 1000);
						mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_ONE, 1000);
					break;
				case MSG_COUNTDOWN_ONE :
						iv_countdown_num
								.setBackgroundResource(R.drawable.count_down1_2);
						iv_countdown_num.setVisibility(View.VISIBLE);
						mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_GONE, 1000);
						mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_GO, 1000);
					break;
				case MSG_COUNTDOWN_GO :
					SoundManager.getInstance(GameActivity.this).playSound(SoundManager.GO);
					iv_countdown_num
							.setBackgroundResource(R.drawable.count_down_go);
					iv_countdown_bg.setVisibility(View.VISIBLE);
					iv_countdown_num.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessageDelayed(MSG_GAME_START, 800);
					break;
				// Chooses among three starts. Level 2 shows the pipe guide the first time, held by
				// a saved flag, and keeps the donkeys waiting until it is tapped. Level 0 shows
				// the touch guide after 1 s. Any other level starts the hook swinging, and it
				// unpauses only if the activity was not sent to the background during the
				// countdown.
				case MSG_GAME_START :
					mHandler.sendEmptyMessage(MSG_COUNTDOWN_GONE);
					
					mHandler.sendEmptyMessageDelayed(MSG_LITTLE_MAN_STATIC_AD, 200);
					
					iv_countdown_bg.setVisibility(View.GONE);
					iv_countdown_rotate.setVisibility(View.GONE);
					iv_countdown_kuang.setVisibility(View.GONE);
					iv_countdown_rotate.clearAnimation();
					//管道关指引
					if (app.getFirstPipeLevel()&&app.iCurLevel==2) {
						
						app.saveFirstPipeLevel(false);
						final HelpView hvPipe = new HelpView(GameActivity.this,
								getResources().getDisplayMetrics(), 3);
						rl_Game.addView(hvPipe);
						isHelpViewShow = true;

						for (DonkeySprite spr : view.donkeyList) {
							spr.isFirstPipe = true;
						}
						hvPipe.setOnKeyListener(mViewKey);
						isActCanBack = false;
						hvPipe.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								for (DonkeySprite spr : view.donkeyList) {
									spr.isFirstPipe = false;
									spr.iState = DonkeySprite.DONKEY_STATE_GO_BACK;
								}
								rl_Game.removeView(hvPipe);
								view.hookBeginToRotate();
								bPause = false;
								isHelpViewShow = false;
								isActCanBack = true;
								view.mThread.setDrawFlag(true);
								if (hvPipe!=null) {
									hvPipe.desBitmap();
								}
								
							}
						});
					}
					else if (app.iCurLevel == 0) {
						// 第一关显示操作指引
						mHandler.sendEmptyMessageDelayed(MSG_FIRST_HELPVIEW, 1000);
					} 
					else {
						view.hookBeginToRotate();
						//黑屏时候不要回复游戏
						if (!isBlackScreen) {
							bPause = false;
							view.mThread.setDrawFlag(true);
						}
						
					}

					break;
				case MSG_COUNTDOWN_GONE :
					iv_countdown_num.setVisibility(View.GONE);
					break;
				// The little-man cases all go through myAnimationDrawable, which stops the other
				// man animations first, so only one plays. Cases other than normal also stop the
				// rock-bar frames and swap in a still image.
				case MSG_LITTLE_MAN_NORMAL_AD :
					view.hook.isElectricShock = false;
					myAnimationDrawable(ad_normal_rock_bar, iv_rock_bar);
					myAnimationDrawable(ad_normal_man, iv_little_man);

					break;
				case MSG_LITTLE_MAN_SUCCESS_AD :

					if (ad_normal_rock_bar.isRunning()) {
						ad_normal_rock_bar.stop();
					}
					iv_rock_bar.setBackgroundResource(R.drawable.success_rock_bar);
					myAnimationDrawable(ad_success_man, iv_little_man);
					break;
				case MSG_LITTLE_MAN_FAIL_AD :
					if (ad_normal_rock_bar.isRunning()) {
						ad_normal_rock_bar.stop();
					}
					iv_rock_bar.setBackgroundResource(R.drawable.fail_rock_bar);
					myAnimationDrawable(ad_fail_man, iv_little_man);
					break;

				case MSG_LITTLE_MAN_STATIC_AD :
					if (ad_normal_rock_bar.isRunning()) {
						ad_normal_rock_bar.stop();
					}
					iv_rock_bar.setBackgroundResource(R.drawable.static_shock_bar);
					myAnimationDrawable(ad_static_man, iv_little_man);
					break;
				case MSG_LITTLE_MAN_ELECTRIC_AD :
					if (ad_normal_rock_bar.isRunning()) {
						ad_normal_rock_bar.stop();
					}
					iv_rock_bar
							.setBackgroundResource(R.drawable.electric_shock_rock_bar);
					myAnimationDrawable(ad_electric_man, iv_little_man);
					break;
				// randomGoldClean returns gold indices, and entries of 200 or more are skipped.
				// Each chosen gold gets a step of one fiftieth of its distance to the cleaner
				// point, so a gold 300 px away moves 6 px per step. The golds start shaking 500 ms
				// apart, and a 4 s wait follows before the thread posts MSG_RESET_CLEANER.
				case MSG_GOLD_IS_CLEANED :
					isCleanerRunning = true;
					final int[] iArray = view.randomGoldClean();
					btn_gold_cleaner.setClickable(false);
					btn_gold_cleaner.setEnabled(false);
					if (iArray.length > 0) {
						mHandler.sendEmptyMessage(MSG_CLEANER_MOUTH_MOVE);
						// Held here, as onDestroy nulls view.goldList; onDestroy interrupts the thread.
						final List<GoldSprite> golds = view.goldList;
						cleanerThread = new Thread() {
							public void run() {
								try {
									for (int i = 0; i < iArray.length; i++) {
										if (iArray[i] < 200) {
											GoldSprite gold = golds
													.get(iArray[i]);
											gold.fCleanerStepX = Math
													.abs((gold.fCleanerX - gold.fX) / 50);
											gold.fCleanerStepY = Math
													.abs((gold.fCleanerY - gold.fY) / 50);
											gold.iState = GoldSprite.GOLD_STATE_CLEAN_SHAKING;
											Thread.sleep(500);
										}
									}
									Thread.sleep(4000);
									isCleaning = false;
									isCleanerRunning = false;
									if (ad_cleaner_mouth != null) {
										ad_cleaner_mouth.stop();
									}
									mHandler.sendEmptyMessage(MSG_RESET_CLEANER);
								} catch (InterruptedException e) {

									e.printStackTrace();
								}
							}
						};
						cleanerThread.start();
					}
					break;
				// Every spin message puts a random picture 0 to 10 in its slot and stores the
				// number as the view tag. Only the middle slot's tag later decides the prize.
				case MSG_AWARD_ONE :
					System.out.println(msg.arg1
							+ "-------MSG_AWARD_ONE----------MSG_StARteeee");
					int iRandom1 = random.nextInt(11);
					int iRes1 = EMUtil.getResIDByName(GameActivity.this,
							"choujiang_", iRandom1, "drawable");
					if (iv_award_element1 != null) {
						iv_award_element1.setBackgroundResource(iRes1);
						iv_award_element1.setTag(iRandom1);
					}

					break;
				// On levels 0 and 1 a middle-slot 4 is redrawn from 4 to 8, so a 4 is less likely
				// there.
				case MSG_AWARD_TWO :
					
					System.out.println(msg.arg1
							+ "------MSG_AWARD_TWO-----------MSG_StARteeee");
					int iRandom2 = random.nextInt(11);	
					if (iRandom2 == 4&&app.iCurLevel<=1) {
						iRandom2 = random.nextInt(5)+4;
					}
					int iRes2 = EMUtil.getResIDByName(GameActivity.this,
							"choujiang_", iRandom2, "drawable");
					if (iv_award_element2 != null) {
						iv_award_element2.setBackgroundResource(iRes2);
						iv_award_element2.setTag(iRandom2);
					}
					
					break;
				case MSG_AWARD_THREE :
					
					System.out.println(msg.arg1
							+ "--------MSG_AWARD_THREE---------MSG_StARteeee");
					int iRandom3 = random.nextInt(11);
					int iRes3 = EMUtil.getResIDByName(GameActivity.this,
							"choujiang_", iRandom3, "drawable");
					if (iv_award_element3 != null) {
						iv_award_element3.setBackgroundResource(iRes3);
						iv_award_element3.setTag(iRandom3);
					}
					break;

			}
		}
	};

	/**
	 * True only when a scene point is saved for all 42 levels, numbered 0 to 41.
	 */
	private boolean isAllLevelSuc() {
		for (int i = 0; i < 42; i++) {
			if (!app.getScenePoint(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shrinks the perfect label from 150% to full size in 300 ms, then starts the star frames on
	 * the view beside it.
	 */
	private void goldAllGotAnim() {
		iv_suc_perfect.setVisibility(View.VISIBLE);
		ScaleAnimation scale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,37.0f * Constant.DENSITY, 37.0f * Constant.DENSITY);
		scale.setDuration(300);
		scale.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(R.drawable.things_be_got);
				iv_suc_perfect_star.setBackgroundDrawable(ad);
				ad.start();
			}
		});
		iv_suc_perfect.startAnimation(scale);
	}

	private boolean isGetAllChengjiu() {
		// Achievement flags 1 to 29 must all be set; flag 30 is this achievement itself.
		for (int i = 1; i < 30; i++) {
			if (!app.getIsGetChengjiuOnce(i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Body squeeze from 100% to 90% over 500 ms. cleanBodyMove2 reverses it and the two call each
	 * other until isCleaning is false at the end of a half.
	 */
	private void cleanBodyMove1() {
		
		Animation scale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,30.0f * Constant.DENSITY, 24.0f * Constant.DENSITY);
		scale.setDuration(500);
		scale.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				if (isCleaning) {
					cleanBodyMove2();
				}
			}
		});
		iv_cleaner_body.startAnimation(scale);
	}

	private void cleanBodyMove2() {
		Animation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,30.0f * Constant.DENSITY, 24.0f * Constant.DENSITY);
		scale.setDuration(500);
		scale.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				if (isCleaning) {
					cleanBodyMove1();
				}
			}
		});
		iv_cleaner_body.startAnimation(scale);
	}

	/**
	 * ProgressBar clamps progress at its max, so a score past the goal still counts as reached.
	 * For example, 700 on a 650 goal reads 650. The zoom runs 1.3 s once and then hides its image
	 * again.
	 */
	private void showGameGoalFinish() {
		System.out.println("i am showGameGoalFinish method =====");
		if (pb_score.getProgress() == pb_score.getMax()) {
			if (!isShowGameGoalFinish ) {
				System.out.println("game goal title is showed=======");
				isShowGameGoalFinish = true;
				
				ScaleAnimation sa = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 53.0f*Constant.DENSITY,15.0f*Constant.DENSITY);
				sa.setDuration(1300);
				sa.setAnimationListener(new Animation.AnimationListener() {
					
					public void onAnimationStart(Animation animation) {
						iv_game_goal_finish.setVisibility(View.VISIBLE);
						
					}
					
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					public void onAnimationEnd(Animation animation) {
						
						iv_game_goal_finish.setVisibility(View.GONE);
						
					}
				});
				iv_game_goal_finish.startAnimation(sa);
			}
		}

	}

	
	/**
	 * 倒计时显示
	 */
	private void freshCurTime() {
		// Runs on the Timer thread through mTimerTask. Apart from changing iCurTime and reading
		// the canvas, it posts messages for any view work.
		iCurTime--;
		if (iCurTime < 2) {
			mHandler.sendEmptyMessage(MSG_UNABLE_PAUSE_BTN);
		}
		if (iCurTime <= 10) {
			mHandler.sendEmptyMessage(MSG_RED_TEN_SECOND);
			if (iCurTime % 2 == 0) {
				mHandler.sendEmptyMessage(MSG_PLAY_TIME_LESS_SOUND);
			}
		}
		// At zero, the result is decided: success one second later, or the add-time offer.
		if (iCurTime <= 0) {
			iCurTime = 0;

			if (isMouseLevel) {
				String sGoal = app.sGameGoal.substring(0, 1);
				if (iCurMouseScore >= Integer.parseInt(sGoal)) {
					mHandler.sendEmptyMessageDelayed(MSG_GAME_SUCCESS, 1000);

				} else {
					mHandler.sendEmptyMessage(MSG_SHOW_ADDTIME_DIALOG);
				}
			} else {
				if (iCurScore >= Integer.parseInt(app.sGameGoal)) {
					mHandler.sendEmptyMessageDelayed(MSG_GAME_SUCCESS, 1000);

				} else {
					mHandler.sendEmptyMessage(MSG_SHOW_ADDTIME_DIALOG);
				}
			}

		} else {
			// Early finish: if the board is empty while time remains and the goal is met, success
			// follows one second later. With the board empty but the goal missed, play continues
			// until the clock runs out.
			if (iCurTime > 0 && view.isAllGoldBeGet()) {
				if (isMouseLevel) {
					String sGoal = app.sGameGoal.substring(0, 1);
					if (iCurMouseScore >= Integer.parseInt(sGoal)) {
						mHandler.sendEmptyMessageDelayed(MSG_GAME_SUCCESS, 1000);
					}
				} else {
					if (iCurScore >= Integer.parseInt(app.sGameGoal)) {
						mHandler.sendEmptyMessageDelayed(MSG_GAME_SUCCESS, 1000);
					}
				}
			}

		}
	}

	/**
	 * Formats iCurTime as mm:ss, so 75 s reads "01:15". The same text goes into the outlined twin
	 * view, and the bar max follows app.iGameTime.
	 */
	private void refreshUI() {
		pb_time.setProgress(iCurTime);
		pb_time.setMax(app.iGameTime);
		int s = iCurTime / 60;
		int c = iCurTime % 60;
		String ss;
		if (s < 10) {
			ss = "0" + s;
		} else {
			ss = "" + s;
		}
		String sc;
		if (c < 10) {
			sc = "0" + c;
		} else {
			sc = "" + c;
		}
		tv_time.setText(ss + ":" + sc);
		tv_time_mb.setText(ss + ":" + sc);
		stroke(tv_time_mb, tv_time);

	}

	/**
	 * Fills slot i with drawable sName followed by i, so a 17-slot array with "thing" loads thing0
	 * to thing16. The array's length decides how many frames are loaded.
	 */
	private void getBitmaps(Bitmap[] bmp, String sName) {
		// 获得所有的bitmap
		for (int i = 0; i < bmp.length; i++) {
			int iRes = EMUtil.getResIDByName(this, sName, i, "drawable");
			bmp[i] = Constant.readBitMap(getBaseContext(), iRes);
		}
	}

	/**
	 * Level 41's map string has two '#'-separated sections, each a '!'-separated list. Both are
	 * appended in order to goldSpecialDataList. Other levels use a single list, so "a,b!c,d" gives
	 * the two arrays [a,b] and [c,d].
	 */
	private void getGoldData(int iCurLevel) {
		if (iCurLevel == 41) {
			goldSpecialDataList = new ArrayList<String[]>();
			int iRes = EMUtil.getResIDByName(this, "gold_map", iCurLevel,
					"string");
			String[] sArray = getResources().getString(iRes).split("#");
			String[] sArrayOne = sArray[0].split("!");
			String[] sArrayTwo = sArray[1].split("!");
			for (int i = 0; i < sArrayOne.length; i++) {
				String s = sArrayOne[i];
				String[] sGoldArray = s.split(",");
				System.out.println(s + "------------33333");
				goldSpecialDataList.add(sGoldArray);
			}
			for (int i = 0, length = sArrayTwo.length; i < length; i++) {
				String s = sArrayTwo[i];
				String[] sGoldArray = s.split(",");
				System.out.println(s + "------------44444");
				goldSpecialDataList.add(sGoldArray);
			}
		} else {
			goldDataList = new ArrayList<String[]>();

			int iRes = EMUtil.getResIDByName(this, "gold_map", iCurLevel,
					"string");

			String[] sArray = getResources().getString(iRes).split("!");

			for (int i = 0, length = sArray.length; i < length; i++) {
				String[] sGoldArray = sArray[i].split(",");

				goldDataList.add(sGoldArray);
			}
		}
	}

	/**
	 * Touches reach the canvas only while play runs. The method returns false in both cases.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!bPause) {
			view.doTouchEvent(event);
		}
		return false;
	}

	/**
	 * Loads every bitmap the canvas draws, from resource names built from the car, scene and
	 * level. onCreate calls it before building MinerCanvas, which is given this activity.
	 */
	private void initBmp() {

		iCurrentCar = app.getCurUsedCar();
		
		int iResRope = EMUtil.getResIDByName(this, "rope", iCurrentCar,	"drawable");
		int iResHook = EMUtil.getResIDByName(this, "hook", iCurrentCar,	"drawable");
		int iResHookOpen = EMUtil.getResIDByName(this, "hook_open",	iCurrentCar, "drawable");
		// 背景
		int iCurrentBg = EMUtil.getResIDByName(this, "game_bg",	app.iCurScene, "drawable");
		int iRes;
		// donkeyCap has 42 entries indexed by level. Levels 17 and 23 use one normal cap, levels
		// 29, 32, 35 and 41 use three hard caps, and all other levels leave bmp_cap null.
		if (donkeyCap[app.iCurLevel] == 1) {
			bmp_cap = new Bitmap[1];
			iRes = EMUtil.getResIDByName(this, "capnormal",
					1, "drawable");
			bmp_cap[0] = Constant.readBitMap(getApplicationContext(), iRes);
		} else if(donkeyCap[app.iCurLevel] == 3){
			bmp_cap = new Bitmap[3];
			for (int i = 0; i < 3; i++) {
				int iRes1 = EMUtil.getResIDByName(this, "caphard",
						 (i+1), "drawable");

				bmp_cap[i] = Constant.readBitMap(getApplicationContext(), iRes1);
			}
		}

		// Frame counts of the four donkey animations. The loops below load lver0 to lver19 and so
		// on, so these sizes must match the drawables present.
		bmp_lver = new Bitmap[20];
		bmp_lvge = new Bitmap[22];
		bmp_lvsao = new Bitmap[19];
		bmp_lvzhi = new Bitmap[18];

		for (int i = 0; i < bmp_lver.length; i++) {
			int iRes1 = EMUtil.getResIDByName(getApplicationContext(), "lver",
					i, "drawable");
			bmp_lver[i] = Constant.readBitMap(getApplicationContext(), iRes1);
			Log.v("qq", bmp_lver[i] + "-----"+i+"-------initbitmap gameact");
		}

		for (int i = 0; i < bmp_lvge.length; i++) {
			int iRes1 = EMUtil.getResIDByName(getApplicationContext(), "lvge",
					i, "drawable");
			bmp_lvge[i] = Constant.readBitMap(getApplicationContext(), iRes1);
			Log.v("qq", bmp_lvge[i] + "-----"+i+"-------initbitmap gameact");
		}

		for (int i = 0; i < bmp_lvsao.length; i++) {
			int iRes1 = EMUtil.getResIDByName(getApplicationContext(), "lvsao",
					i, "drawable");
			bmp_lvsao[i] = Constant.readBitMap(getApplicationContext(), iRes1);
			Log.v("qq", bmp_lvsao[i] + "-----"+i+"-------initbitmap gameact");
		}

		for (int i = 0; i < bmp_lvzhi.length; i++) {
			int iRes1 = EMUtil.getResIDByName(getApplicationContext(), "lvzhi",
					i, "drawable");
			bmp_lvzhi[i] = Constant.readBitMap(getApplicationContext(), iRes1);
			Log.v("qq", bmp_lvzhi[i] + "-----"+i+"-------initbitmap gameact");
		}
		Log.v("qq",Constant.SCREEN_WIDTH+" ---- "+Constant.SCREEN_HEIGHT+"--------------widthllllheight");

		bmp_rope = Constant.readBitMap(getApplicationContext(), iResRope);
		bmp_hook = Constant.readBitMap(getApplicationContext(), iResHook);
		bmp_hook_open = Constant.readBitMap(getApplicationContext(),	iResHookOpen);

		bmp_bg = Constant.readBgBitMap(getApplicationContext(), iCurrentBg);
		bmp_gold = new Bitmap[17];// 金子
		bmp_little_star = Constant.readBitMap(getApplicationContext(), R.drawable.star_anim);
		bmp_firework = Constant.readBitMap(getApplicationContext(), R.drawable.shop_good6);
		bmp_mz_hole = Constant.readBitMap(getApplicationContext(), R.drawable.muzhuang_hole);
		
		System.out.println(iCurrentBg + "----" + app.iCurScene + "-=========initBmp");

		getBitmaps(bmp_gold, "thing");
		bmp_pipe = new Bitmap[4];
		getBitmaps(bmp_pipe, "pipe");
		bmp_oil_drop = new Bitmap[3];
		getBitmaps(bmp_oil_drop, "oil_drop");
		bmp_box = new Bitmap[3];
		bmp_box_light = new Bitmap[2];
		bmp_box_open = new Bitmap[3];
		getBitmaps(bmp_box, "box");
		getBitmaps(bmp_box_light, "box_light");
		getBitmaps(bmp_box_open, "box_open");
		
		System.out.println("app.isLaserAiming======================="+app.isLaserAiming);
		// Chooses the laser setting: it starts from the laser flag already on app, car 4 always
		// turns it on, and setDJ can turn it on from a saved award. Only the final saved value
		// decides whether the laser bar bitmap is loaded.
		if (app.isLaserAiming) {
			app.saveShowLaser(true);
		}
		else {
			app.saveShowLaser(false);
			
		}
		if (app.getCurUsedCar() == 4) {
			app.saveShowLaser(true);
		}
		setDJ();
		if (app.getShowLaser()) {
			System.out.println("app.getShowLaser()=========="
					+ app.getShowLaser());
			bmpLaserBar = Constant.readBitMap( getApplicationContext(), R.drawable.laser_bar);
		}
	}

	/**
	 * Spins the countdown ring one full turn every 800 ms, with no easing and no end, around a 66
	 * dp pivot. MSG_GAME_START and the help paths clear it.
	 */
	private void countDownRotate() {
		RotateAnimation ra = new RotateAnimation(0, 360,
				Constant.DENSITY * 66, Constant.DENSITY * 66);
		ra.setDuration(800);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(new LinearInterpolator());
		iv_countdown_rotate.startAnimation(ra);
	}

	/**
	 * Sets the new background first, then stops all five man animations, the target included,
	 * before starting the target. start() therefore runs the target again even if it was already
	 * playing. The rock bar is not touched here.
	 */
	private void myAnimationDrawable(AnimationDrawable animationDrawable,View v) {
		v.setBackgroundDrawable(animationDrawable);
		ad_electric_man.stop();
		ad_fail_man.stop();
		ad_normal_man.stop();
		ad_static_man.stop();
		ad_success_man.stop();
		animationDrawable.start();
	}

	/**
	 * A coin flip picks the large burst (178 by 181 dp) or the small one (135 by 138 dp). Each
	 * call adds a new ImageView to rl_Game at the given pixel position.
	 */
	private void fireworkAD(float iX, float iY) {
		ImageView iv_firework = new ImageView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (random.nextInt(10) < 5) {
			lp.leftMargin = (int) iX;
			lp.topMargin = (int) iY;
			lp.width = (int) (178.0f * Constant.DENSITY);
			lp.height = (int) (181.0f * Constant.DENSITY);
			rl_Game.addView(iv_firework, lp);
			ad_firework_one.stop();
			iv_firework.setBackgroundDrawable(ad_firework_one);
			ad_firework_one.start();
			
		} else {
			lp.leftMargin = (int) iX;
			lp.topMargin = (int) iY;
			lp.width = (int) (135.0f * Constant.DENSITY);
			lp.height = (int) (138.0f * Constant.DENSITY);
			rl_Game.addView(iv_firework, lp);
			ad_firework_two.stop();
			iv_firework.setBackgroundDrawable(ad_firework_two);
			ad_firework_two.start();
		}
	}

	/**
	 * Flies a score label from the item toward the score counter for 500 ms, showing it doubled
	 * when double gold is on. The score is added only when MSG_REFRESH_SCORE arrives at the end of
	 * the flight, so the counter changes when the label lands.
	 */
	private void scoreAnimation(final float iX, final float iY, final int score,final int iTag) {
		Log.v("qq", "i am in the scoreAnimation ======================");
		final ImageView iv_money = new ImageView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) iX;
		lp.topMargin = (int) iY;
		if (app.isDoubleGold) {
			iv_money.setImageBitmap(doubleBitmap(score, bmpDoubleScore));	
		}
		else {
			iv_money.setImageBitmap(scoreBitmap(score, "game_num", bmpAwardArray));
			
		}
		
		rl_Game.addView(iv_money, lp);
		// Target x is screen width minus 108 times density squared. At width 800 and density 1.5
		// that is 800 − 243 = 557 px. Target y is 38 dp.
		TranslateAnimation ta = new TranslateAnimation(0, -iX + Constant.SCREEN_WIDTH-108.0f*Constant.DENSITY*Constant.DENSITY, 0, -iY
				+ 38.0f*Constant.DENSITY);
		ta.setDuration(500);
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				SoundManager.getInstance(GameActivity.this).playSound(SoundManager.GET_COIN);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				Log.v("qq", "i am scoreAnimation=============endAnimation");
				
				Message msg = Message.obtain();
				msg.arg1 = score;
				msg.arg2 = iTag;
				msg.what = MSG_REFRESH_SCORE;
				mHandler.sendMessage(msg);
				iv_money.setVisibility(View.GONE);
				iv_money.clearAnimation();
				app.getTotalScore();
			}
		});
		iv_money.startAnimation(ta);

	}

	
	/**
	 * Shifts the laser frames 5 dp from the hit point, then clamps them so a 103 dp box stays on
	 * screen. At width 800 and density 1.5, x stops at 645.5, which becomes 645 after the int
	 * cast.
	 */
	private void laserAD(int iX , int iY) {
		iX += 5*Constant.DENSITY;
		iY += 5*Constant.DENSITY;
		
		iX = (iX >=Constant.SCREEN_WIDTH-103*Constant.DENSITY) ?(int) (Constant.SCREEN_WIDTH-103*Constant.DENSITY):iX;
		iY = (iY >= Constant.SCREEN_HEIGHT-103*Constant.DENSITY)?(int) (Constant.SCREEN_HEIGHT-103*Constant.DENSITY):iY;
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		rp.leftMargin = iX;
		rp.topMargin = iY;
		iv_laser.setLayoutParams(rp);
		iv_laser.setBackgroundDrawable(ad_laser);
		ad_laser.start();
	}

	/**
	 * Flies a coin label to the coin counter at 77 by 42 dp. The coins are saved when the flight
	 * ends, so any caller's amount shows up in the total only after 500 ms.
	 */
	private void coinAnimation(float iX, float iY, final int coinNum) {
		final ImageView iv_money = new ImageView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) iX;
		lp.topMargin = (int) iY;
		iv_money.setImageBitmap(awardBitmap(R.drawable.game_coin, coinNum, bmpAwardArray));
		rl_Game.addView(iv_money, lp);
		TranslateAnimation ta = new TranslateAnimation(0, -iX + 77.0f * Constant.DENSITY, 0, -iY + 42.0f * Constant.DENSITY);
		ta.setDuration(500);
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				SoundManager.getInstance(GameActivity.this).playSound(SoundManager.GET_COIN);
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				app.saveGameCoin(app.getGameCoin() + coinNum);
				mHandler.sendEmptyMessage(MSG_REFRESH_COIN);
				iv_money.setVisibility(View.GONE);
				iv_money.clearAnimation();
				
			}
		});
		iv_money.startAnimation(ta);
	}

	/**
	 * Moves the layout's firework view toward the stone as a spin, a fixed 40% scale and a slide,
	 * all over 300 ms. The slide target comes from view.fStoneX and view.fStoneY, so callers set
	 * those first. The end plays the burst 27 by 17 dp up-left of the gold, then queues
	 * MSG_AFTER_STONE_BOMB after 600 ms and the stone tip after 150 ms.
	 */
	private void bombStone(final int goldIndex) {
		Log.v("qq", "------------------i iam bombStone beginning");
		System.out.println("i am bombStone method -=--=-=-=-=-=-=-=-=-=-=-=-GameActivity==");
		// 旋转动画
		RotateAnimation ra = new RotateAnimation(0, 360, Constant.DENSITY * 35, Constant.DENSITY * 36);
		ScaleAnimation sa = new ScaleAnimation(0.4f, 0.4f, 0.4f, 0.4f, 35.0f * Constant.DENSITY, 36.0f * Constant.DENSITY);
		TranslateAnimation ta = new TranslateAnimation(0, -Constant.SCREEN_WIDTH/2 + view.fStoneX- 15.0f * Constant.DENSITY, 0,
				-30.0f * Constant.DENSITY + view.fStoneY - 16.0f * Constant.DENSITY);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(ra);
		as.addAnimation(sa);
		as.addAnimation(ta);
		as.setDuration(300);
		as.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				System.out.println("iam bomb startAnimation");
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				Log.v("qq", "--------------------i am in bombStone AnimEnd-------------");
				System.out.println("i am bombStone method onAnimationEnd-=--=-=-=-=-=-=-=-=-=-=-=-GameActivity==");

				SoundManager.getInstance(GameActivity.this).playSound(SoundManager.STONE_BURST);
				GoldSprite gold = view.goldList.get(goldIndex);
				view.afterStoneBomb(gold);
				// 爆炸动画
				iv_boom = new ImageView(GameActivity.this);
				// iv_boom is replaced with a new view on every explosion, and MSG_AFTER_STONE_BOMB
				// clears whichever view is current.
				rl_Game.addView(iv_boom);
				setSthPos(iv_boom, (int) (gold.fX - 27.0f * Constant.DENSITY),
						(int) (gold.fY - 17.0f * Constant.DENSITY));
				iv_boom.setBackgroundDrawable(ad_boom);
				ad_boom.start();

				Message msg = Message.obtain();
				msg.arg1 = goldIndex;
				msg.what = MSG_AFTER_STONE_BOMB;
				mHandler.sendMessageDelayed(msg, 600);
				mHandler.sendEmptyMessageDelayed(MSG_THE_THIRD_HELPVIEW, 150);
			}
		});
		iv_firework.startAnimation(as);
	}

	/**
	 * awardTag indexes iAwardNum: 0 to 3 are bombs (1, 2, 3, 5), 4 to 10 are coins (10 to 100), 11
	 * to 17 are seconds (5 to 10, 15), 18 is one cleaner and 19 is one add-time card. On levels 0
	 * and 1 a cleaner becomes an add-time card. For example, tag 8 pays 50 coins.
	 */
	private void getBoxAward(int awardTag, BoxSprite box) {
		
		if (awardTag==18&&
				app.iCurLevel<2) { 
			awardTag=19;
		}
		// The last awardAnimation argument is the reward type read by MSG_REFRESH_AWARD: 0 bombs,
		// 1 time, 2 cleaners, 3 add-time cards. Coins skip that path because coinAnimation saves
		// them itself.
		if (awardTag >= 0 && awardTag <= 3) {		
			awardAnimation(R.drawable.dj_boom, iAwardNum[awardTag],
					box.fStartX, box.fStartY, Constant.DENSITY * 45, 42 * Constant.DENSITY, false, 0);
			getData(box, "bomb", iAwardNum[awardTag], awardTag);
		} else if (awardTag >= 4 && awardTag <= 10) {
			coinAnimation(box.fStartX, box.fStartY, iAwardNum[awardTag]);
			getData(box, "gold_coin", iAwardNum[awardTag], awardTag);
		} else if (awardTag >= 11 && awardTag <= 17) {
			awardAnimation(R.drawable.game_clock, iAwardNum[awardTag],
					box.fStartX, box.fStartY, 16 * Constant.DENSITY, 4 * Constant.DENSITY, false, 1);
			getData(box, "add_time", iAwardNum[awardTag], awardTag);
		} else if (awardTag == 18) {
			awardAnimation(R.drawable.cleaner, iAwardNum[awardTag],
					box.fStartX, box.fStartY, Constant.SCREEN_WIDTH - 55* Constant.DENSITY,
					Constant.SCREEN_HEIGHT - 35 * Constant.DENSITY, true, 2);
			getData(box, "gold_cleaner", iAwardNum[awardTag], awardTag);
		} else if (awardTag==19) {
			awardAnimation(R.drawable.dj_add_time, iAwardNum[awardTag],
					box.fStartX, box.fStartY, 12* Constant.DENSITY, 42 * Constant.DENSITY, false, 3);
			getData(box, "add_full_time", iAwardNum[awardTag], awardTag);
		}

	}

	/**
	 * Logs the reward and changes nothing.
	 */
	private void getData(BoxSprite box, String s, int iAwardNum, int iTag) {
		System.out.println(s + "----" + iAwardNum);
		Log.v("qq", "ooo------" + s + "-------" + iAwardNum + "-------"
				+ iTag);

	}

	/**
	 * Flies the reward icon with its amount from the box to (iEndX, iEndY) over 800 ms. The
	 * cleaner icon gets a fixed 37 by 28 dp size. The amount is saved only when the flight ends,
	 * through MSG_REFRESH_AWARD.
	 */
	private void awardAnimation(int iPic, final int num, float iX, float iY,
			float iEndX, float iEndY, boolean isCleaner, final int tag) {
		final ImageView iv_award = new ImageView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) iX;
		lp.topMargin = (int) iY;
		if (isCleaner) {
			lp.width = (int) (37 * Constant.DENSITY);
			lp.height = (int) (28 * Constant.DENSITY);
		}
		iv_award.setImageBitmap(awardBitmap(iPic, num, bmpAwardArray));
		rl_Game.addView(iv_award, lp);
		TranslateAnimation ta = new TranslateAnimation(0, -iX + iEndX, 0,
				-iY + iEndY);
		ta.setDuration(800);
		ta.setFillAfter(true);
		ta.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				Message msg = Message.obtain();
				msg.arg1 = tag;
				msg.arg2 = num;
				msg.what = MSG_REFRESH_AWARD;
				mHandler.sendMessage(msg);
				iv_award.setVisibility(View.GONE);
				iv_award.clearAnimation();
			}
		});
		iv_award.startAnimation(ta);
	}

	/**
	 * Moves the one shared sparkle view to the pixel position and plays a freshly loaded copy of
	 * the frames there.
	 */
	private void goldBeGot(int x, int y) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		iv_got_gold.setLayoutParams(lp);
		AnimationDrawable ad = (AnimationDrawable) getResources().getDrawable(
				R.drawable.things_be_got);
		iv_got_gold.setBackgroundDrawable(ad);
		ad.start();
	}

	/**
	 * Set by MSG_GAME_OVER, and MSG_SHOW_ADDTIME_DIALOG checks it so extra time is not offered
	 * after the end.
	 */
	private boolean isGameOver;
	/**
	 * True from MSG_GAME_SUCCESS onward. It blocks the pause dialog and a repeat success, and the
	 * pause-continue path resets it to replay the sequence.
	 */
	private boolean isSucShow;
	private int iCurShowScore;

	/**
	 * True from the goal or hint confirmation until success or game over. onResume restarts scene
	 * music only while it is set.
	 */
	private boolean isSureGoal = false;

	/**
	 * The three slot threads spin while this is true, and the first award-button press clears it.
	 */
	private boolean isChoujiangStart = false;
	/**
	 * Builds names such as "car3_1" and "car3_2" from the car number. The man and the rock bar
	 * share one layout-params object at 52 dp left and 0 top, so they overlap.
	 */
	private void adjust_car() {
		
		//adjust_car
		String sCar1Name = String.format("%s%d%s", "car", iCurrentCar, "_1");
		String sCar2Name = String.format("%s%d%s", "car", iCurrentCar, "_2");
		int iResCar1 = getResources().getIdentifier(sCar1Name, "drawable", getPackageName());
		int iResCar2 = getResources().getIdentifier(sCar2Name, "drawable", getPackageName());
		iv_car1.setBackgroundResource(iResCar1);
		iv_car2.setBackgroundResource(iResCar2);
		// adjust_man
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (52.0f * Constant.DENSITY);
		lp.topMargin = 0;
		iv_little_man.setLayoutParams(lp);
		iv_rock_bar.setLayoutParams(lp);
	}
	
	/**
	 * Runs on the Timer's background thread. The jewel-light and refresh work is posted to
	 * mHandler, while freshCurTime runs here directly. Nothing happens while bPause is set.
	 */
	private TimerTask mTimerTask = new TimerTask() {

		public void run() {
			if (!bPause) {
				iJewelLight++;
				mHandler.sendEmptyMessage(MSG_GOLD_JEWEL_LIGHT);

				freshCurTime();

				mHandler.sendEmptyMessage(MSG_REFRESH_UI);
			}

		}
	};
	/**
	 * Reward amounts by tag (see getBoxAward). The box tables below hold tags into this array, so
	 * box_mood's 11 gives 5 seconds and box_gold's 18 gives a cleaner.
	 */
	private int[] iAwardNum = { 1, 2, 3, 5, 10, 15, 20, 30, 50, 70, 100,
			5, 6, 7, 8, 9, 10, 15, 1, 1, };
	// 钻石
	private int[] box_gold = { 3, 8, 9, 10, 14, 15, 16, 17, 18, 19, };
	// 心情
	private int[] box_mood = { 0, 1, 2, 4, 5, 6, 7, 11, 12, 13, 14, };
	// 道具
	private int[] box_iron = { 2, 3, 7, 8, 9, 13, 14, 15, 16, };
	
	/**
	 * In landscape with a dialog present, the dialog is re-stretched 800 ms later. Exceptions here
	 * are ignored, and the super call runs either way.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (dialog!=null) {
				mHandler.sendEmptyMessageDelayed(MSG_SET_DIALOG_FULL_SCREEN, 800);
			}
			
				Log.v("qq", "onConfigurationChanged_ORIENTATION_LANDSCAPE");
				Log.v("qq","width=="+Constant.SCREEN_WIDTH+"==height=="+Constant.SCREEN_HEIGHT	+ "----config landscape");
		} 
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.v("qq", "onConfigurationChanged_ORIENTATION_PORTRAIT");
			Log.v("qq","width=="+Constant.SCREEN_WIDTH+"==height=="+Constant.SCREEN_HEIGHT+ "----config portrait");
		}
		}catch (Exception e) {
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MinerApp) this.getApplicationContext();
		// initBmp and getGoldData must run before MinerCanvas is built, and both read app, which
		// the line above sets.
		initBmp();
		getGoldData(app.iCurLevel);

		view = new MinerCanvas(this);
		// The timer starts at once, but its ticks do nothing while bPause is still true from the
		// field default.
		timer = new Timer();
		random = new Random();
		// 每秒钟执行一次
		timer.schedule(mTimerTask, 0, TIMERTASK_DELAY);

		setGoldCarPref();// 设置车的类型
		// The canvas becomes the base content, and initAddUI then lays the inflated overlay over
		// it, so this call must come first.
		setContentView(view);

		initAddUI();
		// 小人动画
		ad_fail_man = (AnimationDrawable) getResources().getDrawable(
				R.drawable.a_failed_man);
		ad_normal_man = (AnimationDrawable) getResources().getDrawable(
				R.drawable.a_normal_man);
		ad_success_man = (AnimationDrawable) getResources().getDrawable(
				R.drawable.a_success_man);
		ad_normal_rock_bar = (AnimationDrawable) getResources().getDrawable(
				R.drawable.a_normal_rock_bar);
		ad_static_man = (AnimationDrawable) getResources().getDrawable(
				R.drawable.a_static_man);
		ad_electric_man = (AnimationDrawable) getResources().getDrawable(
				R.drawable.a_electric_man);

		// 清理器
		ad_cleaner_mouth = (AnimationDrawable) getResources().getDrawable(
				R.drawable.cleaner_frame_mouth);
		// 激光枪口
		ad_laser = (AnimationDrawable) getResources().getDrawable(
				R.drawable.a_laser_anim);
		// 磁力广告
		ad_magnet = (AnimationDrawable) getResources().getDrawable(
				R.drawable.a_magnet);
		// 活动烟花
		ad_firework_one = (AnimationDrawable) getResources().getDrawable(R.drawable.a_firework_one);
		ad_firework_two = (AnimationDrawable) getResources().getDrawable(R.drawable.a_firework_two);

		// 四叶草
		ad_four_leaves = (AnimationDrawable) getResources().getDrawable(R.drawable.b_four_leaves);
		// 爆炸
		ad_boom = (AnimationDrawable) getResources().getDrawable(R.drawable.a_boom);
		
		// The clock is set after the timer has started. That is safe because ticks are skipped
		// until the countdown unpauses the game.
		iCurTime = app.iGameTime;
		mHandler.sendEmptyMessage(MSG_REFRESH_UI);

		// goalDialog开头倒计时

		mHandler.sendEmptyMessageDelayed(MSG_SHOW_GOAL_DIALOG, 100);
		mHandler.sendEmptyMessage(MSG_REFRESH_COIN);
		mHandler.sendEmptyMessage(MSG_REFRESH_SCORE);
	
	}

	/**
	 * Builds the overlay and wires its buttons to mClick. setScorePb must run before the goal
	 * image is built because it decides isMouseLevel. The cleaner panel stays hidden while the
	 * saved first-cleaner flag is true.
	 */
	private void initAddUI() {
		// Add content view
		viewAddContent = View.inflate(this, R.layout.game_addcontent, null);
		addContentView(viewAddContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		ll_game_score = (LinearLayout) viewAddContent.findViewById(R.id.ll_game_score);
		ll_game_goal = (LinearLayout) viewAddContent.findViewById(R.id.ll_game_goal);
		setScorePos(ll_game_goal, 10);
		setScorePos(ll_game_score, 38);
		pb_score = (ProgressBar) viewAddContent.findViewById(R.id.progressbar_score);
		pb_time = (ProgressBar) viewAddContent.findViewById(R.id.progressbar_time);
		tv_time = (TextView) viewAddContent.findViewById(R.id.tv_game_time);
		tv_time_mb = (TextView) viewAddContent.findViewById(R.id.tv_game_time_mb);
		iv_countdown_bg = (ImageView) viewAddContent.findViewById(R.id.iv_countdown_bg);
		iv_countdown_num = (ImageView) viewAddContent.findViewById(R.id.iv_countdown_num);
		iv_countdown_rotate = (ImageView) viewAddContent.findViewById(R.id.iv_countdown_rotate);
		iv_countdown_kuang = (ImageView) viewAddContent.findViewById(R.id.iv_countdown_kuang);

		iv_car1 = (ImageView) viewAddContent.findViewById(R.id.game_car1);
		iv_car2 = (ImageView) viewAddContent.findViewById(R.id.game_car2);
		iv_little_man = (ImageView) viewAddContent.findViewById(R.id.game_man);

		iv_rock_bar = (ImageView) viewAddContent.findViewById(R.id.iv_rock_bar);
		iv_game_goal_finish = (ImageView) viewAddContent.findViewById(R.id.iv_game_goal_finish);
		iv_game_goal = (ImageView) viewAddContent.findViewById(R.id.iv_game_goal);
		// After this, isMouseLevel decides the goal image: a mole level shows a "current-goal"
		// strip starting at 0, and any other level shows the target score.
		setScorePb();
		if (isMouseLevel) {
			String sMouseGoal = app.sGameGoal.substring(0, 1);
			iv_game_goal.setImageBitmap(mouseGoalBitmap(0, Integer.parseInt(sMouseGoal), bmpGameGoal));
		} else {
			iv_game_goal.setImageBitmap(scoreBitmap(	Integer.parseInt(app.sGameGoal),"game_num", bmpAddArray));
		}

		iv_magnet_ad = (ImageView) viewAddContent.findViewById(R.id.iv_magnet);
		iv_game_pass_title = (ImageView) viewAddContent.findViewById(R.id.iv_game_pass);
		
		btn_gold_cleaner = (Button) viewAddContent.findViewById(R.id.gold_cleaner);
		btn_gold_cleaner.setOnClickListener(mClick);
		
		rl_gold_cleaner = (RelativeLayout) viewAddContent.findViewById(R.id.rl_gold_cleaner);
		if (app.getFirstGetCleaner() ) {
			rl_gold_cleaner.setVisibility(View.GONE);
		}
		
		rl_game_boom = (RelativeLayout) viewAddContent.findViewById(R.id.rl_game_boom);
		rl_game_boom.setOnClickListener(mClick);
		
		iv_game_score = (ImageView) viewAddContent.findViewById(R.id.iv_game_score);
		iv_game_coin = (ImageView) viewAddContent.findViewById(R.id.iv_game_coin);
		iv_cleaner_body = (ImageView) viewAddContent.findViewById(R.id.cleaner_body);
		iv_cleaner_mouth = (ImageView) viewAddContent.findViewById(R.id.cleaner_mouth);
		iv_firework = (ImageView) viewAddContent.findViewById(R.id.iv_firework);
		iv_got_gold = (ImageView) viewAddContent.findViewById(R.id.iv_get_gold);
		iv_laser = (ImageView) viewAddContent.findViewById(R.id.iv_laser);

		adjust_car();
		font_pic = (ImageView) viewAddContent.findViewById(R.id.font_lianji);
		iv_add_times = (ImageView) viewAddContent.findViewById(R.id.iv_add_times);
		iv_boom_times = (ImageView) viewAddContent.findViewById(R.id.iv_boom_times);
		iv_cleaner_num = (ImageView) viewAddContent.findViewById(R.id.cleaner_used_num);
		iv_cleaner_num.setImageBitmap(scoreBitmap( app.getCleanerNum(),"cleaner_num", bmpCleanerNum));
		iv_add_times.setImageBitmap(scoreBitmap( DefaultPreferenceManager.getInt(getApplicationContext(), "dj_add_times", 1), "success_num", bmpAddArray));
		iv_boom_times.setImageBitmap(scoreBitmap( DefaultPreferenceManager.getInt(getApplicationContext(), "dj_boom", 3), "success_num",bmpBoomArray));
		stroke(tv_time_mb, tv_time);
		iv_get_boom_text = (ImageView) viewAddContent.findViewById(R.id.iv_get_boom_text);
		btn_pause = (Button) viewAddContent.findViewById(R.id.btn_game_pause);
		btn_pause.setOnClickListener(mClick);
		rl_Game = (RelativeLayout) viewAddContent.findViewById(R.id.rl_game);

		iv_four_leaves = (ImageView) viewAddContent.findViewById(R.id.iv_four_leaves);
		iv_four_smoke = (ImageView) viewAddContent.findViewById(R.id.iv_four_smoke);
		rl_four_leaves = (RelativeLayout) viewAddContent.findViewById(R.id.rl_four_leaves);
	}
	
	/**
	 * The bomb area is clickable only while this text shows, so the bomb click in mClick is
	 * reached only when the player has no bombs.
	 */
	private void getBoomTextShow() {
		rl_game_boom.setClickable(true);
		rl_game_boom.setEnabled(true);
		iv_get_boom_text.setVisibility(View.VISIBLE);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, 49.0f * Constant.DENSITY, 0);
		sa.setDuration(800);
		sa.setRepeatMode(Animation.REVERSE);
		sa.setRepeatCount(Animation.INFINITE);
		iv_get_boom_text.startAnimation(sa);
	}
	
	private void getBoomTextGone() {
		rl_game_boom.setClickable(false);
		rl_game_boom.setEnabled(false);
		iv_get_boom_text.clearAnimation();
		iv_get_boom_text.setVisibility(View.GONE);
	}

	/**
	 * Sets only the first view's paint to a 4 px stroke. That view's text becomes outlined, to
	 * pair with the filled twin given as the second argument.
	 */
	private void stroke(TextView tv_bottom,TextView tv_top) {
		Paint tp_mb = tv_bottom.getPaint();
		tp_mb.setStrokeWidth(4);// 设置空心的边框宽度

		tp_mb.setStyle(Paint.Style.STROKE);// 设置空心
	}

	/**
	 * Clears the background flag, refreshes the screen metrics, and re-stretches any existing
	 * dialog after 200 ms. Music restarts only once the goal was confirmed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.v("qq", "this is onResume method--------GameActivity");
		isBlackScreen = false;
		if (app!=null) {
			app.setScreenDM();
		}
		if (dialog != null) {
			if (!dialog.isShowing()) {
				if (!isHelpViewShow) {
					bPause = false;
				}

			}
		}

		if (dialog!=null) {
			bPause = true;
			mHandler.sendEmptyMessageDelayed(MSG_SET_DIALOG_FULL_SCREEN, 200);
		}
		if (isSureGoal) {			
			SoundManager.getInstance(this).playBgSound(app.iCurScene + 2);
		}
	
	}

	/**
	 * False while a help view or the success screen is up. onKeyDown and onPause then leave the
	 * activity alone.
	 */
	public boolean isActCanBack = true;
	/**
	 * True between onPause and onResume. MSG_GAME_START checks it so a countdown that ends in the
	 * background does not unpause the game.
	 */
	private boolean isBlackScreen = false;
	/**
	 * True while a help view covers the game. onPause then skips the pause dialog, and onResume
	 * does not unpause.
	 */
	public boolean isHelpViewShow = false;
	@Override
	protected void onPause() {
		super.onPause();
		isBlackScreen = true;
		// Scene is level/6 + 1, capped at 5. Level 13 gives 3, and level 41 gives 7, which is
		// capped to 5. The background track id is scene + 2.
		app.iCurScene = app.iCurLevel / 6 + 1;
		if (app.iCurScene > 5) {
			app.iCurScene = 5;
		}
		// Shows the pause dialog only with no help view, no back-key exit, back allowed and no
		// success screen. Any of these blocks it.
		if (!isHelpViewShow) {
			if (!bPressBack) {
				if (isActCanBack) {
					if (!isSucShow) {
						view.mThread.setDrawFlag(false);
						showPauseDialog();
						bPause = true;
						
					}
				}
			}
		}
		
		SoundManager.getInstance(this).pauseBgSound(app.iCurScene + 2);
		
		System.out.println(app.iCurScene + "------------GameActivity-onPause()");
	}
	public boolean isCleanerRunning = false;
	private Thread cleanerThread;

	/**
	 * Creates the shared dialog on first use. While another dialog is showing it is left
	 * untouched. The music button image follows the saved music state.
	 */
	private void showPauseDialog() {
		if (!isSucShow) {
			if (dialog == null) {
				dialog = new Dialog(this, R.style.dialog1);
			}
			if (dialog == null || !dialog.isShowing()) {
				dialog.setContentView(R.layout.game_pause);
				dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,
						Constant.SCREEN_HEIGHT);
				dialog.findViewById(R.id.rl_game_pause).getBackground()
						.setAlpha(100);
				dialog.setCanceledOnTouchOutside(false);
				dialog.findViewById(R.id.pause_continue_btn).setOnClickListener(mClick);

				dialog.findViewById(R.id.pause_menu_btn).setOnClickListener(mClick);

				dialog.findViewById(R.id.pause_restart_btn).setOnClickListener(mClick);

				 btnMusicPause = (Button) dialog.findViewById(R.id.pause_music_btn);
				 btnMusicPause.setOnClickListener(mClick);
				 dialog.setOnKeyListener(mOnkey);
				if (app.getMusicState()) {
					btnMusicPause.setBackgroundResource(R.drawable.btn_pause_dialog_music_on);
				} else {
					btnMusicPause.setBackgroundResource(R.drawable.btn_pause_dialog_music_off);
				}
				if (dialog==null||!dialog.isShowing()) {
					try {
						dialog.show();
					} catch (Exception e) {

					}
				}
			}
		}

	}
	
	/**
	 * Swallows the back key in every dialog so it closes only through its buttons. mViewKey does
	 * the same for help views.
	 */
	DialogInterface.OnKeyListener mOnkey = new DialogInterface.OnKeyListener() {
		
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return false;
		}
	};
	View.OnKeyListener mViewKey = new View.OnKeyListener() {
		
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return false;
		}
	};

	

	/**
	 * Fail screen with menu and restart buttons. It is reached from MSG_GAME_OVER after extra time
	 * is refused.
	 */
	private void showFailDialog() {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog1);
		}
		if (dialog == null || !dialog.isShowing()) {
			dialog.setContentView(R.layout.game_fail);
			dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,
					Constant.SCREEN_HEIGHT);
			dialog.findViewById(R.id.rl_game_fail).getBackground().setAlpha(
					100);
			dialog.setCanceledOnTouchOutside(false);
			dialog.findViewById(R.id.failed_menu).setOnClickListener(mClick);
			dialog.findViewById(R.id.failed_restart)
					.setOnClickListener(mClick);
			dialog.setOnKeyListener(mOnkey);
			if (dialog==null ||!dialog.isShowing()) {
				try {
					dialog.show();
				} catch (Exception e) {

				}
			}
		}

	}
	/**
	 * One listener serves the overlay buttons and every dialog's buttons, switching on view id.
	 * The click sound plays before any branch.
	 */
	View.OnClickListener mClick = new View.OnClickListener() {

			
		public void onClick(View v) {
			SoundManager.getInstance(GameActivity.this).playSound(SoundManager.BTN_CLICK);

			switch (v.getId()) {
				// Restarts through SceneActivity with the next_level flag and closes this
				// activity.
				case R.id.pause_restart_btn :
					
						Intent nextLevelIntent = new Intent(GameActivity.this,SceneActivity.class);
						nextLevelIntent.putExtra("next_level", true);
						startActivity(nextLevelIntent);
						finish();	
					
					break;
				// Marks the level played, moves to the next level (capped at 41) and saves its
				// scene point, then opens the level menu with back_menu. success_next below does
				// the same with next_level.
				case R.id.success_menu :

					app.saveLevelIsPlayed(true, app.iCurLevel);
					app.iCurLevel++;
					if (app.iCurLevel > 41) {
						app.iCurLevel = 41;
					}
					app.saveCurClick(app.iCurLevel);

					app.saveScenePoint(true, app.iCurLevel);
					Intent sscIntent = new Intent(GameActivity.this,SceneActivity.class);
					sscIntent.putExtra("back_menu", true);
					sscIntent.putExtra("curlevel", app.iCurLevel);
					sscIntent.putExtra("curscene", app.iCurScene);
					startActivity(sscIntent);
					finish();
					
					break;
				case R.id.success_next :

					app.saveLevelIsPlayed(true, app.iCurLevel);
					app.iCurLevel++;
					if (app.iCurLevel > 41) {
						app.iCurLevel = 41;
					}
					app.saveCurClick(app.iCurLevel);

					app.saveScenePoint(true, app.iCurLevel);
					Intent snIntent = new Intent(GameActivity.this,SceneActivity.class);
					snIntent.putExtra("next_level", true);
					snIntent.putExtra("curlevel", app.iCurLevel);
					snIntent.putExtra("curscene", app.iCurScene);
					startActivity(snIntent);
					finish();

					break;

				// failed_menu saves the current level as the selected one and returns to
				// SceneActivity. failed_restart adds the next_level flag.
				case R.id.failed_menu :
					app.saveCurClick(app.iCurLevel);
					Intent fmIntent = new Intent(GameActivity.this,	SceneActivity.class);
					startActivity(fmIntent);
					finish();
					break;
				case R.id.failed_restart :
					app.saveCurClick(app.iCurLevel);
					Intent frIntent = new Intent(GameActivity.this,	SceneActivity.class);
					frIntent.putExtra("next_level", true);
					startActivity(frIntent);
					finish();
					break;
				// Leaves to the level menu, passing the level just played.
				case R.id.pause_menu_btn :
					bPause = false;
					Intent pmIntent = new Intent(GameActivity.this,	SceneActivity.class);
					pmIntent.putExtra("played_level", app.iCurLevel);
					
					startActivity(pmIntent);
					finish();
					break;

				// Toggles the saved music state, the button image and the scene track together.
				// Drawing is also turned back on.
				case R.id.pause_music_btn :
					view.mThread.setDrawFlag(true);
					if (app.getMusicState()) {
						app.saveMusicState(false);
						btnMusicPause.setBackgroundResource(R.drawable.btn_pause_dialog_music_off);
						SoundManager.getInstance(GameActivity.this).pauseBgSound(app.iCurScene + 2);
					} else {
						app.saveMusicState(true);
						btnMusicPause.setBackgroundResource(R.drawable.btn_pause_dialog_music_on);
						SoundManager.getInstance(GameActivity.this).playBgSound(app.iCurScene + 2);
					}
					
					break;
				// If no success screen is up, play resumes. If the level-0 touch guide is still
				// attached and the saved first-pipe flag is still true, the guide is dismissed the
				// same way its tap would.
				case R.id.pause_continue_btn :
					Log.v("qq", isSucShow+"===isSucShow---pause_continue_btn");
					dialog.cancel();
					view.mThread.setDrawFlag(true);
					if (!isSucShow) {
						bPause = false;
						if (hvTouchSC!=null && hvTouchSC.getParent()!=null) {
							if (app.getFirstPipeLevel()) {
								app.saveFirstPipeLevel(false);
								
								
								isHelpViewShow = false;
								rl_Game.removeView(hvTouchSC);
								view.hook.iState = HookSprite.HOOK_STATE_GET_GOLD;
								Constant.VELOCITY_HOOK_GO = 10f;
								view.hook.fY = 6.5f * Constant.DENSITY;
								mHandler.sendEmptyMessage(MSG_COUNTDOWN_GONE);
								mHandler.sendEmptyMessageDelayed(MSG_LITTLE_MAN_STATIC_AD, 200);
								iv_countdown_bg.setVisibility(View.GONE);
								iv_countdown_rotate.setVisibility(View.GONE);
								iv_countdown_kuang.setVisibility(View.GONE);
								iv_countdown_rotate.clearAnimation();
								bPause = false;
								isActCanBack = true;
								if (hvTouchSC!=null) {
									hvTouchSC.desBitmap();
								}
								
							}
							
						}
					} else {
						Log.v("qq", isSucShow+"===isSucShow---lsdjflsdkjfslkdjfslkjjjj====else");

						// Reached when the success screen was already showing. It resets the title
						// counter and the level's award flag and posts MSG_GAME_SUCCESS again, so
						// the title, the award draw and the success dialog replay.
						iGamePassTitleTimes = 0;
						app.saveIsGetGameAward(false, app.iCurLevel);
						isSucShow = false;
						view.mThread.setDrawFlag(false);
						bPause = true;
						mHandler.sendEmptyMessage(MSG_GAME_SUCCESS);
					}
					break;

				// Uses one stored add-time card if there is one, so 2 becomes 1 and the clock
				// refills to iGameTime. With none left, product 6 is offered instead.
				case R.id.btn_add_time_ok :

					int iAddTimesOK = DefaultPreferenceManager.getInt(
							getApplicationContext(), "dj_add_times", 1);

					if (iAddTimesOK > 0) {
						iv_add_times.setImageBitmap(scoreBitmap(iAddTimesOK - 1,
								"success_num", bmpAddArray));
						DefaultPreferenceManager.putInt(getApplicationContext(),
								"dj_add_times", iAddTimesOK - 1);
						iCurTime = app.iGameTime;
						view.mThread.setDrawFlag(true);
						dialog.cancel();
						btn_pause.setClickable(true);
						btn_pause.setEnabled(true);
						bPause = false;
					} else {
						genPayDialog(6);
					}

					break;

				// Refusing extra time ends the level through MSG_GAME_OVER.
				case R.id.btn_add_time_cancel :
					dialog.cancel();
					mHandler.sendEmptyMessage(MSG_GAME_OVER);
					break;

				case R.id.btn_award_start :
					getGameSucAward();
					break;
				// Closes the goal dialog, then after 100 ms shows the level's hint or, with none,
				// starts the countdown.
				case R.id.btn_pass_goal :
					dialog.cancel();
					Message msg = Message.obtain();
					msg.arg1 = getTextHintPic();
					msg.what = MSG_SHOW_TEXT_HINT_DIALOG;
					mHandler.sendMessageDelayed(msg, 100);
					break;
				case R.id.btn_text_hint :
					isSureGoal = true;
					SoundManager.getInstance(GameActivity.this).playBgSound(app.iCurScene + 2);
					mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_THREE, 500);
					dialog.cancel();
					break;
				// A cleaner is spent only while play runs, and the count is saved before the
				// cleaning finishes. With no cleaners, product 7 is offered, again only while play
				// runs.
				case R.id.gold_cleaner :
					int iCleanerNum = app.getCleanerNum();
					if (iCleanerNum>0) {
						if (!bPause) {
							mHandler.sendEmptyMessage(MSG_GOLD_IS_CLEANED);
							app.saveCleanerNums(iCleanerNum-1);
							iv_cleaner_num.setImageBitmap(scoreBitmap(iCleanerNum-1, "cleaner_num", bmpCleanerNum));
						}
						
					}
					else if (!bPause) {
						genPayDialog(7);
					}
					
					break;
				// Reached only while the get-bombs text made this area clickable. It hides the
				// text and offers product 8.
				case R.id.rl_game_boom :
					int iBoom = DefaultPreferenceManager.getInt(getApplicationContext(), "dj_boom", 3);
					if (iBoom < 1)  {
						mHandler.sendEmptyMessage(MSG_GET_BOOM_TEXT_GONE);
						genPayDialog(8);
					} 
					break;
				case R.id.btn_game_pause :
					if (!bPause) {
						if (!isSucShow ) {
							view.mThread.setDrawFlag(false);
							showPauseDialog();
							bPause = true;
						}	
						
					}

					break;
			}
		}
	};

	/**
	 * A mole level shows " x" plus the one-digit count. Any other level shows the goal caption
	 * followed by the goal string. The text is written into both the filled and the outlined
	 * views.
	 */
	private void showGoalDialog() {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog1);
		}
		if (dialog == null || !dialog.isShowing()) {
			if (isMouseLevel) {

				dialog.setContentView(R.layout.game_pass_goal_mouse);
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,Constant.SCREEN_HEIGHT);
				dialog.findViewById(R.id.rl_goal_mouse).getBackground().setAlpha(100);
				TextView tv = (TextView) dialog.findViewById(R.id.tv_pass_goal);
				TextView tv_mb = (TextView) dialog.findViewById(R.id.tv_pass_goal_mb);
				TextView tv2 = (TextView) dialog.findViewById(R.id.tv_mouse_goal);
				TextView tv2_mb = (TextView) dialog.findViewById(R.id.tv_mouse_mb);
				String str = " x" + app.sGameGoal.substring(0, 1);
				tv2.setText(str);
				tv2_mb.setText(str);
				stroke(tv_mb, tv);
				stroke(tv2_mb, tv2);
			} else {

				dialog.setContentView(R.layout.game_pass_goal);
				dialog.setCanceledOnTouchOutside(false);
				dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,Constant.SCREEN_HEIGHT);
				dialog.findViewById(R.id.rl_goal).getBackground().setAlpha(100);
				TextView tv = (TextView) dialog.findViewById(R.id.tv_pass_goal);
				TextView tv_mb = (TextView) dialog.findViewById(R.id.tv_pass_goal_mb);
				String sGoal = getResources().getString(R.string.game_goal_font);
				tv.setText(sGoal + app.sGameGoal);
				tv_mb.setText(sGoal  +  app.sGameGoal);
				stroke(tv_mb, tv);
			}

			dialog.findViewById(R.id.btn_pass_goal).setOnClickListener(mClick);
			dialog.setOnKeyListener(mOnkey);
			if (dialog==null||!dialog.isShowing()) {
				try {
					dialog.show();
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Shows hint picture game_fc_<iPic>, where iPic runs from 1 to 6 from getTextHintPic. Its
	 * button starts the countdown.
	 */
	private void showTextHintDialog(int iPic) {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog1);
		}
		if (dialog == null || !dialog.isShowing()) {
			dialog.setContentView(R.layout.game_hint);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,Constant.SCREEN_HEIGHT);
			dialog.findViewById(R.id.rl_hint).getBackground().setAlpha(100);
			dialog.findViewById(R.id.btn_text_hint).setOnClickListener(mClick);
			ImageView iv_text_hint = (ImageView) dialog.findViewById(R.id.iv_text_hint);
			int iRes = EMUtil.getResIDByName(this, "game_fc_", iPic, "drawable");
			iv_text_hint.setBackgroundResource(iRes);
			dialog.setOnKeyListener(mOnkey);
			if (dialog==null||!dialog.isShowing()) {
				try {
					dialog.show();
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * 抽奖
	 */
	private int iAwardBtnTag = 0;

	/**
	 * Resets the two-press state, then starts the looping sound and the three slot spinners before
	 * the dialog shows. The first pictures are random 0 to 10, like the spinners' own picks.
	 */
	private void showGameSucAwardDialog() {
		iAwardBtnTag = 0;
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog1);
		}
		if (dialog == null || !dialog.isShowing()) {
			dialog.setContentView(R.layout.game_award);
			dialog.setCanceledOnTouchOutside(false);
			btn_award_start = (Button) dialog
					.findViewById(R.id.btn_award_start);
			btn_award_start.setOnClickListener(mClick);
			int iRandom1 = random.nextInt(11);
			int iRandom2 = random.nextInt(11);
			int iRandom3 = random.nextInt(11);
			int iRes1 = EMUtil.getResIDByName(GameActivity.this, "choujiang_",
					iRandom1, "drawable");
			int iRes2 = EMUtil.getResIDByName(GameActivity.this, "choujiang_",
					iRandom2, "drawable");

			int iRes3 = EMUtil.getResIDByName(GameActivity.this, "choujiang_",
					iRandom3, "drawable");
			 iv_award_text = (ImageView)
					 dialog.findViewById(R.id.iv_award_text);
			 iv_award_text.setBackgroundResource(R.drawable.choujiang_text_11);
			iv_award_element1 = (ImageView) dialog
					.findViewById(R.id.iv_award_one);
			iv_award_element2 = (ImageView) dialog
					.findViewById(R.id.iv_award_two);
			iv_award_element3 = (ImageView) dialog
					.findViewById(R.id.iv_award_three);
			iv_award_element1.setBackgroundResource(iRes1);
			iv_award_element2.setBackgroundResource(iRes2);
			iv_award_element3.setBackgroundResource(iRes3);
			
			//抽奖音效
			iAwardStartStreamID = SoundManager.getInstance(this).playLoopSound(SoundManager.PROP_TURN);
			// Must be set before the spinners start, because each thread checks it once on entry
			// and exits at once if it is false.
			isChoujiangStart = true;
			//第一个框
			spinAwardSlot(0);
			//第二个框
			spinAwardSlot(1);
			//第三个框
			spinAwardSlot(2);
			
			dialog.setOnKeyListener(mOnkey);
			if (dialog==null||!dialog.isShowing()) {
				try {
					dialog.show();
				} catch (Exception e) {

				}
			}
			
		}

	}

	/**
	 * Posts its slot's message every 60 ms until isChoujiangStart goes false. msg.what and arg1
	 * both equal the slot index, which works because the three award codes are 0, 1 and 2.
	 */
	private void spinAwardSlot(final int iTag) {
		System.out.println("this is chengBtnBg === "+isChoujiangStart);
		new Thread(){
			public void run() {
				try {
					if (isChoujiangStart) {
						while (true) {
							if (isChoujiangStart) {
								Message msg = Message.obtain();
								msg.arg1 = iTag;
								msg.what = iTag;
								mHandler.sendMessage(msg);
								Thread.sleep(60);
							}
							else 
								break;
						}
						
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}.start();
	}

	/**
	 * The first press stops the spin, swaps in the collect button and shows the caption. The
	 * second press grants the middle slot's prize, closes the award dialog and opens the success
	 * dialog.
	 */
	private void getGameSucAward() {
		switch (iAwardBtnTag) {
			case 0 :
				SoundManager.getInstance(this).pauseSound(iAwardStartStreamID);
				isChoujiangStart = false;
				btn_award_start
				.setBackgroundResource(R.drawable.btn_award_gain);
				mHandler.sendEmptyMessageDelayed(MSG_SET_AWARD_TEXT, 100);
				iAwardBtnTag += 1;
				break;
			case 1 :
				SoundManager.getInstance(this).playSound(SoundManager.GET_AWARD);
				// Only the middle slot decides the prize. The outer slots are for show.
				int iTag = (Integer) iv_award_element2.getTag();
				saveTheAward(iTag);

				iAwardBtnTag = 0;
				dialog.cancel();
				mHandler.sendEmptyMessage(MSG_SHOW_SUC_DIALOG);
				break;
			default :
				iAwardBtnTag += 1;
				break;
		}
	}

	/**
	 * Prize codes 0 to 10 match the slot picture numbers. Codes 0 to 7 pay out at once. Codes 8 to
	 * 10 only save a flag, which setDJ applies at the next level start.
	 */
	private void saveTheAward(int i) {

		switch (i) {
			case 0 : // +1个时间
				int iAddTime = DefaultPreferenceManager.getInt(
						getApplicationContext(), "dj_add_times", 1);
				DefaultPreferenceManager.putInt(getApplicationContext(),
						"dj_add_times", iAddTime + 1);
				iv_add_times
						.setImageBitmap(scoreBitmap(iAddTime + 1,
								"success_num", bmpAddArray));

				break;
			case 1 : // +1个炸弹
				int iBoom1 = DefaultPreferenceManager.getInt(
						getApplicationContext(), "dj_boom", 3);
				DefaultPreferenceManager.putInt(getApplicationContext(),
						"dj_boom", iBoom1 + 1);
				iv_boom_times.setImageBitmap(scoreBitmap(iBoom1 + 1,
						"success_num", bmpBoomArray));

				break;
			case 2 : // +3个炸弹
				int iBoom2 = DefaultPreferenceManager.getInt(
						getApplicationContext(), "dj_boom", 3);
				DefaultPreferenceManager.putInt(getApplicationContext(),
						"dj_boom", iBoom2 + 3);
				iv_boom_times.setImageBitmap(scoreBitmap(iBoom2 + 3,
						"success_num", bmpBoomArray));

				break;

			case 3 : // +5个炸弹
				int iBoom3 = DefaultPreferenceManager.getInt(
						getApplicationContext(), "dj_boom", 3);
				DefaultPreferenceManager.putInt(getApplicationContext(),
						"dj_boom", iBoom3 + 5);
				iv_boom_times.setImageBitmap(scoreBitmap(iBoom3 + 5,
						"success_num", bmpBoomArray));
				break;

			case 4 : // +1个清道夫
				
				app.saveCleanerNums(app.getCleanerNum()+1);
				iv_cleaner_num.setImageBitmap(scoreBitmap( app.getCleanerNum(), "cleaner_num", bmpCleanerNum));

				break;

			case 5 : // +50个钻石
				app.saveGameCoin(app.getGameCoin() + 50);
				mHandler.sendEmptyMessage(MSG_REFRESH_COIN);
				break;

			case 6 : // +100个钻石
				app.saveGameCoin(app.getGameCoin() + 100);
				mHandler.sendEmptyMessage(MSG_REFRESH_COIN);
				break;

			case 7 : // +300个钻石
				app.saveGameCoin(app.getGameCoin() + 300);
				mHandler.sendEmptyMessage(MSG_REFRESH_COIN);
				break;

			case 8 : // 金块双倍奖励卡
				app.saveIsAwardGoldDouble(true);
				break;

			case 9 : // 四叶草
				app.saveIsAwardFourLeaves(true);
				break;

			case 10 : // 激光瞄准
				app.saveIsAwardLaser(true);
				break;
		}

	}

	/**
	 * Shows how many add-time cards are stored and blinks the hourglass frame. OK and cancel lead
	 * to the two mClick branches.
	 */
	private void showAddTimeDialog() {

		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog1);
		}
		if (dialog == null || !dialog.isShowing()) {
			dialog.setContentView(R.layout.game_add_time);
			dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,Constant.SCREEN_HEIGHT);
			dialog.findViewById(R.id.rl_game_add_time).getBackground().setAlpha(100);
			dialog.setCanceledOnTouchOutside(false);
			stroke((TextView) dialog.findViewById(R.id.tv_addtime_mb),(TextView) dialog.findViewById(R.id.tv_addtime));
			dialog.findViewById(R.id.btn_add_time_cancel).setOnClickListener(mClick);
			ImageView iv_num = (ImageView) dialog.findViewById(R.id.iv_add_times_num);
			iv_num.setImageBitmap(scoreBitmap(DefaultPreferenceManager.getInt(
					getApplicationContext(), "dj_add_times", 1), "success_num",bmpAddArray));
			ImageView iv_sc_kuang = (ImageView) dialog.findViewById(R.id.iv_sand_clock_kuang);
			ivAlphaAnim(iv_sc_kuang);
			dialog.findViewById(R.id.btn_add_time_ok).setOnClickListener(mClick);
			dialog.setOnKeyListener(mOnkey);
			if (dialog==null||!dialog.isShowing()) {
				try {
					dialog.show();
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Pulses the view between full and half opacity, 500 ms each way, with no end.
	 */
	private void ivAlphaAnim(ImageView iv) {
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0.5f);
		alphaAnim.setRepeatMode(Animation.REVERSE);
		alphaAnim.setRepeatCount(Animation.INFINITE);
		alphaAnim.setDuration(500);
		iv.startAnimation(alphaAnim);
		
	}

	


	/**
	 * Grows in MSG_REFRESH_SCORE, after double gold is applied. It drives the score progress bar
	 * on non-mole levels, the end test, the coin payout and the saved scores.
	 */
	public int iCurScore;// 当前所取得的分数
	/**
	 * Counts mole catches from tag-15 items. It is the progress and success measure on mole
	 * levels.
	 */
	public int iCurMouseScore;// 当前鼹鼠取得的

	private void successDialog() {
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog1);
		}
		if (dialog == null || !dialog.isShowing()) {

			dialog.setContentView(R.layout.game_success);
			dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,
					Constant.SCREEN_HEIGHT);
			iv_suc_score = (ImageView) dialog.findViewById(R.id.iv_suc_score);//分数中间动画
			iv_suc_coin = (ImageView) dialog.findViewById(R.id.iv_suc_coin);//钻石中间动画
			iv_suc_highest_score = (ImageView) dialog.findViewById(R.id.iv_suc_highest_score);//最高分
			iv_suc_perfect = (ImageView) dialog.findViewById(R.id.iv_suc_perfect);
			iv_suc_perfect_star = (ImageView) dialog.findViewById(R.id.iv_suc_perfect_star);
			// The highest score is saved before it is read back, so the shown record already
			// includes this run.
			app.saveLevelHighestScore(app.iCurLevel, iCurScore);
			iv_suc_highest_score.setImageBitmap(scoreBitmap(app.getLevelHighestScore(app.iCurLevel), "success_num", bmpHighestScore));
			dialog.findViewById(R.id.rl_game_success).getBackground().setAlpha(
					100);
			dialog.setCanceledOnTouchOutside(false);
			dialog.findViewById(R.id.success_menu).setOnClickListener(mClick);
			dialog.findViewById(R.id.success_next).setOnClickListener(mClick);

			// On the last level, 41, the next button is greyed out and disabled.
			if (app.iCurLevel == 41) {
				dialog.findViewById(R.id.success_next).setBackgroundResource(
						R.drawable.success_next2);
				dialog.findViewById(R.id.success_next).setClickable(false);
				dialog.findViewById(R.id.success_next).setEnabled(false);
			}
			dialog.setOnKeyListener(mOnkey);
			if (dialog==null||!dialog.isShowing()) {
				try {
					dialog.show();
				} catch (Exception e) {

				}
				// Counts the score up in steps of 1000 every 80 ms, then shows the exact value.
				// For example, 2350 shows 0, 1000, 2000 and then 2350. The finally block always
				// posts MSG_DYNAMIC_COIN, so coins and the buttons appear even if the thread
				// fails.
				new Thread() {
					public void run() {
						try {
							SoundManager.getInstance(GameActivity.this).pauseSound(iStreamWinId);
							int i;
							for (i = 0; i <= iCurScore; i += 1000) {
								Message msg = Message.obtain();
								msg.arg1 = i;
								msg.what = MSG_DYNAMIC_INCREASE_SCORE;
								mHandler.sendMessage(msg);
								Thread.sleep(80);
							}
							Message msg = Message.obtain();
							msg.arg1 = iCurScore;
							msg.what = MSG_DYNAMIC_INCREASE_SCORE;
							mHandler.sendMessage(msg);
							Thread.sleep(200);

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							mHandler.sendEmptyMessage(MSG_DYNAMIC_COIN);
						}
						
					}
				}.start();
			}
		}
	}

	/**
	 * Plays the pass title as a 5 s zoom with fireworks. At its end, a level whose award was
	 * already taken goes straight to the success dialog. Otherwise the award is marked taken and
	 * the draw opens.
	 */
	private void showSuccessDialog() {
		// iGamePassTitleTimes makes the title run once, until the pause-continue path resets it.
		if (iGamePassTitleTimes < 1) {
			iGamePassTitleTimes++;
			iStreamWinId = SoundManager.getInstance(this).playSound(SoundManager.GAME_WIN);
			System.out.println("i ma ksksksk showSuccessDialog0---------------------");
			Log.v("qq", "&*&*&*&*&*&*&*&*&*----this is ShowSUCCESSdialog");
			iv_game_pass_title.setVisibility(View.VISIBLE);
			ScaleAnimation sa = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
					122 * Constant.DENSITY, 54 * Constant.DENSITY);
			sa.setDuration(5000);
			sa.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {

					// Posts two bursts 50 ms apart with arg1 0 and then 1, for the left and right
					// halves. The empty message after it adds a third left burst, since its arg1
					// is 0.
					new Thread() {
						public void run() {
							int i = 0;
							while (i < 2) {
								try {
									SoundManager.getInstance(GameActivity.this).playSound(SoundManager.FIRE_WORKS);
									Message msg = Message.obtain();
									msg.arg1 = i;
									msg.what = MSG_FIRE_WORK;
									mHandler.sendMessage(msg);
									Thread.sleep(50);
									i += 1;
								} catch (InterruptedException e) {
									e.printStackTrace();
									break;
								}
							}
						}
					}.start();
					mHandler.sendEmptyMessage(MSG_FIRE_WORK);

				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					iv_game_pass_title.setVisibility(View.GONE);
					Log.v("qq", "app.getIsGetGameAward(app.iCurLevel)==="+app.getIsGetGameAward(app.iCurLevel));
					if (app.getIsGetGameAward(app.iCurLevel)) {
						mHandler.sendEmptyMessage(MSG_SHOW_SUC_DIALOG);
						Log.v("qq", "app.getIsGetGameAward(app.iCurLevel)===true");
					} else {
						Log.v("qq", "app.getIsGetGameAward(app.iCurLevel)===FALSE");

						app.saveIsGetGameAward(true, app.iCurLevel);
						showGameSucAwardDialog();
					}

				}
			});
			iv_game_pass_title.startAnimation(sa);
		}

	}

	/**
	 * Slides the combo banner in from the right edge to 150 dp from it, at 31.25% of screen
	 * height, over 500 ms. It is cleared one second after arriving.
	 */
	private void doubleHitFromRight(int iNum) {
		font_pic.setImageBitmap(animDoubleHit(iNum));
		font_pic.setVisibility(View.VISIBLE);
		TranslateAnimation ta = new TranslateAnimation(
				Constant.SCREEN_WIDTH,
				Constant.SCREEN_WIDTH - 150.0f * Constant.DENSITY,
				Constant.SCREEN_HEIGHT * 0.3125f, Constant.SCREEN_HEIGHT * 0.3125f);
		ta.setDuration(500);
		ta.setFillAfter(true);
		ta.setFillEnabled(true);
		ta.setInterpolator(new AccelerateInterpolator());
		ta.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				mHandler.sendEmptyMessageDelayed(MSG_CLEAR_ANIM, 1000);// 清除连击牌子
			}
		});
		font_pic.setAnimation(ta);

	}

	/**
	 * Recycles the previous banner pieces first. A count of 0 shows the fail image, 2 to 9 show
	 * the hits image plus one digit, and 10 to 99 add tens and ones, so 23 uses num2 and num3. A
	 * count of 1 or of 100 and more builds nothing and returns null.
	 */
	private Bitmap animDoubleHit(int num) {
		Bitmap bmpHits = null;
		if (bmpDoubleArray != null) {
			for (Bitmap bmp : bmpDoubleArray) {

				bmp.recycle();
			}
			bmpDoubleArray = null;
		}
		if (num == 0) {
			bmpDoubleArray = new Bitmap[1];
			bmpDoubleArray[0] = Constant.readNumBitMap(
					getApplicationContext(), R.drawable.game_double_fail);
			bmpHits = ImageTools.photoMix(0, bmpDoubleArray);
		}

		else if (num < 10 && num > 1) {
			bmpDoubleArray = new Bitmap[2];
			int iRes = EMUtil.getResIDByName(this, "num", num, "drawable");
			bmpDoubleArray[1] = Constant.readNumBitMap(
					getApplicationContext(),iRes);
			bmpDoubleArray[0] = Constant.readNumBitMap(
					getApplicationContext(), R.drawable.game_double_hits);
			bmpHits = ImageTools.photoMix(0, bmpDoubleArray);
		} else if (num < 100 && num >= 10) {

			int tens = num / 10;
			int ones = num % 10;
			bmpDoubleArray = new Bitmap[3];
			int iRes = EMUtil.getResIDByName(this, "num", tens, "drawable");
			int iRes2 = EMUtil.getResIDByName(this, "num", ones, "drawable");
			bmpDoubleArray[1] = Constant.readNumBitMap(
					getApplicationContext(), iRes);
			bmpDoubleArray[2] = Constant.readNumBitMap(
					getApplicationContext(), iRes2);
			bmpDoubleArray[0] = Constant.readNumBitMap(
					getApplicationContext(), R.drawable.game_double_hits);
			bmpHits = ImageTools.photoMix(0, bmpDoubleArray);
		}
		return bmpHits;
	}
	
	private Bitmap mouseGoalBitmap(int curNum, int goalNum, Bitmap[] bmpArray) {
		String sCurNum = String.valueOf(curNum);
		String sGoalNum = String.valueOf(goalNum);
		char[] cCurArray = sCurNum.toCharArray();
		char[] cGoalArray = sGoalNum.toCharArray();
		if (bmpArray != null) {
			for (Bitmap b : bmpArray) {
				b.recycle();
			}
		}
		// Layout: title, current digits, dash, goal digits. For example, 3 of 5 gives title, 3,
		// dash, 5.
		Bitmap[] bitmaps = new Bitmap[cCurArray.length + cGoalArray.length + 2];
		bitmaps[0] = Constant.readNumBitMap(getApplicationContext(),
				R.drawable.mouse_title);
		for (int i = 1; i <= cCurArray.length; i++) {

			bitmaps[i] = Constant.readNumBitMap(
					getApplicationContext(), EMUtil.getResIDByName(this,
							"game_num", cCurArray[i - 1] - '0', "drawable"));
		}
		bitmaps[cCurArray.length + 1] = Constant.readNumBitMap(getApplicationContext(),
				R.drawable.game_num_gang);
		for (int i = cCurArray.length + 2; i < cCurArray.length + 2
				+ cGoalArray.length; i++) {

			bitmaps[i] = Constant.readNumBitMap(
					getApplicationContext(),
					EMUtil.getResIDByName(this, "game_num",
							cGoalArray[i - (cCurArray.length) - 2] - '0',
							"drawable"));
		}
		return ImageTools.photoMix(0, bitmaps);
	}

	/**
	 * @param num
	 * @param prefix
	 *            game_num和success_num
	 * @param bmpArray
	 */
	public Bitmap scoreBitmap(int num, String prefix, Bitmap[] bmpArray) {
		// Slot 0 takes the last digit and slots 1 onward take the preceding digits in order before
		// photoMix joins them. For example, 123 gives the slots 3, 1 and 2.
		String sNum = String.valueOf(num);
		char[] cArray = sNum.toCharArray();
		if (bmpArray != null) {
			for (Bitmap b : bmpArray) {
				b.recycle();
			}
		}
		Bitmap[] bitmaps = new Bitmap[cArray.length];
		for (int i = 0; i < cArray.length; i++) {
			if (i == 0) {
				 bitmaps[0] = Constant.readNumBitMap(getApplicationContext(),EMUtil.getResIDByName(this, prefix,cArray[cArray.length-1] - '0', "drawable"));
			}
			
			else if (i < cArray.length ) {

				bitmaps[i] = Constant.readNumBitMap(
						getApplicationContext(), EMUtil.getResIDByName(this,	prefix, cArray[i - 1] - '0', "drawable"));
			}
			
		}
		return ImageTools.photoMix(0, bitmaps);
	}
	
	private  Bitmap doubleBitmap(int num, Bitmap[] bmpArray) {
		String sNum = String.valueOf(num);
		char[] cArray = sNum.toCharArray();
		if (bmpArray != null) {
			for (Bitmap b : bmpArray) {
				b.recycle();
			}
		}
		// Layout: award_num image 2, the digits in order, the empty image, then the char image.
		// For example, 150 gives six slots.
		Bitmap[] bitmaps = new Bitmap[cArray.length + 3];
		for (int i = 0; i < cArray.length + 3; i++) {
			if (i == 0) {
				bitmaps[0] = Constant.readNumBitMap(getApplicationContext(),
						EMUtil.getResIDByName(this,"award_num", 2,
								"drawable"));
			} else if (i < cArray.length + 1) {
				
				bitmaps[i] = Constant.readNumBitMap(
						getApplicationContext(), EMUtil.getResIDByName(this, "award_num",cArray[i - 1] - '0', "drawable"));
			} else if (i == cArray.length + 1) {
				bitmaps[cArray.length + 1] = Constant.readNumBitMap(
						getApplicationContext(),R.drawable.award_empty);
			} else if (i == cArray.length + 2) {
				bitmaps[cArray.length + 2] = Constant.readNumBitMap(
						getApplicationContext(),R.drawable.award_char);
			}
		}
		return ImageTools.photoMix(0, bitmaps);
	}
	
	private Bitmap awardBitmap(int iPic, int num, Bitmap[] bmpArray) {
		String sNum = String.valueOf(num);
		char[] cArray = sNum.toCharArray();
		if (bmpArray != null) {
			for (Bitmap b : bmpArray) {
				b.recycle();
			}
		}
		// Slot 0 is the last digit, slot 1 the icon, slot 2 the char image, and slots 3 onward the
		// digits before the last. For example, 15 gives 5, icon, char, 1.
		Bitmap[] bitmaps = new Bitmap[cArray.length + 2];
		for (int i = 0; i < cArray.length + 2; i++) {
			if (i == 0) {
				bitmaps[0] = Constant.readNumBitMap(getApplicationContext(),
						EMUtil.getResIDByName(this,"award_num",cArray[cArray.length - 1] - '0',
								"drawable"));
			} else if (i==1) {
				
				bitmaps[1] = Constant.readNumBitMap(
						getApplicationContext(), iPic);
			}
			else if (i == 2) {
				bitmaps[2] = Constant.readNumBitMap(
						getApplicationContext(),R.drawable.award_char);
			} else if (i < cArray.length + 2&&i>2) {
			
						bitmaps[i] = Constant.readNumBitMap(
								getApplicationContext(), EMUtil.getResIDByName(this,
										"award_num", cArray[i - 3] - '0', "drawable"));
					}
			
		}
		return ImageTools.photoMix(0, bitmaps);
	}
	/**
	 * Pauses play and drawing while the payment flow is open. Any result resumes play, and results
	 * 1 and 4 grant the product through MSG_BUY_SOMETHING. index selects the entries in Constant's
	 * payment arrays.
	 */
	private void genPayDialog(final int index) {
		view.mThread.setDrawFlag(false);
		bPause = true;
		 EMPayManager.payAutoOperators(
			GameActivity.this,
			Constant.PAY_ARRID[index], 
			Constant.PAY_PRICE[index], 
			Constant.PAY_PRODUCT_WPAY[index], 
			Constant.PAY_PRODUCT_MM[index], 
			0, 
			"", 
			false,
			new OnPayFinishListener() {
				
				public void onPayFinish(int payResult) {
					// Only result codes 1 and 4 grant the product.
					if (payResult == 1||payResult==4) {
						Message msg = Message.obtain();
						msg.arg1 = index;
						msg.what = MSG_BUY_SOMETHING;
						mHandler.sendMessage(msg);
					}
					view.mThread.setDrawFlag(true);
					bPause = false;
				}
			});
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These app flags last for one run, so they are cleared here before the next level starts.
		app.isFourLeaves = false;
		app.isDoubleGold = false;
		app.isLaserAiming = false;
		app.isMetalCoat = false;
		app.isInsulateCoat = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Interrupting the cleaner thread wakes it from its sleeps, and it then exits through its
		// catch block.
		if (cleanerThread != null) {
			cleanerThread.interrupt();
		}
		// Steps still queued would meet the views nulled below.
		mHandler.removeCallbacksAndMessages(null);
		if (dialog != null) {
			dialog.dismiss();
		}

		if (bmpAddArray != null)
			for (Bitmap b : bmpAddArray) {
				if (b != null)
					b.recycle();
			}

		if (bmpBoomArray != null)
			for (Bitmap b : bmpBoomArray) {
				if (b != null)
					b.recycle();
			}

		if (bmp_cap != null)
			for (Bitmap b : bmp_cap) {
				if (b != null)
					b.recycle();
			}
		if (bmp_lver != null)
			for (Bitmap b : bmp_lver) {
				if (b != null)
					b.recycle();
			}
		if (bmp_lvge != null)
			for (Bitmap b : bmp_lvge) {
				if (b != null)
					b.recycle();
			}
		if (bmp_lvsao != null)
			for (Bitmap b : bmp_lvsao) {
				if (b != null)
					b.recycle();
			}
		if (bmp_lvzhi != null)
			for (Bitmap b : bmp_lvzhi) {
				if (b != null)
					b.recycle();
			}
		if (bmp_gold != null)
			for (Bitmap b : bmp_gold) {
				if (b != null)
					b.recycle();
			}
		if (bmp_box != null)
			for (Bitmap b : bmp_box) {
				if (b != null)
					b.recycle();
			}
		if (bmp_box_open != null)
			for (Bitmap b : bmp_box_open) {
				if (b != null)
					b.recycle();
			}
		if (bmp_box_light != null)
			for (Bitmap b : bmp_box_light) {
				if (b != null)
					b.recycle();
			}

		if (bmpDoubleArray != null)
			for (Bitmap b : bmpDoubleArray) {
				if (b != null)
					b.recycle();
			}

		if (bmpCoinArray != null)
			for (Bitmap b : bmpCoinArray) {
				if (b != null)
					b.recycle();
			}
		if (bmpScoreArray != null)
			for (Bitmap b : bmpScoreArray) {
				if (b != null)
					b.recycle();
			}
		if (bmpCleanerNum != null)
			for (Bitmap b : bmpCleanerNum) {
				if (b != null)
					b.recycle();
			}
		if (bmpAwardArray != null)
			for (Bitmap b : bmpAwardArray) {
				if (b != null)
					b.recycle();
			}

		if (bmp_pipe != null)
			for (Bitmap b : bmp_pipe) {
				if (b != null)
					b.recycle();
			}

		if (bmp_oil_drop != null)
			for (Bitmap b : bmp_oil_drop) {
				if (b != null)
					b.recycle();
			}

		if (bmp_hook != null) {
			bmp_hook.recycle();
			bmp_hook = null;
		}

		if (bmp_hook_open != null) {
			bmp_hook_open.recycle();
			bmp_hook_open = null;
		}

		if (bmp_bg != null) {
			bmp_bg.recycle();
			bmp_bg = null;
		}

		if (bmp_mz_hole != null) {
			bmp_mz_hole.recycle();
			bmp_mz_hole = null;
		}

		if (bmp_firework != null) {
			bmp_firework.recycle();
			bmp_firework = null;
		}

		
		if (bmpLaserBar != null) {
			bmpLaserBar.recycle();
			bmpLaserBar = null;
		}

		if (bmp_rope != null) {
			bmp_rope.recycle();
			bmp_rope = null;
		}
		if (bmp_little_star != null) {
			bmp_little_star.recycle();
			bmp_little_star = null;
		}
		
		

		if (bmpDoubleScore != null) {
			for (Bitmap bmp : bmpDoubleScore) {
				bmp.recycle();
			}
		}
		if (bmpGameGoal != null) {
			for (Bitmap bmp : bmpGameGoal) {
				bmp.recycle();
			}
		}
		
		if (bmpHighestScore != null) {
			for (Bitmap bmp : bmpHighestScore) {
				bmp.recycle();
			}
		}
		
		// Releases the canvas's holder, thread, hook, oil, magnet and sprite lists after the
		// handler queue is emptied. Nothing here may run before the timer and threads are stopped
		// above.
		if (view.holder!=null) {
			view.holder = null;
		}
		
		if (view.mThread!=null) {
			view.mThread=null;	
		}
		
		if (view.hook!=null) {
			view.hook.desBitmap();
			view.hook = null;
		}
		if (view.bg!=null) {
			view.bg = null;
		}

		if (view.oilOne!=null) {
			 view.oilOne.desBitmap();
			view.oilOne = null;
		}
		if (view.oilTwo!=null) {
			view.oilTwo.desBitmap();
			view.oilTwo = null;
		}
		if (view.disMagnetOne!=null) {
			view.disMagnetOne = null;
		}
		
		if (view.disMagnetTwo!=null) {
			view.disMagnetTwo = null;
		}
		if (view.goldList!=null) {
			for (GoldSprite gold : view.goldList) {
				gold.desBitmap();
			}
			view.goldList = null;
		}
		
		if (view.donkeyList!=null) {
			for (DonkeySprite donkey : view.donkeyList) {
				donkey.desBitmap();
			}
			view.donkeyList = null;
		}
		if (view.pipeList!=null) {
			for (PipeSprite ps : view.pipeList) {
			}
			view.pipeList = null;
		}
		if (view.oilDropList!=null) {
			for (OilDropSprite ods : view.oilDropList) {
			}
			view.oilDropList = null;
		}
		if (view.boxList!=null) {
			for (BoxSprite bs : view.boxList) {
			}
			view.boxList = null;
		}
		if (view.arrParticle!=null) {
			for (ParticleSprite ps : view.arrParticle) {
			}
			view.arrParticle = null;
		}
		if (view.oilHoleList!=null) {
			for (OilHoleSprite ohs : view.oilHoleList) {
			}
			view.oilHoleList = null;
		}
		
		
		// Drops the overlay, dialog and animation references so the released activity holds no
		// views.
		ll_game_score = null;
		ll_game_goal = null;
		rl_Game = null;

		viewAddContent = null;
		pb_score = null;
		pb_time = null;
		tv_time = null;
		tv_time_mb = null;
		btn_pause = null;
		iv_get_boom_text = null;
		iv_boom = null;
		iv_game_goal = null;

		iv_countdown_bg = null;
		iv_countdown_rotate = null;
		iv_countdown_kuang = null;
		iv_countdown_num = null;
		font_pic = null;
		iv_add_times = null;
		iv_car1 = null;
		iv_car2 = null;
		iv_rock_bar = null;
		iv_little_man = null;
		iv_boom_times = null;
		iv_game_score = null;
		iv_game_coin = null;
		iv_cleaner_num = null;
		iv_game_goal_finish = null;
		iv_game_pass_title = null;
		btn_gold_cleaner = null;
		btnMusicPause  = null;
		iv_cleaner_body = null;
		iv_cleaner_mouth = null;
		iv_firework = null;
		iv_got_gold = null;
		iv_laser = null;
		iv_suc_score = null;
		iv_suc_coin = null;
		iv_suc_highest_score  = null;
		iv_magnet_ad = null;
		iv_award_element1 = null;
		iv_award_element2 = null;
		iv_award_element3 = null;
		iv_four_leaves = null;
		iv_four_smoke = null;
		rl_four_leaves = null;
		iv_award_text = null;
		iv_suc_perfect = null;
		btn_award_start = null;
		ad_normal_man = null;
		ad_fail_man = null;
		ad_success_man = null;
		ad_normal_rock_bar = null;
		ad_static_man = null;
		ad_electric_man = null;
		ad_cleaner_mouth = null;
		ad_magnet = null;
		ad_laser = null;
		ad_firework_one = null;
		ad_firework_two = null;
		ad_four_leaves = null;
		ad_boom  = null;

		if (view != null) {
			view = null;
		}

		// Swapping in an empty layout detaches the canvas and overlay from the window.
		setContentView(R.layout.null_layout);
	}
	
	/**
	 * Set by onKeyDown before leaving, so onPause does not show the pause dialog while the
	 * activity finishes.
	 */
	private boolean bPressBack = false;
	/**
	 * The back key leaves only while isActCanBack is true. It then stops the timer, pauses the
	 * sounds that may still play, drops the pending countdown steps and opens the level menu with
	 * the level just played.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isActCanBack) {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				SoundManager.getInstance(this).pauseSound(iStreamCountDownId);
				SoundManager.getInstance(this).pauseSound(iStreamOverId);
				SoundManager.getInstance(this).pauseSound(iStreamWinId);
				// Removing these stops a queued countdown step or MSG_GAME_START from firing after
				// the exit starts.
				if (mHandler!=null) {
					mHandler.removeMessages(MSG_COUNTDOWN_ONE);
					mHandler.removeMessages(MSG_COUNTDOWN_TWO);
					mHandler.removeMessages(MSG_COUNTDOWN_THREE);
					mHandler.removeMessages(MSG_COUNTDOWN_GO);	
					mHandler.removeMessages(MSG_GAME_START);
				}
				
				bPressBack = true;
				mHandler.removeMessages(MSG_PLAY_MUSIC);
				Intent intent = new Intent(GameActivity.this,
						SceneActivity.class);
				intent.putExtra("played_level", app.iCurLevel);
				startActivity(intent);

				finish();
				return true;
			}
			return false;
		}
		return false;
	}
	
}
