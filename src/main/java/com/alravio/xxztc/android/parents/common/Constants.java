/*
 * Holds process-wide constants and shared flags. Each server endpoint is built by appending a
 * relative path to BASE_URL, so one value moves nearly all of them. UPLOAD_TOKEN spells out its
 * full address instead and does not follow BASE_URL. Server replies are compared against
 * RESPONSE_SUCCESS (0) and RESPONSE_ERROR (1). The non-final statics at the top, including the
 * redPointArr list, are ordinary mutable fields with no locking, and any class can set and read
 * them. Nothing here resets them, so their values last until the process ends.
 */
package com.alravio.xxztc.android.parents.common;

import java.util.ArrayList;

/**
 * The URL constants are static final Strings built only from literals and BASE_URL. That makes
 * them compile-time constants, which javac copies into every class that reads them. After a path
 * changes, the classes that use it must be recompiled, not just this one.
 */
public class Constants {
	
	/** 是否进入了通知消息*/
	public static int PUSH_CLASS_NOTICE_FLAG = 0;
	/** 是否进入了通知作业*/
	public static int PUSH_WORK_NOTICE_FLAG = 0;
	/** 是否进入了通知消息*/
	public static int PUSH_MSG_NOTICE_FLAG = 0;
	/** 需要处理小红点的KEY集合*/
	public static ArrayList<Integer> redPointArr = new ArrayList<Integer>();
	/** 进入消息*/
	public static boolean PUSH_INTO_NOTICE_FLAG = false;
	/** 进入聊天消息*/
	public static boolean PUSH_INTO_MSG_FLAG = false;
	/** 进入作业*/
	public static boolean PUSH_INTO_WORK_FLAG = false;
	/** 消息的ID*/
	public static int PUSH_MSG_ID = 0;
	
	/**
	 * This value ends with a slash because every path appended below starts without one. For
	 * example, BASE_URL + "comm/heartbeat" relies on that slash to separate the host from the
	 * path, so removing it would run the two together.
	 */
	public static final String BASE_URL = "http://api.school-app.example/";
	
	/**  后台回应成功的状态码为0*/
	public static final int RESPONSE_SUCCESS = 0;
	/** 后台回应错误的状态码为1 */
	public static final int RESPONSE_ERROR = 1;
	/**
	 * Some constants share a path. SCHOOL_NEWS_INFORMATION and SCHOOL_NEWS_SURVEY both use
	 * feed/feed-info, and SCHOOL_NEWS_CANCEL_COLLECT and USER_DELETRE_COLLECTION both use
	 * feed/cancel-favorite. Editing one of a pair does not change the other.
	 */
	public static final String HEART_BEAN = BASE_URL + "comm/heartbeat";

	public static final String USER_LOADING_PIC = BASE_URL + "comm/loading-pic"; // 获取服务端启动图片

	public static final String USER_FORGET_PWD = BASE_URL + "user/reset-passwd";

	/**
	 * The value is split over two lines only for width. The concatenation is still folded into a
	 * single constant at compile time.
	 */
	public static final String USER_VERIFY_INFO = BASE_URL
			+ "parent/verify-info";

	public static final String USER_SMS_CODE = BASE_URL + "comm/sms-vcode"; // 验证码

	// 提交个人资料
	public static final String USER_BASE_INFO = BASE_URL + "user/base-info";
	/** 家长动态上传班动态服务 */
	public static final String CLASS_FEED_LIST = BASE_URL + "feed/class-feeds";
	/** 首次发送消息 */
	public static final String CLASS_SEND_MESSAGE = BASE_URL + "chat/send-message";
	/** 多人首次转发消息 */
	public static final String CLASS_DISPENSE_MESSAGE = BASE_URL + "chat/retransmission-message";
	/** 获取消息 */
	public static final String CLASS_GET_NEW_MESSAGE = BASE_URL + "chat/chat-records-fresh";
	/** 获取历史消息 */
	public static final String CLASS_GET_RECORDS_MESSAGE = BASE_URL + "chat/chat-records";
	/** 删除消息 */
	public static final String DELETE_RECORDS = BASE_URL + "chat/delete-message";
	/** 申请图片上传的token   */
	public static final String UPLOAD_TOKEN = "http://api.school-app.example/user/upload_token";


	// 用户注册
	public static final String USER_REGIDTER = BASE_URL + "parent/signup";
	// 用户登录

	public static final String USER_LOGON = BASE_URL + "user/signin";

	// 用户信息
	public static final String USER_INFO = BASE_URL + "user/info";
	// 用户信息中名字提交
	public static final String USER_SUBMIT_NAME = BASE_URL + "user/submit-name";

	// 用户信息中密码提交
	public static final String USER_SUBMIT_PASSWORD = BASE_URL
			+ "user/submit-password";
	// 用户信息中签名提交
	public static final String USER_SUBMIT_SIGN = BASE_URL
			+ "user/submit-signature";
	// 用户信息中昵称提交
	public static final String USER_SUBMIT_NICKNAME = BASE_URL
			+ "user/submit-nickname";
	// 用户信息中性别提交
	public static final String USER_SUBMIT_GENDER = BASE_URL
			+ "user/submit-gender";
	// 用户信息中生日提交
	public static final String USER_SUBMIT_BIRTH = BASE_URL
			+ "user/submit-birth";
	// 用户信息中手机号码提交
	public static final String USER_SUBMIT_MOBILE = BASE_URL
			+ "user/submit-mobile";

	// 用户信息中图像提交
	public static final String USER_SUBMIT_ACATAR = BASE_URL
			+ "user/submit-avatar";

	// 联系人信息
	public static final String CONTACT_INFO = BASE_URL + "contact/info";

	/** 校园动态 - 学校动态列表 */
	public static final String SCHOOL_NEWS_LIST = BASE_URL + "feed/school-feeds";
	/** 校园动态 - 动态详情 */
	public static final String SCHOOL_NEWS_INFORMATION = BASE_URL + "feed/feed-info";
	/** 校园动态 - 收藏接口 */
	public static final String SCHOOL_NEWS_COLLECT = BASE_URL + "feed/favorite";
	/** 校园动态 - 取消收藏 */
	public static final String SCHOOL_NEWS_CANCEL_COLLECT = BASE_URL + "feed/cancel-favorite";
	/** 校园动态 - 问卷提交 */
	public static final String SCHOOL_NEWS_SUBMIT_SURVEY = BASE_URL + "feed/submit-survey";
	/** 校园动态 - 评论回复列表 */
	public static final String SCHOOL_NEWS_REPLY = BASE_URL + "feed/post-replies";
	/** 校园动态 - 投票回复列表 */
	public static final String SCHOOL_NEWS_VOTE_REPLY = BASE_URL + "feed/vote-replies";
	/** 校园动态 - 问卷调查 */
	public static final String SCHOOL_NEWS_SURVEY = BASE_URL + "feed/feed-info";
	/** 校园动态 - 提交评论 */
	public static final String SCHOOL_NEWS_SUBMIT_COMMENT = BASE_URL + "feed/reply";
	/** 校园动态 - 投票提交 */
	public static final String SCHOOL_NEWS_VOTE_SUBMIT = BASE_URL + "feed/submit-vote";
	/** 校园动态 - 删除评论*/
	public static final String SCHOOL_NEWS_DELETE_REPLY = BASE_URL + "feed/delete-feed-reply";

	/** 班级信息 - 获取班级课程表 */
	public static final String CLASS_SCOREWORK_SUBJECT = BASE_URL + "class/curriculum-schedule";
	/** 班级信息 - 获取孩子成绩列表*/
	public static final String CLASS_SCORE_LIST = BASE_URL + "parent/stu-report-card-list";
	/** 班级信息 - 获取成绩详情 */
	public static final String CLASS_SCORE_REPORT_INFO = BASE_URL + "class/stu-report-card-info";
	
	/** 下载附件更新后台接口 */
	public static final String ATTACH_DOWNLOAD_FINISH = BASE_URL + "homework/update-accessory-status";
	
	/** 班级信息 - 班级作业反馈列表 */
	public static final String CLASS_WORK_FEEDBACK = BASE_URL + "parent/homework-feedback";
	/** 班级信息 - 获取家长作业详情*/
	public static final String CLASS_HOMEWORK_DETAIL = BASE_URL + "homework/homework-detail";
	/** 班级信息 - 获取教师作业详情*/
	public static final String CLASS_HOMEWORK_INFO = BASE_URL + "homework/homework-info";
	/** 班级信息 - 获取作业列表*/
	public static final String CLASS_HOMEWORK_LIST = BASE_URL + "homework/homework-list";
	
	/** 通讯录 - 获取联系人列表*/
	public static final String CONTACTS_LIST = BASE_URL + "contact/contacts";
	/** 联系人*/
	public static final String CONTATCS_LIST = BASE_URL + "parent/contact/contacts";

	/**
	 * The leading path segment is part of the server route. For example, CONTACTS_LIST
	 * (contact/contacts) and CONTATCS_LIST (parent/contact/contacts) reach different routes even
	 * though their names differ by only two letters.
	 */
	public static final String BOUND_CHILD = BASE_URL +"parent/add-child";

	/**
	 * This is only a string, like USER_LOGON. Nothing in this class sends the request or clears
	 * any stored logon state.
	 */
	public static final String USER_EXIT = BASE_URL +"user/signout";

	/**个人中心-获取系统配置信息**/
	public static final String PlAZA_SYSTEM_CONFIG = BASE_URL + "user/system-config";

	/**个人中心-资源排序**/
	public static final String PLAZA_RESOURCE_REORDER = BASE_URL + "parent/update-resource-order";

	/** 个人中心-从广场添加 **/
	public static final String PLAZA_ADD_CONTENT_TO_PLAZA = BASE_URL + "parent/add-to-square";

	/** 个人中心-广场数据 **/
	public static final String PLAZA_DATA = BASE_URL + "parent/user-square";

	/** 个人中心-删除学生 **/
	public static final String PLAZA_DELETE_CHILDEN = BASE_URL + "parent/delete-child";

	/** 个人中心-收藏资源分类 **/
	public static final String PLAZA_ADD_CATETORY = BASE_URL + "parent/square-resource-categories";

	/** 个人中心-添加我的收藏 **/
	public static final String PLAZA_ADD_CONTENT = BASE_URL + "parent/square-resource";

	/** 个人中心-切换学生 **/
	public static final String PLAZA_CHANGE_CHILDEN = BASE_URL + "parent/switch-child";

	/** 个人中心-从广场删除 **/
	public static final String PLAZA_DELETEF_CONTENT = BASE_URL + "parent/del-from-square";

	/** 个人中心-获取我的孩子 **/
	public static final String PLAZA_CHILDREN = BASE_URL + "parent/children";

	/** 个人中心-意见反馈 **/
	public static final String COMM_FEEDBACK = BASE_URL +"comm/feedback";

	/** 个人中心-获取关于我们信息 **/
	public static final String COMMM_ABOUT = BASE_URL + "comm/about";
	
	/**
	 * This constant sits apart from the other PLAZA_ entries, but it is still built on BASE_URL
	 * like the rest.
	 */
	public static final String PLAZA_CONTENT_SEARCH = BASE_URL +"parent/square-search";

	/** 个人中心- 获取聊天记录 **/
	public static final String CHAT_RECORDS = BASE_URL + "chat/conversations";

	/** 推送开启与关闭 */
	public static final String USER_SWITCH_PUSH = BASE_URL + "user/switch-push";
	/** 版本升级 */
	public static final String SETTING_VERSION_UPDATE = BASE_URL + "comm/check-update";
	/** 用户收藏 */
	public static final String USER_COLLECTION = BASE_URL + "feed/favorite-list";
	/** 用户删除收藏 */
	public static final String USER_DELETRE_COLLECTION = BASE_URL + "feed/cancel-favorite";
}
