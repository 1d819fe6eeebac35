/*
 * Type-4 video attachment whose content string holds the thumbnail size and duration, while
 * thumbnail data travels in the KMessage extend field both ways.
 */
package com.message.data;

import cn.zenlatra.kmsg.service.KMessage;

import com.message.util.tools.CGSize;

/**
 * 视频消息
 */
public class VideoMessage extends AttachedMessage {
    public CGSize thumbSize;
    public int audioDuration;
    public String thumbData;

    public VideoMessage() {
        type = 4;
    }

    @Override
    public void parseKMessage(KMessage msg) {
    	super.parseKMessage(msg);
    	
        thumbData = msg.getExtendMsg();
    }

    @Override
    public void parseContent(String content) {
        String []partList = content.split(",");
        // Content of any other shape leaves both fields unchanged.
        if (partList.length == 2) {
            thumbSize = BaseMessage.parseImageHint(partList[0]);
            audioDuration = BaseMessage.parseAudioHint(partList[1]);
        }
    }

    @Override
    public String buildContent() {
        // thumbSize must be set; 320x240 with duration 15 gives "320x240,15".
        return Integer.toString(thumbSize.width) + "x" + Integer.toString(thumbSize.height) + "," + Integer.toString(audioDuration);
    }

    @Override
    public String getDataExtension() {
        return "mov";
    }

    @Override
    public String getThumbExtension() {
        return "png";
    }
    
    @Override
    public KMessage buildSendMessage() {
    	KMessage kMessage = super.buildSendMessage(type);
    	kMessage.setExtendMsg(thumbData);
    	
    	return kMessage;
    }
}
