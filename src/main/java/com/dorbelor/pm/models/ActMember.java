/*
 * Holds one member record that fastjson fills from JSON and the xUtils database layer keeps as a
 * row of the ActMember table. The table key _id is kept out of JSON, while actId, role and most
 * other fields are ordinary columns with plain getters and setters. The isChecked flag is marked
 * @Transient, so the table leaves it out.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

@Table(name = "ActMember")
public class ActMember implements Serializable {

    /**
     * Codes 0, 1 and 2 rise with Normal, Manager and Owner; role is a plain int, so nothing here
     * restricts it to these three values.
     */
    public static final int Type_Normal = 0;

    public static final int Type_Manager = 1;

    public static final int Type_Owner = 2;

    @Id
    @JSONField(name = "_id", serialize = false, deserialize = false)
    @Column(column = "_id")
    public int _id;

    public int getSheflagatten() {
        return sheflagatten;
    }

    public void setSheflagatten(int sheflagatten) {
        this.sheflagatten = sheflagatten;
    }

    @Column(column = "sheflagatten")
    int sheflagatten;

    @Column(column = "username")
    String username;

    @Column(column = "birth")
    String birth;

    @Column(column = "name")
    String name;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Starts as "" so a member built through the constructor, including one parsed from JSON
     * lacking this key, reads "" rather than null until a setter stores null.
     */
    @JSONField(name = "nickname")
    @Column(column = "nickname")
    private String nickname = "";
    /**
     * nhvaid has package access and no getter or setter, so only code in com.dorbelor.pm.models
     * can reach it directly.
     */
    @Column(column = "nhvaid")
    String nhvaid;

    @Column(column = "mobile")
    String mobile;

    @Column(column = "flagatten")
    int flagatten;

    @Column(column = "icon")
    String icon;

    /**
     * actId uses camel case in both the field and the column string, unlike the lowercase names
     * elsewhere, so queries must use the exact string in this annotation.
     */
    @Column(column = "actId")
    long actId;

    @Column(column = "ownerid")
    long ownerid;

    @Column(column = "role")
    int role;

    @Column(column = "attensum")
    int attensum;

    @Column(column = "sex")
    int sex;

    @Column(column = "actUserReq")
    private String actUserReq;

    @Column(column = "regtime")
    private String regtime;

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    /**
     * 用户所在区级{@link Org}信息
     */
    private String xname;

    /**
     * 用户所在镇级{@link Org}信息
     */
    private String zname;

    /**
     * 用户所在村级{@link Org}信息
     */
    private String cname;

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getXname() {
        return xname;
    }

    public void setXname(String xname) {
        this.xname = xname;
    }

    public String getZname() {
        return zname;
    }

    public void setZname(String zname) {
        this.zname = zname;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    @Transient
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getFlagatten() {
        return flagatten;
    }

    public void setFlagatten(int flagatten) {
        this.flagatten = flagatten;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(long ownerid) {
        this.ownerid = ownerid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getAttensum() {
        return attensum;
    }

    public void setAttensum(int attensum) {
        this.attensum = attensum;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    @Column(column = "reg_check_status")
    int reg_check_status;

    public int getReg_check_status() {
        return reg_check_status;
    }

    public void setReg_check_status(int reg_check_status) {
        this.reg_check_status = reg_check_status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public String getActUserReq() {
        return actUserReq;
    }

    public void setActUserReq(String actUserReq) {
        this.actUserReq = actUserReq;
    }

}
