/*
 * Places and draws one pipe in a row of minerNum pipes along the bottom of the screen. The
 * constructor computes a shrink-only horizontal scale first, because setfX uses fScale. It then
 * spaces the pipes evenly by iTag, stores the gap in Constant.TANK_SPACE, and sets fY so the
 * pipe's bottom meets the screen bottom.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Canvas;
import android.graphics.Matrix;

import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.common.Constant;

public class PipeSprite {
	private float fScale;
	private float fX;
	private float fY;
	private boolean isShowDonkey;
	private int iTag;
	private int iIndex;
	private int minerNum;
	private Matrix matrix;
	private GameActivity act;
	public PipeSprite(GameActivity act, int _minerNum, int _iIndex, int _iTag) {
		this.iTag = _iTag;
		this.iIndex = _iIndex;
		this.minerNum = _minerNum;
		matrix = new Matrix();
		this.act = act;
		setScale();
		setfX();
		setfY();
		setShowDonkey(false);
	}
	public void doDraw(Canvas canvas){
		// Layout sizes come from bmp_pipe[0], but drawing uses bmp_pipe[iIndex]. Scaling pivots on
		// the bitmap's bottom-centre and only changes width.
		matrix.setScale(fScale, 1, act.bmp_pipe[iIndex].getWidth() / 2, act.bmp_pipe[iIndex].getHeight());
		matrix.postTranslate(fX, fY);
		canvas.drawBitmap(act.bmp_pipe[iIndex], matrix, null);
	}
	
	//设置X坐标，原则1.能最大化的利用水平线的宽度 2.保持间距相同
	private void setfX(){
		float fSpace;
		if(act.app.iCurLevel == 2){
			// Level 2 reserves 160 dp and other levels reserve 70 dp; the leftover width is split
			// into minerNum-1 gaps. Tag 0 starts one gap in. For example, width 1080, density 1
			// and four 200-px pipes give a gap of (1080-70-800)/3 = 70, so tag 2 sits at 3*70 +
			// 2*200 = 610.
			fSpace = (Constant.SCREEN_WIDTH - 160 * Constant.DENSITY - minerNum *  fScale * act.bmp_pipe[0].getWidth()) / (minerNum -1); 
			this.fX = (iTag + 1) * fSpace + iTag * act.bmp_pipe[0].getWidth() * fScale;
		}else{
			fSpace = (Constant.SCREEN_WIDTH - 70 * Constant.DENSITY - minerNum *  fScale * act.bmp_pipe[0].getWidth()) / (minerNum -1);
			this.fX = (iTag + 1) * fSpace + iTag * act.bmp_pipe[0].getWidth() * fScale;
		}
		// Every pipe writes this shared value, and it is the same for pipes built with the same
		// minerNum and level.
		Constant.TANK_SPACE = fSpace;
	}

	private void setfY(){
		this.fY = Constant.SCREEN_HEIGHT - act.bmp_pipe[0].getHeight();
	}
	
	private void setScale(){
		float fPipeWidth;
		if(act.app.iCurLevel == 2){
			// Level 2 subtracts 160 dp plus 10 dp per pipe and divides by minerNum+1; other levels
			// divide (width - 100 dp) by minerNum. For example, 980/5 = 196 against a 250-px
			// bitmap gives a scale of 0.784. The scale never exceeds 1.
			fPipeWidth = (Constant.SCREEN_WIDTH - 160 * Constant.DENSITY - minerNum * 10 * Constant.DENSITY) / (minerNum + 1);
		}else{
			fPipeWidth = (Constant.SCREEN_WIDTH - 100 * Constant.DENSITY) / minerNum;
		}
		if(fPipeWidth > act.bmp_pipe[0].getWidth())
			this.fScale = 1;
		else
			this.fScale =  fPipeWidth / act.bmp_pipe[0].getWidth() ;
	}
	public float getfX(){
		return this.fX;
	}
	public float getfY(){
		return this.fY;
	}
	public float getfScale(){
		return this.fScale;
	}
	public float getTag(){
		return this.iTag;
	}
	public int getIndex(){
		return this.iIndex;
	}
	public void setShowDonkey(boolean isShowDonkey){
		this.isShowDonkey = isShowDonkey;
	}
	public boolean getShowDonkey(){
		return this.isShowDonkey;
	}
}
