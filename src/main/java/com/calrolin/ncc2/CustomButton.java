/*
 * A Button whose platform click sound effect is turned off when it is created.
 */
package com.calrolin.ncc2;

import android.content.Context;
import android.widget.Button;

public class CustomButton extends Button 
	{
		public CustomButton(Context context) {
			super(context);
			setSoundEffectsEnabled(false);
		}
	}
