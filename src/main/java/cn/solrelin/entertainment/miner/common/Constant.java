/*
 * Holds the game's shared constants and a few bitmap loading helpers. Some static fields, such as
 * the screen size, density and hook and gold speeds, have no initializer and stay 0 until other
 * code assigns them. Several of them are mutable, so a value written anywhere is seen by every
 * reader. The payment tables are parallel arrays indexed by the INDEX_* reward constants, and each
 * achievement's coin reward lines up with its slot in the comma-separated default state string.
 */
package cn.solrelin.entertainment.miner.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @detail 常量类
 */
public class Constant {

    /** 成就状态 不可领取 */
    public static final int ACHIEVE_STATE_UNABLE   = 0;
    /** 成就状态 可以领取 */
    public static final int ACHIEVE_STATE_ABLE     = 1;
    /** 成就状态 已领取 */
    public static final int ACHIEVE_STATE_USED     = 2;
    /** 游戏背景的宽 */
    public static int       SCREEN_WIDTH;
    /** 游戏背景的高 */
    public static int       SCREEN_HEIGHT;
    /** 屏幕密度相关 */
    public static float     DENSITY;
    /** 探钩伸长速度 */
    public static float     VELOCITY_HOOK_GO;
    /** 探钩收缩速度 */
    public static float     VELOCITY_HOOK_BACK;
    /** 金子返回速度 */
    public static float     VELOCITY_GOLD_BACK;
    /** 金子重量对速度影响 */
    public static float     VELOCITY_GOLD_GO;
    /** 坦克炮弹宽度 */
    public static float     TANK_SPACE;
    /** 回本初始状态，省钱版 */
    public static float     DEFAULT_BACK_NUM       = 1.0f;
    /** 增加时间初始数目 */
    public static final int DEFAULT_ADD_TIME_NUM   = 1;
    /** 炸弹初始数目 */
    public static final int DEFAULT_BOOM_NUM       = 3;
    /** 存放成就奖励相关 */
    public static final String PREF_NAME           = "cn.g_miner_default_pref";
    /**
     * Keys for values stored under the preferences file named by PREF_NAME.
     */
    public static final String PREF_DJ_ADD_TIMES   = "dj_add_times";
    public static final String PREF_DJ_BOOM        = "dj_boom";
    public static final String PREF_CURRENT_CAR    = "game_current_car";
    public static final String PREF_CURRENT_COIN_NUM = "current_coin_num";

    /** 初始钩子x坐标 */
    public static final int[]   ARRAY_X            = { 22, 137, 252, 367, 482,
            597, 712                               };

    /** 三个钩子的y坐标 */
    public static final int[]   ARRAY_Y            = { 190, 245, 300        };

    /** 默认获得的金币数*/
    public static int[]         achieveCoins       = {30, 50, 60, 70, 80, 100, 120, 150, 200, 300, 30, 40, 50, 70, 100, 120, 130, 150, 200, 200, 200, 200, 100, 100, 100, 200, 200, 200, 250, 300};
    
    /** 成就状态初始状态,0不可领取1可以领取2已经领取 */
    public static final String  STR_ACHIEVE_STATE_DEFAULT = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
    
    /** 奖励的状态 */
    public static final int         REWARD_STATE_UNABLE     = 0x0;
    /**
     * These share the values 0, 1 and 2 with the ACHIEVE_STATE_* constants.
     */
    public static final int         REWARD_STATE_ABLE       = 0x1;
    public static final int         REWARD_STATE_USED       = 0x2;
    
    /** 奖励坐标 */
    public static final int INDEX_ACTIVE_GAME      = 0;
    /**
     * These indexes 0 to 8 select the same entry in each of the nine-element PAY_* arrays.
     */
    public static final int INDEX_LITTLE_PACKAGE   = 1;
    public static final int INDEX_MIDDLE_PACKAGE   = 2;
    public static final int INDEX_BIG_PACKAGE      = 3;
    public static final int INDEX_SUPER_PACKAGE     = 4;
    public static final int INDEX_TOP_GOLD_CAR      = 5;
    public static final int INDEX_THREE_ADD_TIME    = 6;
    public static final int INDEX_THREE_CLEANER     = 7;
    public static final int INDEX_TWENTY            = 8;
    
    /**
     * PAY_ARRID, PAY_PRICE, PAY_PRODUCT_WPAY and PAY_PRODUCT_MM are parallel: for example, index 2
     * (INDEX_MIDDLE_PACKAGE) gives 98003, price 400 and product codes ending in 0003 and 003.
     */
    public static final int[] PAY_ARRID = {
        98001,98002,98003,98004,98005,98006,98007,98008,98009
    };
    
    public static final int[] PAY_PRICE = {
        400, 200, 400, 600, 800, 400, 200, 200, 200
    };
    
    public static final String[] PAY_PRODUCT_WPAY = {
        "0001","0002","0003","0004","0005","0006","0007","0008","0009"
    };

    public static final String[] PAY_PRODUCT_MM = {
        "30000784476001","30000784476002","30000784476003","30000784476004","30000784476005",
        "30000784476006","30000784476007","30000784476008","30000784476009"
    };
    
    /**
     * Allocated with nine zeros to match the other PAY_* arrays; nothing here fills it.
     */
    public static final int[] PAY_TITLE_ID = new int[9];
    
    /**
     * 按前缀加编号加载一组drawable图片
     */
    public static void decodeArrBitmap(Context context, Bitmap[] arrBmp,
            String sImgIDPrefix) {
        Bitmap img = null;
        // The array's length decides how many images are loaded, and each slot is overwritten.
        int iCount = arrBmp.length;
        Resources res = context.getResources();
        String sID;
        int iRes;
        for (int i = 0; i < iCount; i++) {
            // Builds the drawable name from the prefix and the index: a prefix "box" with a 3-slot
            // array loads box0, box1 and box2, in that order.
            sID = String.format("%s%d", sImgIDPrefix, i);
            // getIdentifier looks the name up at run time and returns 0 when no drawable of that
            // name exists in this package.
            iRes = res.getIdentifier(sID, "drawable", context.getPackageName());
            img = readBitMap(context, iRes);
            arrBmp[i] = img;
        }
    }

    /**
     * Decodes with RGB_565, which uses 2 bytes per pixel and has no alpha channel, so it suits
     * opaque images.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return BitmapFactory.decodeResource(context.getResources(), resId, opt);
    }

    /**
     * Uses ARGB_4444 instead, which keeps an alpha channel at 2 bytes per pixel.
     */
    public static Bitmap readNumBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return BitmapFactory.decodeResource(context.getResources(), resId, opt);
    }

    /**
     * Decodes from the raw resource stream rather than through decodeResource, then closes the
     * stream whatever the result of the decode.
     */
    public static Bitmap readBgBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bmp = BitmapFactory.decodeStream(is,null,opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }
}
