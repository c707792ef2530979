/*
 * Draws one fading circle along a thrown-object path. Each draw adds 0.15 to the time and sets x
 * to start + horizontal_v*t and y to start + vertical_v*t + 4.9*t². Because screen y grows
 * downward, the t² term pulls the circle down. Alpha also drops by 12 per draw.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.solrelin.entertainment.miner.canvas.MinerCanvas;

public class ParticleSprite {
	private MinerCanvas mCanvas;
	public float r;
	private float vertical_v; //垂直速度
	private float horizontal_v;   //水平速度
	private float fX; //当前位置
	private float fY;
	float fStartX; //起始位置
	float fStartY;
	private float fTime; //时间
	private Paint paint;
	private int iAlpha; //值越小越透明
	public ParticleSprite(MinerCanvas _mCanvas, float _r, float _fStartX, float _fStartY, float _vertical_v, float _horizontal_v, int iColor) {
		this.mCanvas = _mCanvas;
		this.r = _r;
		this.vertical_v = _vertical_v;
		this.horizontal_v = _horizontal_v;
		this.fX = _fStartX;
		this.fY = _fStartY;
		this.fStartX = _fStartX;
		this.fStartY = _fStartY;
		fTime = 0;
		iAlpha = 255;
		paint = new Paint();
		paint.setColor(iColor);
	}
	
	public void draw(Canvas canvas){
		paint.setAlpha(iAlpha);
		// Starting at 255, alpha falls below 20 after the 20th draw (255 - 240 = 15). The particle
		// then removes itself from the canvas list but still draws that last frame with alpha 27.
		iAlpha = iAlpha - 12;
		if(iAlpha < 20)
			mCanvas.arrParticle.remove(this);
		fTime = (float)(fTime + 0.15);
		fX = fStartX + this.horizontal_v * fTime;
		fY = (float)(fStartY + 4.9 * fTime * fTime + this.vertical_v * fTime);
		canvas.drawCircle(this.fX, this.fY, this.r, paint);
	}
	
}
