/*
 * Draws the activity's bmp_mz_hole bitmap with its top-left corner at the fixed position given
 * when the object is built.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Canvas;

import cn.solrelin.entertainment.miner.activtiy.GameActivity;

/** 
 *  @detail 类描述  	 游戏内打油点头部标识
 */ 
public class OilHoleSprite {
    public float fX,fY;
    private GameActivity _act;
    
    public OilHoleSprite(GameActivity act,float x, float y) {
        this.fX = x;
        this.fY = y;
        this._act = act;
    }

    public void doDraw (Canvas canvas){
        canvas.drawBitmap(_act.bmp_mz_hole, fX, fY, null);
    }

}
