/*
 * Animates an oil column that rises from a ground point, sprays drops, sends coin messages once it
 * reaches the top, and then sinks back out of view. Each doDraw call adds 50 to iTime and reads
 * one gold sprite, chosen by iTag, to decide whether the column has reached the top. It then picks
 * one of three states, moves fY, crops the column frame to the current height, and draws the
 * column with its head frame. Both frame bitmaps are reloaded on every second call from numbered
 * drawables that cycle 1 to 3. desBitmap releases all three bitmaps.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;

import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.canvas.MinerCanvas;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.util.EMUtil;

import java.util.Random;

public class OilSprite {
	//油井去油分为3种状态
	public final static int OIL_STATE_SPOUT_HALF = 301; //半带喷的状态
	public final static int OIL_STATE_SPOUT_TO_TOP = 302; //喷油到顶的潜在了
	public final static int OIL_STATE_SPOUT_OVER = 303; //喷油结束
	private GameActivity act;
	public float fX;
	public float fY;
	public float fStartX;
	public float fStartY; //起始点，地面
	public int iTag;
	public int iState;  //油井状态
	public Bitmap bitmapZhuFrame;  //柱动画帧
	public Bitmap bitmapZhuTemp;   //用于存放柱的临时图片
	public Bitmap bitmapTopFrame;  //头动画帧
	private int iTopIndex = 1;
	private int iZhuIndex = 1;
	private Random random;
	
	private boolean isAllSpout = false; //是否度已经喷到了顶端
	private boolean isStopSpout = false; //喷是否已经结束了
	private boolean isCanDraw = true;
	private int iCoinTimes;
	public int iOilHeight;
	private float fTopY;//油井头的高度
	private MinerCanvas minerCanvas;
	public OilSprite(GameActivity _act, MinerCanvas minerCanvas, float _fX, float _fY, int _iTag) {
		fX = _fX;
		fY = _fY;
		fStartX = _fX;
		fStartY = _fY;
		iTag = _iTag;
		act = _act;
		this.minerCanvas = minerCanvas;
		random = new Random();
		
		System.out.println("this oilSprite iTag="+_iTag);
	}
	private int iTime;
	/*
	 * 获取柱上最上面金块的状态
	 * 1.如果最上面的金块的fX,fY都不等于它的初始值 ，表示状态已经喷到顶
	 * 2.否则表示状态未喷到顶
	 */
	private void freshTwoGold(){
		GoldSprite topGold;
		switch(iTag){
			case 1:
				topGold = minerCanvas.goldList.get(17);
				fTopY = topGold.fStartY + topGold.bitmap.getHeight() + 5 * Constant.DENSITY;
				// The top counts as reached only when both coordinates have left their start
				// values; a gold that has moved along one axis only still reads as not reached.
				if(topGold.fX != topGold.fStartX && topGold.fY != topGold.fStartY)
					isAllSpout = true;
				else
					isAllSpout = false;
				
				break;
			case 2:
				topGold = minerCanvas.goldList.get(16);
				fTopY = topGold.fStartY + topGold.bitmap.getHeight() + 5 * Constant.DENSITY;
				if(topGold.fX != topGold.fStartX && topGold.fY != topGold.fStartY)
					isAllSpout = true;
				else
					isAllSpout = false;
		}
	}
	public void doDraw(Canvas canvas){
		if(isCanDraw == false)
			return;
		iTime += 50;
		freshTwoGold();
		// The combination isAllSpout false with isStopSpout true matches no branch, so iState
		// keeps its previous value.
		if(isAllSpout == true && isStopSpout == false)
			iState = OIL_STATE_SPOUT_TO_TOP;
		else if(isAllSpout == false && isStopSpout == false)
			iState = OIL_STATE_SPOUT_HALF;
		else if(isAllSpout == true && isStopSpout == true)
			iState = OIL_STATE_SPOUT_OVER;
		
		switch(iState){
		case OIL_STATE_SPOUT_HALF:
			// The column rises 5 dp per frame and is clamped at fTopY, so it stops just under the
			// watched gold.
			fY -= 5 * Constant.DENSITY;
			if(fY <= fTopY)
				fY = fTopY;
			runZhuFrameAnimation();
			runTopFrameAnimation();
			if(bitmapZhuTemp != null){
				canvas.drawBitmap(bitmapZhuTemp, fX, fY, null);
			}
			
			// A drop spawns on about 618 of 1000 frames. Its x offset is iRandom*14 dp minus 18
			// dp, so it lands from -18 dp (iRandom 0) to +38 dp (iRandom 4) relative to fX.
			if(random.nextInt(1000) < 618){ //禀赋数
				int iRandom = random.nextInt(5);
				OilDropSprite oil = new OilDropSprite(minerCanvas, act.bmp_oil_drop, fX + iRandom * 14 * Constant.DENSITY - 18 * Constant.DENSITY, fY + 24 * Constant.DENSITY);
				minerCanvas.oilDropList.add(oil);
			}

			if(bitmapTopFrame != null){
				canvas.drawBitmap(bitmapTopFrame, fX - 18 * Constant.DENSITY, fY - 5 * Constant.DENSITY, null); 
			}
			
			break;
		case OIL_STATE_SPOUT_TO_TOP:
			fY -= 5 * Constant.DENSITY;
			// In this state the column climbs to a fixed 72 dp from the top instead of stopping at
			// fTopY.
			if(fY <= 72 * Constant.DENSITY){
				fY = 72 * Constant.DENSITY;
				
				// iTime grows by 50 per frame, so iTime % 200 == 0 holds on every fourth frame.
				// That caps the output at 30 coin messages, each carrying the spout position as
				// ints.
				if(iCoinTimes < 30 && iTime % 200==0){
					Message msg = Message.obtain();
					msg.arg1 = (int)fX;
					msg.arg2 = (int)fY;
					msg.what = GameActivity.MSG_OIL_SPOUT_COIN;
					act.mHandler.sendMessage(msg);
					iCoinTimes++;
					System.out.println(iCoinTimes+"-------------------------OilSprite");
				}
				
				if(iCoinTimes >= 30){
					
					System.out.println("i am over ==================OilSprite");
					// On a later frame where the gold still reads as moved, this flag switches the
					// state to OIL_STATE_SPOUT_OVER.
					isStopSpout = true;
				}
				
			}
				
			runZhuFrameAnimation();
			runTopFrameAnimation();
			if(bitmapZhuTemp != null){
				canvas.drawBitmap(bitmapZhuTemp, fX, fY, null);
			}
			
			if(random.nextInt(1000) < 618){ //禀赋数
				int iRandom = random.nextInt(5);
				OilDropSprite oil = new OilDropSprite(minerCanvas, act.bmp_oil_drop, fX + iRandom * 14 * Constant.DENSITY - 18 * Constant.DENSITY, fY + 24 * Constant.DENSITY);
				minerCanvas.oilDropList.add(oil);
			}

			if(bitmapTopFrame != null){
				canvas.drawBitmap(bitmapTopFrame, fX - 18 * Constant.DENSITY, fY - 5 * Constant.DENSITY, null); 
			}
			break;
		case OIL_STATE_SPOUT_OVER:
			System.out.println("i am OIL_STATE_SPOUT_OVER ===================9898989898989");
			// The column sinks 5 dp per frame until it is 34 dp above the start point. At that
			// point isCanDraw turns false, which skips this frame's drawing and makes every later
			// doDraw return at once.
			fY += 5 * Constant.DENSITY;
			if(fY >= fStartY - 34 * Constant.DENSITY){
				fY = fStartY - 34 * Constant.DENSITY;
				isCanDraw = false;
				iOilHeight = 0;
			}
			
				
			runZhuFrameAnimation();
			runTopFrameAnimation();
			if(bitmapZhuTemp != null && isCanDraw == true){
				canvas.drawBitmap(bitmapZhuTemp, fX, fY, null);
			}

			if(bitmapTopFrame != null && isCanDraw == true){
				canvas.drawBitmap(bitmapTopFrame, fX - 18 * Constant.DENSITY, fY - 5 * Constant.DENSITY, null); 
			}
			
			break;
		}
	}
	private void runZhuFrameAnimation(){
		// The crop height is |fY - fStartY|, so the column spans from its head down to the ground.
		// Bitmap.createBitmap throws when that height is 0 or larger than the frame. In that case
		// bitmapZhuTemp keeps the uncropped frame assigned just above.
		int index = iTime % 100;
		bitmapZhuTemp = bitmapZhuFrame;
		if(bitmapZhuFrame != null){
			try {
				iOilHeight = (int)Math.abs(fY - fStartY);
				bitmapZhuTemp = Bitmap.createBitmap(bitmapZhuFrame, 0, 0, bitmapZhuFrame.getWidth(), iOilHeight);
			} catch (Exception e) {
				System.out.println(e + "--------"+ iOilHeight + "-------" + bitmapZhuTemp.getHeight());
			}
		}
		
		// A new frame loads only when iTime is a multiple of 100. A resource id of 0 keeps the old
		// frame, but the index still advances and wraps from 4 back to 1.
		if(index == 0){
			int iRes = EMUtil.getResIDByName(act.getApplicationContext(), "oil_zhu", iZhuIndex, "drawable");
			iZhuIndex++;
			if(iRes != 0){
				bitmapZhuFrame = Constant.readBitMap(act.getApplicationContext(), iRes);
			}
		}

		if(iZhuIndex > 3)
			iZhuIndex = 1;
	}

	private void runTopFrameAnimation(){
		int index = iTime % 100;
	
		if(index == 0){
			int iRes = EMUtil.getResIDByName(act.getApplicationContext(), "oil_top", iTopIndex, "drawable");
			iTopIndex++;
			if(iRes != 0){
				bitmapTopFrame = Constant.readBitMap(act.getApplicationContext(), iRes);
			}
		}

		if(iTopIndex > 3)
			iTopIndex = 1;
	}
	/**
	 * After this call, the null checks in doDraw skip drawing until runZhuFrameAnimation and
	 * runTopFrameAnimation load new frames.
	 */
	public void desBitmap(){
		if(bitmapTopFrame != null){
			bitmapTopFrame.recycle();
			bitmapTopFrame = null;
		}
		if(bitmapZhuFrame != null){
			bitmapZhuFrame.recycle();
			bitmapZhuFrame = null;
		}
		if(bitmapZhuTemp != null){
			bitmapZhuTemp.recycle();
			bitmapZhuTemp = null;
		}
	}
}
