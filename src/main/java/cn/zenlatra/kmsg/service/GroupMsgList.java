/*
 * Wraps a list of KMessage objects for one group so it can cross a Binder call. The parcel holds
 * the message count, then the group id, then each message as written by KMessage.writeToParcel and
 * read back by its Parcel constructor, so those two KMessage methods must agree on layout.
 */
package cn.zenlatra.kmsg.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

public class GroupMsgList implements Parcelable {
	
  private static int createCount = 1 << 24;
  protected Vector<KMessage> msgList;
  protected int count;
  protected int groupId;
	
	public Vector<KMessage> getMsgList() {
		return msgList;
	}
			  
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}	
	public int getMsgNum() {
		return msgList == null ? 0 : msgList.size();
	}
	public GroupMsgList(){
	}
	public static GroupMsgList createKMsg(){
		GroupMsgList msg = new GroupMsgList();
		createCount ++;
		return msg;
	}
	/**
	 * Copies the given list into a new vector, so later changes to the caller's list are not seen
	 * here; a null list leaves msgList null.
	 */
	public GroupMsgList(Vector<KMessage> list,int groupId){
		this.groupId = groupId;
		if(list == null)
			count = 0;
		else {
			this.count = list.size();
			this.msgList = new Vector<KMessage>(list);
		}
	}	
	
	/**
	 * With a count of 0, msgList stays null, which getMsgNum treats as empty.
	 */
	protected GroupMsgList(Parcel in) {
		count = in.readInt();
		groupId = in.readInt();
    for(int i = 0; i < count; i ++){
    	KMessage kmsg = new KMessage(in);
    	if(msgList == null)
    		msgList = new Vector<KMessage>();
			msgList.add(kmsg);		
    }   		
	}

	

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		if(msgList == null)
			dest.writeInt(0);
		else
			dest.writeInt(msgList.size());
		dest.writeInt(groupId);
		KMessage kmsg;
		int toKidNum = msgList == null ? 0 : msgList.size();		
		for(int i = 0; i < toKidNum; i++){
			kmsg = msgList.get(i);
			kmsg.writeToParcel(dest, flags);
		}		
	}	
	
	public static final Parcelable.Creator<GroupMsgList> CREATOR = new Parcelable.Creator<GroupMsgList>() {
		public GroupMsgList createFromParcel(Parcel source) {
			return new GroupMsgList(source);
		}

		public GroupMsgList[] newArray(int size) {
			return new GroupMsgList[size];
		}
	};
}
