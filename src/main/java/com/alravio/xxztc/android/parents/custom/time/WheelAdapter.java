package com.alravio.xxztc.android.parents.custom.time;

/**
 * Supplies the text items a wheel shows; valid indexes run from 0 to getItemsCount()-1.
 */
public interface WheelAdapter {
	/**
	 * 获取给定索引处的Item ，在0 和 { @link #getItemsCount()}-1之间
	 * @param index 项目的索引
	 * @return 项目或null
	 */
	String getItem(int index);

	/**
	 * 返回这个轮转适配器的项目数
	 * @return 项目计数
	 */
	int getItemsCount();

	/**
	 * 返回项目的最大长度，当一个项目的长度小于这个值，轮转对象应该填补与伪字符/空格。
	 * If you do not know the maximum length, or want to wrap tight, return -1.
	 * @return the maximum length of item texts or -1 if no restriction
	 */
	int getMaximumLength();
}
