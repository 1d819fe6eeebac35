/*
 * Groups activities under one year string, collecting ActSimpleInfo items into a list that is
 * created on first add.
 */
package com.dorbelor.pm.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据年份获取活动的列表
 */
public class ActYearLabel {

    private String year;

    private List<ActSimpleInfo> actInfoList;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public List<ActSimpleInfo> getActInfoList() {
        return actInfoList;
    }

    public void setActInfoList(List<ActSimpleInfo> actInfoList) {
        this.actInfoList = actInfoList;
    }

    /**
     * Creates the list on first use, so getActInfoList returns null until add or setActInfoList is
     * called; after setActInfoList, added items go into the caller's list.
     */
    public void add(ActSimpleInfo itemData) {
        if (null != actInfoList) {
            actInfoList.add(itemData);
        } else {
            actInfoList = new ArrayList<ActSimpleInfo>();
            actInfoList.add(itemData);
        }
    }
}
