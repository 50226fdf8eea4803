/*
 * Holds five public static string constants, one for each share platform named in its comments; it
 * has no instance state.
 */
package com.alravio.xxztc.android.parents.model.bean;

public class ShareSpParam {
    /**新浪微博*/
    public static final String SPNAME_WEIBO_SINA = "spname_weibo_sina";
    /**微信朋友圈*/
    public static final String SPNAME_WEIXIN_CIRCLE = "spname_weixin_circle";
    /**微信好友*/
    public static final String SPNAME_WEIXIN_FRIEND = "spname_weixin_friend";
    /**人人网*/
    public static final String SPNAME_RENREN = "spname_renren";
    /**QQ空间*/
    public static final String SPNAME_QQZONE = "spname_qqzone";

}
