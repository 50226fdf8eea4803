/*
 * A ListView with a pull-down header for refreshing and a pull-up or tappable footer for loading
 * more. A downward drag at the top grows the header container's height, and an upward drag at the
 * bottom grows the footer content's bottom margin, both by the finger distance divided by
 * OFFSET_RADIO. On release, passing the header height or PULL_LOAD_MORE_DELTA calls onRefresh or
 * onLoadMore, and a Scroller animated through computeScroll shrinks whichever part mScrollBack
 * names. Callers end a refresh or load with stopRefresh or stopLoadMore. Optionally, the last
 * refresh time is kept per key in SharedPreferences and shown in the header.
 */
package com.alravio.xxztc.android.parents.custom.xlistview;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.utils.DateUtils;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的ListView
 * 头部在构造时加入, 所以getHeaderViewsCount()比页面自己加的头部多1; 底部在setAdapter时加入。
 */
public class XListView extends ListView {

	/** 下拉、上拉时手指移动距离与头部/底部伸出距离之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 底部被拉起超过这个距离(px)后松手就加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Duration in ms of the header or footer spring-back animation.
	 */
	private static final int SCROLL_DURATION = 400;

	/**
	 * Tells computeScroll whether the Scroller value is a header height or a footer margin.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;

	/**
	 * NORMAL shows the resting text, READY shows the release hint, and LOADING shows the progress
	 * bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** 保存各列表最后更新时间的SharedPreferences文件名 */
	private static final String PREFS_NAME = "xlistview_update_time";

	/**
	 * -1 means there is no earlier touch y; it is reset on each release.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintText;
	private TextView mHeaderTimeText;
	/**
	 * The full header height: releasing beyond it starts a refresh, and a running refresh rests at
	 * it.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private String mHeaderNormalText;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mShowUpdate = false;
	private String mUpdateKey;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintText;
	private int mFooterState = STATE_NORMAL;
	private String mFooterText;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Set once the footer is added, so later setAdapter calls do not add it again.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Decelerating, so the header or footer slows as it settles.
		mScroller = new Scroller(context, new DecelerateInterpolator());
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContainer = (LinearLayout) header.findViewById(R.id.xlistview_header_container);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintText = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeText = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderViewHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		mHeaderNormalText = getResources().getString(R.string.xlistview_header_hint_normal);
		// 头部不算列表项, 点它不会触发onItemClick
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintText = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterText = getResources().getString(R.string.xlistview_footer_hint_normal);
		// 没有调用setPullLoadEnable(true)之前不显示底部
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次, 保证它在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 开启或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the header content but, unlike GONE, keeps its layout space.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 开启或关闭加载更多。开启时底部显示"查看更多", 点击或上拉松手就加载; 关闭时不显示底部。
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Each enable clears a pending load and restores the default footer text, even one set
			// earlier by setFooterText.
			mPullLoading = false;
			mFooterText = getResources().getString(R.string.xlistview_footer_hint_normal);
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps while a load is running are ignored.
					if (!mPullLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	/**
	 * 底部平时显示的文字, 如"没有更多数据"
	 */
	public void setFooterText(String text) {
		mFooterText = text;
		// While the footer is loading or ready, the text is only stored and shows once it returns
		// to NORMAL.
		if (mFooterState == STATE_NORMAL) {
			mFooterHintText.setText(text);
		}
	}

	/**
	 * 头部下拉时显示的文字, 默认"下拉刷新"
	 */
	public void setHeaderText(String text) {
		mHeaderNormalText = text;
		if (mHeaderState == STATE_NORMAL) {
			mHeaderHintText.setText(text);
		}
	}

	/**
	 * 头部是否显示最后更新时间; key区分各个列表保存的时间
	 */
	public void isShowUpdate(boolean show, String key) {
		mShowUpdate = show;
		mUpdateKey = key;
		// A stored time of 0, or no stored time, hides the time line.
		long time = getPrefs().getLong(key, 0);
		if (show && time > 0) {
			setRefreshTime(DateUtils.getFormatTime(time));
		} else {
			mHeaderTimeText.setVisibility(View.GONE);
		}
	}

	/**
	 * 头部显示的最后更新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeText.setText(getResources().getString(R.string.xlistview_header_last_time) + time);
		mHeaderTimeText.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示正在刷新的头部并回调onRefresh
	 */
	public void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// Shows the full header at once, with no pull needed.
		setHeaderVisibleHeight(mHeaderViewHeight);
		// Scrolls to the top so the header is on screen.
		setSelection(0);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	/**
	 * 刷新结束, 收起头部并记下更新时间
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			if (mShowUpdate && mUpdateKey != null) {
				long now = System.currentTimeMillis();
				// commit writes synchronously, so the time is saved before the header text
				// changes.
				getPrefs().edit().putLong(mUpdateKey, now).commit();
				setRefreshTime(DateUtils.getFormatTime(now));
			}
			setHeaderState(STATE_NORMAL);
			// mPullRefreshing is already false, so the header animates fully closed.
			resetHeaderHeight();
		}
	}

	/**
	 * 加载更多结束, 底部恢复为平时的文字
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		// The visible header height is the container's layout height, which starts out wrapped and
		// then grows as it is pulled.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights are clamped to 0, so an upward drag closes the header but never goes
		// further.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		if (state == STATE_LOADING) {
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintText.setText(R.string.xlistview_hint_loading);
		} else if (state == STATE_READY) {
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderHintText.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderHintText.setText(mHeaderNormalText);
		}
	}

	private void updateHeaderHeight(float delta) {
		// For example, a header at 40 px and a delta of 20 give 60 px.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// While no refresh is running, the hint flips to READY once the header is taller than
			// its full height.
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned at the top while the header grows.
		setSelection(0);
	}

	/**
	 * 头部收回: 正在刷新时停在头部高度, 否则收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to animate when the header is closed.
		if (height == 0) {
			return;
		}
		// A refresh that is running keeps the header at or below its full height.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// When refreshing, a header pulled to 150 with a full height of 100 springs back to 100;
		// otherwise it closes to 0.
		int finalHeight = (mPullRefreshing && height > mHeaderViewHeight) ? mHeaderViewHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		if (state == STATE_LOADING) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintText.setText(R.string.xlistview_hint_loading);
		} else if (state == STATE_READY) {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintText.setText(R.string.xlistview_footer_hint_ready);
		} else {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintText.setText(mFooterText);
		}
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (!mPullLoading) {
			// Past 50 px the footer shows the release hint, unless a load is already running.
			setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		// The state is chosen from the raw value, but negative margins are stored as 0.
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			// Animates the margin from its current value down to 0.
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event seen may not be DOWN, so the start position is taken from whatever
		// arrives first.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates do not shift as the list itself scrolls.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is pulled only when the first row is showing and the header is already
			// open or the finger moves down. With OFFSET_RADIO 1.8, 90 px of finger movement adds
			// 50 px.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部继续下拉: 拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部继续上拉: 拉起底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手
			mLastY = -1;
			// The refresh flag is set before resetHeaderHeight, so the header settles at its full
			// height rather than closing.
			if (getHeaderVisibleHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			// Beyond 50 px of margin, a load starts; in every case the footer springs back to 0.
			if (getFooterBottomMargin() > 0) {
				if (mEnablePullLoad && !mPullLoading
						&& getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		default:
			break;
		}
		// Passes every event on so normal scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// The animation is stepped from drawing; postInvalidate keeps frames coming until the
		// Scroller is finished.
		if (mScroller.computeScrollOffset()) {
			// mScrollBack was set by whichever reset started the animation.
			if (mScrollBack == SCROLLBACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
