/*
 * Carries one friend or circle join request both as a fastjson payload and as a row of the xUtils
 * table AddFriendRequest. Sender and receiver ids depend on which device sent the request, as the
 * field comments describe, and result holds the string codes named by the two constants. type
 * selects between a friend request and a circle request, and operationId holds the circle id for
 * the latter.
 */
package com.dorbelor.pm.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 添加好友请求
 */
@Table(name = "AddFriendRequest")
public class AddFriendRequest implements Serializable {
    /**
     * 同意
     */
    public static final String RESULT_ACCEPT_REQUEST = "1";
    /**
     * 拒绝
     */
    public static final String RESULT_REJECT_REQUEST = "2";

    /**
     * Local primary key, an int here where ActSimpleInfo and ContactCache use long; its accessors
     * are spelled get_Id and set_Id.
     */
    @Column(column = "_id")
    @Id
    private int _id;

    public int get_Id() {
        return _id;
    }

    public void set_Id(int _id) {
        this._id = _id;
    }

    /**
     * 请求发送人id 在本人设备上长传的消息发送人Id 则是本人id，在本人设备上下载的消息（对方发送）则是对方id。
     */
    @JSONField(name = "sendUserId")
    @Column(column = "sendUserId")
    private long sendUserId;

    public long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Returns a string code, so compare it with RESULT_ACCEPT_REQUEST or RESULT_REJECT_REQUEST
     * using equals; the default empty string matches neither of them nor the waiting state "0".
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 请求接受人的id 在本人设备上发送的消息接受者，一般是对方id。在本人设备上接受的消息（对方发送）则是本人id。
     */
    @JSONField(name = "receiveUserId")
    @Column(column = "receiveUserId")
    private long receiveUserId;

    @JSONField(name = "authInfo")
    @Column(column = "authInfo")
    private String authInfo = "";
    /**
     * 0 : “等待验证”，1：“同意”,2:”拒绝“
     */
    @JSONField(name = "result")
    @Column(column = "result")
    private String result = "";

    /**
     * 0 for a friend request and 1 for a circle request; operationId holds the circle id for the
     * latter.
     */
    @JSONField(name = "type")
    @Column(column = "type")
    private int type;//0为加好友，1为加圈子


    @JSONField(name = "operationId")
    @Column(column = "operationId")
    private long operationId;//加圈子ID

    /**
     * @return the operationId
     */
    public long getOperationId() {
        return operationId;
    }

    /**
     * @param operationId the operationId to set
     */
    public void setOperationId(long operationId) {
        this.operationId = operationId;
    }

    /**
     * @return the msgId
     */
    public long getMsgId() {
        return msgId;
    }

    /**
     * @param msgId the msgId to set
     */
    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }


    /**
     * Message id of the request; like every numeric field here it reads 0 when the payload omits
     * it.
     */
    @JSONField(name = "msgId")
    @Column(column = "msgId")
    private long msgId;//消息id

    /**
     * Friend profile attached to the request; null until setUserSimpleInfo is called or it is
     * mapped in.
     */
    private Friend userSimpleInfo;

    public Friend getUserSimpleInfo() {
        return userSimpleInfo;
    }

    public void setUserSimpleInfo(Friend userSimpleInfo) {
        this.userSimpleInfo = userSimpleInfo;
    }

}
