/*
 * Holds a NewUserInfo as data, which stays null until setData is called.
 */
package com.dorbelor.pm.models;

/**
 * 根据Id获取用户信息
 * 
 */
public class JsonNewUserInfo extends JsonStatus {
	private NewUserInfo data;

	public NewUserInfo getData() {
		return data;
	}

	public void setData(NewUserInfo data) {
		this.data = data;
	}
}
