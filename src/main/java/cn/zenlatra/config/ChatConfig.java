/*
 * Static lookup tables for chat features: report reason labels, chat background references,
 * numeric type codes and interest tag labels. Every array is public and final, but its elements
 * can still be reassigned by any caller.
 */
package cn.zenlatra.config;

import cn.zenlatra.R;

public class ChatConfig {
	public static final String[] reportReasons = new String[] { "广告敲诈",
			"恶意骚扰", "色情", "人身攻击", "反动", "其他" };
	
	public static final String[] chatBackgrounds = new String[] {
			"drawable://" +R.drawable.image_chatbackground_1,
			"drawable://" + R.drawable.image_chatbackground_2,
			"drawable://" + R.drawable.image_chatbackground_3,
			"drawable://" + R.drawable.image_chatbackground_4,
			"drawable://" + R.drawable.image_chatbackground_5,
			"drawable://" + R.drawable.image_chatbackground_6,
			"drawable://" + R.drawable.image_chatbackground_7,
			"drawable://" + R.drawable.image_chatbackground_8,
			"drawable://" + R.drawable.image_chatbackground_9,
			"drawable://" + R.drawable.image_chatbackground_10,
	};
	/**
	 * Fifteen codes in three groups: 101 to 106, 201 to 206 and 301 to 303. This matches
	 * interestTags in count.
	 */
	public static final int[] typeCodes = new int[] { 101, 102, 103, 104, 105,
			106, 201, 202, 203, 204, 205, 206, 301, 302, 303 };

	public static final String[] interestTags = new String[] { "义工天地",
		"汽车时尚", "科技数码", "游戏动漫", "摄影拍客", "运动健身", "生活情感", "同城交友",
		"影视音乐", "旅行游玩", "亲子育儿", "美食天地", "无厘头", "娱乐八卦", "次元星座" };
}
