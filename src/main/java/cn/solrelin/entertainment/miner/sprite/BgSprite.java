/*
 * Draws one background bitmap stretched to fill the display. The constructor works out separate
 * horizontal and vertical scale factors from the bitmap and display sizes and stores them in a
 * matrix, and each doDraw call reuses that matrix.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.solrelin.entertainment.miner.activtiy.GameActivity;

/**
 * @detail 游戏背景
 */
public class BgSprite {
    private Bitmap bmp;
    private Paint paint;
    public Matrix matrix;

    public BgSprite(Bitmap bmp, GameActivity act) {
        this.bmp = bmp;
        this.matrix = new Matrix();

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        
        int phoneWidth = act.getWindowManager().getDefaultDisplay().getWidth();
        int phoneHeight = act.getWindowManager().getDefaultDisplay().getHeight();
        
        // Width and height scale independently, so the image can lose its aspect ratio: a 480x800
        // bitmap on a 720x1280 display gets 1.5 by 1.6.
        float scaleWidth = ((float)phoneWidth)/w;
        float scaleHeight = ((float)phoneHeight)/h;
        
        matrix.postScale(scaleWidth, scaleHeight);
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setTextSize(25);
    }

    public void doDraw(Canvas canvas) {
        // A null paint draws the bitmap fully opaque.
        canvas.drawBitmap(bmp, matrix, null);
    }
}
