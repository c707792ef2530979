/*
 * Runs the game's render loop on its own thread, locking the surface holder's canvas, letting the
 * MinerCanvas draw into it and posting the frame. Each pass is padded to about 50 ms, so the loop
 * aims at roughly 20 frames per second. Other threads control it through setFlag and setDrawFlag,
 * which are volatile so the loop sees changes without locking.
 */
package cn.solrelin.entertainment.miner.canvas;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * 
 * @detail 绘制游戏界面的线程
 */
@SuppressLint("WrongCall")
public class MinerThread extends Thread {

    /**
     * The loop ends only after setFlag(false); while bDrawFlag is false it keeps checking without
     * drawing or sleeping.
     */
    private SurfaceHolder mHolder;
    private MinerCanvas mCanvas;
    private volatile boolean bThreadFlag;
    private volatile boolean bDrawFlag;

    public MinerThread(SurfaceHolder holder, MinerCanvas canvas) {
        this.mHolder = holder;
        this.mCanvas = canvas;
        bThreadFlag = true;
        bDrawFlag = true;
    }

    @Override
    public void run() {
        Canvas canvas = null;
        long lDuration;
        while (bThreadFlag) {
            if(bDrawFlag){
                try {
                    // Passing null locks the whole surface rather than a dirty rectangle.
                    canvas = mHolder.lockCanvas(null);
                    long lBeforeDraw = System.currentTimeMillis();
                    mCanvas.onDraw(canvas);
                    long lAfterDraw = System.currentTimeMillis();
                    lDuration = lAfterDraw - lBeforeDraw;
                    System.out.println(lDuration+"----------iDuration-----*********");
                    // Pads each frame to 50 ms: a 20 ms draw sleeps 30 ms, while a 70 ms draw does
                    // not sleep. The sleep happens before the finally block, so the frame is
                    // posted only after it.
                    if (lDuration < 50) {
                        Thread.sleep(50 - lDuration);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Unlocking in finally posts the frame even when the sleep is interrupted; the
                    // null check covers a lock that returned no canvas.
                    if (canvas != null) {
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    public void setFlag(boolean bFlag) {
        this.bThreadFlag = bFlag;
    }
    
    public void setDrawFlag(boolean bDrawFlag) {
        this.bDrawFlag = bDrawFlag;
    }

    public boolean getFlag() {
        return bThreadFlag;
    }

}
