/*
 * Stand-in for the billing SDK's callback, which cannot be had here. The result code 1 (paid) and
 * 4 (already ordered) are what the game treats as paid; any other code means not paid.
 */
package cn.solrelin.android.pay.common;

public interface OnPayFinishListener {
	void onPayFinish(int result);
}
