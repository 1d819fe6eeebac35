/*
 * Writes friends, groups and departments into the current user's database, mostly as ContactCache
 * rows keyed by id plus type, and keeps the Friend table in step for attention state and friend
 * updates. Each write first looks up an existing row and reuses its _id, so saveOrUpdate updates
 * in place instead of adding a duplicate. Database errors are only logged, and callers get no
 * signal of failure.
 */
package com.dorbelor.pm.util;

import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.ContactCache;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.models.GroupMember;
import com.dorbelor.pm.models.Team;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/** 把联系人(好友、群、部门)写入当前用户库的 ContactCache 表与 Friend 表 */
public class ContactStore {

    /**
     * Writes only the ContactCache row, not the Friend table; updateFriend handles that table.
     */
    public static void saveFriend(Friend friend) {
        save(new ContactCache(friend));
    }

    /** 加载到的好友资料写入联系人缓存(ContactCache),会话与聊天界面从中取名称和头像 */
    public static void cacheFriend(Friend friend) {
        save(new ContactCache(friend));
    }

    public static void saveGroup(Group group) {
        save(new ContactCache(group));
    }

    public static void saveTeam(Team team) {
        save(new ContactCache(team));
    }

    /** 群成员改名后同步到已缓存的联系人 */
    public static void refreshGroupMember(GroupMember member) {
        // Only an already cached user entry is changed; an unknown member or a null name leaves
        // the cache untouched.
        ContactCache cache = find(member.getOwnerid(), ContactCache.Type_User);
        if (cache != null && member.getName() != null) {
            cache.setName(member.getName());
            save(cache);
        }
    }

    /** 关注状态(1 已关注)写入好友和联系人缓存 */
    public static void saveAttentionState(long userId, int state) {
        try {
            DbUtils db = MCRPStudentApplication.getUserDb();
            Friend friend = db.findFirst(Selector.from(Friend.class).where("ownerid", "=", userId));
            if (friend != null) {
                friend.setFlagatten(state);
                // Updates just the flagatten column, so the other stored friend fields stay as
                // they are.
                db.update(friend, "flagatten");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Runs even when the Friend lookup failed or found nothing, so the cache is still updated
        // if it has an entry.
        ContactCache cache = find(userId, ContactCache.Type_User);
        if (cache != null) {
            cache.setFlagatten(state);
            save(cache);
        }
    }

    /** 消息免打扰开关;type 1 好友,2 群 */
    public static void updateMsgNotice(long id, boolean msgNotice, int type) {
        // type is matched against the cache's type column, so the same id can hold separate friend
        // and group entries; nothing changes when no entry matches.
        ContactCache cache = find(id, type);
        if (cache != null) {
            cache.setMsgNotice(msgNotice);
            save(cache);
        }
    }

    /** 按 ownerid 新增或更新 Friend 表中的好友 */
    public static void updateFriend(Friend friend) {
        try {
            DbUtils db = MCRPStudentApplication.getUserDb();
            // Matching on ownerid and copying the old _id makes saveOrUpdate update that row
            // rather than insert a second row for the same user.
            Friend old = db.findFirst(Selector.from(Friend.class).where("ownerid", "=", friend.getOwnerid()));
            if (old != null) {
                friend.set_id(old.get_id());
            }
            db.saveOrUpdate(friend);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row matching both id and type, or null when none matches or the query
     * fails.
     */
    private static ContactCache find(long id, int type) {
        try {
            return MCRPStudentApplication.getUserDb().findFirst(
                    Selector.from(ContactCache.class).where("id", "=", id).and("type", "=", type));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Without the old _id, saveOrUpdate would treat the object as new and insert a second row for
     * the same id and type.
     */
    private static void save(ContactCache cache) {
        ContactCache old = find(cache.getId(), cache.getType());
        if (old != null) {
            cache.set_id(old.get_id());
        }
        try {
            MCRPStudentApplication.getUserDb().saveOrUpdate(cache);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
