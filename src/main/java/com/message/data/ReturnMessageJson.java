/*
 * Holds the JSON keys shared by the type-14 option message and the type-15 result message, and
 * builds both bodies as strings. CreateReturnMsg writes every key that
 * ReturnMessage.FormatReturnMessage reads, while CreateReturnMsgResult writes exactly the five
 * keys that ReturnMessageResult.FormatReturnMessage reads. The operationId of a new option message
 * is the current time in milliseconds, and the result message carries that value back so the reply
 * can be matched to its request.
 */
package com.message.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnMessageJson {
	/**
	 * Same value as ReturnMessage.AddFriendType, the operateType used for an add-friend request.
	 */
	public static final int AddFriendType = 1;//添加好友返回选项
		//接口返回消息json字符串的key
		public static final String msgBody = "msgBody"; // 展示消息用的传字符串
		public static final String msgReturnResult = "msgReturnResult"; // 返回的字符串结果
		public static final String type = "type"; // 操作类型，1为添加好友
		public static final String sendId = "sendId"; // 发起接口调用的用户ID
		public static final String receiveId = "receiveId"; // 接收接口返回的用户ID
		public static final String operationId = "operationId"; // 返回项的以数字标识
		
		public static final String msgReturnOption = "msgReturnOption";
		public static final String show = "show";
		public static final String data = "data";
	
	// 构造服务器返回消息
	public static String CreateReturnMsg(String msgBody, int operateType, String[] show, String[] data, long sendId, long receiveId) {
		String sReturnMsg = "";
		
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
		
			// show drives the loop, so data must be at least as long as show; a shorter data array
			// throws ArrayIndexOutOfBoundsException, which is not caught. For example show
			// {"Accept","Reject"} with data {"1","0"} gives
			// [{"show":"Accept","data":"1"},{"show":"Reject","data":"0"}].
			for(int i=0; i<show.length; i++) {
				JSONObject jsonObject_item = new JSONObject();
				jsonObject_item.put(ReturnMessageJson.show, show[i]);
				jsonObject_item.put(ReturnMessageJson.data, data[i]);
				
				jsonArray.put(jsonObject_item);
			}
			
			jsonObject.put(ReturnMessageJson.msgBody, msgBody); // 展示消息用
			// The result starts empty; the chosen option comes back later in a separate result
			// message.
			jsonObject.put(ReturnMessageJson.msgReturnResult, "");
			jsonObject.put(ReturnMessageJson.type, operateType); // 操作类型
			jsonObject.put(ReturnMessageJson.sendId, sendId);
			jsonObject.put(ReturnMessageJson.receiveId, receiveId);
			jsonObject.put(ReturnMessageJson.operationId, getTimestamp());
			jsonObject.put(ReturnMessageJson.msgReturnOption, jsonArray);
			
			sReturnMsg = jsonObject.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Stays the empty string if a JSONException was thrown.
		return sReturnMsg;
	}
	
	// 构造服务器返回消息
		public static String CreateReturnMsg(JSONObject msgBody, int operateType, String[] show, String[] data, long sendId, long receiveId) {
			String sReturnMsg = "";
			
			JSONObject jsonObject = new JSONObject();
			try {
				JSONArray jsonArray = new JSONArray();
			
				for(int i=0; i<show.length; i++) {
					JSONObject jsonObject_item = new JSONObject();
					jsonObject_item.put(ReturnMessageJson.show, show[i]);
					jsonObject_item.put(ReturnMessageJson.data, data[i]);
					
					jsonArray.put(jsonObject_item);
				}
				
				// Unlike the String overload, the body is stored as a nested JSON object rather
				// than a string.
				jsonObject.put(ReturnMessageJson.msgBody, msgBody); // 展示消息用
				jsonObject.put(ReturnMessageJson.msgReturnResult, "");
				jsonObject.put(ReturnMessageJson.type, operateType); // 操作类型
				jsonObject.put(ReturnMessageJson.sendId, sendId);
				jsonObject.put(ReturnMessageJson.receiveId, receiveId);
				jsonObject.put(ReturnMessageJson.operationId, getTimestamp());
				jsonObject.put(ReturnMessageJson.msgReturnOption, jsonArray);
				
				sReturnMsg = jsonObject.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			return sReturnMsg;
		}
	
	// 构造服务器返回结果
	public static String CreateReturnMsgResult(long operationId, String msgReturnResult, long sendUserId, long receiveUserId, int operateType) {
		String sReturnMsg = "";
		
		JSONObject jsonObject = new JSONObject();
		try {
			// The operationId passed in is expected to be the one taken from the original option
			// message.
			jsonObject.put(ReturnMessageJson.operationId, operationId);
			jsonObject.put(ReturnMessageJson.msgReturnResult, msgReturnResult);
			jsonObject.put(ReturnMessageJson.sendId, sendUserId); // 此处的sendId 为结果返回的sendId。也就是发送通知的接收方
			jsonObject.put(ReturnMessageJson.receiveId, receiveUserId);
			jsonObject.put(ReturnMessageJson.type, operateType); // 操作类型
			sReturnMsg = jsonObject.toString();
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			
		}
		
		return sReturnMsg;
	}
	
	// 获得时间戳
	private static long getTimestamp(){
		return System.currentTimeMillis();
	}
}
