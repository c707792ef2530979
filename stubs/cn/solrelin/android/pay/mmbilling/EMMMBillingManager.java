/*
 * Stand-in for the operator billing SDK's manager, which is not rebuilt here: init has nothing to
 * set up, as payments go through the EMPayManager stand-in.
 */
package cn.solrelin.android.pay.mmbilling;

import android.app.Activity;

public class EMMMBillingManager {

	private static final EMMMBillingManager instance = new EMMMBillingManager();

	public static EMMMBillingManager getInstance() {
		return instance;
	}

	public void init(Activity activity) {
	}
}
