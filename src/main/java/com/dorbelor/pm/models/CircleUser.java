/*
 * Describes one member of a circle, used both as a fastjson mapping target and as a row of the
 * xUtils table CircleUser. Constants name the values stored in type (normal, manager, owner) and
 * in the attention flags, while _id is the local key hidden from JSON. The isChecked flag is
 * marked @Transient and so lives only in memory; cname, xname, zname and info carry no JSON or
 * column annotations.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 圈子用户
 */
@Table(name = "CircleUser")
public class CircleUser implements Serializable {

    /**
     * Pins the Java serialization version; changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = -8340068740122439536L;
    /**
     * Values of type, matching the field comment: 0 normal member, 1 manager, 2 owner.
     */
    public static final int Type_Normal = 0;
    public static final int Type_Manager = 1;
    public static final int Type_Owner = 2;

    /**
     * Values for the attention flags such as flagatten: 1 following, 0 not.
     */
    public static final int Attention_Yes = 1;
    public static final int Attention_Not = 0;

    /**
     * Local primary key, excluded from JSON in both directions, so parsing a payload leaves it at
     * 0 and serializing omits it.
     */
    @JSONField(name = "_id", deserialize = false, serialize = false)
    @Column(column = "_id")
    @Id
    protected long _id;
    private String cname;
    private String xname;
    private String zname;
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

    /**
     * 圈子用户昵称
     */
    @JSONField(name = "nickname")
    @Column(column = "nickname")
    private String nickname = "";

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Transient
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    /**
     * 圈子用户id
     */
    @JSONField(name = "ownerid")
    @Column(column = "ownerid")
    private String ownerid;
    /**
     * 生日
     */
    @JSONField(name = "brith")
    @Column(column = "brith")
    private String brith;
    /**
     * 名字
     */
    @JSONField(name = "name")
    @Column(column = "name")
    private String name;
    /**
     * 圈子用户头像
     */
    @JSONField(name = "icon")
    @Column(column = "icon")
    private String icon;
    /**
     * 性别0:女。1:男
     */
    @JSONField(name = "sex")
    @Column(column = "sex")
    private int sex;
    /**
     * 圈子id
     */
    @JSONField(name = "circleid")
    @Column(column = "circleid")
    private long circleid;
    /**
     * 圈子中用户属性0：普通用户 1：管理员 2：圈主
     */
    @JSONField(name = "type")
    @Column(column = "type")
    private int type;
    /**
     * 圈子用户相互关注
     */
    @JSONField(name = "sheflagatten")
    @Column(column = "sheflagatten")
    private int sheflagatten;

    /**
     * 是否关注该圈子用户此处status和群组用户相同
     */
    @JSONField(name = "flagatten")
    @Column(column = "flagatten")
    private int flagatten;
    /**
     * 关注他人数量
     */
    @JSONField(name = "myattensum")
    @Column(column = "myattensum")
    private int myattensum;
    /**
     * 他人关注数量
     */
    @JSONField(name = "verattensum")
    @Column(column = "verattensum")
    private int verattensum;


    /**
     * Returns the member id as a string, unlike the long ids in ContactCache, so matching against
     * a numeric id needs a conversion.
     */
    public String getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(String ownerid) {
        this.ownerid = ownerid;
    }

    public String getBrith() {
        return brith;
    }

    public void setBrith(String brith) {
        this.brith = brith;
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

    /**
     * An unfilled object reads 0, which the field comment maps to female, so a missing sex cannot
     * be told apart from female.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getCircleid() {
        return circleid;
    }

    public void setCircleid(long circleid) {
        this.circleid = circleid;
    }

    /**
     * Compare against Type_Normal, Type_Manager and Type_Owner rather than bare numbers.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSheflagatten() {
        return sheflagatten;
    }

    public void setSheflagatten(int sheflagatten) {
        this.sheflagatten = sheflagatten;
    }

    /**
     * Compare with Attention_Yes or Attention_Not; the default 0 equals Attention_Not.
     */
    public int getFlagatten() {
        return flagatten;
    }

    public void setFlagatten(int flagatten) {
        this.flagatten = flagatten;
    }

    public int getMyattensum() {
        return myattensum;
    }

    public void setMyattensum(int myattensum) {
        this.myattensum = myattensum;
    }

    public int getVerattensum() {
        return verattensum;
    }

    public void setVerattensum(int verattensum) {
        this.verattensum = verattensum;
    }
}
