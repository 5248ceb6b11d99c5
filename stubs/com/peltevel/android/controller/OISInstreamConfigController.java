/*
 * Stand-in for the OIS ad SDK: the settings of its ads, the model's config.
 */
package com.peltevel.android.controller;

import java.util.HashMap;

public class OISInstreamConfigController {
	private final HashMap<String, Object> config;

	public OISInstreamConfigController(HashMap<String, Object> config) {
		this.config = config;
	}
}
