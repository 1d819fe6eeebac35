/*
 * Plain bean for one advertisement, its field names matching the JSON keys listed in the comment
 * on id so a mapper can fill it by property name. It has no table or column annotations and no
 * logic; each getter and setter just reads or writes its field.
 */
package com.dorbelor.pm.models;

/**
 * 广告实体
 */
public class Advertisement {
    /**
     * "id": 0,
     * "type": 0,
     * "title": "string",
     * "desc": "string",
     * "img": "string",
     * "sorts": 0,
     * "padding": 0,
     * "schoolid": 0,
     * "objid": 0,
     * "objname": "string",
     * "createtime": "string",
     * "updatetime": "string",
     * "url": "广告地址"
     */
    private int id;
    /**
     * Numeric type code; it stays 0 when the key is absent, so a missing type and an explicit 0
     * look the same.
     */
    private int type;
    /**
     * 广告标题
     */
    private String title;
    /**
     * 描述
     */
    private String desc;
    private String img;
    private int sorts;
    /**
     * 0-启用 1-未启用
     */
    private int padding;
    private int schoolid;
    private int objid;
    private String objname;

    /**
     * Both timestamps are raw strings as sent; nothing here parses them.
     */
    private String createtime;
    private String updatetime;

    /**
     * Address of the ad as given in the JSON sample; null until set.
     */
    private String url;

    public int getObjid() {
        return objid;
    }

    public void setObjid(int objid) {
        this.objid = objid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getObjname() {
        return objname;
    }

    public void setObjname(String objname) {
        this.objname = objname;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * 0 means enabled and 1 not enabled, so an object whose padding was never set reads as
     * enabled.
     */
    public int getPadding() {
        return padding;
    }

    public void setSchoolid(int schoolid) {
        this.schoolid = schoolid;
    }

    public int getSchoolid() {
        return schoolid;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public int getSorts() {
        return sorts;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
