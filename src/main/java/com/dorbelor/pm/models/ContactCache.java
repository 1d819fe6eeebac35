/*
 * Caches users, groups and departments in one xUtils table, ContactCache, with type recording
 * which kind a row holds. Each of the three conversion constructors copies id, name and icon from
 * its source and sets type, so a row built from a Friend, Group or Team can be listed the same
 * way. Only the Friend constructor fills the attention flags and only the Group constructor fills
 * groupType; the others leave them at 0.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 联系人缓存
 */
@Table(name = "ContactCache")
public class ContactCache implements Serializable {

    public static final int Type_User = 1;
    public static final int Type_Group = 2;
    public static final int Type_Department = 3;//部门

    @JSONField(name = "_id", deserialize = false, serialize = false)
    @Column(column = "_id")
    @Id
    private long _id;

    /**
     * Source id, read together with type: it holds the owner id for users, the group id for groups
     * and the department id for teams, so the same number can appear under different types.
     */
    @Column(column = "id")
    private long id = 0;

    @Column(column = "name")
    private String name;

    @Column(column = "icon")
    private String icon;

    @Column(column = "type")
    private int type;

    /**
     * Defaults to true; the Team constructor also sets true rather than copying a value from the
     * team.
     */
    @Column(column = "msgNotice")
    private boolean msgNotice = true;

    @Column(column = "flagatten")
    private int flagatten;// 好友：0-相互关注都取消   #2 我关注  #3 是否关注我，可以相互关注     群  0-取消，#1-申请  #2-正常状态 ，好友综合

    @Column(column = "sheflagatten")
    private int sheflagatten;//对方是否和我关注，只对好友有效

    /**
     * 群的类型
     */
    @JSONField(name = "groupType")
    @Column(column = "groupType")
    private int groupType = 0;


    /**
     * Declared explicitly because the other constructors remove Java's implicit no-argument one;
     * it leaves id at 0 and msgNotice true.
     */
    public ContactCache() {
    }

    /**
     * Takes id from getOwnerid, so a user row is keyed by the friend's owner id.
     */
    public ContactCache(Friend friend) {
        this.type = Type_User;
        this.id = friend.getOwnerid();
        this.name = friend.getName();
        this.icon = friend.getIcon();
        this.msgNotice = friend.isMsgNotice();
        this.flagatten = friend.getFlagatten();
        this.sheflagatten = friend.getSheflagatten();
    }

    public ContactCache(Group friend) {
        this.type = Type_Group;
        this.id = friend.getId();
        this.name = friend.getName();
        this.icon = friend.getIcon();
        this.msgNotice = friend.isMsgNotice();
        this.groupType = friend.getType();
    }

    public ContactCache(Team friend) {
        this.type = Type_Department;
        this.id = friend.getDid();
        this.name = friend.getName();
        this.icon = friend.getIcon();
        this.msgNotice = true;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isMsgNotice() {
        return msgNotice;
    }

    public void setMsgNotice(boolean msgNotice) {
        this.msgNotice = msgNotice;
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

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
