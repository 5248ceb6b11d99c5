/*
 * Stand-in for the arena SDK: a player's public data.
 */
package com.calrolin.bdarenaconnector.data;

public class BDArenaPlayerData {
	private final int auid;
	private final String nickname;
	private final boolean registered;
	private final int age;
	private final String gender;
	private final String deviceSystemName;
	private final String deviceModel;
	private final String avatarImageThumb;

	public BDArenaPlayerData(int auid, String nickname, boolean registered, int age, String gender,
			String deviceSystemName, String deviceModel, String avatarImageThumb) {
		this.auid = auid;
		this.nickname = nickname;
		this.registered = registered;
		this.age = age;
		this.gender = gender;
		this.deviceSystemName = deviceSystemName;
		this.deviceModel = deviceModel;
		this.avatarImageThumb = avatarImageThumb;
	}

	public int getAuid() { return auid; }
	public String getNickname() { return nickname; }
	public boolean isRegistered() { return registered; }
	public int getAge() { return age; }
	public String getGender() { return gender; }
	public String getDeviceSystemName() { return deviceSystemName; }
	public String getDeviceModel() { return deviceModel; }
	public String getAvatarImageThumb() { return avatarImageThumb; }
}
