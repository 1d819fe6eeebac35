/*
 * Holds one activity as a flat record that serves both as a fastjson mapping target and as a row
 * of the xUtils table ActSimpleInfo, each field bound by @Column to a column of the same name. The
 * local key _id is kept out of JSON in both directions, while id carries the activity id from the
 * payload, so a row's database identity and the activity it describes stay separate. Every other
 * member is a plain getter or setter with no checks, so status codes, counts and time strings are
 * stored exactly as received.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 子活动信息
 */
@Table(name = "ActSimpleInfo")
public class ActSimpleInfo implements Serializable {

    /**
     * Primary key of the local table; the JSONField flags keep it from being read from or written
     * to JSON, so a parsed object holds 0 here until set_id is called or a stored row is loaded.
     */
    @JSONField(name = "_id", deserialize = false, serialize = false)
    @Column(column = "_id")
    @Id
    protected long _id;

    /**
     * @des 活动是否参与
     */
    @Column(column = "flagpraise")
    private int flagpraise;


    /**
     * Activity id from the payload, separate from the local key _id; two stored rows describing
     * the same activity can share this value but not _id.
     */
    @Column(column = "id")
    private long id;//	活动id

    @Column(column = "actname")
    private String actname;//	活动名称

    /**
     * Only 0 (no review) and 1 (review needed) are documented, but nothing here restricts the
     * value to those two.
     */
    @Column(column = "type")
    private int type;//	活动参与类型0：无需审核 1：需审核


    /**
     * 0:待审核。1:审核通过。2:审核未通过
     */
    @Column(column = "vstatus")
    private int vstatus;

    /**
     * 活动管理者0:普通用户。1:活动管理员。2:活动拥有者
     */
    @Column(column = "acttype")
    private int acttype;


    /**
     * All five time fields are kept as raw strings; nothing here parses or validates them, so
     * ordering or comparing times needs parsing first.
     */
    @Column(column = "createtime")
    private String createtime;//	活动创建时间

    @Column(column = "regstime")
    private String regstime;//	活动报名开始时间

    @Column(column = "regetime")
    private String regetime;//	活动报名结束时间

    @Column(column = "actstarttime")
    private String actstarttime;//	活动开始时间

    @Column(column = "actendtime")
    private String actendtime;//	活动结束时间
    @Column(column = "ownerid")
    private long ownerid;//	创建者id
    @Column(column = "username")
    private String username;//	创建者名称(人或团体)
    @Column(column = "actpic")
    private String actpic;//	封面url

    /**
     * 活动状态0：活动关闭 1：活动结束 2：活动进行中  3：活动未开始 4：等待审核 5:审核失败
     */
    @Column(column = "actstatus")
    private int actstatus;

    /**
     * Venue text; unlike actdetails it has no initializer, so getActplace returns null until set.
     */
    @Column(column = "actplace")
    private String actplace;

    /**
     * 活动详情网页：暂时设计将活动详情做成网页提供客户端访问
     */
    @Column(column = "actdetails")
    private String actdetails = "";

    /**
     * 活动关注量
     */
    @Column(column = "attensum")
    private int attensum;

    /**
     * 活动评价数
     */
    @Column(column = "praisesum")
    private int praisesum;


    /**
     * flagatten  0:没关注。1:已经关注
     */
    @Column(column = "flagatten")
    private int flagatten;

    /**
     * 1:报名需审核  0:报名无需审核 （不用）
     */
    @Column(column = "reg_pass_status")
    private int reg_pass_status;

    /**
     *   是否提交活动 0:否。1:是
     */
    @Column(column = "regstatus")
    private int regstatus;

    /**
     * 活动总时长
     */
    @Column(column = "actsum")
    private int actsum;

    /**
     * 新增通知信息条数
     */
    @Column(column = "noticecommentcount")
    private int noticecommentcount;

    public String getActplace() {
        return actplace;
    }

    public void setActplace(String actplace) {
        this.actplace = actplace;
    }

    /**
     * Returns an empty string rather than null on a fresh object because of the field initializer,
     * but setActdetails accepts null and this then returns it.
     */
    public String getActdetails() {
        return actdetails;
    }

    public void setActdetails(String actdetails) {
        this.actdetails = actdetails;
    }

    public String getActstarttime() {
        return actstarttime;
    }

    public void setActstarttime(String actstarttime) {
        this.actstarttime = actstarttime;
    }

    public String getActendtime() {
        return actendtime;
    }

    public void setActendtime(String actendtime) {
        this.actendtime = actendtime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the raw review code; a freshly built object reads 0, the pending state, because int
     * fields default to zero.
     */
    public int getVstatus() {
        return vstatus;
    }

    public void setVstatus(int vstatus) {
        this.vstatus = vstatus;
    }

    public int getFlagatten() {
        return flagatten;
    }

    public void setFlagatten(int flagatten) {
        this.flagatten = flagatten;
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

    public String getRegstime() {
        return regstime;
    }

    public void setRegstime(String regstime) {
        this.regstime = regstime;
    }

    public String getActpic() {
        return actpic;
    }

    public void setActpic(String actpic) {
        this.actpic = actpic;
    }

    /**
     * Returns the raw status code 0 to 5; an object never filled from JSON or the database reads
     * 0, which the field comment calls closed.
     */
    public int getActstatus() {
        return actstatus;
    }

    public void setActstatus(int actstatus) {
        this.actstatus = actstatus;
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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAttensum() {
        return attensum;
    }

    public void setAttensum(int attensum) {
        this.attensum = attensum;
    }

    public int getPraisesum() {
        return praisesum;
    }

    public void setPraisesum(int praisesum) {
        this.praisesum = praisesum;
    }

    public long getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(long ownerid) {
        this.ownerid = ownerid;
    }

    public String getActname() {
        return actname;
    }

    public void setActname(String actname) {
        this.actname = actname;
    }

    public int getActtype() {
        return acttype;
    }

    public void setActtype(int acttype) {
        this.acttype = acttype;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getReg_pass_status() {
        return reg_pass_status;
    }

    public void setReg_pass_status(int reg_pass_status) {
        this.reg_pass_status = reg_pass_status;
    }

    public int getActsum() {
        return actsum;
    }

    public void setActsum(int actsum) {
        this.actsum = actsum;
    }

    /**
     * Local row key, not the activity id; looking up an activity by the id sent from the server
     * goes through getId instead.
     */
    public long get_id() {
        return _id;
    }

    @JSONField(deserialize = false) // 否则 fastjson 也把 "id" 映射到此方法，与 setId 谁生效取决于方法顺序
    public void set_id(long _id) {
        this._id = _id;
    }

    public int getNoticecommentcount() {
        return noticecommentcount;
    }

    public void setNoticecommentcount(int noticecommentcount) {
        this.noticecommentcount = noticecommentcount;
    }
}
