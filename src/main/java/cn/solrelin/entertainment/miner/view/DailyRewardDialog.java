/*
 * Shows an eight-slot daily login reward panel and grants the reward for the current login day.
 * onCreate draws each slot from its saved reward state and highlights today's slot; a day count
 * over 8 maps to slot 8. The claim button marks the slot as taken and saves the state. It then
 * opens a description dialog, and building that dialog grants and describes the reward. Tapping
 * the description closes both dialogs. The back key is consumed in both dialogs, so that tap is
 * the only way out.
 */
package cn.solrelin.entertainment.miner.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solrelin.entertainment.miner.MinerApp;
import cn.solrelin.entertainment.miner.R;
import cn.solrelin.entertainment.miner.activtiy.MainActivity;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.util.DefaultPreferenceManager;
import cn.solrelin.util.EMUtil;

public class DailyRewardDialog extends Dialog {

	private MainActivity mainAct;
	private Button btnGetReward;
	/**
	 * This is the reward description dialog; it stays null until the first claim builds it.
	 */
	private Dialog dialog;
	private ImageView[] imgReward;
	private ImageView[] imgSelect;
	/**
	 * The flag starts false for each new instance, so one dialog object grants at most one reward.
	 */
	private boolean isGetAward = false; // 是否已经领过奖励，true为已经领了
	private MinerApp app;

	public DailyRewardDialog(Context context, int theme) {
		super(context, theme);
		mainAct = (MainActivity) context;
	}
	
	/**
	 * Sizes the description dialog to the screen constants, and does nothing before a claim has
	 * created it.
	 */
	public void setLittleDialogSize(){
		if(dialog!= null){
			dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,
					Constant.SCREEN_HEIGHT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app= (MinerApp)mainAct.getApplicationContext();
		setContentView(R.layout.dialog_daily_reward);
		imgReward = new ImageView[8];

		// Only slots with state 0 or 2 are set up; a slot in any other state leaves its imgReward
		// entry null. State 0 shows the reward picture, and state 2 shows the taken picture with
		// grey "used" text. The background drawable is picked by the state number.
		for (int i = 0; i < 8; i++) {
			Log.v("qq", app.getloadRewardState(i)+"----------------------------dddd");
			if(app.getloadRewardState(i)==0){
				int tvId = EMUtil.getResIDByName(mainAct, "tv_text", i, "id");
				int tvMbId = EMUtil.getResIDByName(mainAct, "tv_text_mb", i, "id");
				stroke((TextView) findViewById(tvId),
						(TextView) findViewById(tvMbId));
				int resId = EMUtil
						.getResIDByName(mainAct, "img_reward", i, "id");
				ImageView imageView = (ImageView) findViewById(resId);
				int srcId = EMUtil.getResIDByName(mainAct, "reward", i, "drawable");
				imageView.setImageResource(srcId);
				int bgId = EMUtil.getResIDByName(mainAct, "reward_get", mainAct.app.getloadRewardState(i),
						"drawable");
				imageView.setBackgroundResource(bgId);
				imageView.setTag(i);
				imageView.setOnClickListener(mClick);
				imgReward[i] = imageView;
			}else if(app.getloadRewardState(i)==2){
				int tvId = EMUtil.getResIDByName(mainAct, "tv_text", i, "id");
				int tvMbId = EMUtil.getResIDByName(mainAct, "tv_text_mb", i, "id");
				TextView tv=(TextView) findViewById(tvId);
				TextView tvMb=(TextView) findViewById(tvMbId);
				tv.setText(mainAct.getResources().getString(R.string.award_used));
				tvMb.setText(mainAct.getResources().getString(R.string.award_used));
				tv.setTextColor(Color.rgb(53, 53, 53));
				tvMb.setTextColor(Color.rgb(189, 189, 189));
				stroke(tv,tvMb);
				int resId = EMUtil
						.getResIDByName(mainAct, "img_reward", i, "id");
				ImageView imageView = (ImageView) findViewById(resId);
				int srcId = EMUtil.getResIDByName(mainAct, "reward_was_got", i, "drawable");
				imageView.setImageResource(srcId);
				int bgId = EMUtil.getResIDByName(mainAct, "reward_get", mainAct.app.getloadRewardState(i),
						"drawable");
				imageView.setBackgroundResource(bgId);
				imageView.setTag(i);
				imageView.setOnClickListener(mClick);
				imgReward[i] = imageView;
			}

		}
		imgSelect = new ImageView[8];
		for (int i = 0; i < 8; i++) {
			int resId = EMUtil.getResIDByName(mainAct, "img_select", i, "id");
			imgSelect[i] = (ImageView) findViewById(resId);
		}
		int iDay = app.getLoadGameDays();
		boolean isPastEighthDay = false;
		// A day count above 8 uses slot 8 and sets isPastEighthDay; for example, day 12 uses index
		// 7.
		if(iDay>8){
			iDay = 8;
			isPastEighthDay = true;
		}
		// Today's slot is highlighted only while its saved state is 0, so a day already claimed
		// shows no selection.
		if (app.getloadRewardState(iDay-1)==0) {//今天没领过
			hideSelect();
			imgSelect[iDay - 1].setVisibility(View.VISIBLE);
			imgReward[iDay - 1].setBackgroundResource(R.drawable.reward_get1);
		}
		// Past day 8, slot 8 is always reset to the unclaimed picture, the award_day7 text and the
		// highlight, so the repeating reward can be claimed each day.
		if(isPastEighthDay){
			hideSelect();
			imgSelect[7].setVisibility(View.VISIBLE);
			imgReward[7].setBackgroundResource(R.drawable.reward_get1);
			int tvId = EMUtil.getResIDByName(mainAct, "tv_text", 7, "id");
			int tvMbId = EMUtil.getResIDByName(mainAct, "tv_text_mb", 7, "id");
			TextView tv=(TextView) findViewById(tvId);
			TextView tvMb=(TextView) findViewById(tvMbId);
			tv.setText(mainAct.getResources().getString(R.string.award_day7));
			tvMb.setText(mainAct.getResources().getString(R.string.award_day7));
			tv.setTextColor(Color.rgb(255, 211, 0));
			tvMb.setTextColor(Color.rgb(101, 42, 8));
			int resId = EMUtil
					.getResIDByName(mainAct, "img_reward", 7, "id");
			ImageView imageView = (ImageView) findViewById(resId);
			int srcId = EMUtil.getResIDByName(mainAct, "reward", 7, "drawable");
			imageView.setImageResource(srcId);
		}
		
		btnGetReward = (Button) findViewById(R.id.btn_get_reward);
		btnGetReward.setOnClickListener(mClick);
	}

	private android.view.View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_get_reward){
				// isGetAward blocks a second claim from the same dialog, so repeated taps grant
				// only once.
				if (isGetAward) {

				} else {
					isGetAward = true;
					// This uses the same clamp as onCreate: the day count minus 1, capped at index
					// 7.
					int i = app.getLoadGameDays()-1;
					if(i>7){
						i = 7;
					}
					imgSelect[i].setVisibility(View.GONE);
					int tvId = EMUtil.getResIDByName(mainAct, "tv_text", i, "id");
					int tvMbId = EMUtil.getResIDByName(mainAct, "tv_text_mb", i, "id");
					TextView tv=(TextView) findViewById(tvId);
					TextView tvMb=(TextView) findViewById(tvMbId);
					tv.setText(mainAct.getResources().getString(R.string.award_used));
					tvMb.setText(mainAct.getResources().getString(R.string.award_used));
					tv.setTextColor(Color.rgb(53, 53, 53));
					tvMb.setTextColor(Color.rgb(189, 189, 189));
					stroke(tv,tvMb);
					int resId = EMUtil.getResIDByName(mainAct, "img_reward", i, "id");
					ImageView imageView = (ImageView)findViewById(resId);
					int srcId = EMUtil.getResIDByName(mainAct, "reward_was_got", i, "drawable");
					imageView.setImageResource(srcId);
					// Background number 2 matches the taken look that onCreate draws for state 2.
					int bgId = EMUtil.getResIDByName(mainAct, "reward_get", 2, "drawable");
					imageView.setBackgroundResource(bgId);
					imageView.setTag(i);
					imageView.setOnClickListener(mClick);
					imgReward[i] = imageView;
					int iDay = app.getLoadGameDays();
					if(iDay>8){
						iDay = 8;
						
					}
					// The state is saved before showDailyAwardTextDialog grants the reward; iDay-1
					// is the same slot as i above.
					app.saveloadRewardState(iDay-1, 1);// 1标志领过，0标志没领过
					mainAct.app.saveloadRewardState(mainAct.rewardKind,2);// 2表示领到奖励
					showDailyAwardTextDialog();
				}
			}else if(v.getId() == R.id.rl_award_text_kuang){//点击文字
				dialog.dismiss();
				DailyRewardDialog.this.dismiss();
			}

		}
	};

	/**
	 * 领取每日奖励后，弹出奖励说明对话框 dialog_daily_reward_text
	 */
	private void showDailyAwardTextDialog() {
		// Each call builds a new dialog and stores it in the field that setLittleDialogSize and
		// the click listener use.
		dialog = new Dialog(mainAct, R.style.dialog1);
		dialog.setContentView(R.layout.dialog_daily_reward_text);
		dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,
				Constant.SCREEN_HEIGHT);
		
		RelativeLayout rl_award = (RelativeLayout)dialog.findViewById(R.id.rl_award_text_kuang);
		// An alpha of 100 out of 255 leaves the box about 39% opaque.
		rl_award.getBackground().setAlpha(100);//设置半透明  取值为0-255
		dialog.setCanceledOnTouchOutside(false);
		rl_award.setOnClickListener(mClick);
		dialog.setOnKeyListener(mOnkey);
		int iDay = app.getLoadGameDays();
		if(iDay>8){
			iDay = 8;
			
		}
		// getDailyAward both adds the reward and writes its text, so this call is what grants the
		// prize.
		getDailyAward(iDay, (TextView) dialog
				.findViewById(R.id.tv_daily_award_text));
		if (dialog == null ||! dialog.isShowing()) {
			dialog.show();
		}
	}
	
	DialogInterface.OnKeyListener mOnkey = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				return true;//屏蔽返回键
			}
			return false;
		}
	};

	/** 文字描边 */
	private void stroke(TextView tv_bottom, TextView tv_top) {
		// Only the first view's Paint changes, so its text is drawn as 4-pixel outlines; the
		// second view is not touched.
		Paint paint_mb = tv_bottom.getPaint();
		paint_mb.setStrokeWidth(4); // 设置画笔宽度
		paint_mb.setStyle(Paint.Style.STROKE); // 设置空心
	}

	/** 根据每日奖励的天数获取奖励*/
	private void getDailyAward(int iDay, TextView view) {
		// Days 1, 3 and 6 add 100, 300 and 500 coins, days 2 and 5 add 5 and 10 "dj_boom", day 4
		// adds one cleaner, and day 7 adds 1 to "dj_add_times". A count with no stored value
		// starts from its default. For example, "dj_boom" starts at 3, so day 2 saves 8.
		int iRes;
		if(iDay<8){
			switch (iDay) {
			case 1:
				app.saveGameCoin(app.getGameCoin()+100);
				break;
			case 2:
				int iBoom = DefaultPreferenceManager.getInt(mainAct.getApplicationContext(), "dj_boom", 3);
				iBoom = iBoom+5;
				DefaultPreferenceManager.putInt(mainAct.getApplicationContext(), "dj_boom", iBoom);
				break;
			case 3:
				app.saveGameCoin(app.getGameCoin()+300);
				break;
			case 4:
				app.saveCleanerNums(app.getCleanerNum()+1);
				break;
			case 5:
				 iBoom = DefaultPreferenceManager.getInt(mainAct.getApplicationContext(), "dj_boom", 3);
				iBoom = iBoom+10;
				DefaultPreferenceManager.putInt(mainAct.getApplicationContext(), "dj_boom", iBoom);
				break;
			case 6:
				app.saveGameCoin(app.getGameCoin()+500);
				break;
			case 7:
				int iAddTime = DefaultPreferenceManager.getInt(mainAct.getApplicationContext(), "dj_add_times", 1);
				iAddTime = iAddTime + 1;;
				DefaultPreferenceManager.putInt(mainAct.getApplicationContext(), "dj_add_times", iAddTime);
				break;
			default:
				break;
			}
			iRes = EMUtil.getResIDByName(mainAct, "daily_award_text", iDay, "string");
			view.setText(mainAct.getResources().getString(iRes));
		}else{//第八天及以后
			// Day 8 and later repeat the day-5 reward of 10 "dj_boom" and reuse its text.
			int iBoom = DefaultPreferenceManager.getInt(mainAct.getApplicationContext(), "dj_boom", 3);
			iBoom = iBoom+10;
			DefaultPreferenceManager.putInt(mainAct.getApplicationContext(), "dj_boom", iBoom);
			iRes = EMUtil.getResIDByName(mainAct, "daily_award_text", 5, "string");
			view.setText(mainAct.getResources().getString(iRes));;
		}
	}

	private void hideSelect() {
		// Clears every highlight, so only the slot made visible afterwards stays shown.
		for (int i = 0; i < 8; i++) {
			imgSelect[i].setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here too, so this dialog also closes only through the description box.
		if(keyCode == KeyEvent.KEYCODE_BACK){
		return true;
		}else{
		return super.onKeyDown(keyCode, event);
		}
		}
	

}
