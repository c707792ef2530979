/*
 * Runs the main menu. onCreate sets up billing, binds the buttons, scales the diamond and smoke
 * frame animations from an 800x480 design to the real screen, does the daily-login reward
 * bookkeeping and starts a version check. A single main-thread handler runs the delayed work: it
 * restarts the diamond animation every 3 seconds, plays background music, opens the reward dialog
 * and resizes it. Each click plays a sound and then starts the scene screen, opens a web page,
 * toggles music (saved in MinerApp) or opens a dialog. Boolean flags, reset by the dialogs'
 * listeners, stop dialogs from stacking, and onDestroy clears the handler queue, releases sound
 * and drops view references.
 */
package cn.solrelin.entertainment.miner.activtiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solrelin.android.pay.mmbilling.EMMMBillingManager;
import cn.solrelin.checkversion.CheckVersion;
import cn.solrelin.entertainment.miner.MinerApp;
import cn.solrelin.entertainment.miner.R;
import cn.solrelin.entertainment.miner.SoundManager;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.util.CommonTool;
import cn.solrelin.entertainment.miner.view.AchieveDialog;
import cn.solrelin.entertainment.miner.view.DailyRewardDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button btnStart;
	private Button btnMore;
	private Button btnHelp;
    private Button btnMusic;
    private Button btnAchieve;

    private ImageView imgDiamond;
    private AnimationDrawable animDiamond;

    private ImageView imgSmoke;
    private AnimationDrawable animSmoke;

    private AchieveDialog achieveDialog;
    private DailyRewardDialog rewardDialog;


    private Dialog helpDialog;


	/**
	 * These three flags guard the help, reward and achievement dialogs: each is set when its
	 * dialog opens and cleared by that dialog's listener, so repeated taps do not open copies.
	 */
	private boolean bDialogShow;
    private boolean bShowReward;
    private boolean bShowAchieve;


	private static final int MSG_PLAY_MUSIC = 1000;
    private static final int MSG_ANIM_DIAMOND = 1001;
	private static final int MSG_SHOW_REWARD_DIALOG = 1002;
    private static final int MSG_SET_DIALOG_FULL_SCREEN = 1003;

	/**
	 * Zero-based index of the current login streak day, for example 2 on the third consecutive
	 * day.
	 */
	public int rewardKind; //奖励种类(天数)

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                case MSG_PLAY_MUSIC:
                    SoundManager.getInstance(MainActivity.this).playBgSound(SoundManager.BG_MAIN);
                    break;
                case MSG_ANIM_DIAMOND:
                    if (animDiamond != null) {
                        animDiamond.stop();
                        animDiamond.start();
                    }
                    // The message re-queues itself, so the diamond keeps restarting every 3 s
                    // until onDestroy removes all messages.
                    handler.sendEmptyMessageDelayed(MSG_ANIM_DIAMOND, 3000);
                    break;
                case MSG_SHOW_REWARD_DIALOG:
                    showRewardDialog();
                    break;
                case MSG_SET_DIALOG_FULL_SCREEN:
                    // Safe to call without a null check here, because this message is only queued
                    // from onResume when rewardDialog is non-null.
                    rewardDialog.setLittleDialogSize();
                    break;
            }
		}
	};
	public MinerApp app;
	/**
	 * True when Back may open the exit dialog. It becomes false once the dialog is shown and true
	 * again on Cancel; Confirm finishes the activity.
	 */
	private boolean bExit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        app = (MinerApp) getApplicationContext();
        EMMMBillingManager.getInstance().init(this);
        initView();
        // Starts the diamond loop; the first restart happens after 3 s.
        handler.sendEmptyMessageDelayed(MSG_ANIM_DIAMOND, 3000);
        checkLoadReward();
        CheckVersion cv = new CheckVersion(this);
        cv.Check();
    }

    private void checkLoadReward(){

        // Dates are compared as "yyyy-MM-dd" strings. An equal string means the player has already
        // visited today, so the streak and reward states are left alone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date(System.currentTimeMillis());
        String now_date = formatter.format(nowDate);// 当前的日期(系统时间)
        String last_date = app.getLastloadDate();    //上次登录日期

        if(!last_date.equals(now_date)) {       //判断今天是否未登录过
            // On a consecutive day, every earlier day's state is set to 2 and the streak grows by
            // one. For example, a streak of 2 marks days 0 and 1, the streak becomes 3 and
            // rewardKind becomes 2.
            if(CommonTool.dateIsConsecutive(last_date,now_date)){       //判断是否连续登陆
                for (int i = 0; i < app.getLoadGameDays(); i++) {

                    app.saveloadRewardState(i, 2);
                }
                app.saveLoadGameDays(app.getLoadGameDays() + 1);
            }else{
                // After a gap, the old length is read before the reset so that days 0 to iDay-1
                // can all be cleared to state 0, and the streak restarts at 1.
                int iDay = app.getLoadGameDays();
                app.saveLoadGameDays(1);
                for(int i = 0; i < iDay; i++){
                    app.saveloadRewardState(i,0);
                }
            }
        }


        rewardKind = (app.getLoadGameDays() - 1);
        // A state of 0 for today's slot opens the reward dialog after 1.5 s.
        if(app.getloadRewardState(rewardKind) == 0){
            handler.sendEmptyMessageDelayed(MSG_SHOW_REWARD_DIALOG, 1500);
        }

        // Saved only after the comparison, so a second launch on the same day finds equal dates.
        app.saveLoadDate(now_date);
    }

    private void initView(){
        btnStart = (Button)findViewById(R.id.btn_start);
        btnStart.setOnClickListener(this);

        btnMore = (Button)findViewById(R.id.btn_more);
        btnMore.setOnClickListener(this);

        btnHelp = (Button)findViewById(R.id.btn_help);
        btnHelp.setOnClickListener(this);

        btnAchieve = (Button)findViewById(R.id.btn_chengjiu);
        btnAchieve.setOnClickListener(this);

        btnMusic = (Button)findViewById(R.id.btn_music);
        btnMusic.setOnClickListener(this);

        imgDiamond = (ImageView)findViewById(R.id.img_diamond);
        animDiamond = (AnimationDrawable)imgDiamond.getBackground();

        imgSmoke = (ImageView)findViewById(R.id.img_smoke);
        animSmoke = (AnimationDrawable)imgSmoke.getBackground();

        //钻石
        RelativeLayout.LayoutParams diamondParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        diamondParams.leftMargin = 0;
        diamondParams.topMargin = 0;
        // This scales the 800x480 design size to the screen. On 1280x720, for example, the height
        // is 90 * 1.5 = 135 and the width is 300 * 1.6 = 480.
        diamondParams.height = (int) ((90) * (Constant.SCREEN_HEIGHT / 480f));
        diamondParams.width = (int) ((300) * (Constant.SCREEN_WIDTH / 800f));
        imgDiamond.setLayoutParams(diamondParams);
        //烟雾
        RelativeLayout.LayoutParams smokeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        smokeParams.leftMargin = 0;
        smokeParams.topMargin = 0;
        // On the same 1280x720 screen the smoke is 142 * 1.5 = 213 high and 530 * 1.6 = 848 wide.
        smokeParams.height = (int) ((142) * (Constant.SCREEN_HEIGHT / 480f));
        smokeParams.width = (int) ((530) * (Constant.SCREEN_WIDTH / 800f));
        imgSmoke.setLayoutParams(smokeParams);
    }

	@Override
	public void onClick(View v) {
		// The click sound plays before the switch, so it also plays for ids the switch does not
		// handle.
		SoundManager.getInstance(this).playSound(SoundManager.BTN_CLICK);
		switch(v.getId()){
		case R.id.btn_start:
			Intent intent = new Intent(MainActivity.this, SceneActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_more:
			Uri uri = Uri.parse("http://apps.vendor.example");
			intent  = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case R.id.btn_music:
			// The saved music state drives both the button icon and whether BG_MAIN pauses or
			// plays.
			if(app.getMusicState()){
				app.saveMusicState(false);
				btnMusic.setBackgroundResource(R.drawable.btn_main_music_off);
				SoundManager.getInstance(MainActivity.this).pauseBgSound(SoundManager.BG_MAIN);
			}else{
				app.saveMusicState(true);
				btnMusic.setBackgroundResource(R.drawable.btn_main_music_on);
				SoundManager.getInstance(MainActivity.this).playBgSound(SoundManager.BG_MAIN);
			}
			break;
        case R.id.btn_chengjiu:
            showAchieveDialog();
            break;
		case R.id.btn_help:
			showHelpDialog();
			break;
		default:
			break;
		}
	}

	private void showHelpDialog(){
		if(!bDialogShow){
			bDialogShow = true;
			helpDialog = new Dialog(this, R.style.dialog1);
            helpDialog.setContentView(R.layout.dialog_help);
			// Clearing the flag on dismiss lets a new help dialog be built on the next tap.
			helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					bDialogShow = false;
				}
			});
			helpDialog.show();
		}
	}

    private void showRewardDialog(){
        if(!bShowReward){
            bShowReward = true;
            rewardDialog = new DailyRewardDialog(this, R.style.dialog1);
            // The flag is reset only through the cancel listener.
            rewardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    bShowReward = false;
                }
            });
            rewardDialog.show();
        }
    }

    private void showAchieveDialog(){
        if(!bShowAchieve){
            bShowAchieve = true;
            achieveDialog = new AchieveDialog(this, R.style.dialog1);
            achieveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    bShowAchieve = false;
                    // Clearing the reference means the next tap builds a fresh AchieveDialog.
                    achieveDialog = null;
                }
            });
            achieveDialog.show();
        }
    }

	private void showExitDialog(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Because it is not cancelable, Back or an outside tap cannot close it, so only Confirm or
		// Cancel decide whether bExit is restored.
		alertDialog.setCancelable(false);
		alertDialog
		.setTitle("提示")
		.setMessage("您确定要退出游戏吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bExit = true;
			}
		});


		alertDialog.create().show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs each time the window regains focus, for example after a dialog closes. It
		// restarts the smoke animation and syncs the music icon with the saved state.
		if (hasFocus) {
            animSmoke.start();
			int res = app.getMusicState() ? R.drawable.btn_main_music_on
					: R.drawable.btn_main_music_off;
			btnMusic.setBackgroundResource(res);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (app != null) {
			// Refreshes the screen metrics kept in MinerApp each time the menu becomes active
			// again.
			app.setScreenDM();
		}
		if(rewardDialog != null){
            // The resize is delayed by 200 ms rather than done immediately.
            handler.sendEmptyMessageDelayed(MSG_SET_DIALOG_FULL_SCREEN, 200);
        }
		// Music restarts on every resume; it is paused in onPause.
		handler.sendEmptyMessage(MSG_PLAY_MUSIC);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
			// If the layout turns landscape before any reward dialog exists, rewardDialog is null,
			// and the resulting exception is caught here and ignored.
			try{
				switch (newConfig.orientation) {
					case Configuration.ORIENTATION_LANDSCAPE:
						rewardDialog.setLittleDialogSize();
						Log.v("qq", "onConfigurationChanged_ORIENTATION_LANDSCAPE");
						break;
					case Configuration.ORIENTATION_PORTRAIT:
						break;
					default:
						break;
				}
			}catch(Exception e){

			}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundManager.getInstance(this).pauseBgSound(SoundManager.BG_MAIN);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Drops any pending music start so it cannot begin playing while the exit prompt is
			// showing.
			handler.removeMessages(MSG_PLAY_MUSIC);
			if (bExit){
				showExitDialog();
				// A second Back press will not open another exit dialog until Cancel sets bExit
				// back to true.
				bExit = false;
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the diamond loop and drops whatever else is still queued.
		handler.removeCallbacksAndMessages(null);
		// Releases the SoundManager instance that the handler and the click handlers used.
		SoundManager.getInstance(this).release();
		btnStart = null;
	   btnMore = null;
	   btnHelp = null;
	   btnMusic = null;
       btnAchieve = null;
       imgDiamond = null;
       animDiamond = null;
       helpDialog = null;
       achieveDialog = null;
       rewardDialog = null;
	   
	   // Swaps in null_layout after super.onDestroy, once the references above are cleared.
	   setContentView(R.layout.null_layout);
		
	}
}
