package com.dorbelor.pm.util;

/**
 * 常量：EventBus 事件、Intent 参数值
 */
public class AppConstants {
	/** 帖子发布成功（EventBus），帖子列表刷新 */
	public static final String EVENT_POST_PUBLISHED = "postPublished";

	/** ActWallActivity 的 "type"：全校活动墙 / 我的活动 */
	public static final int SCHOOL_ACT_WALL = 1;
	public static final int MY_ACT_TYPE = 2;
}
