/*
 * Draws and animates the miner's hook and rope as a per-frame state machine driven by repeated
 * doDraw calls. Each call advances iState: the hook swings on a sine of fRotate, or for car 5 aims
 * along minerCanvas.fTouchDegree, then extends, retracts empty or loaded, or hangs still in the
 * bomb state. Each call also rebuilds two matrices that turn the rope and the hook about one
 * shared anchor point. After the switch, the grab point is written to
 * minerCanvas.fGetGoldX/fGetGoldY, and the next frame's extension check reads it back. Transitions
 * are reported to the activity through mHandler messages, and desBitmap frees the bitmaps when the
 * sprite is done.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import cn.solrelin.entertainment.miner.activtiy.GameActivity;
import cn.solrelin.entertainment.miner.canvas.MinerCanvas;
import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.util.EMUtil;

/**
 * 爪子精灵
 */
public class HookSprite {
	
	//获得金块
	public static final int HOOK_STATE_GET_GOLD = 1;
	//转动
	public static final int HOOK_STATE_ROTATE = 0;
	//静止坐标状态
	public static final int HOOK_STATE_STATIC = 4;
	//爆炸飞回
	public static final int HOOK_STATE_STONE_BOMB = 6;
	//直线转动
	public static final int HOOK_STATE_STRAIGHT_ROTATE = 5;
	//空爪返回
	public static final int HOOK_STATE_BACK_BEGINNING_EMPTY = 7;
    //返回开始位置
	public static final int HOOK_STATE_BACK_BEGINNING = 2;
	
    
    /**
     * Anchor of the rope on screen; every matrix below is translated by this point.
     */
    public  float fStartX;
    public  float fStartY;
    
    /**
     * Tip offset used to derive rope length: fY is the rope's vertical extent, so the length is fY
     * divided by the absolute cosine of the angle. Both start at the constructor's x and y.
     */
    public  float fX;
    public  float fY;
    //爪子的状态
    public int iState;
    
    /**
     * Reassigned on every doDraw to the activity's open or closed hook bitmap, depending on the
     * state.
     */
    public Bitmap bitmapHook;
    public Bitmap bitmapRope;
    private Bitmap bitmapFrame;
    private Bitmap bitmapLaser;
    /**
     * Rope texture cropped each frame to the current rope length; when the crop throws, it is the
     * full rope bitmap.
     */
    public Bitmap bitmapRopeCut;
    /**
     * Swing phase in radians; the drawn angle is 87*sin(fRotate) degrees, so it stays within ±87.
     * Only the ROTATE state advances it, so a throw keeps the angle it had when swinging stopped.
     */
    public float fRotate;
    private float fRotateTemp;
    private float fRotateStep;
    //爪子绳子长度
    public int iRopeHeight;
    /**
     * Grows by 50 per doDraw, so iTime%100 is 0 on every second frame, which paces the flame
     * animation.
     */
    private int iTime;
    /**
     * Index of the next flame frame to load; it cycles 0, 1, 2, 3.
     */
    private int iIndex;
    private int iIndexLaser;
    
    public float fMoveX;
    
    /**
     * Turns on bitmap filtering for the whole canvas so that rotated rope and hook images are
     * smoothed.
     */
    private PaintFlagsDrawFilter paintFilter;
    private Paint paint;
   
    private RectF rectf_hook;
    
    private GameActivity act;
    private MinerCanvas minerCanvas;
	/**
	 * Places the hook at the rope's end, rotated about the same point as the rope.
	 */
	private Matrix matrixHook;
	private Matrix matrix;
    
    /**
     * While set, the return states stop moving fX and fY, so the hook hangs in place but keeps
     * being drawn.
     */
    public boolean isElectricShock;//电击
    /**
     * Latched true once a loaded haul comes within 70*DENSITY of the anchor, and cleared when the
     * hook is home.
     */
    public boolean isAddScore;
    public boolean isRollingBar;//是否转动炸弹
    
    
	private int[] temp = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};   
	private int price[] = {100,200,400,10,30,50,1000,600,800,0,0,0,0,0,0,1,0};
	private int weight[] = {1,2,3,2,5,8,3,1,2,0,0,0,0,0,1,3,0}; 
	private boolean bTemp = true;
	private boolean bShowLaser = false;

	
    /**
     * Starts in the STATIC state with an 18*DENSITY rope, and reads the selected car once to fix
     * the swing speed.
     */
    public HookSprite(GameActivity _act, MinerCanvas minerCanvas,Bitmap hookBitmap,Bitmap ropeBitmap,float x,float y) {
    	act = _act;
    	this.minerCanvas =minerCanvas;
        bitmapRope = ropeBitmap;
        bitmapHook = hookBitmap;
        fStartX = x;
        fStartY = y;
        fX = x;
        fY = y;
        matrix = new Matrix();
        matrixHook = new Matrix();
        // STATIC does not advance fRotate, so the hook does not swing until iState is changed to
        // ROTATE.
        iState = HOOK_STATE_STATIC;
        paint = new Paint();
        rectf_hook = new RectF();
        isRollingBar = false;
        paint.setColor(Color.RED);
        paint.setTextSize(30);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Clears no flags and sets FILTER_BITMAP_FLAG.
        paintFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        // The resting rope length; the return states stop and snap back to this same value.
        iRopeHeight =(int) (18*Constant.DENSITY);
    	// The car is read only here, so changing it later does not change the swing speed of this
    	// sprite.
    	setGoldCarPref();
    }
    /**
     * 设置不同爪子角速度
     */
    private void setGoldCarPref(){
    	// fRotateStep is the phase added to fRotate per frame. A car not listed here leaves it at
    	// 0, so that hook never swings.
    	switch (act.app.getCurUsedCar()) {
		case 1:
			// Example: at 0.04 per frame a full swing cycle (2π of phase) takes about 157 frames.
			fRotateStep=0.04f;
			break;
		case 2:
			fRotateStep=0.05f;
			break;
		case 3:
			fRotateStep=0.055f;
			// Laser aiming slows car 3 from 0.055 down to the car-1 speed.
			if(act.app.isLaserAiming)
			{
				fRotateStep=0.04f;
			}
			break;
		case 4:
			fRotateStep=0.06f;
			break;
		case 5:
			fRotateStep=0.07f;
			break;
		default:
			break;
		}
    }
    /**
     * 移动精灵
     */
    public void doDraw(Canvas myCanvas) {
    	// A failed crop below leaves bitmapRopeCut at this value, so the full rope texture is drawn
    	// instead of nothing.
    	bitmapRopeCut = bitmapRope;
        rectf_hook.left = fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2;
        rectf_hook.top = fStartY + iRopeHeight-10*Constant.DENSITY;
        rectf_hook.right = rectf_hook.left + bitmapHook.getWidth();
        rectf_hook.bottom = rectf_hook.top + bitmapHook.getHeight();
       
        // With the %100 check in runUfoFireFrameAnimation, the first call (iTime 50) loads nothing
        // and the second (iTime 100) loads a frame.
        iTime += 50;
        if(bitmapLaser!=null&&iState==HOOK_STATE_STRAIGHT_ROTATE){
        	 
        	// STRAIGHT_ROTATE moves on to GET_GOLD within the same call, so this draw happens on a
        	// single frame at most.
        	myCanvas.drawBitmap(bitmapLaser, minerCanvas.fTouchX, minerCanvas.fTouchY, paint);
         }
        // Runs on every frame whatever the car, but the flames are drawn only for car 5.
        runUfoFireFrameAnimation();
        if(bitmapFrame!=null&&act.app.getCurUsedCar()==5)
        {
        	//左边喷火
        	myCanvas.drawBitmap(bitmapFrame, fStartX -28*Constant.DENSITY-bitmapFrame.getWidth(), fStartY-6*Constant.DENSITY, paint);
        	//右边喷火
        	myCanvas.drawBitmap(bitmapFrame, fStartX +bitmapRope.getWidth() +28*Constant.DENSITY, fStartY-6*Constant.DENSITY, paint);
        }
        if(act.app.getShowLaser()&&act.app.getCurUsedCar()!=5)
        {
        	// The laser bar turns about its own top centre by the same swing angle as the rope, so
        	// it points where a throw would go.
        	matrix.setRotate((float) (87 * Math.sin(fRotate)), act.bmpLaserBar.getWidth() / 2, 0);
        	matrix.postTranslate(fStartX, fStartY);
        	myCanvas.drawBitmap(act.bmpLaserBar, matrix, paint);
        }
        switch(iState)
        {
            case HOOK_STATE_ROTATE://当状态是转动
            	bitmapHook = act.bmp_hook_open;
            	try
            	{
            		// Takes the top iRopeHeight rows of the rope texture; if that height is zero
            		// or taller than the texture, createBitmap throws and the full rope drawn
            		// instead.
            		bitmapRopeCut = Bitmap.createBitmap(bitmapRope, 0, 0,bitmapRope.getWidth(),iRopeHeight);
            	}
            	catch(Exception e)
            	{
            		 System.out.println(e+"--------"+iRopeHeight+"-------"+bitmapRopeCut.getHeight());
            	}
            	// Example: fRotate = π/2 gives 87*1 = 87 degrees, the far end of the swing;
            	// fRotate = 0 gives a rope hanging straight down.
            	fRotate += fRotateStep;
                matrix.setRotate((float) (87 * Math.sin(fRotate)), bitmapRope.getWidth() / 2, 0);
                matrix.postTranslate(fStartX, fStartY);
                // The pivot is the anchor expressed in hook-local coordinates, and the translation
                // maps it onto (fStartX + ropeWidth/2, fStartY), the rope's pivot. The hook top
                // therefore sits 10*DENSITY above the rope end.
                matrixHook.setRotate((float) (87 * Math.sin(fRotate)), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
                break;
            case HOOK_STATE_STRAIGHT_ROTATE://当状态是直线转动
            	bitmapHook = act.bmp_hook_open;
            	try
            	{
            		bitmapRopeCut = Bitmap.createBitmap(bitmapRope, 0, 0,bitmapRope.getWidth(),iRopeHeight);
            	}
            	catch(Exception e)
            	{
            		 System.out.println(e+"--------"+iRopeHeight+"-------"+bitmapRopeCut.getHeight());
            	}
                // fTouchDegree is in radians, and Matrix.setRotate takes degrees, hence the 180/π
                // factor.
                matrix.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapRope.getWidth() / 2, 0);
                matrix.postTranslate(fStartX, fStartY);
                matrixHook.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
                // The throw starts on the next frame along the touch angle; car 5 uses
                // fTouchDegree throughout GET_GOLD.
                iState = HOOK_STATE_GET_GOLD;
                break;
            case HOOK_STATE_STATIC://当状态静止时
            	bitmapHook = act.bmp_hook_open;
            	try
            	{
            		bitmapRopeCut = Bitmap.createBitmap(bitmapRope, 0, 0,bitmapRope.getWidth(),iRopeHeight);
            	}
            	catch(Exception e)
            	{
            		 System.out.println(e+"--------"+iRopeHeight+"-------"+bitmapRopeCut.getHeight());
            	}
            	// Car 5 keeps its rope aimed along the touch angle while waiting; the other cars
            	// hang straight down, with translation only.
            	if(act.app.getCurUsedCar()==5)
            	{
            		matrix.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapRope.getWidth() / 2, 0);
                    matrix.postTranslate(fStartX, fStartY);
                    matrixHook.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                    matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
            		
            	}
            	else
            	{
            		matrix.setTranslate(fStartX, fStartY);
                    matrixHook.setTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
            	}
              
                break;
            case HOOK_STATE_GET_GOLD://当状态获得金块时
            	bitmapHook = act.bmp_hook_open;
            	// The flag makes MSG_LITTLE_MAN_NORMAL_AD go out once per throw. It is cleared, and
            	// MSG_LITTLE_MAN_STATIC_AD sent, when the hook is back home.
            	if(!isRollingBar)
            	{
            		isRollingBar = true;
                	act.mHandler.sendEmptyMessage(GameActivity.MSG_LITTLE_MAN_NORMAL_AD);
            	}
            	try
            	{
            		bitmapRopeCut = Bitmap.createBitmap(bitmapRope, 0, 0,bitmapRope.getWidth(),iRopeHeight);
            	}
            	catch(Exception e)
            	{
            		 System.out.println(e+"--------"+iRopeHeight+"-------"+bitmapRopeCut.getHeight());
            	}
            	if(act.app.getCurUsedCar()!=5)
            	{
            		 // Positive angles turn clockwise on screen, so the tip moves left (minus
            		 // sine). The sine and cosine give the x and y components of a step of
            		 // VELOCITY_HOOK_GO*DENSITY.
            		 fX += -Constant.VELOCITY_HOOK_GO * Constant.DENSITY * Math.sin((87 * Math.sin(fRotate)*Math.PI/180));
            	     fY += Constant.VELOCITY_HOOK_GO *  Constant.DENSITY*Math.abs(Math.cos((87 * Math.sin(fRotate)*Math.PI/180)));
            	     matrix.setRotate((float) (87 * Math.sin(fRotate)), bitmapRope.getWidth() / 2, 0);
                     matrix.postTranslate(fStartX, fStartY);
                     matrixHook.setRotate((float) (87 * Math.sin(fRotate)), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                     matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
                     // Example: at 60 degrees cos is 0.5, so fY = 100 gives a rope of 200. This
                     // new length reaches the grab point this frame, but the crop and matrices
                     // only on the next frame.
                     iRopeHeight = (int) (fY / Math.abs(Math.cos((87 * Math.sin(fRotate) * Math.PI / 180))));
            	}
            	else
            	{
            		 fX += -Constant.VELOCITY_HOOK_GO * Constant.DENSITY * Math.sin(minerCanvas.fTouchDegree);
            	     fY += Constant.VELOCITY_HOOK_GO *  Constant.DENSITY*Math.abs(Math.cos(minerCanvas.fTouchDegree));
            	     // In this branch the length is set before the matrices, so the rope and hook
            	     // already use it this frame.
            	     iRopeHeight = (int) (fY / Math.abs(Math.cos(minerCanvas.fTouchDegree)));
            		 matrix.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapRope.getWidth() / 2, 0);
                     matrix.postTranslate(fStartX, fStartY);
                     matrixHook.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                     matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
                     iRopeHeight = (int) (fY / Math.abs(Math.cos(minerCanvas.fTouchDegree)));
            	}
               
                // Reads the grab point stored at the end of the previous doDraw, so the return
                // starts one frame after the point leaves the screen.
                if((minerCanvas.fGetGoldX<=0)||(minerCanvas.fGetGoldX>= Constant.SCREEN_WIDTH)||(minerCanvas.fGetGoldY >=  Constant.SCREEN_HEIGHT))
                {
                	iState = HOOK_STATE_BACK_BEGINNING_EMPTY;
                	// Sets the shared return speed that the return states read for an empty hook.
                	Constant.VELOCITY_HOOK_BACK  = 13;
                	// MSG_SHOW_FROM_RIGHT is sent only when a double-hit count actually has to be cleared.
                	if(act.iDoubleHitTimes!=0)
                	{
                		act.iDoubleHitTimes = 0;
                    	 act.mHandler.sendEmptyMessage(GameActivity.MSG_SHOW_FROM_RIGHT);
                	}
                   
                }
                break;
            case HOOK_STATE_BACK_BEGINNING_EMPTY: //当状态空爪返回时
            	bitmapHook = act.bmp_hook_open;
            	try
            	{
            		// The rope is cropped 10*DENSITY shorter while returning.
            		bitmapRopeCut = Bitmap.createBitmap(bitmapRope, 0, 0,bitmapRope.getWidth(),(int) (iRopeHeight -10*Constant.DENSITY));
            	}
            	catch(Exception e)
            	{
            		 System.out.println(e+"--------"+iRopeHeight+"-------"+bitmapRopeCut.getHeight());
            	}
            	if(act.app.getCurUsedCar()!=5)
            	{
            		 matrix.setRotate((float) (87 * Math.sin(fRotate)), bitmapRope.getWidth() / 2, 0);
                     matrix.postTranslate(fStartX, fStartY);
                     matrixHook.setRotate((float) (87 * Math.sin(fRotate)), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                     matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
                     if (!isElectricShock) {
                         // Same step geometry as extension with the signs reversed, so fY shrinks
                         // and the rope shortens each frame.
                         fX += Constant.VELOCITY_HOOK_BACK * Constant.DENSITY * Math.sin((87 * Math.sin(fRotate)*Math.PI/180));
                         fY += -Constant.VELOCITY_HOOK_BACK * Constant.DENSITY *Math.abs(Math.cos((87 * Math.sin(fRotate)*Math.PI/180)));
                         iRopeHeight = (int) (fY / Math.abs(Math.cos((87 * Math.sin(fRotate) * Math.PI / 180))));
                     } else {
                         // With the tip held still, the length is still recomputed from fY and the
                         // current angle.
                         iRopeHeight = (int) (fY / Math.abs(Math.cos((87 * Math.sin(fRotate) * Math.PI / 180))));
                     }

            	}
            	else
            	{
            		 matrix.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapRope.getWidth() / 2, 0);
                     matrix.postTranslate(fStartX, fStartY);
                     matrixHook.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                     matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
                     if (!isElectricShock) {
                         fX += Constant.VELOCITY_HOOK_BACK * Constant.DENSITY * Math.sin(minerCanvas.fTouchDegree);
                         fY += -Constant.VELOCITY_HOOK_BACK * Constant.DENSITY *Math.abs(Math.cos(minerCanvas.fTouchDegree));
                         iRopeHeight = (int) (fY / Math.abs(Math.cos(minerCanvas.fTouchDegree)));
                     } else {
                         iRopeHeight = (int) (fY / Math.abs(Math.cos(minerCanvas.fTouchDegree)));
                     }
            		
            	}
               
                // Example: with DENSITY 2 the hook counts as home once the rope is 36 px or
                // shorter. It is snapped to exactly 36 so the next state starts from the resting
                // length.
                if (iRopeHeight <= 18*Constant.DENSITY) {

                    iRopeHeight =(int) (18*Constant.DENSITY);
                    act.mHandler.sendEmptyMessage(GameActivity.MSG_LASER_GONE);
                    if(act.app.getCurUsedCar()==5)
                    {
                    	// Car 5 waits aimed at the touch angle; the other cars resume swinging
                    	// from the fRotate they stopped at.
                    	iState = HOOK_STATE_STATIC;
                    }
                    else
                    {
                    	iState = HOOK_STATE_ROTATE;
                    }
                   
                    if(isRollingBar)
                    {
                    	 isRollingBar = false;
                     	act.mHandler.sendEmptyMessage(GameActivity.MSG_LITTLE_MAN_STATIC_AD);
                    }
                }
                break;
            case HOOK_STATE_BACK_BEGINNING://当状态返回重置时
            	// The closed hook marks a loaded return.
            	bitmapHook = act.bmp_hook;
            	try
            	{
            		bitmapRopeCut = Bitmap.createBitmap(bitmapRope, 0, 0,bitmapRope.getWidth(),(int) (iRopeHeight -10*Constant.DENSITY));
            	}
            	catch(Exception e)
            	{
            		 System.out.println(e+"--------"+iRopeHeight+"-------"+bitmapRopeCut.getHeight());
            	}
            	if(act.app.getCurUsedCar()!=5)
            	{
            		matrix.setRotate((float) (87 * Math.sin(fRotate)), bitmapRope.getWidth() / 2, 0);
                    matrix.postTranslate(fStartX, fStartY);
                    matrixHook.setRotate((float) (87 * Math.sin(fRotate)), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                    matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
	                if (!isElectricShock) {
	                    fX += Constant.VELOCITY_HOOK_BACK * Constant.DENSITY * Math.sin((87 * Math.sin(fRotate)*Math.PI/180));
	                    fY += -Constant.VELOCITY_HOOK_BACK * Constant.DENSITY *Math.abs(Math.cos((87 * Math.sin(fRotate)*Math.PI/180)));
	                    iRopeHeight = (int) (fY / Math.abs(Math.cos((87 * Math.sin(fRotate) * Math.PI / 180))));
	                } else {
	                    iRopeHeight = (int) (fY / Math.abs(Math.cos((87 * Math.sin(fRotate) * Math.PI / 180))));
	                }
            	}
            	else
            	{
            		matrix.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapRope.getWidth() / 2, 0);
                    matrix.postTranslate(fStartX, fStartY);
                    matrixHook.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                    matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
	                if (!isElectricShock) {
	                    fX += Constant.VELOCITY_HOOK_BACK * Constant.DENSITY * Math.sin(minerCanvas.fTouchDegree);
	                    fY += -Constant.VELOCITY_HOOK_BACK * Constant.DENSITY *Math.abs(Math.cos(minerCanvas.fTouchDegree));
	                    iRopeHeight = (int) (fY / Math.abs(Math.cos(minerCanvas.fTouchDegree)));
	                } else {
	                    iRopeHeight = (int) (fY / Math.abs(Math.cos(minerCanvas.fTouchDegree)));
	                }
            	}
                // The test is one-way: once set, the flag stays true until the hook reaches home.
                if(iRopeHeight<70*Constant.DENSITY&&!isAddScore)
                {
                	isAddScore = true;
                }
                if (iRopeHeight <= 18*Constant.DENSITY) {
                    iRopeHeight = (int) (18*Constant.DENSITY);
                    act.mHandler.sendEmptyMessage(GameActivity.MSG_LASER_GONE);
                    if(act.app.getCurUsedCar()==5)
                    {
                    	iState = HOOK_STATE_STATIC;
                    }
                    else
                    {
                    	iState = HOOK_STATE_ROTATE;
                    }
                    
                    // Cleared here so that the next haul can latch the flag again.
                    isAddScore = false;
                    	
                    if(isRollingBar)
                    {
                    	 isRollingBar = false;
                     	act.mHandler.sendEmptyMessage(GameActivity.MSG_LITTLE_MAN_STATIC_AD);
                    }
                }
                break;
                
            // The switch in doDraw never enters this state itself. Nothing here changes fX or fY,
            // so the hook hangs still until iState changes.
            case HOOK_STATE_STONE_BOMB://当状态爆炸时
            	bitmapHook = act.bmp_hook;
            	try
            	{
            		bitmapRopeCut = Bitmap.createBitmap(bitmapRope, 0, 0,bitmapRope.getWidth(),(int) (iRopeHeight -10*Constant.DENSITY));
            	}
            	catch(Exception e)
            	{
            		 System.out.println(e+"--------"+iRopeHeight+"-------"+bitmapRopeCut.getHeight());
            	}
            	if(act.app.getCurUsedCar()!=5)
            	{
            		// The length is recomputed before the matrices, so the rope and hook match fY
            		// on this frame.
            		iRopeHeight = (int) (fY / Math.abs(Math.cos((87 * Math.sin(fRotate) * Math.PI / 180))));
                    matrix.setRotate((float) (87 * Math.sin(fRotate)), bitmapRope.getWidth() / 2, 0);
                    matrix.postTranslate(fStartX, fStartY);
                    matrixHook.setRotate((float) (87 * Math.sin(fRotate)), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                    matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
                	
            	}
            	else
            	{
            		iRopeHeight = (int) (fY / Math.abs(Math.cos(minerCanvas.fTouchDegree)));
            		matrix.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapRope.getWidth() / 2, 0);
                    matrix.postTranslate(fStartX, fStartY);
                    matrixHook.setRotate((float) (minerCanvas.fTouchDegree * 180/Math.PI), bitmapHook.getWidth() / 2, -iRopeHeight+10*Constant.DENSITY);
                    matrixHook.postTranslate(fStartX - bitmapHook.getWidth()/2+bitmapRope.getWidth()/2, fStartY + iRopeHeight-10*Constant.DENSITY);
            		
            	}
               
                break;
                
        }
        
        // The grab point sits at the hook's lower end, rope plus hook height minus a 15*DENSITY
        // overlap. At angle 0 it lies straight below the anchor: x is fStartX plus half the rope
        // width, and y is fStartY plus grabDistance.
        float grabDistance = iRopeHeight + bitmapHook.getHeight() - 15*Constant.DENSITY;
        // Cars other than 5 use the swing angle converted to radians; car 5 uses the touch angle
        // directly.
        if(act.app.getCurUsedCar()!=5)
        {
        	minerCanvas.fGetGoldX = (float) (fStartX + bitmapRope.getWidth() / 2 - grabDistance * Math.sin((87 * Math.sin(fRotate) * Math.PI / 180)));
            minerCanvas.fGetGoldY = (float) (fStartY + grabDistance * Math.abs(Math.cos((87 * Math.sin(fRotate) * Math.PI / 180))));
        }
        else
        {
        	 minerCanvas.fGetGoldX = (float) (fStartX + bitmapRope.getWidth() / 2 - grabDistance * Math.sin(minerCanvas.fTouchDegree));
             minerCanvas.fGetGoldY = (float) (fStartY + grabDistance * Math.abs(Math.cos(minerCanvas.fTouchDegree)));
        }
       
  
        // 位图过滤，使旋转后的图片更平滑
        myCanvas.setDrawFilter(paintFilter);
        //画绳子
        myCanvas.drawBitmap(bitmapRopeCut, matrix, paint);
        //画爪子
        myCanvas.drawBitmap(bitmapHook, matrixHook, paint);
     
    }
    /**
     * Every second doDraw it asks EMUtil.getResIDByName for the "ufo_fire" drawable with index
     * iIndex, and loads it into bitmapFrame when the id is non-zero. It then advances iIndex,
     * which wraps from 4 back to 0, so indices cycle 0 to 3.
     */
    private void runUfoFireFrameAnimation() {   
		//分时操作  
		int index;
		index  = iTime%100;
		if(index==0)
		{
			int iRes;
			iRes = EMUtil.getResIDByName(act.getApplicationContext(), "ufo_fire", iIndex, "drawable");
			iIndex++;
	        if(iRes!=0)
	        {
	        	//将资源图片转换成Bitmap对象 
	        	bitmapFrame = Constant.readBitMap(act.getApplicationContext(), iRes);
	        }
		}
		if(iIndex>3)
		{
		   	iIndex = 0;
		}
   }
    
    /**
     * Recycles the sprite's bitmaps and nulls each field, so doDraw must not run afterwards.
     * bitmapHook is then whichever of the activity's hook bitmaps the last doDraw assigned.
     */
    public void desBitmap()
    {
    	if(bitmapFrame!=null)
		{
			bitmapFrame.recycle();
			bitmapFrame = null;
		}
		if(bitmapHook!=null)
		{
			bitmapHook.recycle();
			bitmapHook = null;
		}
		if(bitmapLaser!=null)
		{
			bitmapLaser.recycle();
			bitmapLaser = null;
		}
		if(bitmapRope!=null)
		{
			bitmapRope.recycle();
			bitmapRope = null;
		}
		// bitmapRopeCut can be the same object as bitmapRope when the last crop failed.
		if(bitmapRopeCut!=null)
		{
			bitmapRopeCut.recycle();
			bitmapRopeCut = null;
		}
    }
}
