/*
 * Animates one firework shell that rises from a fixed start height under simple gravity and bursts
 * when it passes above fEndY. On the burst it picks two different colours and adds 300
 * ParticleSprite instances at its current position to the canvas's particle list, then clears
 * bShow. Each draw call advances time by 0.15, recomputes the height and draws the shell as a
 * circle.
 */
package cn.solrelin.entertainment.miner.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.solrelin.entertainment.miner.R;
import cn.solrelin.entertainment.miner.canvas.MinerCanvas;

import java.util.Random;

/**
 * @detail 游戏结束时的粒子特效逻辑
 */
public class DotSprite {

    private MinerCanvas mCanvas;
    /** 起始点X坐标 */
    private float fX;
    /** 当前Y坐标 */
    private float fY;
    /** 速度 */
    private float fV;
    /** 时间 */
    private float fTime;
    /** 最后消失时的y坐标 */
    private float fEndY;
    private Paint paint;
    private float r;
    public boolean bShow;
    /** 粒子数 */
    private static final int PARTICLE_NUMBER = 300;
    /** 最大速度 */
    private static final int MAXV = 25;
    
    /** 屏幕密度 */
    private float fDensity;

    /** 开始的y坐标 */
    private float fStartY;
    public DotSprite(MinerCanvas canvas, float fStartX, float fEndY, float fDensity,int color) {
        this.mCanvas = canvas;
        
        this.fDensity = fDensity;
        
        // Head radius, launch speed and start height all scale with density: at density 2 they are
        // 10, 340 and 640.
        r = 5.0f*fDensity;
        fV = 170.0f*fDensity;
        this.fX = fStartX;
        this.fY = 320.0f*fDensity;
        
        fStartY = 320.0f*fDensity;
        this.fEndY = fEndY;
        fTime = 0;
        paint = new Paint();
        paint.setColor(color);
        bShow = true;
    }

    public void draw(Canvas canvas) {
        fTime += 0.15;
        // Height is the start height plus 4.9t² minus vt. At density 1 the first draw gives 320 +
        // 0.11 - 25.5 ≈ 294.6, and the peak comes near t = 170 / 9.8 ≈ 17.3.
        fY = (float)(fStartY + 4.9*fTime*fTime - fV*fTime);
        
        // Screen y grows downward, so this is true once the shell has risen above fEndY.
        if (fEndY > fY) {
            bShow = false;
            Random random = new Random();
            
            int[] colors = { mCanvas.act.getResources().getColor(R.color.particle1), 
                    mCanvas.act.getResources().getColor(R.color.particle2), 
                    mCanvas.act.getResources().getColor(R.color.particle3),
                    Color.WHITE, Color.YELLOW };
            
            int[] burstColors = new int[2];
            
            int iFirstColorIndex = random.nextInt(5);
            burstColors[0]= colors[iFirstColorIndex] ;
            int iSecondColorIndex = random.nextInt(5);
            // Keeps the two burst colours distinct by moving a duplicate index to the next one,
            // with 4 wrapping to 0.
            if(iFirstColorIndex == iSecondColorIndex){
                if(iSecondColorIndex < 4){
                    iSecondColorIndex = iSecondColorIndex+1;
                } else{
                    iSecondColorIndex = 0;
                }
            } 
            burstColors[1]= colors[iSecondColorIndex] ;
            
            for (int i = 0; i < PARTICLE_NUMBER; i++) {
                // nextInt(25) * 2 runs from 0 to 48, so v takes the odd values 25 down to -23. A
                // negative v sends the particle into the opposite half-plane.
                float v = MAXV-random.nextInt(MAXV)*2;
                
                float tempX = fX;
                float tempY = fY;
                
                // An angle from 0 to 3.13 radians, in steps of 0.01.
                float fRadians = random.nextInt(314)/100f;
                float fHorizontalV = (float)(v*Math.cos(fRadians));
                float fVerticalV = (float)(v*Math.sin(fRadians));
                
                // Radius from 1 up to just under 3, times the density.
                float fRadius = (random.nextFloat() + random.nextInt(2) + 1.0f)*fDensity;
                
                ParticleSprite particle = new ParticleSprite(mCanvas, fRadius, tempX,
                        tempY, fVerticalV, fHorizontalV, burstColors[random.nextInt(2) ]);
                mCanvas.arrParticle.add(particle);
            }
        }

        canvas.drawCircle(fX, fY, r, paint);
    }
}
