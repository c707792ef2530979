/*
 * Stand-in for the version-check client, whose server cannot be reached here: it finds no newer
 * version, so nothing is shown.
 */
package cn.solrelin.checkversion;

import android.app.Activity;

public class CheckVersion {

	public CheckVersion(Activity activity) {
	}

	public void Check() {
	}
}
