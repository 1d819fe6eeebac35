/*
 * Describes one option bound to JSON keys by fastjson and to columns by xUtils. Two options are
 * equal when their ids match, and they order ascending by sort. So sorting a list follows the sort
 * field, while indexOf or contains find an option by id alone.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;

import java.io.Serializable;

public class Option implements Serializable, Comparable<Object> {

    private static final long serialVersionUID = 8868833196157763200L;
    /**
     * Fields marked serialize = false are read from JSON but left out when an Option is written,
     * so the output carries only id, content and sort.
     */
    @JSONField(serialize = false, name = "themeid")
    @Column(column = "themeid")
    private int themeid;
    @JSONField(serialize = false, name = "sum")
    @Column(column = "sum")
    private int sum;
    @JSONField(name = "id")
    @Column(column = "id")
    private int id;
    @JSONField(serialize = false, name = "voteid")
    @Column(column = "voteid")
    private int voteid;
    @JSONField(serialize = false, name = "updatetime")
    @Column(column = "updatetime")
    private String updatetime;
    @JSONField(name = "content")
    @Column(column = "content")
    private String content;
    @JSONField(name = "sort")
    @Column(column = "sort")
    private int sort;
    /**
     * Flag_Vote_NO and Flag_Vote_OK name these two values.
     */
    @JSONField(serialize = false, name = "flag")
    @Column(column = "flag")
    private int flag;// 默认是0，被点中是1
    @JSONField(serialize = false, name = "createtime")
    @Column(column = "createtime")
    private String createtime;

    /**
     * An option given this sort value comes after every option with a smaller sort under
     * compareTo.
     */
    public static final int Other_Sort = 999;

    public static final int Flag_Vote_NO = 0;
    public static final int Flag_Vote_OK = 1;

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getThemeid() {
        return themeid;
    }

    public void setThemeid(int themeid) {
        this.themeid = themeid;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVoteid() {
        return voteid;
    }

    public void setVoteid(int voteid) {
        this.voteid = voteid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public boolean equals(Object o) {
        // Options match when their ids match, whatever their other fields. Anything that is not an
        // Option falls back to Object identity, so it never equals an Option, and null gives
        // false.
        if (o instanceof Option) {
            Option t = (Option) o;
            return this.id == t.id;
        }
        return super.equals(o);
    }

    @Override
    public int compareTo(Object another) {
        // Returns a negative, zero or positive value as this sort is below, equal to or above the
        // other's; for example, sort 2 against 5 gives -3, so this option comes first. The
        // argument must be an Option, or the cast throws ClassCastException.
        return this.sort - ((Option) another).getSort();
    }

}
