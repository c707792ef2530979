/*
 * Stand-in for the billing SDK, which is not rebuilt here: no payment is ever made. Every request
 * answers RESULT_NOT_PAID at once, unless a test's own call to setResultForTests says otherwise.
 */
package cn.solrelin.android.pay.common;

import android.content.Context;

public class EMPayManager {

	public static final int RESULT_PAID = 1;
	public static final int RESULT_NOT_PAID = 2;

	private static int result = RESULT_NOT_PAID;

	/** For tests only: the result the next requests answer with. */
	public static void setResultForTests(int payResult) {
		result = payResult;
	}

	public static void payAutoOperators(Context context, int arrId, int price, String productWpay,
			String productMm, int count, String extra, boolean showDialog, OnPayFinishListener listener) {
		listener.onPayFinish(result);
	}
}
