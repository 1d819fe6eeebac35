/*
 * One saved search key stored as a row of the SearchRecord table.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "SearchRecord")
public class SearchRecord implements Serializable {

    /**
     * Local table key only; fastjson neither writes nor reads it, so the JSON form carries just
     * searchKey.
     */
    @JSONField(serialize = false, deserialize = false, name = "_id")
    @Id
    @Column(column = "_id")
    private long _id;
    @JSONField(name = "searchKey")
    @Column(column = "searchKey")
    private String searchKey;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

}
