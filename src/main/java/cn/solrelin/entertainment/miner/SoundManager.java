/*
 * Loads every background track and sound effect once per singleton and plays them by the int
 * constants below. Each track gets its own looping MediaPlayer, found by resource name in raw, and
 * all effects share one SoundPool whose ids sit in arrSound at their constant's index. Each play
 * call first checks MinerApp.getMusicState. release frees both and clears the singleton, so the
 * next getInstance reloads everything.
 */
package cn.solrelin.entertainment.miner;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * 使用SoundPool和MediaPlayer加载音效和背景音 在release的时候必须将数据释放掉。这个类需要释放的有背景音的MediaPlayer，还有音效的SoundPool
 * 每个背景音用一个MediaPlayer加载，音效用同一个SoundPool加载
 */
public class SoundManager {

	private static SoundManager instance;
	private Context mContext;
	private MinerApp app;

	// 音效对象
	public SoundPool mSoundPool;

	private int[] arrSound;

	private MediaPlayer[] bgMediaPlayer; //所有背景音
	/**
	 * Array order sets the indexes playBgSound and pauseBgSound take; BG_MAIN, BG_SHOP and
	 * BG_SCENE name only the first three.
	 */
	public static final String[] bg_music = new String[]{
		"bg_main",
		"bg_shop",
		"bg_scene",
		
		"bg_scene1",
		"bg_scene2",
		"bg_scene3",
		"bg_scene4",
		
		"bg_scene5"
	};
	
	/**
	 * Each effect constant indexes arrSound, so it must equal the position of its resource in
	 * arrRes in loadSoundRes.
	 */
	public static final int BTN_CLICK = 0;
	public static final int GAME_WIN = 1;
	public static final int GAME_OVER = 2;
	public static final int CHOOSE_LEVEL = 3;
	public static final int LEVEL_START = 4;
	public static final int LEVEL_START_OVER = 5;
	public static final int DO_ACTION = 6;
	public static final int END_ACTION = 7;
	public static final int GET_COIN = 8;
	public static final int BOMB_BURST = 9;
	
	public static final int STONE_BURST = 10;
	public static final int ELECTRIC_SHOCK = 11;
	public static final int ATTACK_BOSS = 12;
	public static final int COUNT_DOWN = 13;
	public static final int FIRE_WORKS = 14;
	public static final int PROP_TURN = 15;
	public static final int NEXT_LEVEL = 16;
	public static final int BUY_PROP = 17;
	public static final int GO = 18;
	public static final int MAGNET = 19;
	public static final int GAME_END_SCORE = 20;
	
	public static final int GAME_END_COIN = 21;
	public static final int GET_AWARD = 22;
	public static final int TIME_LESS = 23;
	
	
	public static final int BG_MAIN = 0;
	public static final int BG_SHOP = 1;
	public static final int BG_SCENE = 2;

	/**
	 * Built on the first call; later calls ignore the context passed in.
	 */
	public static SoundManager getInstance(Context context) {
		if (instance == null) {
			instance = new SoundManager(context);
		}
		return instance;
	}

	private SoundManager(Context context) {
		mContext = context.getApplicationContext();
		// The cast needs the application class to be MinerApp, otherwise it throws
		// ClassCastException.
		app = (MinerApp)context.getApplicationContext();
		loadSoundRes();
	}

	/** 加载音效资源 */
	private void loadSoundRes() {
		
		//加载背景音乐
		bgMediaPlayer = new MediaPlayer[bg_music.length];
		for(int i=0; i<bg_music.length; i++){
			// getIdentifier gives 0 for an unknown name and MediaPlayer.create returns null on
			// failure, so entries can be null, and every use checks for that.
			int iRes = mContext.getResources().getIdentifier(bg_music[i], "raw", mContext.getPackageName());
			bgMediaPlayer[i] = MediaPlayer.create(mContext, iRes);
			if (bgMediaPlayer[i] != null) {
				bgMediaPlayer[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
				bgMediaPlayer[i].setLooping(true);
			}
		}
		
			//加载sound pool音效
				mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
				int[] arrRes = new int[]{R.raw.btn_click,
						R.raw.game_win,
						R.raw.game_over,
						R.raw.btn_click,
						R.raw.level_start,
						R.raw.level_start_over,
						R.raw.do_action,//6
						R.raw.end_action,
						R.raw.buy_prop,
						R.raw.bomb_burst,//9
						R.raw.stone_burst,
						R.raw.electric_shock,//11
						R.raw.attack_boss,
						R.raw.countdown,
						R.raw.fire_work,//14
						R.raw.prop_turn,
						R.raw.next_level,//16
						R.raw.buy_prop,
						R.raw.go,
						R.raw.magnet,
						R.raw.game_end_score,//20
						R.raw.game_end_coin,
						R.raw.get_award,
						R.raw.time_less
						};
				
				arrSound = new int[arrRes.length];
				int i = 0;
				for(int raw : arrRes){
					// SoundPool loads asynchronously, so playing an id before its load finishes
					// can give no sound.
					arrSound[i] = mSoundPool.load(mContext, raw, 1);
					i++;
				}
	}

	
	/** 从头播放背景音乐 */
	public void playBgSound(int scene){
			if(app.getMusicState()){
				if(bgMediaPlayer[scene] != null){
					// seekTo(0) makes a paused track restart from the beginning instead of
					// resuming.
					bgMediaPlayer[scene].seekTo(0);
					bgMediaPlayer[scene].start();
				}
			}
	}
	
	/** 暂停正在播放的背景音乐 */
	public void pauseBgSound(int scene) {
		if(bgMediaPlayer[scene] != null && bgMediaPlayer[scene].isPlaying()){
			bgMediaPlayer[scene].pause();
		}
	}
	
	
	public int playLoopSound(int sound){
		int streamID = 0;
		if(app.getMusicState()){
			if (mSoundPool != null) {
				// A loop count of -1 repeats until pauseSound gets the returned stream id; 0 is
				// returned when sound is off or the pool is released.
				streamID = mSoundPool.play(arrSound[sound], 1, 1, 0, -1, 1);
			}
		}
		return streamID;
	}

	/** 播放音效 */
	public int playSound(int sound) {
		int streamID = 0;
		if(app.getMusicState()) {
			if (mSoundPool != null) {
				streamID = mSoundPool.play(arrSound[sound], 1, 1, 0, 0, 1);
			}
		}
		return streamID;
	}
	
	public void pauseSound(int iStreamID){
		if(mSoundPool != null){
			mSoundPool.pause(iStreamID);
		}
	}

	/** 释放音乐、音效资源 */
	public void release() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		
		for(int i=0; i<bg_music.length; i++){
			if(bgMediaPlayer[i] != null){
				bgMediaPlayer[i].release();
				bgMediaPlayer[i] = null;
			}
		}
		// Clearing instance lets getInstance build fresh players; an old reference to this object
		// finds mSoundPool null, so its effect methods return 0.
		instance = null;
	}
}
