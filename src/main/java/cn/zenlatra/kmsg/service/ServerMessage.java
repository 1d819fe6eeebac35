/*
 * Builds server-bound command messages on top of KMessage, adding a command code, a return state,
 * a package id and an optional group argument. The static factory numbers each message from one
 * shared counter and stamps it with the current time. The Parcel constructor and writeToParcel let
 * messages cross process boundaries, and they must read and write fields in the same order.
 */
package cn.zenlatra.kmsg.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Date;

public class ServerMessage extends KMessage {

	/**
	 * Values for the cmd field, in two numeric blocks; several request and response pairs take
	 * consecutive codes.
	 */
	public static final int CMD_ADD_DATA_COLLECTION_REQUEST=121;
	public static final int CMD_SELECT_DATA_COLLECTION_REQUEST=128;
	public static final int CMD_Agent_REQUEST = 129;
	public static final int CMD_CreateGroup_REQUEST = 130;
	public static final int CMD_DeleteGroup_REQUEST = 131;
	public static final int CMD_UpdateGroup_REQUEST = 132;
	public static final int CMD_AddGroupMember_REQUEST = 133;
	public static final int CMD_DeleteGroupMember_REQUEST = 134;
	public static final int CMD_GetGroupMember_REQUEST = 135;
	public static final int CMD_ExitGroup_REQUEST = 136;
	public static final int CMD_LouOut_REQUEST = 137;
	
	public static final int CMD_USER_VERIFY_REQ = 112;
	public static final int CMD_USER_VERIFY_RESP = 113;
	public static final int CMD_UPLOAD_FILE_REQ = 114;
	public static final int CMD_UPLOAD_FILE_RESP = 115;
	public static final int CMD_MSG_STATE_CHANGE = 116;
	public static final int CMD_GROUP_LEAVE_MSG_COUNT_REQ = 117;
	public static final int CMD_GROUP_LEAVE_MSG_COUNT_RESP = 118;
	public static final int CMD_GROUP_GET_LEAVE_MSG_REQ = 119;
	public static final int CMD_GROUP_GET_LEAVE_MSG_RESP = 120;
	public static final int CMD_NEW_GROUP_GET_LEAVE_MSG_REQ = 144;
	
	protected int cmd;
	
	protected int returnState;
	
	public int getPackageId() {
		
		Log.i("ServerMessage", "----------------getPackageId()="+packageId);
		return packageId;
	}
	/**
	 * Has no setter, so it is set only by the factory or when rebuilding from a Parcel.
	 */
	private int packageId;

	private GroupArg groupArg;
	
	public void setGroupArg(GroupArg group){
		groupArg = group;
	}
	public GroupArg getGroupArg(){
		return groupArg;
	}
	
	
	/**
	 * Shared by all messages from the factory, so ids and package ids rise together across the
	 * whole process.
	 */
	private static int msgIndex = 0x10000000;
	/**
	 * The id takes the counter before the increment and packageId after it: the first call gives
	 * id 0x10000000 and packageId 0x10000001, and the next call gives 0x10000001 and 0x10000002.
	 */
	public static ServerMessage createServerMsgByCmd(int cmd, int vKind) {
		ServerMessage sMsg = new ServerMessage(vKind,msgIndex);
		sMsg.cmd = cmd;
		msgIndex++;
		sMsg.packageId = msgIndex;
		Date dnow = new Date();
		// Date.getTime is in milliseconds, so multiplying by 1000 stores the time in microseconds.
		sMsg.setMsgTime(dnow.getTime()*1000);
		return sMsg;
	}
	
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public int getCmd() {
		return cmd;
	}
	
	public void setReturnState(int returnState) {
		this.returnState = returnState;
	}
	
	public int getReturnState() {
		return returnState;
	}
	
	public ServerMessage(int vKind, int id) {
		super(vKind, id);
	}

	/**
	 * Reads the superclass fields first, then cmd, returnState, packageId and groupArg in the
	 * order writeToParcel writes them; changing either order alone corrupts every field after it.
	 */
	private ServerMessage(Parcel in) {
		super(in);
		cmd = in.readInt();
		returnState = in.readInt();
		packageId = in.readInt();
		groupArg = in.readParcelable(GroupArg.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(cmd);
		dest.writeInt(returnState);
		dest.writeInt(packageId);
		dest.writeParcelable(groupArg, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android needs this public static field to rebuild ServerMessage instances and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<ServerMessage> CREATOR = new Parcelable.Creator<ServerMessage>() {
		public ServerMessage createFromParcel(Parcel in) {
			return new ServerMessage(in);
		}

		public ServerMessage[] newArray(int size) {
			return new ServerMessage[size];
		}
	};

}
