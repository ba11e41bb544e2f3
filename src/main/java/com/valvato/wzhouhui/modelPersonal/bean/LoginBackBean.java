/*
 * Keeps only the user id from the login reply. It can be read but has no setter.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

import java.io.Serializable;

/**
 * 登录返回的用户信息（data.user）
 */
public class LoginBackBean implements Serializable {

    private String userId;

    public String getUserId() {
        return userId;
    }
}
