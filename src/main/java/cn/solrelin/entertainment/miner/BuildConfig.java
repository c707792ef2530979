package cn.solrelin.entertainment.miner;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
