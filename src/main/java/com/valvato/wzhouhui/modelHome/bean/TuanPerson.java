/*
 * Holds one team member's avatar, nickname and user id as text. Only the avatar can be read back
 * through a getter.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;

/**
 * One member of a team buy: avatar, nickname and user id (three.detail's users).
 */
public class TuanPerson implements Serializable {
	private String avatar;
	private String nickname;
	private String user_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
