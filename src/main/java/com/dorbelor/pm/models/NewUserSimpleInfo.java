/*
 * Extends Friend with profile fields for a user, and binds each field by the same name to a
 * fastjson JSON key and to a column of the NewUserSimpleInfo table. fastjson fills a newly
 * constructed object, so a key missing from a payload leaves that field at the initial value given
 * here.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "NewUserSimpleInfo")
public class NewUserSimpleInfo extends Friend implements Serializable {

    /**
     * Starts at 1, as do sex, myattensum and age, so a record that never sets these four reads 1
     * rather than 0.
     */
    @JSONField(name = "verattensum")
    @Column(column = "verattensum")
    protected int verattensum = 1;

    @JSONField(name = "constellation")
    @Column(column = "constellation")
    protected String constellation = "";

    @JSONField(name = "sex")
    @Column(column = "sex")
    protected int sex = 1;

    @JSONField(name = "myattensum")
    @Column(column = "myattensum")
    protected int myattensum = 1;

    /**
     * Every String field here starts empty, so its getter returns an empty string, not null,
     * unless null is set explicitly.
     */
    @JSONField(name = "account")
    @Column(column = "account")
    protected String account = "";

    @JSONField(name = "age")
    @Column(column = "age")
    protected int age = 1;

    @JSONField(name = "info")
    @Column(column = "info")
    protected String info = "";

    /**
     * flagatten and sheflagatten start at 0 and isfriend starts at false, unlike the four ints
     * that start at 1.
     */
    @JSONField(name = "flagatten")
    @Column(column = "flagatten")
    protected int flagatten = 0;

    @JSONField(name = "sheflagatten")
    @Column(column = "sheflagatten")
    protected int sheflagatten = 0;

    /**
     * Accessed through isIsfriend and setIsfriend; the annotations fix both the JSON key and the
     * column name as isfriend.
     */
    @JSONField(name = "isfriend")
    @Column(column = "isfriend")
    protected boolean isfriend = false;

    @JSONField(name = "schoolName")
    @Column(column = "schoolName")
    protected String schoolName = "";

    @JSONField(name = "subjectName")
    @Column(column = "subjectName")
    protected String subjectName = "";

    /**
     * _id is not declared in this class, so these accessors read and write the field inherited
     * through the superclass chain.
     */
    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public int getVerattensum() {
        return verattensum;
    }

    public void setVerattensum(int verattensum) {
        this.verattensum = verattensum;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getMyattensum() {
        return myattensum;
    }

    public void setMyattensum(int myattensum) {
        this.myattensum = myattensum;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getFlagatten() {
        return flagatten;
    }

    public void setFlagatten(int flagatten) {
        this.flagatten = flagatten;
    }

    public int getSheflagatten() {
        return sheflagatten;
    }

    public void setSheflagatten(int sheflagatten) {
        this.sheflagatten = sheflagatten;
    }

    public boolean isIsfriend() {
        return isfriend;
    }

    public void setIsfriend(boolean isfriend) {
        this.isfriend = isfriend;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

}
