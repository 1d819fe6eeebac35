/*
 * Holds a user's third-party login details and stores them as a row of the OauthPlatformInfo table
 * through xUtils. client records the platform with the APP, QQ, WEIXIN and SINA codes, and the
 * static getSex turns a platform's sex value into this class's code. String fields start empty
 * rather than null, and the seven-argument constructor keeps that rule by ignoring empty inputs.
 */
package com.dorbelor.pm.models;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * auth 授权
 */
@Table(name = "OauthPlatformInfo")
public class OauthPlatformInfo implements Serializable {

    private static final long serialVersionUID = -4269835643267286434L;

    /**
     * These are the codes for client; WEIXIN, value 2, is the default that a no-argument instance
     * gets.
     */
    public static final int APP = 0;
    public static final int QQ = 1;
    public static final int WEIXIN = 2;
    public static final int SINA = 3;

    /**
     * Local table key; fastjson skips it both when writing and when reading, so a JSON payload
     * cannot set it.
     */
    @JSONField(serialize = false, deserialize = false, name = "_id")
    @Id
    @Column(column = "_id")
    protected long _id;

    @Column(column = "uid")
    private String uid = "";

    @Column(column = "username")
    private String username = "";

    @Column(column = "token")
    private String token = "";

    @Column(column = "icon")
    private String icon = "";

    @Column(column = "client")
    private int client = WEIXIN;

    @Column(column = "sex")
    private int sex;

    /**
     * Stored under the column _from, since a bare from is an SQL keyword.
     */
    @Column(column = "_from")
    private int from;

    public OauthPlatformInfo() {
    }

    /**
     * 设置第三方授权相关信息
     *
     * @param uid      用户id
     * @param username 用户名称
     * @param token    token
     * @param icon     用户头像
     * @param sex      性别
     * @param from     来源
     * @param client   用户通过什么登录 qq 微信 sina
     */
    public OauthPlatformInfo(String uid, String username, String token, String icon, int sex, int from, int client) {
        // TextUtils.isEmpty is true for null and for a zero-length string, so either one keeps the
        // empty default. sex, from and client have no such check and take whatever value is
        // passed.
        if (!TextUtils.isEmpty(uid))
            this.uid = uid;
        if (!TextUtils.isEmpty(username))
            this.username = username;
        if (!TextUtils.isEmpty(token))
            this.token = token;
        if (!TextUtils.isEmpty(icon))
            this.icon = icon;
        this.sex = sex;
        this.from = from;
        this.client = client;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    /**
     * Maps a platform sex value to 1, 0 or 3. For a String, 男 gives 1, 女 gives 0 and any other
     * text gives 3. For an Integer, 1 gives 1, 0 or 2 gives 0 and any other value gives 3. null or
     * any other type keeps the starting 0, so getSex(Long.valueOf(1)) returns 0, not 1.
     */
    public static int getSex(Object platformSex) {
        int s = 0;
        if (platformSex instanceof String) {
            if (((String) platformSex).equalsIgnoreCase("男"))
                s = 1;
            else if (((String) platformSex).equalsIgnoreCase("女"))
                s = 0;
            else
                s = 3;
        } else if (platformSex instanceof Integer) {
            if (((Integer) platformSex) == 1)
                s = 1;
            else if (((Integer) platformSex) == 0 || ((Integer) platformSex) == 2)
                s = 0;
            else
                s = 3;
        }
        return s;
    }
}
