/*
 * Orders MessageEntry objects by getCreateTime, smallest first; equal times return 0, so a stable
 * sort keeps their existing order.
 */
package com.alravio.xxztc.android.parents.utils;

import com.alravio.xxztc.android.parents.model.bean.MessageEntry;

import java.util.Comparator;

public class TimeComparator implements Comparator<MessageEntry> {
    // 按创建时间升序（从小到大）排序
    @Override
    public int compare(MessageEntry o1, MessageEntry o2) {
        if (o1.getCreateTime() > o2.getCreateTime()) {
            return 1;
        } else if (o1.getCreateTime() == o2.getCreateTime()) {
            return 0;
        } else {
            return -1;
        }
    }

}
