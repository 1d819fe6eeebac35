/*
 * Wraps a type-15 message whose body is the JSON reply built by
 * ReturnMessageJson.CreateReturnMsgResult. The raw body is kept in text, and FormatReturnMessage
 * decodes its operationId, result, type and the two user ids into the private fields. As in
 * ReturnMessage, the KMessage overload creates the object reflectively from the message type and
 * then delegates to the BaseMessage overload.
 */
package com.message.data;

import cn.zenlatra.kmsg.service.KMessage;

import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

// 接口返回消息类
public class ReturnMessageResult extends BaseMessage {

	private String msgReturnResult; 				// 消息返回选项的结果值，字符串类型
	private int operateType;						// 操作类型 1为添加好友
	private long sendId;							// 发起接口调用的用户ID
	private long receiveId;							// 接收接口返回的用户ID
	private long operationId;						// 返回项的以数字标识
	
	// 展示
	public String text;	// 展示用
	public int totalHeight;
	
	public ReturnMessageResult() {
		type = 15;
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
		KMessage msg = new KMessage(15, mUIId, from);
		msg.setMsgBody(text);
		return msg;
	}
	
	public String getMsgBody() {
		return text;
	}
	
	public void setMsgBody(String msgBody) {
		text = msgBody;
	}

	/// ============================================ 真正接口返回消息中提取出需要的数据 
	@Override
	public void parseKMessage(KMessage msg) {
		fillFromKMessage(msg);
		text = msg.getMsgBody();
	}
	
	// 解析服务器返回消息
	public static ReturnMessageResult FormatReturnMessage(BaseMessage msg) {
		ReturnMessageResult returnMessage = null;
		
		if(msg != null) {
			// msg must be a ReturnMessageResult; any other subtype throws ClassCastException,
			// which the handler below does not catch.
			returnMessage = (ReturnMessageResult)msg;
		}else {
			return returnMessage;
		}
		
		try {
			JSONObject jsonObject = new JSONObject(returnMessage.text);
			
			String msgReturnResult = jsonObject.getString(ReturnMessageJson.msgReturnResult);
			int type = jsonObject.getInt(ReturnMessageJson.type);
			long sendId = jsonObject.getLong(ReturnMessageJson.sendId);
			long receiveId = jsonObject.getLong(ReturnMessageJson.receiveId);
			long operationId = jsonObject.getLong(ReturnMessageJson.operationId);
			
			// Fields are assigned only after all five keys are read, so any JSONException leaves
			// them all unchanged, and the object is still returned.
			returnMessage.msgReturnResult = msgReturnResult;
			returnMessage.operateType = type;
			returnMessage.sendId = sendId;
			returnMessage.receiveId = receiveId;
			returnMessage.operationId = operationId;
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return returnMessage;
	}
	
	// 解析服务器返回消息  
	public static ReturnMessageResult FormatReturnMessage(KMessage msg) {
		BaseMessage newMessage = null;
		int type = msg.getMsgType();
		try {
			// Any failure here is swallowed, newMessage stays null and the call below then returns
			// null.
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
	public String getMsgReturnResult() {
		return msgReturnResult;
	}
	
	public void setMsgReturnResult(String msgReturnResult) {
		this.msgReturnResult = msgReturnResult;
	}

	public int getOperateType() {
		return operateType;
	}
	
	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}

	public long getSendId() {
		return sendId;
	}
	
	public void setSendId(long sendId) {
		this.sendId = sendId;
	}

	public long getReceiveId() {
		return receiveId;
	}
	
	public void setReceiveId(long receiveId) {
		this.receiveId = receiveId;
	}
	
	public long getOperationId() {
		return operationId;
	}
	
	public void setOperationId(long operationId) {
		this.operationId = operationId;
	}
}
