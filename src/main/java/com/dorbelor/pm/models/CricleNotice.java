/*
 * Stores one circle notice, either a posted item or a like, comment or follow notification as type
 * encodes, both as a fastjson mapping target and as a row of the xUtils table CricleNotice. The
 * local key _id is kept out of JSON, while every other field is bound by name to both a JSON key
 * and a column. Counters and viewer flags are kept as received and only read and written through
 * plain accessors; the Not and Yes constants give the 0 and 1 values used by the flag fields.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子消息
 */
@Table(name = "CricleNotice")
public class CricleNotice implements Serializable {

    /**
     * Pins the Java serialization version, so altering it breaks reading instances serialized
     * earlier.
     */
    private static final long serialVersionUID = 6594071976343647504L;

    /**
     * Primary key of the local table; parsing a payload leaves it 0 and serializing omits it, so
     * it never travels with the notice.
     */
    @JSONField(name = "_id", deserialize = false, serialize = false)
    @Column(column = "_id")
    @Id
    private long _id;

    /**
     * Local row key only; the notice's own id from the payload comes from getId.
     */
    public long get_id() {
        return _id;
    }

    @JSONField(deserialize = false) // 否则 fastjson 也把 "id" 映射到此方法，与 setId 谁生效取决于方法顺序
    public void set_id(long _id) {
        this._id = _id;
    }
    /**
     * 圈子id
     */
    @JSONField(name = "id")
    @Column(column = "id")
    private long id;
    /**
     * 圈子id
     */
    @JSONField(name = "circleid")
    @Column(column = "circleid")
    private String circleid;
    /**
     * 圈子用户id
     */
    @JSONField(name = "ownerid")
    @Column(column = "ownerid")
    private long ownerid;
    /**
     * 圈子用户名
     */
    @JSONField(name = "name")
    @Column(column = "name")
    private String name;
    /**
     * 圈子用户昵称
     */
    @JSONField(name = "nickname")
    @Column(column = "nickname")
    private String nickname = "";
    /**
     * 圈子用户性别0 :女。1:男
     */
    @JSONField(name = "sex")
    @Column(column = "sex")
    private int sex;

    /**
     * 圈子用户头像
     */
    @JSONField(name = "icon")
    @Column(column = "icon")
    private String icon;

    /**
     * 圈子种类
     */
    @JSONField(name = "instname")
    @Column(column = "instname")
    private String instname;

    /**
     * 圈子的尊贵等级
     */
    @JSONField(name = "verattensum")
    @Column(column = "verattensum")
    private int verattensum;
    /**
     * 圈子或活动发布信息获赞数
     */
    @JSONField(name = "praisesum")
    @Column(column = "praisesum")
    private int praisesum;
    /**
     * 关注活动或圈子总数
     */
    @JSONField(name = "attensum")
    @Column(column = "attensum")
    private int attensum;
    /**
     * 评论数
     */
    @JSONField(name = "commsum")
    @Column(column = "commsum")
    private int commsum;

    /**
     * 发布的信息类型0：发布信息 1：点赞通知 2：评论通知 3：关注通知 4：其他
     */
    @JSONField(name = "type")
    @Column(column = "type")
    private int type;
    /**
     * 过滤数据
     */
    @JSONField(name = "status")
    @Column(column = "status")
    private int status;

    /**
     * 圈子或活动发布信息创建时间
     */
    @JSONField(name = "createtime")
    @Column(column = "createtime")
    private String createtime;
    /**
     * 圈子或活动发布信息内容
     */
    @JSONField(name = "content")
    @Column(column = "content")
    private String content;
    /**
     * 当前用户是否点赞0:未点赞。1：已点赞
     */
    @JSONField(name = "flagpraise")
    @Column(column = "flagpraise")
    private int flagpraise;

    /**
     * 圈子
     */
    public static final int Not = 0;
    /**
     * Paired with Not to match the 0 and 1 encoding documented on flagpraise, so flagpraise == Yes
     * means the current user has liked the item.
     */
    public static final int Yes = 1;

    /**
     * @des 是否评论
     */
    @JSONField(name = "flagcomm")
    @Column(column = "flagcomm")
    private int flagcomm;
    /**
     * @des 是否关注
     */
    @JSONField(name = "flagatten")
    @Column(column = "flagatten")
    private int flagatten;
    /**
     * @des 是否我关注对方
     */
    @JSONField(name = "sheflagatten")
    @Column(column = "sheflagatten")
    private int sheflagatten;
    /**
     * @des 关注通知中说明字段为关注的圈子的简单说明
     */
    @JSONField(name = "explain")
    @Column(column = "explain")
    private String explain;

    /**
     * Comments attached to the notice; declared without an access modifier, so other classes in
     * this package can reach it directly without getComments or setComments.
     */
    @JSONField(name = "comments")
    @Column(column = "comments")
    List<NewsComment> comments;

    /**
     * Returns an empty string on a fresh object because of the initializer, while getName returns
     * null until set.
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    /**
     * Raw string as sent; nothing here parses it.
     */
    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Circle id as a string, whereas id and ownerid are longs; convert before comparing with
     * numeric ids.
     */
    public String getCircleid() {
        return circleid;
    }

    public void setCircleid(String circleid) {
        this.circleid = circleid;
    }

    public long getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(long ownerid) {
        this.ownerid = ownerid;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getInstname() {
        return instname;
    }

    public void setInstname(String instname) {
        this.instname = instname;
    }

    public int getVerattensum() {
        return verattensum;
    }

    public void setVerattensum(int verattensum) {
        this.verattensum = verattensum;
    }

    public int getPraisesum() {
        return praisesum;
    }

    public void setPraisesum(int praisesum) {
        this.praisesum = praisesum;
    }

    public int getAttensum() {
        return attensum;
    }

    public void setAttensum(int attensum) {
        this.attensum = attensum;
    }

    /**
     * Raw code 0 to 4 from the field comment; 0, a posted item, is also what an unfilled object
     * reads.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFlagpraise() {
        return flagpraise;
    }

    public void setFlagpraise(int flagpraise) {
        this.flagpraise = flagpraise;
    }

    public int getFlagcomm() {
        return flagcomm;
    }

    public void setFlagcomm(int flagcomm) {
        this.flagcomm = flagcomm;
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

    /**
     * Count as received; it is not recomputed from the size of comments here, so the two can
     * differ.
     */
    public int getCommsum() {
        return commsum;
    }

    public void setCommsum(int commsum) {
        this.commsum = commsum;
    }

    /**
     * May return null when the payload or row had no comments, since no empty default is set here.
     */
    public List<NewsComment> getComments() {
        return comments;
    }

    public void setComments(List<NewsComment> comments) {
        this.comments = comments;
    }
}
