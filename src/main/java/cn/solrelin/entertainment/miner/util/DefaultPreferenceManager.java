/*
 * Reads and writes int values in the app's private preference file named by Constant.PREF_NAME,
 * opening the file afresh on every call.
 */
package cn.solrelin.entertainment.miner.util;

import android.content.Context;

import cn.solrelin.entertainment.miner.common.Constant;

/**
 * Persisted item counters ("dj_boom", "dj_add_times"), kept in the preference file
 * Constant.PREF_NAME.
 */
public class DefaultPreferenceManager {

	public static int getInt(Context context, String key, int defValue) {
		return context.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		// commit() finishes the write before it returns, so a getInt made right after this call
		// sees the new value.
		context.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
