/*
 * Holds one notification message, which either fills itself from a JSON string through org.json or
 * is filled through its setters. The string constructor reads each field by key with the opt
 * accessors, so a missing key gives 0 for numbers and an empty string for text instead of an
 * exception. The no-argument constructor leaves every field at its Java default.
 */
package com.dorbelor.pm.models;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMsg {

    private long uid;
    private String title; // 标题
    private String content; // 内容
    private int type; // 类型
    private int actid;
    private String pic; // 用户头像
    private long friendUid;

    public NotificationMsg() {
    }

    /**
     * 从JSON字符串解析
     *
     * @param msg
     */
    public NotificationMsg(String msg) {
        // Only building the JSONObject can throw here, because the opt calls do not. On malformed
        // input the exception is printed and swallowed, so the object is still created, with
        // numbers at 0 and strings at null.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            uid = jsonObject.optLong("uid");
            title = jsonObject.optString("title");
            content = jsonObject.optString("content");
            type = jsonObject.optInt("type");
            actid = jsonObject.optInt("actid");
            pic = jsonObject.optString("pic");
            friendUid = jsonObject.optLong("friendUid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getActid() {
        return actid;
    }

    public void setActid(int actid) {
        this.actid = actid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getFriendUid() {
        return friendUid;
    }

    public void setFriendUid(long friendUid) {
        this.friendUid = friendUid;
    }

}
