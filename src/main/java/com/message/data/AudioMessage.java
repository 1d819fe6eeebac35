/*
 * Audio attachment message with type code 3 whose content string is only the duration as an
 * integer, read with parseAudioHint and written back with Integer.toString.
 */
package com.message.data;

import cn.zenlatra.kmsg.service.KMessage;

public class AudioMessage extends AttachedMessage {
	
	public int audioDuration;
	public boolean isPlaying;
	public double playTime;

	public AudioMessage() {
		type = 3;
	}

	@Override
	public String getDataExtension() {
		return "caf";
	}


	/**
	 * With assertions enabled a call fails here; otherwise it returns null.
	 */
	@Override
	public String getThumbExtension() {
		assert false;
		return null;
	}

	@Override
	public void parseContent(String content) {
		audioDuration = parseAudioHint(content);
	}

	@Override
	public String buildContent() {
		return Integer.toString(audioDuration);
	}

	public String getFavDataFile() {
		return null;
	}

	@Override
	public KMessage buildSendMessage() {
		return super.buildSendMessage(type);
	}
}
