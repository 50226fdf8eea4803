/*
 * Integer constants shared by the school news screens: request and result flags, read, collect,
 * vote and deadline states, category, query type, media type and vote option kind. Groups reuse
 * the same small numbers, so a value only means something next to the field it is compared with.
 * The banner header matches its type against INFOMATION, VOTE and SURVEY and always sends
 * SCHOOL_CATEGORY.
 */
package com.alravio.xxztc.android.parents.model.school;

/**
 * 校园小喇叭中的所有参数
 *
 *
 */
public class SchoolNewsCommonParams {
	/**
	 * In decimal these flags are 17, 37, 35, 69 and 117.
	 */
	public static final int REQUEST_FLAG = 0x11;// 请求标志位
	public static final int RESPONSE_FEED_BACK_FLAG = 0x25;// 返回刷新数据标识
	public static final int RESPONSE_FINISH_FLAG = 0x23;// 返回结束
	public static final int RESPONSE_PRIVATE_FLAG = 0x45;
	public static final int RESPONSE_PRIVATE_SEND_FLAG = 0x75;

	
	public static final int READ = 1;// 已经阅读
	public static final int NO_READ = 0;// 未阅读

	public static final int COLLECT = 1;// 收藏
	public static final int NO_COLLECT = 0;// 未收藏

	public static final int PARTICIPATION = 1;// 参与投票
	public static final int NO_PARTICIPATION = 0;// 未参与投票

	public static final int VOTE_NORMAL = 0;// 投票状态正常
	public static final int VOTE_OVERDUE = 1;// 投票状态 已经逾期

	/******* 校园小喇叭Category */
	public static final int CLASS_CATEGORY = 0;// 班级类型的数据
	public static final int SCHOOL_CATEGORY = 1;// 学校类型的数据

	/******* 查询数据的类型 */
	public static final int OTHDER = 0;// 查询其他的数据
	public static final int INFOMATION = 1;// 查询信息
	public static final int VOTE = 2;// 查询投票
	public static final int SURVEY = 3;// 查询问卷

	/******* 数据的形式 */
	public static final int IMAGE = 1;
	/**
	 * Media kinds start at 1, while the category and query-type groups start at 0.
	 */
	public static final int AUDIO = 2;
	public static final int VIDEO = 3;

	/********投票数据的状态 */
	public static final int RADIO_BUTTON_FLAG=1;
	public static final int CHECK_BOX_FLAG=2;
	//文字输入
	public static final int TEXT_FLAG=3;
}
