/*
 * Lists the share targets as enum constants; ShareItem stores one of them as its itemId.
 */
package com.alravio.xxztc.android.parents.model.bean;

/**
 * 分享api相关类型枚举
 *
 */

public enum ShareEnumParam {
    share_item_qqzone, share_item_wxfriend, share_item_wxcircle, share_item_renren,
    share_item_sinaweibo, share_item_qqweibo, share_item_message, share_item_yj,
    share_item_douban, share_item_qq, share_item_kongbai
}
