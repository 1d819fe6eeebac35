/*
 * Describes one vote with user id, name and icon, status fields, counts and a list of themes.
 * fastjson binds it to JSON keys and xUtils stores it as a row of the Vote table. It has two
 * identifiers: _id is the local table key and never passes through JSON, while id comes from JSON
 * and is kept as an ordinary column. The constants Yes and No name the values 1 and 0.
 */
package com.dorbelor.pm.models;


import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "Vote")
public class Vote implements Serializable {

    private static final long serialVersionUID = 5375450750829091424L;

    public static final int Yes = 1;
    public static final int No = 0;

    /**
     * fastjson neither writes nor reads this field, so its value comes through set_id or from the
     * table, never from a payload.
     */
    @JSONField(serialize = false, deserialize = false, name = "_id")
    @Id
    @Column(column = "_id")
    protected long _id;
    /**
     * Held as an int, so its range ends at Integer.MAX_VALUE, unlike the long id and _id.
     */
    @JSONField(name = "userid")
    @Column(column = "userid")
    private int userid;

    @JSONField(name = "username")
    @Column(column = "username")
    private String username;

    @JSONField(name = "icon")
    @Column(column = "icon")
    private String icon;

    /**
     * Stored in the column named id, which is separate from the key column _id.
     */
    @JSONField(name = "id")
    @Column(column = "id")
    private long id;

    @JSONField(name = "createtime")
    @Column(column = "createtime")
    private String createtime;

    /**
     * vstatus, privatesettings, flag and flagpraise are plain ints with no range checks, and each
     * stays 0 until it is set or parsed.
     */
    @JSONField(name = "vstatus")
    @Column(column = "vstatus")
    private int vstatus;

    @JSONField(name = "privatesettings")
    @Column(column = "privatesettings")
    private int privatesettings;

    @JSONField(name = "name")
    @Column(column = "name")
    private String name;

    @JSONField(name = "flag")
    @Column(column = "flag")
    private int flag;

    @JSONField(name = "flagpraise")
    @Column(column = "flagpraise")
    private int flagpraise;

    @JSONField(name = "depict")
    @Column(column = "depict")
    private String depict;

    @JSONField(name = "endtime")
    @Column(column = "endtime")
    private String endtime;

    /**
     * personsum, praisesum and votesum are taken as given from JSON or the table; nothing here
     * totals them or keeps them in step with theme.
     */
    @JSONField(name = "personsum")
    @Column(column = "personsum")
    private int personsum;

    @JSONField(name = "praisesum")
    @Column(column = "praisesum")
    private int praisesum;

    @JSONField(name = "votesum")
    @Column(column = "votesum")
    private int votesum;

    @JSONField(name = "updatetime")
    @Column(column = "updatetime")
    private String updatetime;

    /**
     * This is the only instance field without a column annotation. It starts as an empty list, so
     * getTheme returns non-null until setTheme is given null.
     */
    @JSONField(name = "theme")
    private ArrayList<Theme> theme = new ArrayList<Theme>();

    public long get_id() {
        return _id;
    }

    @JSONField(deserialize = false) // 否则 fastjson 也把 "id" 映射到此方法，与 setId 谁生效取决于方法顺序
    public void set_id(long _id) {
        this._id = _id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlagpraise() {
        return flagpraise;
    }

    public void setFlagpraise(int flagpraise) {
        this.flagpraise = flagpraise;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getDepict() {
        return depict;
    }

    public void setDepict(String depict) {
        this.depict = depict;
    }

    public int getVstatus() {
        return vstatus;
    }

    public void setVstatus(int vstatus) {
        this.vstatus = vstatus;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getPersonsum() {
        return personsum;
    }

    public void setPersonsum(int personsum) {
        this.personsum = personsum;
    }

    public int getPraisesum() {
        return praisesum;
    }

    public void setPraisesum(int praisesum) {
        this.praisesum = praisesum;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getPrivatesettings() {
        return privatesettings;
    }

    public void setPrivatesettings(int privatesettings) {
        this.privatesettings = privatesettings;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVotesum() {
        return votesum;
    }

    public void setVotesum(int votesum) {
        this.votesum = votesum;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public ArrayList<Theme> getTheme() {
        return theme;
    }

    /**
     * Stores the caller's list reference rather than copying its entries, so later changes to that
     * list also show here.
     */
    public void setTheme(ArrayList<Theme> theme) {
        this.theme = theme;
    }

}
