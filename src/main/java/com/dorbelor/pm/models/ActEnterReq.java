/*
 * Stores one key/value entry as a row of the ActEnterReq table, tagged with an actid and a userid
 * and filled from JSON by fastjson through its getters and setters. Unlike the other two model
 * classes it is not Serializable.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "ActEnterReq")
public class ActEnterReq {

    /**
     * Local table key; its fastjson annotation keeps it out of JSON in both directions, so it is
     * separate from the id column.
     */
    @Id
    @JSONField(name = "databaseId", serialize = false, deserialize = false)
    @Column(column = "databaseId")
    public int databaseId;

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    @Column(column = "id")
    private long id;
    @Column(column = "actid")
    private long actid;
    @Column(column = "userid")
    private long userid;
    @Column(column = "createtime")
    private String createtime;
    /**
     * iskey and isvalue are plain Strings; nothing here ties one entry's key to others or checks
     * for duplicates.
     */
    @Column(column = "iskey")
    private String iskey;
    @Column(column = "isvalue")
    private String isvalue;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getIskey() {
        return iskey;
    }

    public void setIskey(String iskey) {
        this.iskey = iskey;
    }

    public long getActid() {
        return actid;
    }

    public void setActid(long actid) {
        this.actid = actid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getIsvalue() {
        return isvalue;
    }

    public void setIsvalue(String isvalue) {
        this.isvalue = isvalue;
    }
}
