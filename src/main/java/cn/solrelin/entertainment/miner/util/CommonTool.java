/*
 * Holds static game helpers. One unlocks an achievement, saves it and announces it in a custom
 * toast. The other checks whether the second of two dates is the day right after the first.
 */
package cn.solrelin.entertainment.miner.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.solrelin.entertainment.miner.MinerApp;
import cn.solrelin.entertainment.miner.R;
import cn.solrelin.entertainment.miner.common.Constant;

/**
 * 游戏常用public方法的集合
 */
public class CommonTool {
	
	/**
	 * 成就达成后显示toast，可以设置成自定义的封装
	 * @param context   上下文
	 * @param achieveIndex  达成的成就
	 */
	public static void showAchieveToast(Context context,int achieveIndex){
		MinerApp app = (MinerApp)context.getApplicationContext(); 
		int[] achieveState=app.getAchieveState();
		
		// Only an UNABLE achievement changes, so a repeat call for an index that is already
		// unlocked or used does nothing and shows no second toast.
		if(achieveState[achieveIndex]==Constant.ACHIEVE_STATE_UNABLE){
			achieveState[achieveIndex]=Constant.ACHIEVE_STATE_ABLE;
			app.saveAchieve(achieveIndex, Constant.ACHIEVE_STATE_ABLE);
			Toast toast = new Toast(context);	
			RelativeLayout achieveLayout =(RelativeLayout) View.inflate(context, R.layout.achieve_single_item, null);
			System.out.println("achieveLayout===="+achieveLayout+"-------------------CommomTool");
			ImageView imgText = (ImageView) achieveLayout.findViewById(R.id.img_text);
			// The drawable number is achieveIndex+1, so achievement 0 uses number 1.
			imgText.setBackgroundResource(ImageTools.getResId(context.getApplicationContext(), "drawable", "achieve_text",(achieveIndex+1)));

			toast.setView(achieveLayout);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
			
			
			//开始判断，是否是成就之王
			boolean bAllAchieveAble = true;
			// Indexes 0 to 28 are checked; once none is UNABLE, the recursive call unlocks 29.
			// That nested call ends at its own check, because 29 is then ABLE, so the recursion
			// stops after one level.
			for(int i=0;i<29;i++)
			{
				if(achieveState[i]==Constant.ACHIEVE_STATE_UNABLE)
				{
					bAllAchieveAble = false;
					break;
				}
			}
			if(bAllAchieveAble)
			{
				showAchieveToast(context, 29);
			}

		}
		
	}
	
	/**
	 * 判断两个日期是否连续
	 */
	public static boolean dateIsConsecutive(String startTime,String endTime){
		
		int[] monthDayCount={31,28,31,30,31,30,31,31,30,31,30,31};
		
		String[] sStart=startTime.split("-");
		int[] iStart=new int[3];
		for(int i=0;i<3;i++){
			iStart[i]=Integer.parseInt(sStart[i]);
		}
		String[] sEnd=endTime.split("-");
		int[] iEnd=new int[3];
		for(int i=0;i<3;i++){
			iEnd[i]=Integer.parseInt(sEnd[i]);
		}
		if(iStart[0]%400==0||(iStart[0]%4==0&&iStart[0]%100!=0)){//闰年
			monthDayCount[1]=29;
		}
		if(iEnd[0]==iStart[0]){
			if(iEnd[1]==iStart[1]){//年月相等
				if(iEnd[2]-iStart[2]==1){
					return true;
				}else{
					return false;
				}
			}else{//年相等，月不同
				if(iEnd[1]-iStart[1]==1&&iEnd[2]+monthDayCount[iStart[1]-1]-iStart[2]==1){//前一天为上个月最后一天，后一天为下个月1号
					return true;
				}else{
					return false;
				}
			}
		}else{
			// Across years only a start of 12-31 and an end of 1-1 in the next year pass: 1+12-12
			// = 1, end day 1, start day 31.
			if(iEnd[0]-iStart[0]==1&&iEnd[1]+12-iStart[1]==1&&iEnd[2]==1&&iStart[2]==31){//年份不同前一个为31号，后一个为1号
				return true;
			}else{
				return false;
			}
		}
		
	}
}
