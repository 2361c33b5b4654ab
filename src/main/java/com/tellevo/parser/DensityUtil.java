/*
 * Rounds dp times the system density to the nearest pixel; 10 dp at density 1.5 gives 15.
 */
package com.tellevo.parser;

import android.content.res.Resources;

public class DensityUtil {

	public static int dpToPx(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
