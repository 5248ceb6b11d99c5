/*
 * Stand-in for the arena SDK: look of the arena console, stored as given; the console reads the
 * sections to show, the base colour and the backgrounds.
 */
package com.calrolin.bdarenaconnector;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class BDArenaUISettings {
	static int baseColorResource, buttonColorResource, avatarImageBorderColorResource, buttonTextColorResource,
			textColorResource, privacyPolicyTextColorResource, textFieldFontColorResource, textFieldBorderColorResource,
			backgroundResource, achievementsBackgroundResource, leaderboardsBackgroundResource;
	static Drawable meBackgroundDrawable, achievementBackgroundDrawable, leaderboardBackgroundDrawable;
	static Typeface boldTypeface;
	static boolean showMeSection = true, showAchievementsSection = true, showLeaderboardsSection = true;

	public static void setBaseColorResource(int id) { baseColorResource = id; }
	public static void setButtonColorResource(int id) { buttonColorResource = id; }
	public static void setAvatarImageBorderColorResource(int id) { avatarImageBorderColorResource = id; }
	public static void setButtonTextColorResource(int id) { buttonTextColorResource = id; }
	public static void setTextColorResource(int id) { textColorResource = id; }
	public static void setPrivacyPolicyTextColorResource(int id) { privacyPolicyTextColorResource = id; }
	public static void setTextFieldFontColorResource(int id) { textFieldFontColorResource = id; }
	public static void setTextFieldBorderColorResource(int id) { textFieldBorderColorResource = id; }
	public static void setBackgroundResource(int id) { backgroundResource = id; }
	public static void setAchievementsBackgroundResource(int id) { achievementsBackgroundResource = id; }
	public static void setLeaderboardsBackgroundResource(int id) { leaderboardsBackgroundResource = id; }
	public static void setMeBackgroundDrawable(Drawable d) { meBackgroundDrawable = d; }
	public static void setAchievementBackgroundDrawable(Drawable d) { achievementBackgroundDrawable = d; }
	public static void setLeaderboardBackgroundDrawable(Drawable d) { leaderboardBackgroundDrawable = d; }
	public static void setBoldTypeface(Typeface typeface) { boldTypeface = typeface; }
	public static void setShowMeSection(boolean show) { showMeSection = show; }
	public static void setShowAchievementsSection(boolean show) { showAchievementsSection = show; }
	public static void setShowLeaderboardsSection(boolean show) { showLeaderboardsSection = show; }
}
