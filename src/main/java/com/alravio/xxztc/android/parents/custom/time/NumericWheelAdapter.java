/*
 * Supplies the consecutive integers minValue through maxValue, inclusive, as strings to a wheel,
 * where index 0 is minValue.
 */
package com.alravio.xxztc.android.parents.custom.time;

/**
 * 数字轮转适配器：依次给出minValue到maxValue的每个整数，第0项为minValue。
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	/**
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 */
	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		// An index outside the range returns null, and WheelView skips null items when it draws.
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The count is inclusive: 0 to 23 gives 24 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Takes the widest magnitude and counts one more character for a minus sign. For -5 to 12,
		// max is 12, which gives 2 characters, and the negative minimum makes it 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}
