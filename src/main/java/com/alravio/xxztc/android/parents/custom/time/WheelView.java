/*
 * A vertical picker that draws items around currentItem, shifted by scrollingOffset. Dragging
 * feeds pixel deltas to doScroll, which turns each full item height of offset into a change of
 * currentItem and keeps the remainder. On release, a fast swipe starts a Scroller fling whose
 * frames arrive as animationHandler messages. When the fling ends, justify snaps to the nearest
 * item with a second animation, and finishScrolling then notifies the scroll listeners. Item
 * height is derived from TEXT_SIZE each time it is needed.
 */
package com.alravio.xxztc.android.parents.custom.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.alravio.xxztc.android.parents.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直的轮转选择器：显示当前项和上下各两项，中间一项为选中项，右侧显示标签(如"时")。
 * <p>上下拖动或快速滑动可换项，停下后对齐到最近的一项；
 * 当前项每次改变都通知OnWheelChangedListener，滑动开始和结束通知OnWheelScrollListener。
 */
public class WheelView extends View {

	/** 可见的项目数 */
	private static final int VISIBLE_ITEMS = 5;

	/** 对齐动画时长(毫秒) */
	private static final int SCROLL_DURATION = 400;

	/** 动画每帧间隔(毫秒) */
	private static final int FRAME_DELAY = 16;

	/**
	 * The message code tells the handler what to do when the Scroller finishes: after a fling it
	 * calls justify, after a justify it calls finishScrolling.
	 */
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	/** 文字大小(像素)，由WheelMain按屏幕高度设置 */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private String label;

	/** 其他项的文字 */
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 选中项和标签的文字 */
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 中间选中区的底色 */
	private final Paint centerPaint = new Paint();

	private int itemPadding;
	private int labelGap;
	private int sidePadding;

	/** 相对当前项的滚动距离(像素)，向下为正 */
	private int scrollingOffset;
	/**
	 * Makes sure each started scroll is reported exactly once, and its finish only after a start.
	 */
	private boolean isScrollingPerformed;
	private float lastTouchedY;
	private VelocityTracker velocityTracker;
	private Scroller scroller;
	/**
	 * The Scroller's y at the previous frame. Animations start from 0, so each frame applies only
	 * the difference.
	 */
	private int lastScrollY;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	/** 快速滑动和对齐的动画 */
	private Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// Only the movement since the last frame is passed to doScroll, because doScroll
			// accumulates offsets itself.
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// Frames repeat every FRAME_DELAY ms until the Scroller is done, then move on
			// according to the message kind.
			if (!scroller.isFinished()) {
				sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only a default: outside code may overwrite TEXT_SIZE, and getItemHeight applies the new
		// value to the paints on the next measure or draw.
		TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.wheel_text_size);
		itemPadding = getResources().getDimensionPixelSize(R.dimen.wheel_item_padding);
		labelGap = getResources().getDimensionPixelSize(R.dimen.wheel_label_gap);
		sidePadding = getResources().getDimensionPixelSize(R.dimen.wheel_side_padding);
		itemPaint.setColor(getResources().getColor(R.color.wheel_item_text));
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(getResources().getColor(R.color.wheel_value_text));
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		centerPaint.setColor(getResources().getColor(R.color.wheel_center_band));
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clears any partial scroll so the new items are drawn centred. currentItem is kept as it
		// is.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * @param isCyclic true 首尾相接，可一直滚动
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * @param label 显示在选中项右边的标签
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，改变时通知OnWheelChangedListener
	 * @param index 项目索引
	 */
	public void setCurrentItem(int index) {
		// Resetting the offset first makes the new item sit exactly in the centre band.
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		// Setting the same index again does not notify the listeners.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private void updatePaints() {
		itemPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
	}

	private int getItemHeight() {
		// Needed because TEXT_SIZE is public and may change after construction; metrics read from
		// stale paints would give the wrong height.
		updatePaints();
		Paint.FontMetricsInt fm = valuePaint.getFontMetricsInt();
		// Full font height from top to bottom, plus itemPadding above and below.
		return fm.bottom - fm.top + itemPadding * 2;
	}

	/** 项目文字所需的宽度 */
	private int getItemsWidth() {
		if (adapter == null) {
			return 0;
		}
		float width = 0;
		int maxLength = adapter.getMaximumLength();
		if (maxLength > 0) {
			// If the adapter reports a maximum character count, the width is that many "0" digits.
			// For 0 to 59 it is twice the width of "0".
			width = valuePaint.measureText("0") * maxLength;
		} else {
			// Otherwise every item is measured and the widest wins, so this loop grows with the
			// item count.
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				String item = adapter.getItem(i);
				if (item != null) {
					width = Math.max(width, valuePaint.measureText(item));
				}
			}
		}
		return (int) Math.ceil(width);
	}

	/** 标签(含间距)所需的宽度 */
	private int getLabelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		return labelGap + (int) Math.ceil(valuePaint.measureText(label));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemHeight = getItemHeight();
		int desiredWidth = getItemsWidth() + getLabelWidth() + sidePadding * 2
				+ getPaddingLeft() + getPaddingRight();
		// Tall enough for exactly VISIBLE_ITEMS rows plus padding.
		int desiredHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

		// 中间选中区
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2,
				centerPaint);
		if (adapter == null) {
			return;
		}

		int itemsWidth = getItemsWidth();
		int labelWidth = getLabelWidth();
		// Centres the items and the label as one block between the paddings.
		int left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - itemsWidth - labelWidth) / 2;
		float itemX = left + itemsWidth / 2f;
		Paint.FontMetricsInt fm = valuePaint.getFontMetricsInt();
		// Shifts from a row's centre to the text baseline, since ascent is negative.
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		int itemsCount = adapter.getItemsCount();
		// half is 3, so seven rows are drawn: the five visible and one beyond each edge, so that a
		// row sliding in during a scroll is already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic && itemsCount > 0) {
				// Wraps negative indexes as well. With 24 items, index -1 gives ((-1 % 24) + 24) %
				// 24 = 23.
				index = ((index % itemsCount) + itemsCount) % itemsCount;
			}
			if (index < 0 || index >= itemsCount) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			int itemCenter = centerY + i * itemHeight + scrollingOffset;
			// A row is bold once its centre is within half an item of the band's centre.
			boolean inCenter = Math.abs(itemCenter - centerY) < itemHeight / 2;
			Paint paint = inCenter ? valuePaint : itemPaint;
			// Resets the alignment each time because the label drawing below leaves valuePaint set
			// to LEFT.
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, itemX, itemCenter + baselineShift, paint);
		}

		if (labelWidth > 0) {
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, left + itemsWidth + labelGap, centerY + baselineShift, valuePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			// Stops any running fling or snap so the finger takes control at once.
			scroller.forceFinished(true);
			clearMessages();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getY() - lastTouchedY);
			if (distance != 0) {
				startScrolling();
				doScroll(distance);
				// Advances by the whole-pixel distance already applied, not to the raw y, so
				// dropped fractions still count on later moves.
				lastTouchedY += distance;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second, capped at the platform maximum.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();
			// The tracker is released at the end of each gesture and obtained again on the next
			// event.
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocityY) > minFlingVelocity) {
				// 快速滑动：惯性滚动后再对齐
				startScrolling();
				lastScrollY = 0;
				// Flings from y 0 with effectively unbounded limits; lastScrollY was just reset to
				// 0 so the first frame's delta is correct.
				scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				setNextMessage(MESSAGE_SCROLL);
			} else {
				justify();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 滚动delta像素(向下为正)，每滚过一项换一次当前项
	 */
	private void doScroll(int delta) {
		if (adapter == null) {
			return;
		}
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		int itemsCount = adapter.getItemsCount();
		// Integer division truncates toward zero. With an offset of 130 and an item height of 50,
		// count is 2, and dragging down moves back to currentItem - 2.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		if (isCyclic && itemsCount > 0) {
			pos = ((pos % itemsCount) + itemsCount) % itemsCount;
		} else if (pos < 0) {
			// Without wrapping, the move is clamped at the first or last item. The leftover offset
			// is cleared just below.
			count = currentItem;
			pos = 0;
		} else if (pos >= itemsCount) {
			count = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}

		// The remainder is computed from the offset as it was before the listeners run inside
		// changeCurrentItem.
		int offset = scrollingOffset;
		changeCurrentItem(pos);
		// Keeps only the part of an item not yet crossed: 130 - 2 * 50 = 30.
		scrollingOffset = offset - count * itemHeight;

		// 不循环时，到了第一项或最后一项就不再往外滚
		if (!isCyclic && ((currentItem <= 0 && scrollingOffset > 0)
				|| (currentItem >= itemsCount - 1 && scrollingOffset < 0))) {
			// Stops any fling at the end of a non-cyclic list so it does not keep pushing past it.
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/**
	 * 对齐到最近的一项：超过半项滚到相邻项，否则回到当前项
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int target = 0;
		// With an item height of 50, an offset of 30 is over half, so the target is 50. Animating
		// the last 20 px lets doScroll move to the previous item with offset 0. An offset of -10
		// animates 10 px back to 0.
		if (scrollingOffset > itemHeight / 2) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2) {
			target = -itemHeight;
		}
		int distance = target - scrollingOffset;
		if (distance != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			finishScrolling();
		}
	}

	private void setNextMessage(int message) {
		// Only one chain of frame messages may run; a leftover chain would apply deltas twice.
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	private void startScrolling() {
		// Only the first scroll step after an idle period notifies the listeners.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		// Only notifies if a start was reported, but always redraws.
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
