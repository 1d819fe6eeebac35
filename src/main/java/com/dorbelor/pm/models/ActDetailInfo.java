/*
 * Holds one activity's full detail record so that fastjson can fill it from JSON and the xUtils
 * database layer can keep it as a row of the ActDetailInfo table. Nearly every field has a @Column
 * whose string equals the field name, plus a plain getter and setter, so the bean property, JSON
 * key and column line up with no mapping code. The table key databaseId is kept out of JSON, while
 * the id that arrives in JSON is stored as an ordinary column. The only method with logic,
 * parseActSimpleInfo, copies a chosen subset of fields into a new ActSimpleInfo.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Table and column names come from these annotation strings, not from the Java identifiers, so
 * renaming a field keeps its column while editing a string changes where the value is stored.
 * Every instance field is a primitive or a String, so default Java serialization covers the whole
 * object.
 */
@Table(name = "ActDetailInfo")
public class ActDetailInfo implements Serializable {

    /**
     * The numbers do not rise in the order the names are declared: Belong_Has_Join is 0,
     * Belong_Manage 1, Belong_Create 2, Belong_Not_Join 3 and Belong_Need_prove -1, so compare
     * with these constants by equality rather than by range.
     */
    public static final int Belong_Manage = 1;

    public static final int Belong_Create = 2;

    public static final int Belong_Has_Join = 0;

    public static final int Belong_Not_Join = 3;
    
    public static final int Belong_Need_prove = -1;

    @Id
    @JSONField(name = "databaseId", serialize = false, deserialize = false)
    @Column(column = "databaseId")
    public int databaseId;

    /**
     * id is the JSON key "id" and a column of its own, distinct from databaseId; because it is not
     * the table key, looking a record up by this value goes through the id column.
     */
    @Column(column = "id")
    @JSONField(name = "id")
    private long id;

    /**
     * vstatus, actstatus, vactstatus, regstatus, regcheckstatus and the flag fields are plain ints
     * with no range checks anywhere in this class, so any code value received is stored as is.
     */
    @Column(column = "vstatus")
    private int vstatus;

    @Column(column = "actplace")
    private String actplace;

    @Column(column = "actarea")
    private String actarea;

    /**
     * actstarttime, actendtime, starttime, endtime, createtime, updatetime, regstime and regetime
     * are Strings kept exactly as received; nothing here parses or compares them, so their format
     * is whatever the caller supplies.
     */
    @Column(column = "actstarttime")
    private String actstarttime;

    @Column(column = "actendtime")
    private String actendtime;

    @Column(column = "starttime")
    private String starttime;

    @Column(column = "endtime")
    private String endtime;

    @Column(column = "createtime")
    private String createtime;

    @Column(column = "updatetime")
    private String updatetime;

    /**
     * The "" initializer means a record built through the constructor, including one parsed from
     * JSON without this key, returns "" rather than null until something sets it; a setter call
     * with null still makes it null.
     */
    @Column(column = "actpic")
    private String actpic = "";

    @Column(column = "actcomm")
    private String actcomm;

    @Column(column = "actstatus")
    private int actstatus;

    @Column(column = "actname")
    private String actname;

    @Column(column = "regstime")
    private String regstime;

    @Column(column = "regetime")
    private String regetime;

    /**
     * cost is an int, while hours and totalscore below are doubles; only those two can hold
     * fractional values.
     */
    @Column(column = "cost")
    private int cost;

    @Column(column = "type")
    private int type;
    
    private int acttype;// 活动类型 活动或 企业

    @Column(column = "costdetail")
    private String costdetail;

    @Column(column = "actsum")
    private int actsum;

    @Column(column = "neednum")
    private int neednum;

    @Column(column = "regstatus")
    private int regstatus;

    @Column(column = "ownerid")
    private long ownerid;

    @Column(column = "signin")
    private int signin;

    @Column(column = "signout")
    private int signout;

    @Column(column = "attensum")
    private int attensum;

    @Column(column = "scoreusernum")
    private int scoreusernum;

    @Column(column = "enter")
    private int enter;

    @Column(column = "regcheckstatus")
    private int regcheckstatus;

    @Column(column = "localclose")
    private int localclose;

    @Column(column = "vactstatus")
    private int vactstatus;

    @Column(column = "verifyvnum")
    private String verifyvnum;

    @Column(column = "signoutdimencode")
    private String signoutdimencode;

    /**
     * limitjoin is a long like id, ownerid and userownerid, while most counts here are ints; a
     * value wider than 32 bits fits here but not in the int fields.
     */
    @Column(column = "limitjoin")
    private long limitjoin;

    /**
     * Since setDistance takes an int, a fractional distance has to be converted before it reaches
     * this field.
     */
    @Column(column = "distance")
    private int distance;

    @Column(column = "hours")
    private double hours;

    @Column(column = "checkpass")
    private int checkpass;

    @Column(column = "flagpraise")
    private int flagpraise;

    @Column(column = "praisesum")
    private int praisesum;

    @Column(column = "dcode")
    private String dcode;

    @Column(column = "hourshandle")
    private int hourshandle;

    @Column(column = "pending")
    private int pending;

    @Column(column = "totalscore")
    private double totalscore;

    // 报名状态 0：未报名 1：报名成功 2：报名失败 3：报名待审核
    @Column(column = "reg_pass_status")
    private int reg_pass_status;

    @Column(column = "role")
    private int role;

    @Column(column = "sexlimit")
    private int sexlimit;
    @Column(column = "enternum")
    private int enternum;
    @Column(column = "verifymsg")
    private String verifymsg;

    public String getHttpmd5() {
        return httpmd5;
    }

    public void setHttpmd5(String httpmd5) {
        this.httpmd5 = httpmd5;
    }

    /**
     * httpmd5 and httpurl are plain String columns; nothing in this class computes or checks the
     * hash, it only stores what is set.
     */
    @Column(column = "httpmd5")
    private String httpmd5;
    @Column(column = "actdetails")
    private String actdetails = "";

    public int getSheflagatten() {
        return sheflagatten;
    }

    public void setSheflagatten(int sheflagatten) {
        this.sheflagatten = sheflagatten;
    }

    /**
     * sheflagatten has package access, like several fields below, so classes in
     * com.dorbelor.pm.models can read or write it directly without the setter.
     */
    @Column(column = "sheflagatten")
    int sheflagatten;

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public String getVerifymsg() {
        return verifymsg;
    }

    public void setVerifymsg(String verifymsg) {
        this.verifymsg = verifymsg;
    }

    public int getLocalclose() {
        return localclose;
    }

    public void setLocalclose(int localclose) {
        this.localclose = localclose;
    }

    public int getVstatus() {
        return vstatus;
    }

    public void setVstatus(int vstatus) {
        this.vstatus = vstatus;
    }

    public int getEnternum() {
        return enternum;
    }

    public void setEnternum(int enternum) {
        this.enternum = enternum;
    }

    public int getActtype() {
        return acttype;
    }

    public void setActtype(int acttype) {
        this.acttype = acttype;
    }

    /**
     * privatesettings starts at 1, not 0, so a record created through the constructor and never
     * given this value reads 1.
     */
    @Column(column = "privatesettings")
    int privatesettings=1;

    @Column(column = "fillcontent")
    private String fillcontent;

    @Column(column = "httpurl")
    String httpurl;

    @Column(column = "regPerSum")
    private int regPerSum;

    /**
     * actEnterReq is held as one String column, not as ActEnterReq objects; any conversion between
     * the two happens outside this class.
     */
    @Column(column = "actEnterReq")
    private String actEnterReq;

    public String getFillcontent() {
        return fillcontent;
    }

    public void setFillcontent(String fillcontent) {
        this.fillcontent = fillcontent;
    }

    public String getHttpurl() {
        return httpurl;
    }

    public void setHttpurl(String httpurl) {
        this.httpurl = httpurl;
    }

    public String getActEnterReq() {
        return actEnterReq;
    }

    public void setActEnterReq(String actEnterReq) {
        this.actEnterReq = actEnterReq;
    }

    @Column(column = "usericon")
    String usericon;

    public String getAllFillcontent() {
        return allFillcontent;
    }

    public void setAllFillcontent(String allFillcontent) {
        this.allFillcontent = allFillcontent;
    }

    /**
     * allFillcontent and fillcontent are separate String columns; setting one leaves the other
     * unchanged.
     */
    @Column(column = "allFillcontent")
    private String allFillcontent;

    /**
     * The user* fields live in the same row as the activity fields, so a stored record carries
     * them without a join to another table; nothing here keeps them in step with ownerid, so the
     * two can differ.
     */
    @Column(column = "username")
    String username;

    @Column(column = "userownerid")
    long userownerid;

    @Column(column = "userattensum")
    int userattensum;

    @Column(column = "usersex")
    int usersex;

    public String getDraftDate() {
        return draftDate;
    }

    public void setDraftDate(String draftDate) {
        this.draftDate = draftDate;
    }

    public int getRegPerSum() {
        return regPerSum;
    }

    public void setRegPerSum(int regPerSum) {
        this.regPerSum = regPerSum;
    }

    /**
     * draftDate is a String like the other time fields and is not parsed here.
     */
    @Column(column = "draftDate")
    private String draftDate;

    public int getActsum() {
        return actsum;
    }

    public void setActsum(int actsum) {
        this.actsum = actsum;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public int getUsersex() {
        return usersex;
    }

    public void setUsersex(int usersex) {
        this.usersex = usersex;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getUserownerid() {
        return userownerid;
    }

    public void setUserownerid(long userownerid) {
        this.userownerid = userownerid;
    }

    public int getUserattensum() {
        return userattensum;
    }

    public void setUserattensum(int userattensum) {
        this.userattensum = userattensum;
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

    public String getRegstime() {
        return regstime;
    }

    public void setRegstime(String regstime) {
        this.regstime = regstime;
    }

    public String getActdetails() {
        return actdetails;
    }

    public void setActdetails(String actdetails) {
        this.actdetails = actdetails;
    }

    public int getReg_pass_status() {
        return reg_pass_status;
    }

    public void setReg_pass_status(int reg_pass_status) {
        this.reg_pass_status = reg_pass_status;
    }

    /**
     * flagatten, flagcommnotice, flagactatten, groupid and flagscore have package access;
     * parseActSimpleInfo reads flagatten directly rather than through its getter.
     */
    @Column(column = "flagatten")
    int flagatten;
    @Column(column = "flagcommnotice")
    int flagcommnotice;
    @Column(column = "flagactatten")
    int flagactatten;
    @Column(column = "groupid")
    int groupid;
    @Column(column = "flagscore")
    int flagscore;
    @Column(column = "localstr")
    private String localstr;

    public int getFlagatten() {
        return flagatten;
    }

    public void setFlagatten(int flagatten) {
        this.flagatten = flagatten;
    }

    public int getFlagcommnotice() {
        return flagcommnotice;
    }

    public void setFlagcommnotice(int flagcommnotice) {
        this.flagcommnotice = flagcommnotice;
    }

    public int getFlagactatten() {
        return flagactatten;
    }

    public void setFlagactatten(int flagactatten) {
        this.flagactatten = flagactatten;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public int getFlagscore() {
        return flagscore;
    }

    public void setFlagscore(int flagscore) {
        this.flagscore = flagscore;
    }
    //关联小圈子名称
    @Column(column = "circleName")
    private String circleName="";

    /**
     * Returns "" rather than null for a record whose circleName was never set, because of the
     * field's initializer.
     */
    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrivatesettings() {
        return privatesettings;
    }

    public void setPrivatesettings(int privatesettings) {
        this.privatesettings = privatesettings;
    }

    public String getActstarttime() {
        return actstarttime;
    }

    public void setActstarttime(String actstarttime) {
        this.actstarttime = actstarttime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public int getSignout() {
        return signout;
    }

    public void setSignout(int signout) {
        this.signout = signout;
    }

    public String getActpic() {
        return actpic;
    }

    public void setActpic(String actpic) {
        this.actpic = actpic;
    }

    public int getSignin() {
        return signin;
    }

    public void setSignin(int signin) {
        this.signin = signin;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getActplace() {
        return actplace;
    }

    public void setActplace(String actplace) {
        this.actplace = actplace;
    }

    /**
     * lat and lng are doubles that default to 0.0, so a record with no coordinates reads as 0,0
     * rather than as missing; code that must tell "no location" apart cannot rely on these two
     * values alone.
     */
    @Column(column = "lat")
    private double lat;

    @Column(column = "lng")
    private double lng;

    public String getActarea() {
        return actarea;
    }

    public void setActarea(String actarea) {
        this.actarea = actarea;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getVactstatus() {
        return vactstatus;
    }

    public void setVactstatus(int vactstatus) {
        this.vactstatus = vactstatus;
    }

    public int getEnter() {
        return enter;
    }

    public void setEnter(int enter) {
        this.enter = enter;
    }

    public int getFlagpraise() {
        return flagpraise;
    }

    public void setFlagpraise(int flagpraise) {
        this.flagpraise = flagpraise;
    }

    public int getPass() {
        return pass;
    }

    /**
     * pass is declared after getPass, which is legal in Java; where a field sits has no effect on
     * its column name or its JSON key.
     */
    @Column(column = "pass")
    private int pass;

    public void setPass(int pass) {
        this.pass = pass;
    }

    public int getActstatus() {
        return actstatus;
    }

    public void setActstatus(int actstatus) {
        this.actstatus = actstatus;
    }

    public int getScoreusernum() {
        return scoreusernum;
    }

    public void setScoreusernum(int scoreusernum) {
        this.scoreusernum = scoreusernum;
    }

    public String getLocalstr() {
        return localstr;
    }

    public void setLocalstr(String localstr) {
        this.localstr = localstr;
    }

    public long getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(long ownerid) {
        this.ownerid = ownerid;
    }

    public int getNeednum() {
        return neednum;
    }

    public void setNeednum(int neednum) {
        this.neednum = neednum;
    }

    public String getVerifyvnum() {
        return verifyvnum;
    }

    public void setVerifyvnum(String verifyvnum) {
        this.verifyvnum = verifyvnum;
    }

    public int getRegstatus() {
        return regstatus;
    }

    public void setRegstatus(int regstatus) {
        this.regstatus = regstatus;
    }

    public String getRegetime() {
        return regetime;
    }

    public void setRegetime(String regetime) {
        this.regetime = regetime;
    }

    public String getActendtime() {
        return actendtime;
    }

    public void setActendtime(String actendtime) {
        this.actendtime = actendtime;
    }

    public int getPending() {
        return pending;
    }

    public void setPending(int pending) {
        this.pending = pending;
    }

    public double getTotalscore() {
        return totalscore;
    }

    public void setTotalscore(double totalscore) {
        this.totalscore = totalscore;
    }

    public int getHourshandle() {
        return hourshandle;
    }

    public void setHourshandle(int hourshandle) {
        this.hourshandle = hourshandle;
    }

    public int getCheckpass() {
        return checkpass;
    }

    public void setCheckpass(int checkpass) {
        this.checkpass = checkpass;
    }

    public String getSignoutdimencode() {
        return signoutdimencode;
    }

    public void setSignoutdimencode(String signoutdimencode) {
        this.signoutdimencode = signoutdimencode;
    }

    public String getActname() {
        return actname;
    }

    public void setActname(String actname) {
        this.actname = actname;
    }

    public double getHours() {
        return hours;
    }

    public void setHours(double hours) {
        this.hours = hours;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public long getLimitjoin() {
        return limitjoin;
    }

    public void setLimitjoin(long limitjoin) {
        this.limitjoin = limitjoin;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getPraisesum() {
        return praisesum;
    }

    public void setPraisesum(int praisesum) {
        this.praisesum = praisesum;
    }

    public int getSexlimit() {
        return sexlimit;
    }

    public void setSexlimit(int sexlimit) {
        this.sexlimit = sexlimit;
    }

    public String getActdimencode() {
        return actdimencode;
    }

    public void setActdimencode(String actdimencode) {
        this.actdimencode = actdimencode;
    }

    @Column(column = "online")
    private int online;

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getDcode() {
        return dcode;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }

    /**
     * actdimencode and signoutdimencode are separate String columns; setting one does not touch
     * the other.
     */
    @Column(column = "actdimencode")
    private String actdimencode;

    public int getRegcheckstatus() {
        return regcheckstatus;
    }

    public void setRegcheckstatus(int regcheckstatus) {
        this.regcheckstatus = regcheckstatus;
    }

    public String getCostdetail() {
        return costdetail;
    }

    public void setCostdetail(String costdetail) {
        this.costdetail = costdetail;
    }

    public String getActcomm() {
        return actcomm;
    }

    public void setActcomm(String actcomm) {
        this.actcomm = actcomm;
    }

    /**
     * Builds a new ActSimpleInfo on every call, copying type, createtime, actpic, the status
     * codes, id, counts, flags, ownerid, actname, acttype, username and reg_pass_status; fields
     * not copied, such as the place, coordinates and most time fields, keep whatever a new
     * ActSimpleInfo starts with. Strings are shared by reference, which is harmless since Strings
     * are immutable.
     */
    public ActSimpleInfo parseActSimpleInfo() {
        ActSimpleInfo actSimpleInfo = new ActSimpleInfo();
        actSimpleInfo.setType(type);
        actSimpleInfo.setCreatetime(createtime);
        actSimpleInfo.setRegetime(regstime);
        actSimpleInfo.setActpic(actpic);
        actSimpleInfo.setVstatus(vstatus);
        actSimpleInfo.setActstatus(actstatus);
        actSimpleInfo.setRegstatus(regstatus);
        actSimpleInfo.setRegetime(regetime);
        actSimpleInfo.setId(id);
        actSimpleInfo.setAttensum(attensum);
        actSimpleInfo.setPraisesum(praisesum);
        actSimpleInfo.setFlagatten(flagatten);
        actSimpleInfo.setFlagpraise(flagpraise);
        actSimpleInfo.setOwnerid(ownerid);
        actSimpleInfo.setActname(actname);
        actSimpleInfo.setActtype(acttype);
        actSimpleInfo.setUsername(username);
        actSimpleInfo.setReg_pass_status(reg_pass_status);
        // The copy's actsum takes this record's enternum, not its actsum field: with enternum 12
        // and actsum 30 the returned object's actsum is 12.
        actSimpleInfo.setActsum(enternum);
        return actSimpleInfo;
    }
}
