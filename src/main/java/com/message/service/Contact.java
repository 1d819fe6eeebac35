/*
 * Holds one roster entry, which is either a single account keyed by its KID or a group keyed by a
 * positive group id, along with the summary of its last message used by the conversation view. It
 * implements Parcelable: writeToParcel writes the fields in a fixed order and the private Parcel
 * constructor reads them back in that same order. setGroupId is the only place that sets the group
 * flag and groupStr, so both constructors route the id through it. equals matches groups by group
 * id and other contacts by KID, while hashCode always uses the KID.
 */
package com.message.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of a contact in the roster.
 *
 */
public class Contact implements Parcelable {
    /**
     * Used by Parcel to rebuild contacts through the private constructor, and to size arrays of
     * them.
     */
    public static final Creator<Contact> CREATOR
    = new Creator<Contact>() {
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
    /**
     * Final reference: setGroups replaces the contents of this list rather than the list itself,
     * and addGroup keeps it free of duplicates.
     */
    private final List<String> groups = new ArrayList<String>();
    protected boolean top;
    private int id;
    private int groupId;
    private boolean group;
    private final String kid;
    private String name;
    private String remark;
    // last message data in conversation view
    private String lastMsg;
    private long lastMsgDate;
    private int unreadMsg;
    private int lastMsgId;
    private int lastMsgType;
    private String groupStr;
    private String avatarId;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: group id, id, KID, name,
     * remark, avatar id, group names, then the last-message fields and the top byte. Changing one
     * order without the other shifts every later field. The group flag and groupStr are not in the
     * parcel, so setGroupId rebuilds them from the id.
     */
    private Contact(Parcel in) {
        int gid = in.readInt();
        setGroupId(gid);

        id = in.readInt();
        kid = in.readString();
        name = in.readString();
        remark = in.readString();
        avatarId = in.readString();
        in.readStringList(groups);

        lastMsg = in.readString();
        lastMsgDate = in.readLong();
        unreadMsg = in.readInt();
        lastMsgId = in.readInt();
        lastMsgType = in.readInt();
        top = in.readByte() != 0;
    }

    /**
     * The name starts out as the KID. Routing the id through setGroupId also sets the group flag
     * and groupStr.
     */
    public Contact(String kid, int groupid) {
        this.kid = kid;
        name = kid;
        remark = "";
        lastMsg = "";
        lastMsgDate = 0;
        unreadMsg = 0;
        lastMsgId = 0;
        this.setGroupId(groupid);
    }

    public boolean isGroup() {
        return group;
    }

    /**
     * Only an id above zero marks a group. For example, 12 gives group true and groupStr "_12",
     * while 0 gives false and "_0".
     */
    public void setGroupId(int groupid) {
        this.groupId = groupid;
        if (groupId > 0) {
            group = true;
        } else {
            group = false;
        }
        this.groupStr = "_" + Integer.toString(groupid);
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupStr() {
        return groupStr;
    }

    public int getLastMsgType() {
        return lastMsgType;
    }

    public void setLastMsgType(int mLastMsgType) {
        this.lastMsgType = mLastMsgType;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean isTop) {
        this.top = isTop;
    }


    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);

        dest.writeInt(id);
        dest.writeString(kid);
        dest.writeString(name);
        dest.writeString(remark);
        dest.writeString(avatarId);
        // The live group list is written with its size first, which is what readStringList expects
        // on the other side.
        dest.writeStringList(this.getGroups());

        dest.writeString(lastMsg);
        dest.writeLong(lastMsgDate);
        dest.writeInt(unreadMsg);
        dest.writeInt(lastMsgId);
        dest.writeInt(lastMsgType);
        dest.writeByte((byte) (top ? 1 : 0));
    }

    /**
     * The contains check keeps a name from being stored twice, so a single remove in delGroup is
     * enough to drop it.
     */
    public void addGroup(String group) {
        if (!groups.contains(group)) {
            groups.add(group);
        }
    }

    public void delGroup(final String group) {
        groups.remove(group);
    }

    public void setLastMsgId(int msgId) {
        lastMsgId = msgId;
    }

    public int getLastMsgId() {
        return lastMsgId;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the internal list itself, so changes made by a caller change this contact.
     */
    public List<String> getGroups() {
        return groups;
    }

    public int getID() {
        return id;
    }

    /**
     * Return the contact's KID
     *
     * @return the contact's KID
     */
    public String getKID() {
        return kid;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public long getLastMsgDate() {
        return lastMsgDate;
    }

    public int getUnreadMsg() {
        return unreadMsg;
    }

    /**
     * Return the contact's name.
     *
     * @return the Contact's name.
     */
    public String getName() {
        return name;
    }

    public String getAvatarId() {
        return avatarId;
    }

    /**
     * Set the groups in which this contact belongs.
     *
     * @param groups the list of groups in which this contact belongs
     */
    public void setGroups(List<String> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
    }

    public void setID(int mid) {
        id = mid;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public void setLastMsg(String msg) {
        lastMsg = msg;
    }

    public void setLastMsgDate(long date) {
        lastMsgDate = date;
    }

    public void setUnreadMsg(int count) {
        unreadMsg = count;
    }


    /**
     * Sets the contact's name. If the name is empty or null, it will be
     * replaced by the contact's account.
     *
     * @param name the contact's name.
     */
    public void setName(String name) {
        // A null or empty name falls back to the KID, so the name is never left blank while the
        // KID is set.
        if (name == null || "".equals(name)) {
            this.name = kid;
        } else {
            this.name = name;
        }
    }

    /**
     * String representation for debugging.
     *
     * @return String representation for debugging.
     */
    @Override
    public String toString() {
        // For example, KID "alice" with name "Alice" gives "alice/[Alice]".
        if (kid != null) {
            return kid + "/[" + name + "]";
        } else {
            return super.toString();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Contact) {
            if (other == this) {
                return true;
            } else {
                Contact c = ((Contact) other);
                // For a group, only the group ids are compared, so two group contacts with id 5
                // are equal whatever their KIDs. Otherwise the KIDs are compared. Note that a
                // group and a plain contact can be unequal one way round and equal the other,
                // since only this object's id picks the branch.
                if (getGroupId() > 0) {
                    return (c.getGroupId() == getGroupId());
                } else {
                    return c.getKID().equals(getKID());
                }
            }
        }
        return false;
    }

    /**
     * Calculates the hash code, using the hash code of the contact's KID.
     */
    @Override
    public int hashCode() {
        // Relies on the KID, which is final, so the hash stays fixed for the object's lifetime.
        return kid.hashCode();
    }


}
