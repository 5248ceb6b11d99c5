/*
 * Builds a Typeface from the elgrande.ttf asset using the given Context's AssetManager.
 */
package com.calrolin.ncc2.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontsManager
{
	public static Typeface getElGrandeFont(Context context)
	{
		return (Typeface.createFromAsset(context.getAssets(), "elgrande.ttf") );
	}
}
