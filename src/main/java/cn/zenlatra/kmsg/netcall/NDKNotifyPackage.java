/*
 * Holds one notification received from the NDK, either a general notify or a message state change,
 * chosen by packageType, and decides whether to persist it. The methods isNeedStore and store
 * share a static hashtable that maps a message id (notifyParam) to the last state seen for it. A
 * repeated state notice with an unchanged value is therefore dropped. clear deletes the saved row
 * by storeRowId, and toDebugString renders the fields for logging.
 */
package cn.zenlatra.kmsg.netcall;

import cn.zenlatra.kmsg.BaseService;

import java.util.Hashtable;

/**
 * NDK发过来的通知数据对象,用于软件开发中消息传递
 */
public class NDKNotifyPackage {
	
	/**
	 * 用来保存通知消息
	 */
	static Hashtable<Long, Long>  stateByMsgId = new Hashtable<Long, Long>();
	
	/**
	 * 由NDK传递过来的通知
	 */
	public static final int PACKAGE_TYPE_NOTIFY = 1;
	
	/**
	 * 由NDK传递过来的消息状态变化通知
	 */
	public static final int PACKAGE_TYPE_MSG_STATE = 2;
	
	/**
	 * 包类型
	 */
	public int packageType;
	
	/**
	 * 由NDK传递过来的通知消息的ID
	 */
	public int notifyCmd;
	
	public int cmdPackageId;
	
	public long notifyParam;
	
	public String notifyStr;
	
	public String paramStr2;
	
	public int appId4;
	
	public int storeRowId;
	
	public String toDebugString(){
		StringBuffer sBuf = new StringBuffer();
		switch(packageType){
		case PACKAGE_TYPE_NOTIFY:
			sBuf.append("Notify type = PACKAGE_TYPE_NOTIFY\n");
			break;
			
		case PACKAGE_TYPE_MSG_STATE:
			sBuf.append("Notify type = PACKAGE_TYPE_MSG_STATE\n");
			break;
			
		default:
			break;
		}
		
		// For state packages, notifyCmd holds the state, cmdPackageId the UI message id and
		// notifyParam the message id.
		if (PACKAGE_TYPE_MSG_STATE == packageType){
			sBuf.append("state = " + notifyCmd + "\n");
			sBuf.append("uimsgId = " + cmdPackageId + "\n");
			sBuf.append("msgId = " + notifyParam + "\n");
			sBuf.append("appId4 = " + appId4 + "\n");
			
		}else{
			// Codes 1 to 14 get a name line; any other code prints no name line but still prints
			// the fields below.
			switch(notifyCmd){
			case 1:
				sBuf.append("cmd = NOTIFY_CMD_NET_DISCONNECT\n");
				break;
				
			case 2:
				sBuf.append("cmd = NOTIFY_CMD_NET_CONNECT_BEGIN\n");
				break;
				
			case 3:
				sBuf.append("cmd = NOTIFY_CMD_NET_CONNECT_END\n");
				break;
				
			case 4:
				sBuf.append("cmd = NOTIFY_CMD_BIND_DID_END\n");
				break;
				
			case 5:
				sBuf.append("cmd = NOTIFY_CMD_INIT_END\n");
				break;
				
			case 6:
				sBuf.append("cmd = NOTIFY_CMD_MSG_COME\n");
				break;
				
			case 7:
				sBuf.append("cmd = NOTIFY_CMD_PACKAGE_COME\n");
				break;
				
			case 8:
				sBuf.append("cmd = NOTIFY_CMD_APP_VERIFY_COME\n");
				break;
				
			case 9:
				sBuf.append("cmd = NOTIFY_REQ_DID\n");
				break;
				
			case 10:
				sBuf.append("cmd = NOTIFY_REG_KID_END\n");
				break;
				
			case 11:
				sBuf.append("cmd = NOTIFY_SEND_MSG_END\n");
				break;
				
			case 12:
				sBuf.append("cmd = NOTIFY_UPLOAD_RESP_COM\n");
				break;
				
			case 13:
				sBuf.append("cmd = NOTIFY_LEAVE_MSG_END\n");
				break;
				
			case 14:
				sBuf.append("cmd = NOTIFY_CMD_USER_VERIFY_COME\n");
				break;

			default:
				break;
			}
			
			sBuf.append("cmdPackageId = " + cmdPackageId + "\n");
			sBuf.append("notifyParam = " + notifyParam + "\n");
			sBuf.append("notifyStr = " + notifyStr + "\n");
			sBuf.append("paramStr2 = " + paramStr2 + "\n");
			
		}
		
		return sBuf.toString();
	}
	
	public NDKNotifyPackage(int packageType){
		this.packageType = packageType;
	}
	
	/**
	 * Every state package is stored, but a notify package is stored only for cmd 6 (message
	 * received) or cmd 11 (send result).
	 */
	public boolean isNeedStore(){
		if (PACKAGE_TYPE_MSG_STATE == packageType){//所有状态通知消息都需要保存
			return true;
		}
		
		switch(notifyCmd){
		case 6://收到消息
		case 11:				//发送消息结果
			//需要保存的消息
			return true;
			
		default:
			//不需要保存的通知消息
			return false;
		}
	}

	/**
	 * 对于需要保存的消息,保存到数据库,并且同时更新哈希表中的状态表
	 * 如果消息是需要保存的消息,并且已经在状态表中，则不需要处理
	 * @param service
	 * @return 是否需要继续处理
	 */
	public boolean  store(BaseService service){
		// The return value means "process further". Suppose state 3 arrives twice for message 42:
		// the first call records 42→3, saves the record and returns true, and the second returns
		// false without saving.
		boolean bRet = false;
		if (isNeedStore()){//如果该消息需要保存
			// The key is the boxed message id, shared with the state table.
			Long key = notifyParam;
			if (PACKAGE_TYPE_MSG_STATE == packageType){
				Long value = stateByMsgId.get(key);
				if (value != null){
					// Only the low 32 bits of the stored long are compared, which match because
					// states are stored from an int.
					if (value.intValue() == notifyCmd){//状态相同,可能网络重传过来的,不需要处理
						return false;
					}
					//更新状态表
					stateByMsgId.put(key,(long)notifyCmd);
					bRet = true;
				}else{//直接添加到状态表中去
					stateByMsgId.put(key,(long)notifyCmd);
					bRet = true;
				}
			}else if (6 == notifyCmd){//收到消息
				Long value = stateByMsgId.get(key);
				if (value == null){//还未保存
					bRet = true;
				}
			}
			//保存到数据库中
			service.saveCmdRecord(this);
		}
		
		return bRet;
	}
	
	/**
	 * Uses the same isNeedStore test as store, so only record kinds that store saves are deleted.
	 */
	public void clear(BaseService service){
		if (isNeedStore()){
			service.deleteCmdRecord(storeRowId);
		}
	}
}
