/*
 * Stand-in for the arena SDK: console log switches, stored as given.
 */
package com.calrolin.bdarenaconnector.core;

public class BDArenaSettings {
	static boolean gateLog, playLog, chatLog, advLog;

	public static void setEnabledArenaGateConsoleLog(boolean enabled) { gateLog = enabled; }
	public static void setEnabledArenaPlayConsoleLog(boolean enabled) { playLog = enabled; }
	public static void setEnabledArenaChatConsoleLog(boolean enabled) { chatLog = enabled; }
	public static void setEnabledArenaAdvConsoleLog(boolean enabled) { advLog = enabled; }
}
