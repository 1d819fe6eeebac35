/*
 * Carries a batch of group query arguments between processes: parallel id, param and time lists,
 * plus scalar fields such as the group id, type, sub-id range and uid. The setters for params and
 * times accept a list only when its length equals the id count, so index i of each list refers to
 * the same entry. writeToParcel and the private Parcel constructor must use the same order: three
 * length-prefixed lists, then five ints and a long. A null list and an empty list are both written
 * as count 0, and both are read back as null.
 */
package cn.zenlatra.kmsg.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

public class GroupArg implements Parcelable {

	private Vector<Integer> ids;
	private Vector<Integer> params;
	private Vector<Long> times;
	private int groupId;
	private int type;
	private int subid;
	private int startsubid;
	private int endsubid;
	private long uid;		
	
	/**
	 * Returns null rather than an empty array when times is null or empty; getIdArray and
	 * getParamArray behave the same way.
	 */
	public long[] getTimeArray(){
		long[] retArr = null;
		if(times != null){
			int size = times.size();
			if(size != 0){
				retArr = new long[size];
				for(int i = 0; i < size; i++){
					retArr[i] = times.get(i);
				}			
			}
		}
		return retArr;
	}	
	public Vector<Long> getTimeVector(){
		return times;
	}	
	public Vector<Integer> getIdVector(){
		return ids;
	}
	public Vector<Integer> getParamVector(){
		return params;
	}	
	public int getGroupId() {
		return groupId;
	}
	public int getType() {
		return type;
	}	
	public int getSubid() {
		return subid;
	}	
	public int getStartsubid() {
		return startsubid;
	}	
	public int getEndsubid() {
		return endsubid;
	}	
	public long getUid() {
		return uid;
	}	

	// 返回数组形式的id
	public int[] getIdArray(){
		int[] retArr = null;
		if(ids != null){
			int size = ids.size();
			if(size != 0){
				retArr = new int[size];
				for(int i = 0; i < size; i++){
					retArr[i] = ids.get(i);
				}
			}
		}
		return retArr;
	}	
	// 返回数组形式的参数
	public int[] getParamArray(){
		int[] retArr = null;
		if(params != null){
			int size = params.size();
			if(size != 0){
				retArr = new int[size];
				for(int i = 0; i < size; i++){
					retArr[i] = params.get(i);
				}			
			}
		}
		return retArr;
	}
	// 返回id的个数
	public int getArgCount(){
		return ids == null ? 0 : ids.size();
	}
	
	public GroupArg(){}
	
	/**
	 * Example: a parcel holding 2, 3, 7, 0, 0 followed by the scalars gives ids [3,7] and leaves
	 * params and times null.
	 */
	private GroupArg(Parcel in) {
		// 先读取id参数
		int count = in.readInt();
		if(count > 0){
			ids = new Vector<Integer>();
			int i;
			int objValue;
			for(i = 0; i < count; i++){
				objValue = in.readInt();
				ids.add(objValue);
			}
		}
		// 再读取参数
		count = in.readInt();
		if(count > 0){
			params = new Vector<Integer>();
			for(int i = 0; i < count; i++){
				int objValue = in.readInt();
				params.add(objValue);
			}
		}
		// 再读取时间
		int timeCount = in.readInt();
		if(timeCount > 0){
			times = new Vector<Long>();
			for(int i = 0; i < timeCount; i++){
				long objValue = in.readLong();
				times.add(objValue);
			}
		}		
		
		// 读取其它属性
		groupId = in.readInt();
		type = in.readInt();
		subid = in.readInt();
		startsubid = in.readInt();
		endsubid = in.readInt();
		uid = in.readLong();
	}

	/**
	 * Keeps the caller's vector itself, so later changes to it show through here; a null argument
	 * leaves ids null.
	 */
	public GroupArg(Vector<Integer> ids){
		if(ids != null) {
			this.ids = ids;
		}
	}
	
	public GroupArg(int[] ids){
		if(ids != null && ids.length != 0){
			this.ids = new Vector<Integer>();
			for(int i = 0; i < ids.length; i++){
				this.ids.add(ids[i]);
			}
		}
	}	
	/**
	 * ids must already be set, because its size is read before params is built; a length mismatch
	 * leaves params unchanged. Example: with ids [3,7], counts {1,2} stores params [1,2], but
	 * counts {1} is ignored.
	 */
	public void setCounts(int[] counts){
		if(counts != null && counts.length != 0){
			if(ids.size() == counts.length){
				params = new Vector<Integer>();
				for(int i = 0; i < counts.length; i++){
					this.params.add(counts[i]);
				}				
			}
		}
	}
	/**
	 * Stores the given vector by reference when its size matches ids.
	 */
	public void setCounts(Vector<Integer> counts){
		if(counts != null){
			if(ids.size() == counts.size()){
				params = counts;
			}
		}
	}	
	public void setTimes(Vector<Long> times){
		if(times != null){
			if(ids.size() == times.size()){
				this.times = times;
			}
		}
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setSubid(int subid) {
		this.subid = subid;
	}
	public void setStartsubid(int startsubid) {
		this.startsubid = startsubid;
	}
	public void setEndsubid(int endsubid) {
		this.endsubid = endsubid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public void setTimes(long[] times){
		if(times != null){
			if(ids.size() == times.length){
				this.times = new Vector<Long>();
				for(int i = 0; i < times.length; i++){
					this.times.add(times[i]);
				}
			}
		}
	}	

	public int describeContents() {
		return 0;
	}

	/**
	 * Each list is written as its size followed by its elements; a null list becomes just a count
	 * of 0, which the reader turns back into null.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		if(ids != null){
			int count = ids.size();
			dest.writeInt(count);
			Integer k;
			for (int i = 0; i < count; i++) {
				k = ids.get(i);
				dest.writeInt(k);
			}
		}else
			dest.writeInt(0);	
		
		if(params != null){
			int count = params.size();
			dest.writeInt(count);
			Integer k;
			for (int i = 0; i < count; i++) {
				k = params.get(i);
				dest.writeInt(k);
			}
		}else
			dest.writeInt(0);	
		
		if(times != null){
			int count = times.size();
			dest.writeInt(count);
			Long k;
			for (int i = 0; i < count; i++) {
				k = times.get(i);
				dest.writeLong(k);
			}
		}else
			dest.writeInt(0);		
		
		// The scalar fields come last and must stay in this order to match the Parcel constructor.
		dest.writeInt(groupId);
		dest.writeInt(type);
		dest.writeInt(subid);
		dest.writeInt(startsubid);
		dest.writeInt(endsubid);
		dest.writeLong(uid);
		
	}

	public static final Parcelable.Creator<GroupArg> CREATOR = new Parcelable.Creator<GroupArg>() {
		public GroupArg createFromParcel(Parcel source) {
			return new GroupArg(source);
		}

		public GroupArg[] newArray(int size) {
			return new GroupArg[size];
		}
	};
	@Override
	public String toString() {
		return super.toString();
	}
}
