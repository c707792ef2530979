/*
 * Animates one falling oil drop. Each draw renders the second bitmap of the array scaled about its
 * centre, shrinks it by 0.03 and moves it down by a growing step. The drop removes itself from the
 * canvas's oil drop list once the scale reaches 0.7, after about ten draws.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.miner.canvas.MinerCanvas;

/**
 * @detail 石油图片逻辑
 */
public class OilDropSprite {
    private float fX, fY;
    private Matrix matrix;
    public int iTag;
    private Bitmap[] bmp;
    private MinerCanvas minerCanvas;
    private double fTime ;
    private float fScaleX = 1.0f;
    private float fScaleY = 1.0f;
    public int iEachNum;

    public OilDropSprite(MinerCanvas minerCanvas, Bitmap[] bmp, float x, float y) {
        this.bmp = bmp;
        this.fX = x;
        this.fY = y;
        this.minerCanvas = minerCanvas;
        matrix = new Matrix();
    }

    public void doDraw(Canvas canvas) {

        // Only bmp[1] is drawn, so the array needs at least two entries.
        matrix.setScale(fScaleX, fScaleY, bmp[1].getWidth() / 2, bmp[1].getHeight() / 2);
        matrix.postTranslate(fX, fY);
        canvas.drawBitmap(bmp[1], matrix, null);
        fScaleX -= 0.03;
        fScaleY -= 0.03;
        
        fTime += 0.15;
        // The step is 4.9t² + t at the new time, so it grows on every draw: the first draw moves
        // the drop by 0.11 + 0.15 ≈ 0.26.
        fY = (float)(fY + 4.9*fTime*fTime + 1.0*fTime);
        
        if(fScaleX <= 0.7){
            minerCanvas.oilDropList.remove(this);
        }
    }

}
