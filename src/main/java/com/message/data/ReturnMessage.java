/*
 * Wraps a type-14 message whose body is a JSON string of reply options, as written by
 * ReturnMessageJson.CreateReturnMsg. The raw body stays in text through parseContent,
 * parseKMessage and setMsgText, and only FormatReturnMessage decodes it into the private fields
 * and the two option lists. The KMessage overload creates the message object reflectively from the
 * message type and passes it to the BaseMessage overload, so callers format first and read the
 * getters afterwards.
 */
package com.message.data;

import cn.zenlatra.kmsg.service.KMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 接口返回消息类
public class ReturnMessage extends BaseMessage {
	public static final int AddFriendType = 1;//添加好友返回选项
	
	private String msgBody;						// 消息内容
	private String msgReturnResult; 				// 消息返回选项的结果值，字符串类型
	private int operateType;						// 操作类型 1为添加好友
	/**
	 * Kept in step with msgReturnOptionData: index i in both lists comes from the same option
	 * object.
	 */
	private List<String> msgReturnOptionShow = new ArrayList<String>(); 	// 消息返回选项显示值集合
	private List<String> msgReturnOptionData = new ArrayList<String>(); 	// 消息返回选项数据值集合
	private long sendId;							// 发起接口调用的用户ID
	private long receiveId;							// 接收接口返回的用户ID
	private long operationId;						// 返回项的以数字标识
	
	public String text;
	public int totalHeight;
	
	public ReturnMessage() {
		type = 14;
	}
	
	@Override
	public void parseContent(String content) {
		text = content;
	}

	@Override
	public String buildContent() {
		return text;
	}

	@Override
	public KMessage buildSendMessage() {
		KMessage msg = new KMessage(14, mUIId, from);
		msg.setMsgBody(text);
		return msg;
	}
	
	public String getMsgText() {
		return text;
	}
	
	public void setMsgText(String msgText) {
		text = msgText;
	}

	/// ============================================ 真正接口返回消息中提取出需要的数据 
	@Override
	public void parseKMessage(KMessage msg) {
		fillFromKMessage(msg);
		text = msg.getMsgBody();
	}
	
	// 解析服务器返回消息
	public static ReturnMessage FormatReturnMessage(BaseMessage msg) {
		ReturnMessage returnMessage = null;
		
		if(msg != null) {
			// msg must be a ReturnMessage; any other subtype throws ClassCastException here, which
			// the JSONException handler below does not catch.
			returnMessage = (ReturnMessage)msg;
		}else {
			return returnMessage;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(returnMessage.text);
			
			String msgbodyString = jsonObject.getString(ReturnMessageJson.msgBody);
			String msgReturnResult = jsonObject.getString(ReturnMessageJson.msgReturnResult);
			int type = jsonObject.getInt(ReturnMessageJson.type);
			long sendId = jsonObject.getLong(ReturnMessageJson.sendId);
			long receiveId = jsonObject.getLong(ReturnMessageJson.receiveId);
			long operationId = jsonObject.getLong(ReturnMessageJson.operationId);
			
			// All six keys are read before any field is set, so a missing or mistyped key leaves
			// every field unchanged; a failure inside the option loop leaves these set and only
			// some options added.
			returnMessage.msgBody = msgbodyString;
			returnMessage.msgReturnResult = msgReturnResult;
			returnMessage.operateType = type;
			returnMessage.sendId = sendId;
			returnMessage.receiveId = receiveId;
			returnMessage.operationId = operationId;
			
			JSONArray msgReturnOption = jsonObject.getJSONArray(ReturnMessageJson.msgReturnOption);
			
			// 读取数据信息
			for(int i=0; i<msgReturnOption.length(); i++) {
				JSONObject jsonObjectReturnOption = msgReturnOption.getJSONObject(i);
				
				String data = jsonObjectReturnOption.getString(ReturnMessageJson.data);
				String show = jsonObjectReturnOption.getString(ReturnMessageJson.show);
				
				// The lists are appended to without being cleared, so formatting the same instance
				// twice repeats each option.
				returnMessage.msgReturnOptionData.add(data);
				returnMessage.msgReturnOptionShow.add(show);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return returnMessage;
	}
	
	// 解析服务器返回消息
	public static ReturnMessage FormatReturnMessage(KMessage msg) {
		BaseMessage newMessage = null;
		int type = msg.getMsgType();
		try {
			// The type picks the class, which is built through its public no-argument constructor
			// and fills itself from msg; any failure is swallowed, newMessage stays null and the
			// call below returns null.
			String messageClassName = getMessageClassName(type);
			Class<?> clazz = Class.forName(messageClassName);
			Constructor<?> constructor = clazz.getConstructor();
			newMessage = (BaseMessage)constructor.newInstance();
			newMessage.parseKMessage(msg);
		} catch (Exception e) {
		}
		
		return FormatReturnMessage(newMessage);
	}
	
	/// ========================================== 外部调用方法
	public String getMsgBody() {
		return msgBody;
	}

	public String getMsgReturnResult() {
		return msgReturnResult;
	}
	
	public int getOperateType() {
		return operateType;
	}

	public List<String> getMsgReturnOptionShow() {
		return msgReturnOptionShow;
	}

	public List<String> getMsgReturnOptionData() {
		return msgReturnOptionData;
	}
	
	public long getSendId() {
		return sendId;
	}

	public long getReceiveId() {
		return receiveId;
	}
	
	public long getOperationId() {
		return operationId;
	}
}
