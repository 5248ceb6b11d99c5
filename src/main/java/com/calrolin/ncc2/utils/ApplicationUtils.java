package com.calrolin.ncc2.utils;

import android.content.Context;

public class ApplicationUtils
{
	/**
	 * Density-independent pixels to pixels: 100 dp are 200 px on a screen of density 2.
	 */
	public static float convertDpToPixel(float dp, Context context)
	{
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}
}
