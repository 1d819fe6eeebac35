/*
 * Static, mutable fields shared across the whole app. They hold parallel code and name tables for
 * tools and courier companies, and hand-off slots where detail screens leave changed items and
 * action strings for list screens. Nothing here synchronizes or resets these fields, so the
 * screens that write and read them must agree on the order.
 */
package com.dorbelor.pm.common;

import com.dorbelor.pm.models.LostFind;
import com.dorbelor.pm.models.Question;
import com.dorbelor.pm.models.Vote;

/**
 * 全局缓存：详情页改动后交给列表页的数据，以及工具、快递公司的对照表
 */
public class AppCache {
	/** 工具的代码和名称，与 ToolRegistry.toolIcons/toolActivities 一一对应 */
	public static String[] toolCodes = { "note", "remind", "question", "lostfind", "express", "news" };
	/**
	 * Six names, matched to toolCodes by index; reordering one array without the other pairs codes
	 * with the wrong names.
	 */
	public static String[] toolNames = { "笔记", "事务提醒", "校园答疑", "失物招领", "快递查询", "校园新闻" };

	/** 快递公司名称和 kuaidi100 的公司代码 */
	public static String[] companyNames = { "顺丰速运", "圆通速递", "中通快递", "申通快递", "韵达快递", "百世汇通",
			"EMS", "天天快递", "宅急送", "德邦物流", "邮政包裹" };
	/**
	 * Eleven codes, index-aligned with the eleven companyNames, so code i belongs to name i.
	 */
	public static String[] companyCodes = { "shunfeng", "yuantong", "zhongtong", "shentong", "yunda", "huitongkuaidi",
			"ems", "tiantian", "zhaijisong", "debangwuliu", "youzhengguonei" };

	/** 详情页改过的失物招领，列表页取走后清空 */
	public static long updatedLostFindId;
	public static LostFind updatedLostFind;
	/** "Update_My_LostFind" / "Del_Lost_Find"：我的失物招领有改动，失物招领列表要刷新 */
	public static String lostFindAction = "";

	/** 详情页改过的问题，列表页取走后清空 */
	public static long updatedQuestionId;
	public static Question updatedQuestion;
	/** 问题的回答有变化，各列表都要更新 */
	public static boolean needRefresh;
	/** "Update_My_Question" / "Del_My_Question"：我的问题有改动，答疑列表要刷新 */
	public static String questionAction = "";

	/** 投票详情页返回时的投票 */
	public static Vote currentVote;
}
