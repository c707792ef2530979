/*
 * Keeps the game's session state in public fields and persists progress, coins, purchases, sign-in
 * rewards, one-time tip flags and achievement progress in a private SharedPreferences store opened
 * in onCreate. Each save method writes its key and commits at once, so a getter called right after
 * sees the new value. The total-score, coin, current-car and six gem savers read the stored value
 * back and, when it reaches a threshold, show an achievement toast through CommonTool and set a
 * per-achievement flag so that toast appears once. onCreate must run before any preference method,
 * since pref and edit stay null until then.
 */
package cn.solrelin.entertainment.miner;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.solrelin.entertainment.miner.common.Constant;
import cn.solrelin.entertainment.miner.util.CommonTool;

public class MinerApp extends Application{
	public static final String PREFER_FILE = "g_miner";
	
	/**
	 * Opened once in onCreate; every getter reads from it, and the single Editor below is reused
	 * by every saver instead of one per call.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor edit;
	
	public boolean isLastPoint;
	//当前关卡，初始为0
	public int iCurLevel = 0;
	public int iCurScene = 1;//当前游戏场景
	
	//关卡目标分数
	public String sGameGoal = "3000";
	public boolean isMiner;
	
	public void onCreate() {
		super.onCreate();
		setScreenDM();
		// MODE_PRIVATE keeps the file to this app; every getter and saver in this class goes
		// through this one file name.
		pref = getSharedPreferences("cn.g_miner_default_pref", MODE_PRIVATE);
		edit = pref.edit();
	};
	
	/**
	 * These flags and the 90 game time live only in memory and return to these defaults whenever
	 * the process starts again, since nothing in this class stores them.
	 */
	public int iGameTime = 90;
	public boolean isFourLeaves = false;
	public boolean isDoubleGold = false;
	public boolean isLaserAiming = false;
	public boolean isMetalCoat = false;
	public boolean isInsulateCoat = false;
	
	/**
	 * Normalises the metrics to landscape so the larger side always lands in SCREEN_WIDTH: a
	 * portrait report of width 1080 and height 1920 becomes SCREEN_WIDTH 1920 and SCREEN_HEIGHT
	 * 1080, and equal sides take the else branch unchanged.
	 */
	public void setScreenDM(){
		DisplayMetrics dm = getResources().getDisplayMetrics();

		if (dm.heightPixels < dm.widthPixels) {
			Constant.SCREEN_WIDTH = dm.widthPixels;
			Constant.SCREEN_HEIGHT = dm.heightPixels;
		} else {
			Constant.SCREEN_WIDTH = dm.heightPixels;
			Constant.SCREEN_HEIGHT = dm.widthPixels;
		}
		Constant.DENSITY = dm.density;
	}
	
	
	/**
	 * This flag also gates every sound in SoundManager, which checks getMusicState before each
	 * play.
	 */
	public void saveMusicState(boolean state){
		edit.putBoolean("music_state", state);
		edit.commit();
	}
	
	public boolean getMusicState(){
		// Defaults to true, so a fresh install starts with sound on.
		return pref.getBoolean("music_state", true);
	}
	
	//记录当前用户点了几次按钮
	public void saveCurClick(int click){
		edit.putInt("cur_click", click);
		edit.commit();
	}
	
	public int getCurClick(){
		return pref.getInt("cur_click", 0);
	}
	
	//把用户每次得一次分保存到总成就分数中
	public void saveTotalScore(int score){
		// The achievements are checked against the total with the new score added.
		int iTotalScore = pref.getInt("totalScore", 0) + score;
		// Adds to the stored total instead of replacing it: with 4800 stored and score 300, 5100
		// is written.
		edit.putInt("totalScore", iTotalScore);
		edit.commit();
		// The check reads the value back from the store, so it has to come after the commit.
		getTotalScore();
	}

	//读取总分，同时检查所有分数类成就
	public int getTotalScore(){
		// Although named as a getter, each call can show toasts and write flags; the checks are
		// independent ifs, so a jump from 0 to 60000 shows the 5000, 10000 and 50000 toasts in one
		// call, while a flag already true skips its toast.
		int iTotalScore = pref.getInt("totalScore", 0);
		
		// Each toast index is the flag tag minus one: tag 1 shows toast 0. The same offset holds
		// for the coin, car and gem achievements below.
		if(iTotalScore >= 5000 && !getIsGetChengjiuOnce(1)){
			CommonTool.showAchieveToast(this, 0);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 1);
		}
		if(iTotalScore >= 10000 && !getIsGetChengjiuOnce(2)){
			CommonTool.showAchieveToast(this, 1);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 2);
		}
		
		if(iTotalScore >= 50000 && !getIsGetChengjiuOnce(3)){
			CommonTool.showAchieveToast(this, 2);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 3);
		}
		
		if(iTotalScore >= 80000 && !getIsGetChengjiuOnce(4)){
			CommonTool.showAchieveToast(this, 3);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 4);
		}
		
		if(iTotalScore >= 100000 && !getIsGetChengjiuOnce(5)){
			CommonTool.showAchieveToast(this, 4);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 5);
		}
		
		if(iTotalScore >= 300000 && !getIsGetChengjiuOnce(6)){
			CommonTool.showAchieveToast(this, 5);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 6);
		}
		
		if(iTotalScore >= 400000 && !getIsGetChengjiuOnce(7)){
			CommonTool.showAchieveToast(this, 6);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 7);
		}
		
		if(iTotalScore >= 500000 && !getIsGetChengjiuOnce(8)){
			CommonTool.showAchieveToast(this, 7);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 8);
		}
		
		if(iTotalScore >= 1000000 && !getIsGetChengjiuOnce(9)){
			CommonTool.showAchieveToast(this, 8);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 9);
		}
		
		if(iTotalScore >= 2000000 && !getIsGetChengjiuOnce(10)){
			CommonTool.showAchieveToast(this, 9);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 10);
		}
		
		return iTotalScore;
	}
	
	
	//该标志保证一个成就只提示一次
	//参数为第几个成就，以及该成就是否已获取
	public void saveIsGetChengjiuOnce(boolean bGetOnce, int iTag){
		// The key is the prefix plus the tag, e.g. tag 3 writes isgetchengjiuonce3; the tags used
		// here are 1 to 19 and 23 to 28.
		edit.putBoolean("isgetchengjiuonce" + iTag, bGetOnce);
		edit.commit();
	}
	//参数tag为第几个成就
	public boolean getIsGetChengjiuOnce(int iTag){
		// Defaults to false, so every achievement starts unclaimed.
		return pref.getBoolean("isgetchengjiuonce" + iTag, false);
	}
	
	//保存最高游戏分数
	public void saveHighScore(int score){
		// Overwrites without comparing, unlike saveLevelHighestScore, so the caller decides
		// whether the value is higher.
		edit.putInt("highest_score", score);
		edit.commit();
	}
	
	//保存过的最高关卡
	public void saveLevel(int level){
		edit.putInt("ok_level", level);
		edit.commit();
	}
	
	//过的最高关卡，默认为6
	public int getOkLevel(){
		return pref.getInt("ok_level", 6);
	}
	
	//每一关的最高得分，仅在新分数更高时保存
	public void saveLevelHighestScore(int level, int score){
		int preScore = getLevelHighestScore(level);
		// The comparison is strict, so an equal score writes nothing; with nothing saved preScore
		// is 0, so any positive score is stored and a zero score is not.
		if(score > preScore){
			edit.putInt("level_highest_score" + level, score);
			edit.commit();
		}
	}
	
	//每一关的最高得分，大于这个分则为最高分
	public int getLevelHighestScore(int level){
		return pref.getInt("level_highest_score" + level, 0);
	}
	
	//保存游戏币的数量
	public void saveGameCoin(int num){
		// num replaces the stored balance rather than adding to it, unlike saveTotalScore.
		edit.putInt("game_coin_num", num);
		edit.commit();
		
		// The thresholds test the stored balance. Spending back below one never revokes its
		// achievement, and reaching it again never repeats the toast, because of the flags.
		int iCoin = getGameCoin();
		if(iCoin >= 1000 && !getIsGetChengjiuOnce(11)){
			CommonTool.showAchieveToast(this, 10);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 11);
		}
		if(iCoin >= 2000 && !getIsGetChengjiuOnce(12)){
			CommonTool.showAchieveToast(this, 11);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 12);
		}
		
		if(iCoin >= 3000 && !getIsGetChengjiuOnce(13)){
			CommonTool.showAchieveToast(this, 12);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 13);
		}
		
		if(iCoin >= 5000 && !getIsGetChengjiuOnce(14)){
			CommonTool.showAchieveToast(this, 13);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 14);
		}
		
		if(iCoin >= 7000 && !getIsGetChengjiuOnce(15)){
			CommonTool.showAchieveToast(this, 14);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 15);
		}
		
		if(iCoin >= 8000 && !getIsGetChengjiuOnce(16)){
			CommonTool.showAchieveToast(this, 15);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 16);
		}
		
		if(iCoin >= 9000 && !getIsGetChengjiuOnce(17)){
			CommonTool.showAchieveToast(this, 16);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 17);
		}
		
		if(iCoin >= 10000 && !getIsGetChengjiuOnce(18)){
			CommonTool.showAchieveToast(this, 17);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 18);
		}
	}
	
	public int getGameCoin(){
		return pref.getInt("game_coin_num", 0);
	}
	
	//保存最近一次登陆的时间
	public void saveLoadDate(String curDate){
		edit.putString("last_load_date", curDate);
		edit.commit();
	}
	
	//获取最近一次登录的时间
	public String getLastloadDate(){
		// Returns a fixed fallback string when no sign-in date has been saved yet.
		return pref.getString("last_load_date", "2011-12-22");
	}
	
	//保存签到天数
	public void saveLoadGameDays(int days){
		edit.putInt("load_days", days);
		edit.commit();
	}
	
	//获取签到天数
	public int getLoadGameDays(){
		// Defaults to 1 day when nothing has been saved.
		return pref.getInt("load_days", 1);
	}
	
	//保存签到奖励的领取情况
	public void saveloadRewardState(int index, int state){
		// The key embeds the index, e.g. index 2 uses reward2state; indexes never saved read back
		// as 0.
		edit.putInt("reward" + index + "state", state);
		edit.commit();
	}
	
	//领取签到奖励时需要判断是否已经领取
	public int getloadRewardState(int index){
		return pref.getInt("reward" + index + "state", 0);
	}
	
	//保存点是否翻开
	public void saveScenePoint(boolean isOpen, int iPoint){
		edit.putBoolean("scene_point" + iPoint, isOpen);
		edit.commit();
	}
	
	//第一个点为可用
	public boolean getScenePoint(int iPoint){
		// Point 0 defaults to open and every other point to closed until saveScenePoint stores a
		// value; a stored false for point 0 still wins over this default.
		boolean bOpen = false;
		if(iPoint == 0){
			bOpen = true;
		}
		return pref.getBoolean("scene_point" + iPoint, bOpen);
	}
	
	//保存当前用户使用了那辆车
	public void saveCurUsedCar(int iCar){
		edit.putInt("game_current_car", iCar);
		edit.commit();
		
		// Only car 5 earns flag 19 (toast 18), and the check reads the committed value back.
		if(getCurUsedCar() == 5 && !getIsGetChengjiuOnce(19)){
			CommonTool.showAchieveToast(this, 18);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 19);
		}
	}
	
	public void saveCurScenePoint(int iCurlevel){
		edit.putInt("cur_scene_point", iCurlevel);
		edit.commit();
	}
	
	public int getCurScenePoint(){
		return pref.getInt("cur_scene_point", 0);
	}
	
	//获得当前用户的车
	public int getCurUsedCar(){
		// Defaults to car 1 when no car has been saved.
		return pref.getInt("game_current_car", 1);
	}
	
	//保存车辆是否买过
	public void saveCarIsBuy(boolean isBuy, int iCar){
		edit.putBoolean("car_is_buy" + iCar, isBuy);
		edit.commit();
	}
	
	//车辆是否被买了
	public boolean getCarIsBuy(int iCar){
		// Every car reads as not bought until a value is saved for it.
		return pref.getBoolean("car_is_buy" + iCar, false);
	}
	
	//保存清理工的数量
	public void saveCleanerNums(int num){
		edit.putInt("game_cleaner", num);
		edit.commit();
	}
	
	//查看清理工的数量
	public int getCleanerNum(){
		return pref.getInt("game_cleaner", 0);
	}
	
	//保存激光瞄准器的奖励状态
	public void saveShowLaser(boolean isShow){
		edit.putBoolean("show_laser", isShow);
		edit.commit();
	}
	
	//激光瞄准器　是否已进行了奖励
	public boolean getShowLaser(){
		return pref.getBoolean("show_laser", false);
	}
	
	//一个关卡的钻石是否全被采集了
	public void saveAllGoldGot(boolean isGot, int iLevel){
		edit.putBoolean("all_gold_were_got" + iLevel, isGot);
		edit.commit();
	}
	
	public boolean getAllGoldGot(int iLevel){
		return pref.getBoolean("all_gold_were_got" + iLevel, false);
	}
	
	private void saveAchieveStr(String achieveStr){
		edit.putString("str_achieve", achieveStr);
		edit.commit();
	}
	
	private String getAchieveStr(){
		return pref.getString("str_achieve", "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
	}
	
	public int[] getAchieveState(){
		// The array always has 30 slots, and slots beyond the stored list stay 0; a stored list
		// longer than 30 throws ArrayIndexOutOfBoundsException and a non-numeric entry throws
		// NumberFormatException.
		int[] count = new int[30];
		String[] arrAchieve = getAchieveStr().split(",");
		// String.split drops trailing empty strings, so the trailing comma written by saveAchieve
		// adds no empty entry.
		for(int i=0; i<arrAchieve.length; i++){
			count[i] = Integer.valueOf(arrAchieve[i]);
		}
		
		return count;
	}
	
	//保存某个成就值，
	public void saveAchieve(int achieveIndex, int iState){
		// Rewrites the whole list: achieveIndex must be 0 to 29, and the stored text holds all 30
		// values, each followed by a comma, e.g. setting index 2 to 1 gives 0,0,1,0 and so on.
		int[] count = getAchieveState();
		count[achieveIndex] = iState;
		
		StringBuffer sb = new StringBuffer();
		for(int j=0; j<count.length; j++){
			sb.append(count[j])
			.append(",");
		}
		sb.substring(0, sb.length()-1);
		saveAchieveStr(sb.toString());
	}
	
	//保存小钻石的数量
	public void saveSmallGold(int iNum){
		// The 500 check uses the stored count, so iNum is an absolute total; the other five gem
		// savers below follow the same pattern with tags 24 to 28.
		edit.putInt("smallgold", iNum);
		edit.commit();
		if(getSmallGold() >= 500 && !getIsGetChengjiuOnce(23)){
			CommonTool.showAchieveToast(this, 22);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 23);
		}
	}
	
	//获得小钻石的数量
	public int getSmallGold(){
		return pref.getInt("smallgold", 0);
	}
	
	//保存中钻石的数量
	public void saveMidGold(int iNum){
		edit.putInt("midgold", iNum);
		edit.commit();
		Log.v("qq", getMidGold()+"-------midgoldnumllllll");
		if(getMidGold() >= 500 && !getIsGetChengjiuOnce(24)){
			Log.v("qq", "i ma  midgold show");
			CommonTool.showAchieveToast(this, 23);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 24);
		}
	}
	
	//获得中钻数量
	public int getMidGold(){
		return pref.getInt("midgold", 0);
	}
	
	//保存大钻的数量
	public void saveBigGold(int iNum){
		edit.putInt("biggold", iNum);
		edit.commit();
		if(getBigGold() >= 500 && !getIsGetChengjiuOnce(25)){
			CommonTool.showAchieveToast(this, 24);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 25);
		}
	}
	
	//获得大钻数量
	public int getBigGold(){
		return pref.getInt("biggold", 0);
	}
	
	//保存绿钻的数量
	public void saveGreenDia(int iNum){
		edit.putInt("GreenDia", iNum);
		edit.commit();
		if(getGreenDia() >= 500 && !getIsGetChengjiuOnce(26)){
			CommonTool.showAchieveToast(this, 25);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 26);
		}
	}
	
	//得到绿钻的数量
	public int getGreenDia(){
		return pref.getInt("GreenDia", 0);
	}
	
	//保存蓝钻的数量
	public void saveBlueDia(int iNum){
		edit.putInt("BlueDia", iNum);
		edit.commit();
		if(getBlueDia() >= 500 && !getIsGetChengjiuOnce(27)){
			CommonTool.showAchieveToast(this, 26);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 27);
		}
	}
	
	//得到蓝钻的数量
	public int getBlueDia(){
		return pref.getInt("BlueDia", 0);
	}
	
	//保存紫钻的数量
	public void savePurpleDia(int iNum){
		edit.putInt("PurpleDia", iNum);
		edit.commit();
		if(getPurpleDia() >= 500 && !getIsGetChengjiuOnce(28)){
			CommonTool.showAchieveToast(this, 27);//弹出成就提示框
			saveIsGetChengjiuOnce(true, 28);
		}
	}
	
	//得到紫钻的数量
	public int getPurpleDia(){
		return pref.getInt("PurpleDia", 0);
	}
	
	//保存当前关卡是否已领取奖励
	public void saveIsGetGameAward(boolean b, int iCurLevel){
		edit.putBoolean("isgetgameaward" + iCurLevel, b);
		edit.commit();
	}
	
	public boolean getIsGetGameAward(int iCurLevel){
		return pref.getBoolean("isgetgameaward" + iCurLevel, false);
	}
	
	public void saveIsAwardGoldDouble(boolean b){
		edit.putBoolean("awardgolddouble", b);
		edit.commit();
	}
	
	public boolean getIsAwardGoldDouble(){
		return pref.getBoolean("awardgolddouble", false);
	}
	
	public void saveIsAwardFourLeaves(boolean b){
		edit.putBoolean("awardfourleaves", b);
		edit.commit();
	}
	
	public boolean getIsAwardFourLeaves(){
		return pref.getBoolean("awardfourleaves", false);
	}
	
	public void saveIsAwardLaser(boolean b){
		edit.putBoolean("awardlaser", b);
		edit.commit();
	}
	
	public boolean getIsAwardLaser(){
		return pref.getBoolean("awardlaser", false);
	}
	
	//第一次碰到石头的提示标志
	public void saveFirstGetStone(boolean b){
		edit.putBoolean("firstgetstone", b);
		edit.commit();
	}
	
	public boolean getFirstGetStone(){
		// This and the other first-time tip flags below default to true, so on a fresh install
		// each tip reads as still pending until false is saved.
		return pref.getBoolean("firstgetstone", true);
	}
	
	public void saveBoomStone(boolean b){
		edit.putBoolean("boomstone", b);
		edit.commit();
	}
	
	public boolean getBoomStone(){
		return pref.getBoolean("boomstone", true);
	}
	
	//第一次玩水管关卡的标志
	public void saveFirstPipeLevel(boolean b){
		edit.putBoolean("firstpipelevel", b);
		edit.commit();
	}
	
	public boolean getFirstPipeLevel(){
		return pref.getBoolean("firstpipelevel", true);
	}
	
	//第一次获取清理工，需要出现一次提示
	public void saveFirstGetCleaner(boolean b){
		edit.putBoolean("firstgetcleaner",b);
		edit.commit();
	}
	
	public boolean getFirstGetCleaner(){
		return pref.getBoolean("firstgetcleaner", true);
	}
	
	//保存激活关卡
	public void saveIsActiveLevel(boolean isActive){
		edit.putBoolean("isactivelevel", isActive);
		edit.commit();
	}
	
	//关卡是否已激活
	public boolean getIsActiveLevel(){
		// Reads as false until a value has been saved.
		return pref.getBoolean("isactivelevel", false);
	}
	
	public void saveLevelIsPlayed(boolean isPlayed, int level){
		edit.putBoolean("thislevelisplayed" + level, isPlayed);
		edit.commit();
	}
	
	public boolean getLevelIsPlayed(int level){
		// Each level reads as not played until a value is saved under its own key.
		return pref.getBoolean("thislevelisplayed" + level, false);
	}
	
}
