/*
 * Stand-in for the outside helper library's EMUtil, which cannot be had here: only the member
 * the game calls, written from its callers. It looks up the resource named prefix + n.
 */
package cn.solrelin.util;

import android.content.Context;

public class EMUtil {

	/** Id of the resource named prefix + n of the given type ("drawable", "id", "string"...), 0 when there is none. */
	public static int getResIDByName(Context context, String prefix, int n, String type) {
		return context.getResources().getIdentifier(prefix + n, type, context.getPackageName());
	}
}
