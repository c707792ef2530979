/*
 * Drives one gift box on the mining field. It moves through four states: closed, then flashing by
 * alpha, opened by the hook, and fading away. Two self-rescheduling handler ticks count down how
 * long the box stays untouched, starting its alpha pulse and later forcing its fade. doDraw is
 * called once per frame and both draws and checks the hook's grab point against the box. Opening
 * it posts messages to the activity's handler, sends the hook back empty and changes the shared
 * hook return speed in Constant. Once fully faded, the box removes itself from the canvas's box
 * list, and this also stops its ticks.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import cn.solrelin.entertainment.miner.SoundManager;
import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.canvas.MinerCanvas;
import cn.solrelin.entertainment.miner.common.Constant;

/**
 * @detail 游戏内的礼包精灵
 */
public class BoxSprite {
    /**
     * Advanced 12 degrees per draw and reset at 360, so the lights turn once every 30 draws.
     */
    private float fRotate;
    private GameActivity act;
    private RectF rectf;
    public Bitmap bitmap;
    private int iTag;
    private MinerCanvas minerCanvas;
    private Matrix matrixWhite, matrixGold;
    private float fScale;

    public float fX, fY;
    /**
     * Advanced by 50 on each draw; boxOpenLight tests it against multiples of 100 and 300, which
     * pass on every second and every sixth draw.
     */
    private int iTime;
    public int iState;
    /**
     * Alpha used for the closed and fading drawings; the open branch draws with a null paint and
     * ignores it.
     */
    private int iAlpha ;
    /**
     * Tick counts: the closed box starts pulsing when iBoxFlash reaches 0 and starts fading when
     * iBoxDisappear reaches 0.
     */
    private int iBoxFlash;
    private int iBoxDisappear;
    private boolean isGetAward;
    private Paint paint;
    /** 宝箱闪烁计时消息 */
    private static final int MSG_FLASH_BOX = 10;
    /** 宝箱消失计时消息 */
    private static final int MSG_GONE_BOX = 11;
    
    /** 宝箱闪烁alpha  减小状态 */
    private static final int ALPHA_STATE_DOWN = 1;
    /** 宝箱闪烁alpha  增大状态 */
    private static final int ALPHA_STATE_UP = 2;
    /** 宝箱闪烁 alpha 状态*/
    private int iAlphaState;
    /**
     * 宝箱开出了
     */
    public static final int BOX_STATE_OPEN = 401;
    /**
     * 宝箱关闭
     */
    public static final int BOX_STATE_CLOSED = 402;
    /**
     *宝箱消失
     */
    public static final int BOX_STATE_DISAPPEAR = 403;
    /**
     * 宝箱闪烁
     */
    public static final int BOX_STATE_FLASH = 404;
    
    /**
     * Counts openings so that only the first qualifying grab opens the box, in either branch.
     */
    private int iOpenTimes;
    public float fStartX;
    public float fStartY;
    private boolean isOpen = false;


    /**
     * A Handler built with no Looper binds to the constructing thread's looper, so a BoxSprite
     * must be created on a thread that has one. Both ticks reschedule themselves every second while
     * the box is in the canvas's box list. They only count down while the box is unopened and the
     * game is not paused.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                    case MSG_FLASH_BOX:
                        if(!isOpen && !act.bPause){
                            iBoxFlash--;
                            if(iBoxFlash <= 0 ){
                                iAlphaState = ALPHA_STATE_DOWN;
                            }
                        }
                        
                        if (isInBoxList()) {
                            mHandler.sendEmptyMessageDelayed(MSG_FLASH_BOX, 1000);
                        }
                        break;
                    case MSG_GONE_BOX:
                        if(!isOpen && !act.bPause){
                            iBoxDisappear--;
                            if(iBoxDisappear <= 0){
                                iAlpha = 255;
                                iState  = BOX_STATE_DISAPPEAR;
                            }
                        }
                        
                        if (isInBoxList()) {
                            mHandler.sendEmptyMessageDelayed(MSG_GONE_BOX, 1000);
                        }
                        break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
        
    }; 
    
    public BoxSprite(GameActivity _act, MinerCanvas minerCanvas, float fX, float fY, int iTag) {

        this.fX = fX;
        this.fY = fY;
        this.fStartX = fX;
        this.fStartY = fY;
        this.act = _act;
        matrixWhite = new Matrix();
        matrixGold = new Matrix();
        this.minerCanvas = minerCanvas;
        this.fScale = 0.1f;
        this.iTag = iTag;
        this.iState = BOX_STATE_CLOSED;
        this.iAlpha = 255;
        
        this.iBoxFlash = 8;
        this.iBoxDisappear = 15;
        this.isGetAward = false;
        this.isOpen = false;
        // The hit rectangle is fixed at construction and takes its size from bmp_box[0], whatever
        // iTag is.
        rectf = new RectF(fX,fY, fX+act.bmp_box[0].getWidth(), fY+act.bmp_box[0].getHeight());
        paint = new Paint();
        
        // Each tick is handled once straight away, so iBoxFlash drops to 7 almost at once. If the
        // box is not yet in minerCanvas.boxList when these first messages run, neither tick is
        // rescheduled.
        mHandler.sendEmptyMessage(MSG_FLASH_BOX);
        mHandler.sendEmptyMessage(MSG_GONE_BOX);
    }

    public void doDraw(Canvas canvas) {
        fRotate += 12;
        iTime += 50;
        if (fRotate >= 360) {
            fRotate = 0;
        }

        // Set before the switch, so the closed branch draws with the alpha left by the previous
        // frame's pulse step.
        this.paint.setAlpha(this.iAlpha);
        switch (iState) {
        case BOX_STATE_OPEN:
            isOpen = true;
            canvas.drawBitmap(act.bmp_box_open[iTag], fX, fY - 7
                    * Constant.DENSITY, null);
            boxOpenLight(canvas);
            break;
        case BOX_STATE_CLOSED:
            
            // iAlphaState starts at 0, which matches neither case, so the box stays fully opaque
            // until the flash tick sets ALPHA_STATE_DOWN. After that it swings between 15 and 240:
            // from 255 it drops 15 per draw until 15 < 30, then climbs until 240 > 225.
            switch (iAlphaState) {
                case ALPHA_STATE_DOWN:
                    iAlpha -= 15;
                    if(iAlpha < 30){
                        iAlphaState = ALPHA_STATE_UP;
                    }
                    break;
                case ALPHA_STATE_UP:
                    iAlpha += 15;
                    if(iAlpha > 225){
                        iAlphaState = ALPHA_STATE_DOWN;
                    }
                    break;
            }
            
            boxLight(canvas);
            canvas.drawBitmap(act.bmp_box[iTag], fX, fY,paint);
            // The box opens only when the grab point is inside it and hook state is 1. iOpenTimes
            // allows this once per box. It then plays the sound, sends message 1034, sets hook
            // state 7 and the shared VELOCITY_HOOK_BACK to 13.
            if (rectf.contains(minerCanvas.fGetGoldX, minerCanvas.fGetGoldY)
                    && iOpenTimes < 1 && minerCanvas.hook.iState == HookSprite.HOOK_STATE_GET_GOLD) {
                SoundManager.getInstance(act).playSound(SoundManager.END_ACTION);
                iOpenTimes++;
                iState = BOX_STATE_OPEN;
                Message msg = Message.obtain();
                // Offsets the reported point by half the box image: with fX 100 and a 60 px wide
                // image, arg1 is 70.
                msg.arg1 = (int)fX-act.bmp_box[iTag].getWidth()/2;
                msg.arg2 = (int)fY-act.bmp_box[iTag].getHeight()/2;
                msg.what = GameActivity.MSG_GOLD_BE_GOT;
                act.mHandler.sendMessage(msg);
                minerCanvas.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY;
                
                Constant.VELOCITY_HOOK_BACK = 13.0f;
            }
            
            break;
        case BOX_STATE_DISAPPEAR:
            
            boxLight(canvas);
            
            if(isOpen){
                canvas.drawBitmap(act.bmp_box_open[iTag], fX, fY
                        - 7 * Constant.DENSITY, paint);
            } else{
                canvas.drawBitmap(act.bmp_box[iTag], fX, fY,paint);
            }
            
            
            // A fading box can still be grabbed, with the same effects as in the closed branch,
            // and this puts it back into the open state.
            if (rectf.contains(minerCanvas.fGetGoldX, minerCanvas.fGetGoldY)
                    && iOpenTimes < 1 && minerCanvas.hook.iState == HookSprite.HOOK_STATE_GET_GOLD) {
                SoundManager.getInstance(act).playSound(SoundManager.END_ACTION);
                iOpenTimes++;
                iState = BOX_STATE_OPEN;
                
                Message msg = Message.obtain();
                msg.arg1 = (int)fX-act.bmp_box[iTag].getWidth()/2;
                msg.arg2 = (int)fY-act.bmp_box[iTag].getHeight()/2;
                msg.what = GameActivity.MSG_GOLD_BE_GOT;
                act.mHandler.sendMessage(msg);
                minerCanvas.hook.iState = HookSprite.HOOK_STATE_BACK_BEGINNING_EMPTY;

                Constant.VELOCITY_HOOK_BACK = 13.0f;
            }
            
            // Fading starts from the current iAlpha. From 255, the box drops 15 per draw and falls
            // below 10 on the 17th draw, when it removes itself.
            iAlpha -= 15;
            if(iAlpha < 10){
                // Once removed, isInBoxList is false, so neither handler tick reschedules itself
                // again.
                minerCanvas.boxList.remove(this);
            }
            break;
        }
    }

    /** Whether the box is still in the canvas's box list, which onDestroy nulls. */
    private boolean isInBoxList() {
        return minerCanvas.boxList != null && minerCanvas.boxList.contains(this);
    }

    /**
     * Turns the two light images in opposite directions about their own centres. setRotate resets
     * each matrix every frame, so the rotation does not build up. The lights are then shifted to
     * the box, 1 and 7 density units up-left.
     */
    private void boxLight(Canvas canvas) {
        matrixWhite.setRotate(fRotate, act.bmp_box_light[1].getWidth() / 2,
        act.bmp_box_light[1].getHeight() / 2);
        matrixWhite.postTranslate(fX- 1*Constant.DENSITY, fY - 7
                * Constant.DENSITY);
        
        matrixGold.setRotate(-fRotate, act.bmp_box_light[0].getWidth() / 2,
        act.bmp_box_light[0].getHeight() / 2);
        matrixGold.postTranslate(fX- 1*Constant.DENSITY, fY - 7
                * Constant.DENSITY);

        canvas.drawBitmap(act.bmp_box_light[1], matrixWhite, paint);
        canvas.drawBitmap(act.bmp_box_light[0], matrixGold, paint);
    }

    private void boxOpenLight(Canvas canvas) {
        // fScale starts at 0.1 and grows by 0.3 every second draw: 0.4, 0.7, 1.0, 1.3, then about
        // 1.6, which ends the growing phase.
        if (iTime % 100 == 0) {
            fScale += 0.3;
        }

        if (fScale <= 1.5) {
            matrixGold.setScale(fScale, fScale,
                    act.bmp_box_light[0].getWidth() / 2,
                    act.bmp_box_light[0].getHeight() / 2);
            matrixGold.postTranslate(fX, fY - 7 * Constant.DENSITY);
            canvas.drawBitmap(act.bmp_box_light[0], matrixGold, null);

            // The award message carries the box itself and its iTag, and isGetAward keeps it to
            // one message per box.
            if (!isGetAward) {
                Message msg = Message.obtain();
                msg.arg1 = iTag;
                msg.obj = this;
                msg.what = GameActivity.MSG_BOX_AWARD;
                act.mHandler.sendMessage(msg);
                isGetAward = true;
            }
        } else {
            // Keeps drawing with the last scaled matrix, and moves to the disappear state on the
            // first draw after this point whose iTime is a multiple of 300.
            canvas.drawBitmap(act.bmp_box_light[0], matrixGold, null);
            if (iTime % 300 == 0) {
                iState = BOX_STATE_DISAPPEAR;
            }
        }
    }
}
