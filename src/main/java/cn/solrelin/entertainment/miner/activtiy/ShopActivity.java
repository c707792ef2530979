/*
 * Runs the shop screen shown between levels: it reads the current level's definition string, shows
 * three goods picked by that data plus a car-upgrade entry and a coin-purchase entry, and charges
 * the coin balance kept in MinerApp. Every click, from the shop layout and from both dialogs, goes
 * through the single listener mClick, which routes by view id. Real-money items go through
 * EMPayManager, whose callback posts MSG_BUY_SOMETHING to handler, and handleMessage then grants
 * the coins or cars. The shared dialog field and the bDialogShow flag let only one dialog be built
 * at a time, and each dialog's dismiss listener clears the flag.
 */
package cn.solrelin.entertainment.miner.activtiy;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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
import cn.solrelin.entertainment.miner.util.CommonTool;
import cn.solrelin.entertainment.miner.util.DefaultPreferenceManager;
import cn.solrelin.entertainment.miner.util.ImageTools;
import cn.solrelin.util.EMUtil;

import java.util.Random;

/**
 * <p>
 * 功能描述 : 商店场景
 * 
 * </p>
 */
public class ShopActivity extends Activity {
	/** 消息码 {播放背景音乐} **/
	private static final int MSG_PLAY_MUSIC = 1001;
	/** 消息码 { 眼睛动画 } **/
	protected static final int MSG_ANIM_EYE = 1000;
	/** 消息码 { 支付完成后发放商品 } **/
	private static final int MSG_BUY_SOMETHING = 1002;
	/** 消息码 { 设定对话框全屏显示 } **/
	private static final int MSG_SET_DIALOG_FULL_SCREEN = 1003;
	/** 金币TextView **/
	private TextView tvCoin;
	/** 商店提示文字内容 **/
	private ImageView imgShopContent;
	/** 商品聚光灯 **/
	private ImageView light1, light2, light3;
	/** 货物一至五 **/
	private ImageView good1, good2, good3, good4, good5;
	/** 货物名称一,二,三 **/
	private ImageView good_name1, good_name2, good_name3;
	/** 眼睛部分 **/
	private ImageView imgvEye;
	/** 商店场景桌子图片 **/
	private ImageView iv_table;
	/** 动画效果--眼睛 **/
	private AnimationDrawable animEye;
	/** 应用程序 **/
	private MinerApp app;
	/** 购买按钮 **/
	private Button btn_good1, btn_good2, btn_good3;
	/** 进入游戏按钮 **/
	private Button btn_shop_go;

	/** 商店货物相对布局 **/
	private RelativeLayout rl_shop1, rl_shop2, rl_shop3, rl_shop4, rl_shop5;
	/** 对话框 **/
	private Dialog dialog;
	/** 随机数对象 **/
	private Random random;
	/** 对话框是否显示 标识符 **/
	private boolean bDialogShow;
	/** 车子钱数的字符图片 **/
	private Bitmap[] bmpCarPrice;
	/** 汽车背景图片数组 **/
	private ImageView[] car_bg = new ImageView[4];
	/** 汽车上锁图片数组 **/
	private ImageView[] car_lock = new ImageView[4];
	/** 汽车下的按钮 **/
	private Button[] car_btn = new Button[4];
	/** 四辆车的价格 **/
	private int[] carPrice = { 100, 1000, 3000, 8000 };
	/** 获得金币数的购买 **/
	private int[] getCoin = { 5000, 11000, 18000, 25000 };
	/** 商品数组 **/
	private int[] iArrayDJ = new int[3];
	/** 商品 **/
	private int[] iArray = new int[3];
	/** 道具相应的购买价格 **/
	private int[] iDJPrice = { 0, 300, 0, 0, 500, 400, 50, 150, 240, 300, 500,
			500 };
	/** 购买全部车辆的按钮 **/
	private Button btn_car_top;
	/** 车对话框中显示金币的 **/
	private TextView tvCarCoin;
	/** 金币对话框中显示金币的 **/
	private TextView tvCoinCoin;
	/**
	 * Shared bobbing animation for the selected good; setCurrentGood clears it from goods one to
	 * three before starting it on one of them.
	 */
	TranslateAnimation shopItemAnim;

	/** 关卡所属宝箱 **/
	private int[] mine = new int[] { 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0,
			0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1,
			0, 0, 0, 0, 0, 1 };

	/**
	 * Order matters here: setGoodsBg writes into the views that initUI finds, and it uses the coin
	 * and level state on app, so app must be set first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		app = (MinerApp) getApplication();
		random = new Random();
		initAnim();
		initUI();
		setGoodsBg();
		System.out.println("this is ShopActivity ----------------------------------");

	}

	private void initAnim() {
		// Moves the view only vertically, from -5 to +5 pixels, 800 ms each way; reverse mode with
		// infinite repeat makes it rise and fall forever.
		shopItemAnim = new TranslateAnimation(0, 0, -5, 5);
		shopItemAnim.setDuration(800);
		shopItemAnim.setInterpolator(new LinearInterpolator());
		shopItemAnim.setRepeatCount(Animation.INFINITE);
		shopItemAnim.setRepeatMode(Animation.REVERSE);
	}

	private void initUI() {
		light1 = (ImageView) findViewById(R.id.iv_first_light);
		light2 = (ImageView) findViewById(R.id.iv_second_light);
		light3 = (ImageView) findViewById(R.id.iv_third_light);
		good1 = (ImageView) findViewById(R.id.iv_first_good);
		good2 = (ImageView) findViewById(R.id.iv_second_good);
		good3 = (ImageView) findViewById(R.id.iv_third_good);
		good4 = (ImageView) findViewById(R.id.iv_fourth_good);
		good5 = (ImageView) findViewById(R.id.iv_fifth_good);
		good_name1 = (ImageView) findViewById(R.id.iv_first_good_name);
		good_name2 = (ImageView) findViewById(R.id.iv_second_good_name);
		good_name3 = (ImageView) findViewById(R.id.iv_third_good_name);
		iv_table = (ImageView) findViewById(R.id.iv_table);
		btn_shop_go = (Button) findViewById(R.id.btn_shop_go);

		btn_good1 = (Button) findViewById(R.id.btn_first_good);
		btn_good2 = (Button) findViewById(R.id.btn_second_good);
		btn_good3 = (Button) findViewById(R.id.btn_third_good);

		rl_shop1 = (RelativeLayout) findViewById(R.id.rl_shop1);
		rl_shop2 = (RelativeLayout) findViewById(R.id.rl_shop2);
		rl_shop3 = (RelativeLayout) findViewById(R.id.rl_shop3);
		rl_shop4 = (RelativeLayout) findViewById(R.id.rl_shop4);
		rl_shop5 = (RelativeLayout) findViewById(R.id.rl_shop5);
		good1.setOnClickListener(mClick);
		good2.setOnClickListener(mClick);
		good3.setOnClickListener(mClick);
		good4.setOnClickListener(mClick);
		good5.setOnClickListener(mClick);
		btn_shop_go.setOnClickListener(mClick);
		btn_good1.setOnClickListener(mClick);
		btn_good2.setOnClickListener(mClick);
		btn_good3.setOnClickListener(mClick);
		imgvEye = (ImageView) findViewById(R.id.img_eye);
		// The img_eye background in the layout must be an AnimationDrawable, or this cast throws.
		animEye = (AnimationDrawable) imgvEye.getBackground();
		imgShopContent = (ImageView) findViewById(R.id.img_shop_content);
		// First blink comes 3 s after start; the MSG_ANIM_EYE case in handler schedules every
		// later one.
		handler.sendEmptyMessageDelayed(MSG_ANIM_EYE, 3000);
		tvCoin = (TextView) findViewById(R.id.tv_coin);

		// Sizes are designed for an 800x480 screen and scaled per axis; on 1280x720 the width is
		// 168*1.6=268 and the height is 434*1.5=651.
		adaptScreen(light1, 0, 0, (int) (Constant.SCREEN_WIDTH / 800f * 168),
				(int) (434 * (Constant.SCREEN_HEIGHT / 480f)));
		adaptScreen(light2, 0, 0, (int) (Constant.SCREEN_WIDTH / 800f * 168),
				(int) (434 * (Constant.SCREEN_HEIGHT / 480f)));
		adaptScreen(light3, 0, 0, (int) (Constant.SCREEN_WIDTH / 800f * 168),
				(int) (434 * (Constant.SCREEN_HEIGHT / 480f)));

		adaptScreen(rl_shop1, 0, 0,
				(int) (Constant.SCREEN_WIDTH / 800f * 168),
				(int) (Constant.SCREEN_HEIGHT / 480f * 450));
		// The shelf columns start at 0, 131, 261, 391 and 522 on the 800-wide design, and each is
		// 168 wide, so neighbouring columns overlap.
		adaptScreen(rl_shop2, (int) (131 * (Constant.SCREEN_WIDTH / 800f)), 0,
				(int) (Constant.SCREEN_WIDTH / 800f * 168),
				(int) (Constant.SCREEN_HEIGHT / 480f * 450));
		adaptScreen(rl_shop3, (int) (261 * (Constant.SCREEN_WIDTH / 800f)), 0,
				(int) (Constant.SCREEN_WIDTH / 800f * 168),
				(int) (Constant.SCREEN_HEIGHT / 480f * 450));
		adaptScreen(rl_shop4, (int) (391 * (Constant.SCREEN_WIDTH / 800f)), 0,
				(int) (Constant.SCREEN_WIDTH / 800f * 168),
				(int) (Constant.SCREEN_HEIGHT / 480f * 450));
		adaptScreen(rl_shop5, (int) (522 * (Constant.SCREEN_WIDTH / 800f)), 0,
				(int) (Constant.SCREEN_WIDTH / 800f * 168),
				(int) (Constant.SCREEN_HEIGHT / 480f * 450));

		// Pins the table to the bottom at full screen width; its 115-pixel design height becomes
		// 172 on a 720-high screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.leftMargin = 0;
		params.bottomMargin = 0;
		params.width = Constant.SCREEN_WIDTH;
		params.height = (int) (115 * (Constant.SCREEN_HEIGHT / 480f));
		iv_table.setLayoutParams(params);

	}

	/**
	 * 功能描述：设定view的margin
	 * 
	 * @param view
	 *            要设定的view
	 * @param left
	 *            要设定的:leftMargin
	 * @param top
	 *            要设定的:topMargin
	 * @param width
	 *            要设定的:宽度
	 * @param height
	 *            要设定的:高度
	 */
	private void adaptScreen(View view, int left, int top, int width, int height) {
		// Replaces the view's layout params outright, so any alignment rules set in XML are lost,
		// and the view must sit inside a RelativeLayout for these params to apply.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = left;
		params.topMargin = top;
		params.width = width;// Constant.SCREEN_WIDTH / 800 * 168
		params.height = height;// heightScale = SCREEN_HEIGHT / 480
		view.setLayoutParams(params);
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dialog buttons are also wired to this listener, so ids from the shop, car and coin
			// layouts all arrive in this one switch.
			switch (v.getId()) {
			case R.id.iv_first_good:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				// Goods one to three spotlight the tapped item and show its description, using the
				// good index that getGoodsData parsed for that slot.
				setCurrentGood(light1, good1, btn_good1, good_name1);
				setShopContentSrc(iArray[0]);
				break;
			case R.id.iv_second_good:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				setCurrentGood(light2, good2, btn_good2, good_name2);
				setShopContentSrc(iArray[1]);
				break;
			case R.id.iv_third_good:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				setCurrentGood(light3, good3, btn_good3, good_name3);
				setShopContentSrc(iArray[2]);
				break;
			case R.id.iv_fourth_good:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				updateCar();
				break;
			case R.id.iv_fifth_good:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				coinShop();
				break;
			// Finishing the shop after starting the game keeps it out of the back stack.
			case R.id.btn_shop_go:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				startActivity(new Intent(ShopActivity.this.getApplication(),
						GameActivity.class));
				ShopActivity.this.finish();
				break;
			case R.id.btn_shop_dialog_close:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				dialog.cancel();
			case R.id.btn_car_top:
				// Index 5 is the buy-all-cars product, which the handler grants in its case 5.
				genPayDialog(5);
				break;
			// Indexes 1 to 4 are the coin packs; the handler maps them to getCoin[0] to
			// getCoin[3].
			case R.id.btn_2yuan:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BUY_PROP);
				genPayDialog(1);
				break;
			case R.id.btn_4yuan:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BUY_PROP);
				genPayDialog(2);
				break;
			case R.id.btn_6yuan:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BUY_PROP);
				genPayDialog(3);
				break;
			case R.id.btn_8yuan:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BUY_PROP);
				genPayDialog(4);
				break;
			case R.id.btn_first_good:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BUY_PROP);
				// On a successful purchase the whole column is hidden, so the same good can't be
				// bought twice during this visit.
				if (buyDJ(iArrayDJ[0])) {
					rl_shop1.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_second_good:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BUY_PROP);
				if (buyDJ(iArrayDJ[1])) {
					rl_shop2.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_third_good:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BUY_PROP);
				if (buyDJ(iArrayDJ[2])) {
					rl_shop3.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_use_car1:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				// Button slots 0 to 3 stand for car ids 2 to 5; useCar adds 2 to the slot.
				useCar(0);

				break;
			case R.id.btn_use_car2:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				useCar(1);

				break;
			case R.id.btn_use_car3:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				useCar(2);

				break;
			case R.id.btn_use_car4:
				SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
				useCar(3);

				break;
			}
		}
	};

	/**
	 * 功能描述：设定选中状态
	 * 
	 * @param light
	 *            选中状态时显示听聚光灯图片
	 * @param good
	 *            选中状态时显示商品图片
	 * @param buy_btn
	 *            选中时显示购买按钮
	 * @param good_name
	 *            选中状态时隐藏商品名称
	 */
	private void setCurrentGood(View light, View good, View buy_btn,
			View good_name) {
		// Resets all three goods to the unselected state first, so only one good is ever
		// spotlighted and shows a buy button.
		light1.setVisibility(View.GONE);
		light2.setVisibility(View.GONE);
		light3.setVisibility(View.GONE);

		good1.clearAnimation();
		good2.clearAnimation();
		good3.clearAnimation();

		good_name1.setVisibility(View.VISIBLE);
		good_name2.setVisibility(View.VISIBLE);
		good_name3.setVisibility(View.VISIBLE);

		btn_good1.setVisibility(View.GONE);
		btn_good2.setVisibility(View.GONE);
		btn_good3.setVisibility(View.GONE);

		light.setVisibility(View.VISIBLE);
		good.startAnimation(shopItemAnim);
		buy_btn.setVisibility(View.VISIBLE);
		good_name.setVisibility(View.GONE);
	}

	/**
	 * 功能描述：更改车
	 * 
	 */
	private void updateCar() {
		// The flag blocks a second dialog while one is open; the dismiss listener below clears it.
		if (!bDialogShow) {
			bDialogShow = true;
			dialog = new Dialog(ShopActivity.this, R.style.dialog);
			dialog.setContentView(R.layout.shop_update_car);
			dialog.setCanceledOnTouchOutside(false);

			btn_car_top = (Button) dialog.findViewById(R.id.btn_car_top);

			// Once the once-only flag 19 is set, the buy-all button stays hidden.
			if (app.getIsGetChengjiuOnce(19)) {
				btn_car_top.setVisibility(View.GONE);

			}
			btn_car_top.setOnClickListener(mClick);
			car_bg[0] = (ImageView) dialog.findViewById(R.id.iv_car_bg1);
			car_bg[1] = (ImageView) dialog.findViewById(R.id.iv_car_bg2);
			car_bg[2] = (ImageView) dialog.findViewById(R.id.iv_car_bg3);
			car_bg[3] = (ImageView) dialog.findViewById(R.id.iv_car_bg4);
			car_lock[0] = (ImageView) dialog.findViewById(R.id.car_lock_1);
			car_lock[1] = (ImageView) dialog.findViewById(R.id.car_lock_2);
			car_lock[2] = (ImageView) dialog.findViewById(R.id.car_lock_3);
			car_lock[3] = (ImageView) dialog.findViewById(R.id.car_lock_4);
			car_btn[0] = (Button) dialog.findViewById(R.id.btn_use_car1);
			car_btn[1] = (Button) dialog.findViewById(R.id.btn_use_car2);
			car_btn[2] = (Button) dialog.findViewById(R.id.btn_use_car3);
			car_btn[3] = (Button) dialog.findViewById(R.id.btn_use_car4);

			ImageView imgCar1Price = (ImageView) dialog
					.findViewById(R.id.img_car0_price);
			ImageView imgCar2Price = (ImageView) dialog
					.findViewById(R.id.img_car1_price);
			ImageView imgCar3Price = (ImageView) dialog
					.findViewById(R.id.img_car2_price);
			ImageView imgCar4Price = (ImageView) dialog
					.findViewById(R.id.img_car3_price);
			imgCar1Price.setImageBitmap(ImageTools.numBitmap(this, carPrice[0],
					"car_price_num", bmpCarPrice));
			imgCar2Price.setImageBitmap(ImageTools.numBitmap(this, carPrice[1],
					"car_price_num", bmpCarPrice));
			imgCar3Price.setImageBitmap(ImageTools.numBitmap(this, carPrice[2],
					"car_price_num", bmpCarPrice));
			imgCar4Price.setImageBitmap(ImageTools.numBitmap(this, carPrice[3],
					"car_price_num", bmpCarPrice));

			tvCarCoin = (TextView) dialog.findViewById(R.id.tv_coin);
			tvCarCoin.setText("" + app.getGameCoin());
			car_btn[0].setOnClickListener(mClick);
			car_btn[1].setOnClickListener(mClick);
			car_btn[2].setOnClickListener(mClick);
			car_btn[3].setOnClickListener(mClick);

			// Car ids 2 to 5 map to array slots 0 to 3. A car whose earlier cars are not all
			// bought gets a disabled locked button.
			for (int i = 2; i < 6; i++) {
				if (!isCarCanBuy(i)) {
					car_btn[i - 2]
							.setBackgroundResource(R.drawable.car_unclock_btn2);
					car_btn[i - 2].setClickable(false);
					car_btn[i - 2].setEnabled(false);
				}
			}
			// Runs after the lock pass so that bought and in-use state is drawn over the default
			// look.
			freshCarDialog();

			Button btnCancel = (Button) dialog
					.findViewById(R.id.btn_shop_dialog_close);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
					dialog.cancel();
				}
			});

			// Clearing the flag on dismiss covers the close button and any other way the dialog
			// goes away.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					bDialogShow = false;
				}
			});
			dialog.show();
		}
	}

	/**
	 * 功能描述：统一更新汽车的状态
	 * 
	 */
	private void freshCarDialog() {
		for (int i = 2; i < 6; i++) {
			setCarDialogItem(i);
		}
	}

	/**
	 * 功能描述：设定每辆车商品的显示状态
	 * 
	 * @param iCar车对应的索引
	 */
	private void setCarDialogItem(int iCar) {

		// Three checks run in order: a bought car shows as open, the current car shows as chosen
		// with its button hidden, and a bought car that is not current gets its button back. For
		// example, after switching from car 3 to car 4, car 3 hits the last branch and its button
		// reappears.
		if (app.getCarIsBuy(iCar)) {
			car_bg[iCar - 2].setBackgroundResource(R.drawable.bg_open);
			car_btn[iCar - 2].setBackgroundResource(R.drawable.car_used_btn);
			car_lock[iCar - 2].setVisibility(View.GONE);// 这个锁字

		}

		if (app.getCurUsedCar() == iCar) {
			car_bg[iCar - 2].setBackgroundResource(R.drawable.bg_be_choosen);
			car_btn[iCar - 2].setVisibility(View.GONE);
			car_lock[iCar - 2].setVisibility(View.GONE);
		}
		if (app.getCurUsedCar() != iCar && app.getCarIsBuy(iCar)) {
			car_bg[iCar - 2].setBackgroundResource(R.drawable.bg_open);
			car_btn[iCar - 2].setVisibility(View.VISIBLE);
			car_lock[iCar - 2].setVisibility(View.GONE);// 这个锁字
		}
	}

	/**
	 * 功能描述：买币卖币系统
	 * 
	 */
	private void coinShop() {
		if (!bDialogShow) {
			bDialogShow = true;
			dialog = new Dialog(ShopActivity.this, R.style.dialog);
			dialog.setContentView(R.layout.shop_buy_coins);
			dialog.setCanceledOnTouchOutside(false);
			View rlBG = dialog.findViewById(R.id.rl_buy_coin);
			// An alpha of 179 out of 255 makes the background about 70% opaque.
			rlBG.getBackground().setAlpha(179);
			dialog.setCanceledOnTouchOutside(false);
			dialog.findViewById(R.id.btn_2yuan).setOnClickListener(mClick);
			dialog.findViewById(R.id.btn_4yuan).setOnClickListener(mClick);
			dialog.findViewById(R.id.btn_6yuan).setOnClickListener(mClick);
			dialog.findViewById(R.id.btn_8yuan).setOnClickListener(mClick);
			// getBoughtCoin writes into this view, so coin purchases update the number shown in
			// the dialog.
			tvCoinCoin = (TextView) dialog.findViewById(R.id.tv_coin);
			tvCoinCoin.setText("" + app.getGameCoin());
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					bDialogShow = false;
				}
			});

			Button btnCancel = (Button) dialog
					.findViewById(R.id.btn_shop_dialog_close);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundManager.getInstance(ShopActivity.this).playSound(SoundManager.BTN_CLICK);
					dialog.cancel();
				}
			});

			dialog.show();
		}
	}

	/**
	 * 功能描述：设定商品背景图,商品名称背景图
	 * 
	 * @param good
	 *            商品view
	 * @param good_name
	 *            商品名称name
	 * @param i
	 *            商品对应的索引
	 * 
	 */
	private void setGoodBg(View good, View good_name, int i) {
		// Drawables are looked up by a name prefix and the good index, so every index that
		// getGoodNum can return needs matching shop_good and shop_good_name drawables.
		int iGoodRes = EMUtil.getResIDByName(this, "shop_good", i, "drawable");
		int iGoodNameRes = EMUtil.getResIDByName(this, "shop_good_name", i, "drawable");
		good.setBackgroundResource(iGoodRes);
		good_name.setBackgroundResource(iGoodNameRes);
	}

	/**
	 * 功能描述：解析当前关卡数据，返回三件商品的索引
	 * 
	 */
	private int[] getGoodsData() {
		// The level string is chosen by getCurClick()+1 and split on commas: [0] is the goal, [1]
		// the time as an integer, [2] to [4] the names of the three goods. A string with fewer
		// than five fields throws an index error, and a non-numeric time throws
		// NumberFormatException.
		int iRes = EMUtil.getResIDByName(this, "miner_level", app.getCurClick() +
				1, "string");
		String str = getResources().getString(iRes);
		String[] sArray = str.split(",");
		System.out.println(str + "--------" + sArray.length);
		app.sGameGoal = sArray[0];
		app.iGameTime = Integer.parseInt(sArray[1]);

		// Levels 0 to 40 read the chest flag from mine, and level 41 is forced to be a chest and
		// the last level. Any other value leaves isMiner and isLastPoint as they were.
		if (app.iCurLevel <= 23 && app.iCurLevel >= 0) {
			if (mine[app.iCurLevel] == 0) {// 如果当前关口没有宝箱
				app.isMiner = false;
			} else {// 如果当前关口是宝箱
				app.isMiner = true;
			}
			app.isLastPoint = false;
		} else if (app.iCurLevel <= 40 && app.iCurLevel >= 24) {
			if (mine[app.iCurLevel] == 0) {// 如果当前关口没有宝箱
				app.isMiner = false;
			} else {// 如果当前关口是宝箱
				app.isMiner = true;
			}

			app.isLastPoint = false;
		} else if (app.iCurLevel == 41) {// 如果是最后一个关口
			app.isMiner = true;
			app.isLastPoint = true;
		}

		// This fills and returns the field iArray itself, so after setGoodsBg assigns it, iArrayDJ
		// and iArray refer to the same array.
		iArray[0] = getGoodNum(sArray[2]);
		Log.e("tagEM", "---------> iArray[0] = " + iArray[0]);
		iArray[1] = getGoodNum(sArray[3]);
		Log.e("tagEM", "---------> iArray[2] = " + iArray[1]);
		iArray[2] = getGoodNum(sArray[4]);
		Log.e("tagEM", "---------> iArray[2] = " + iArray[2]);
		return iArray;

	}

	/**
	 * 功能描述：通过解析String判断设定商品上显示的图片
	 * 
	 */
	private void setGoodsBg() {
		iArrayDJ = getGoodsData();
		setGoodBg(good1, good_name1, iArrayDJ[0]);
		setGoodBg(good2, good_name2, iArrayDJ[1]);
		setGoodBg(good3, good_name3, iArrayDJ[2]);
		setShopContentSrc(0);

	}

	/**
	 * 功能描述：根据商品名称得到商品索引，未匹配时为1
	 * 
	 * @param s从xml中解析的字符串
	 */
	private int getGoodNum(String s) {
		Log.e("tagEM", "---------> s = " + s);
		// The default of 1 covers both shop_thing1 and any unmatched name, so 2 and 3 are never
		// returned. The result indexes iDJPrice in buyDJ; for example, 5 costs 500 and adds ten
		// bombs.
		int iGood = 1;
		if (getResources().getString(R.string.shop_thing1).equals(s)) {
			// Each branch also changes the description image as a side effect; setGoodsBg
			// overwrites it afterwards with setShopContentSrc(0).
			setShopContentSrc(1);
		} else if (getResources().getString(R.string.shop_thing4).equals(s)) {
			iGood = 4;
			setShopContentSrc(4);
		} else if (getResources().getString(R.string.shop_thing5).equals(s)) {
			iGood = 5;
			setShopContentSrc(5);
		} else if (getResources().getString(R.string.shop_thing6).equals(s)) {
			iGood = 6;
			setShopContentSrc(6);
		} else if (getResources().getString(R.string.shop_thing7).equals(s)) {
			iGood = 7;
			setShopContentSrc(7);
		} else if (getResources().getString(R.string.shop_thing8).equals(s)) {
			iGood = 8;
			setShopContentSrc(8);
		} else if (getResources().getString(R.string.shop_thing9).equals(s)) {
			iGood = 9;
			setShopContentSrc(9);
		} else if (getResources().getString(R.string.shop_thing10).equals(s)) {
			iGood = 10;
			setShopContentSrc(10);
		} else if (getResources().getString(R.string.shop_thing11).equals(s)) {
			iGood = 11;
			setShopContentSrc(11);
		} else {
			setShopContentSrc(1);
		}
		return iGood;
	}

	/**
	 * 功能描述：商品栏下显示商品信息
	 * 
	 * @param id商品相应的索引id
	 */
	private void setShopContentSrc(int id) {
		// Picks the description drawable by prefix and id; id 0 is what setGoodsBg shows before
		// any good is selected.
		int srcId = EMUtil.getResIDByName(this, "shop_content", id, "drawable");
		imgShopContent.setImageResource(srcId);
	}

	/**
	 * 功能描述：是否可以购买这款车
	 * 
	 * @param iCar车的索引
	 * @return 前面的车都已购买时返回true
	 */
	private boolean isCarCanBuy(int iCar) {
		// Car ids below 3 can always be bought. A higher id needs every car from 2 up to it
		// bought; for iCar=5 the loop checks 2, 3 and 4.
		if (iCar < 3) {
			return true;
		} else {
			for (int i = 2; i < iCar; i++) {
				if (!app.getCarIsBuy(i)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * 功能描述：用户使用汽车的具体细节
	 * 
	 * @param index使用哪款车的索引
	 */

	private void useCar(int index) {
		System.out.println((index + 2) + "car is buy------------");
		Log.v("qq", (index + 2) + "----------" + app.getCarIsBuy(index + 2));
		// Three outcomes: a bought car becomes current, the next buyable car is bought if coins
		// allow, and a locked car does nothing.
		if (app.getCarIsBuy(index + 2)) {// 如果这款车已经被购买了

			app.saveCurUsedCar(index + 2);
			freshCarDialog();
			System.out.println("i am useCar car is bought");
			// 如果这款车没有被购买,但是为当前可以购买的一款
		} else if (isCarCanBuy(index + 2)) {

			int curCoin = app.getGameCoin();
			int carPrice = this.carPrice[index];

			if (curCoin >= carPrice) {
				// Car 5 is the last one, so once it is bought the buy-all button has no use left.
				if ((index + 2) == 5) {
					btn_car_top.setVisibility(View.GONE);

				}
				// Example: with 1200 coins, buying car 3 at carPrice[1]=1000 leaves 200, which is
				// saved and shown.
				curCoin -= carPrice;
				app.saveGameCoin(curCoin);
				tvCarCoin.setText("" + curCoin);
				app.saveCarIsBuy(true, index + 2);
				setCarDialogItem(index + 2);

				// Buying a car can unlock the next one (buying car 2 makes car 3 buyable), so the
				// buttons are enabled again before the dialog redraws.
				for (int i = 2; i < 6; i++) { // 所有已经购买了或者是可以购买的车都可以被使用

					if (isCarCanBuy(i)) {
						car_btn[i - 2]
								.setBackgroundResource(R.drawable.car_unclock_btn1);
						car_btn[i - 2].setClickable(true);
						car_btn[i - 2].setEnabled(true);
					}

				}
				freshCarDialog();
				System.out.println("i am= useCar====" + "car===" + "is not bought");
			} else {
				// Not enough coins: the coin-purchase path is offered and a toast reports the
				// shortage.
				coinShop();
				String sLackCoin = getResources().getString(R.string.lack_coin);
				Toast.makeText(ShopActivity.this, sLackCoin, Toast.LENGTH_LONG).show();
			}

		}
	}

	/** 信息显示Handler **/
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatches the eye blink, background music, grants after payment and dialog
			// resizing, all on the main thread.
			switch (msg.what) {
			case MSG_PLAY_MUSIC:
				SoundManager.getInstance(ShopActivity.this).playBgSound(SoundManager.BG_SHOP);
			case MSG_BUY_SOMETHING:
				// arg1 holds the product index that genPayDialog captured: 1 to 4 are coin packs
				// and 5 is every car.
				switch (msg.arg1) {
				// 购买金币
				case 1:
					getBoughtCoin(0);
					// The achievement toast and its saved flag 20 fire only on the first coin
					// purchase.
					if (!app.getIsGetChengjiuOnce(20)) {
						CommonTool.showAchieveToast(ShopActivity.this, 19);
						app.saveIsGetChengjiuOnce(true, 20);
					}
					break;
				// 购买金币
				case 2:
					getBoughtCoin(1);
					if (!app.getIsGetChengjiuOnce(20)) {
						CommonTool.showAchieveToast(ShopActivity.this, 19);
						app.saveIsGetChengjiuOnce(true, 20);
					}
					break;
				// 购买金币
				case 3:
					getBoughtCoin(2);
					if (!app.getIsGetChengjiuOnce(20)) {
						CommonTool.showAchieveToast(ShopActivity.this, 19);
						app.saveIsGetChengjiuOnce(true, 20);
					}
					break;
				// 购买金币
				case 4:
					getBoughtCoin(3);
					if (!app.getIsGetChengjiuOnce(20)) {
						CommonTool.showAchieveToast(ShopActivity.this, 19);
						app.saveIsGetChengjiuOnce(true, 20);
					}
					break;
				// 购买全部车辆
				case 5:
					// Marks all four cars bought, then calls useCar for each in order. Since every
					// car is now bought, each call only makes it current, so car 5 ends up in use.
					for (int i = 0; i < 4; i++) {
						app.saveCarIsBuy(true, i + 2);
						Log.v("qq", (i + 2) + "---CarIsBuy-------------");
					}
					for (int i = 0; i < 4; i++) {
						useCar(i);
						Log.v("qq", (i + 2) + "---isUsed-------------");
					}
					for (int i = 0; i < 4; i++) {
						car_btn[i].setClickable(true);
						car_btn[i].setEnabled(true);
					}
					// Car 5 is now current, so its use button is hidden.
					car_btn[3].setVisibility(View.GONE);
					btn_car_top.setVisibility(View.GONE);
					break;
				default:
					break;
				}

				break;
			// 设定对话框全屏显示
			case MSG_SET_DIALOG_FULL_SCREEN:

				// Stretches the open dialog to the full screen size; onResume posts this when a
				// dialog exists.
				dialog.getWindow().setLayout(Constant.SCREEN_WIDTH,
						Constant.SCREEN_HEIGHT);
				break;
			case MSG_ANIM_EYE:
				// The null checks stop the blink once onDestroy has cleared these fields.
				// Otherwise the next blink is set 3000 to 4999 ms later.
				if (animEye != null && random != null) {
					animEye.stop();
					animEye.start();
					sendEmptyMessageDelayed(MSG_ANIM_EYE,
							random.nextInt(2000) + 3000);
				}
			default:
				break;
			}
		}
	};

	/****
	 * 功能描述:得到购买的金币
	 * 
	 * @param type
	 *            0-3对应不同的金币数
	 */
	private void getBoughtCoin(int type) {
		// Example: type 1 adds getCoin[1]=11000, so a balance of 200 becomes 11200. Only the coin
		// dialog's text is set here; the main tvCoin is refreshed in onWindowFocusChanged.
		int curCoin = app.getGameCoin();
		curCoin += getCoin[type];
		app.saveGameCoin(curCoin);
		tvCoinCoin.setText("" + curCoin);
	}

	/**
	 * 功能描述：弹出相应的对话框
	 * 
	 * @param index请求哪类商品
	 */
	private void genPayDialog(final int index) {
		// index selects matching entries in the Constant PAY_* arrays, so it must be within their
		// bounds; 1 to 4 are coin packs and 5 is all cars.
		EMPayManager.payAutoOperators(ShopActivity.this,
				Constant.PAY_ARRID[index], Constant.PAY_PRICE[index],
				Constant.PAY_PRODUCT_WPAY[index],
				Constant.PAY_PRODUCT_MM[index], 0, "", false,
				new OnPayFinishListener() {
					@Override
					public void onPayFinish(int arg0) {
						if (arg0 == 1 || // 购买成功
								arg0 == 4) {// 已经订购过
							// The grant goes through handler, so it runs in handleMessage with the
							// other UI updates rather than inside the payment callback.
							Message msg = Message.obtain();
							msg.arg1 = index;
							msg.what = MSG_BUY_SOMETHING;
							handler.sendMessage(msg);
						}
					}
				});
	}

	/**
	 * 功能描述：购买道具
	 * 
	 * @param iWhat商品索引
	 */
	public boolean buyDJ(int iWhat) {
		// The bomb count defaults to 3 when no value is stored yet.
		int iBoomNum = DefaultPreferenceManager.getInt(
				getApplicationContext(), "dj_boom", 3);
		int iCurCoin = app.getGameCoin();
		// The price is subtracted first, and the purchase goes ahead only if the result is not
		// negative. With 450 coins, index 5 (price 500) gives -50 and is refused; the indexes
		// priced 0 (0, 2, 3) always succeed.
		iCurCoin = iCurCoin - iDJPrice[iWhat];
		if (iCurCoin >= 0) {
			switch (iWhat) {
			case 1:
				app.isFourLeaves = true;
				break;
			case 4:
				app.isDoubleGold = true;
				break;
			case 5:
				DefaultPreferenceManager.putInt(getApplicationContext(),
						"dj_boom", iBoomNum + 10);
				break;
			case 6:
				DefaultPreferenceManager.putInt(getApplicationContext(),
						"dj_boom", iBoomNum + 1);
				break;
			case 7:
				DefaultPreferenceManager.putInt(getApplicationContext(),
						"dj_boom", iBoomNum + 3);
				break;
			case 8:
				DefaultPreferenceManager.putInt(getApplicationContext(),
						"dj_boom", iBoomNum + 5);
				break;
			case 9:

				app.isLaserAiming = true;
				break;
			case 10:

				app.isMetalCoat = true;
				break;
			case 11:

				app.isInsulateCoat = true;
				break;
			}
			// The reduced balance is saved for every affordable index, including ones with no case
			// in the switch.
			app.saveGameCoin(iCurCoin);
			tvCoin.setText("" + iCurCoin);
			return true;
		} else {
			coinShop();
			String sLackCoin = getResources().getString(R.string.lack_coin);
			Toast.makeText(ShopActivity.this, sLackCoin, Toast.LENGTH_LONG).show();
		}
		return false;
	}

	/**
	 * 功能描述：当获取焦点时更新金币数量
	 * 
	 * @param hasFocus
	 * @see Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Refreshes the main coin count whenever the shop regains focus, for example after a
		// dialog closes or the payment screen returns.
		if (hasFocus) {
			tvCoin.setText("" + app.getGameCoin());
		}
	}

	@Override
	protected void onPause() {
		// onResume posts these again.
		handler.removeMessages(MSG_PLAY_MUSIC);
		// A pending resize is dropped here because the dialog may be gone before the next resume.
		handler.removeMessages(MSG_SET_DIALOG_FULL_SCREEN);
		SoundManager.getInstance(this).pauseBgSound(SoundManager.BG_SHOP);
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (app != null) {
			app.setScreenDM();
		}
		// A non-null dialog means one has been created; it is resized 200 ms after resume.
		if (dialog != null) {
			handler.sendEmptyMessageDelayed(MSG_SET_DIALOG_FULL_SCREEN, 200);
		}
		// Music starts 500 ms after resume and is paused again in onPause.
		handler.sendEmptyMessageDelayed(MSG_PLAY_MUSIC, 500);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = false;
		// Back returns to the scene screen with the current level. Other keys return false and do
		// not reach the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(ShopActivity.this, SceneActivity.class);
			it.putExtra("played_level", app.iCurLevel);
			startActivity(it);
			ShopActivity.this.finish();
			bRet = true;
		}
		return bRet;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recycles the digit bitmaps only if the array was ever set.
		if (bmpCarPrice != null) {
			for (Bitmap bmp : bmpCarPrice) {
				bmp.recycle();
			}
		}
		btn_shop_go = null;
		btn_car_top = null;
		tvCoin = null;
		tvCarCoin = null;
		tvCoinCoin = null;
		light1 = null;
		light2 = null;
		light3 = null;
		imgShopContent = null;
		good1 = null;
		good2 = null;
		good3 = null;
		good4 = null;
		good5 = null;
		good_name1 = null;
		good_name2 = null;
		good_name3 = null;
		rl_shop1 = null;
		rl_shop2 = null;
		rl_shop3 = null;
		rl_shop4 = null;
		rl_shop5 = null;
		imgvEye = null;
		iv_table = null;
		btn_good1 = null;
		btn_good2 = null;
		btn_good3 = null;
		app = null;
		dialog = null;
		random = null;
		for (int i = 0; i < car_bg.length; i++) {

			car_bg[i] = null;

		}
		car_bg = null;
		for (int i = 0; i < car_lock.length; i++) {

			car_lock[i] = null;

		}
		car_lock = null;
		for (int i = 0; i < car_btn.length; i++) {

			car_btn[i] = null;

		}
		car_btn = null;
		animEye = null;
		shopItemAnim = null;

		// Swapping in an empty layout detaches the shop views from the window once their fields
		// are cleared.
		setContentView(R.layout.null_layout);
	}

}
