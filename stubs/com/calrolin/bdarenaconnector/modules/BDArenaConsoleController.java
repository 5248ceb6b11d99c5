/*
 * Stand-in for the arena SDK: the arena console, a plain dialog listing the sections that
 * BDArenaUISettings says to show.
 */
package com.calrolin.bdarenaconnector.modules;

import android.app.AlertDialog;
import android.content.Context;

import com.calrolin.bdarenaconnector.BDArenaConnector;

public class BDArenaConsoleController {
	private static final BDArenaConsoleController instance = new BDArenaConsoleController();

	public static BDArenaConsoleController getInstance() {
		return instance;
	}

	public void initArenaConsole(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("Arena")
				.setMessage(BDArenaConnector.getInstance().consoleText())
				.setPositiveButton("OK", null)
				.show();
	}
}
