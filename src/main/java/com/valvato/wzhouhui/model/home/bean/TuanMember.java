/*
 * Serializable holder for one team member's avatar, nickname and user id, each stored as the
 * String it was set with, so it can sit inside TuanDetail's member list when that bean is
 * serialized.
 */
package com.valvato.wzhouhui.model.home.bean;

import java.io.Serializable;

/**
 * One member of a team buy: avatar, nickname and user id (three.detail's users).
 */
public class TuanMember implements Serializable {
	private String avatar;
	private String nickname;
	private String userId;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
