/*
 * Stand-in for the floating-group expandable list library (com.diegocarloslima:fgelv), which
 * Maven Central serves only as an AAR that needs its own R class: a small working replacement
 * with the calls ContactsActivity makes. While an expanded group's header is scrolled off the
 * top, a copy of that header is drawn at the top of the list ("floating"); the next group's
 * header pushes it up; tapping the floating header acts like tapping the group itself.
 */
package com.diegocarloslima.fgelv.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class FloatingGroupExpandableListView extends ExpandableListView {

    /**
     * Called each time the floating header is drawn. scrollY is its offset from the top of the
     * list: 0 while it sits at the top, negative while the next group's header pushes it up.
     */
    public interface OnScrollFloatingGroupListener {
        void onScrollFloatingGroupListener(View floatingGroupView, int scrollY);
    }

    private ExpandableListAdapter mAdapter;
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mFloatingGroupView = null;
        }

        @Override
        public void onInvalidated() {
            mFloatingGroupView = null;
        }
    };
    private boolean mFloatingGroupEnabled = true;
    private OnScrollFloatingGroupListener mOnScrollFloatingGroupListener;

    private View mFloatingGroupView;
    private int mFloatingGroupPosition = -1;
    private boolean mFloatingGroupExpanded;
    private boolean mFloatingGroupShown;
    private int mFloatingGroupTop;
    private boolean mTouchOnFloatingGroup;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mFloatingGroupView = null;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        super.setAdapter(adapter);
    }

    public void setFloatingGroupEnabled(boolean floatingGroupEnabled) {
        mFloatingGroupEnabled = floatingGroupEnabled;
        invalidate();
    }

    public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
        mOnScrollFloatingGroupListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mFloatingGroupShown = false;
        if (!mFloatingGroupEnabled || mAdapter == null || getChildCount() == 0) {
            return;
        }
        int firstPosition = getFirstVisiblePosition();
        long packed = getExpandableListPosition(firstPosition);
        int type = getPackedPositionType(packed);
        int group = getPackedPositionGroup(packed);
        if (type == PACKED_POSITION_TYPE_NULL || group < 0 || !isGroupExpanded(group)) {
            return;
        }
        int top = getPaddingTop();
        if (type == PACKED_POSITION_TYPE_GROUP && getChildAt(0).getTop() >= top) {
            // the group's own header is fully visible
            return;
        }
        View view = obtainFloatingGroupView(group);
        int height = view.getMeasuredHeight();

        // the next group's header pushes the floating one up
        int offset = 0;
        if (group + 1 < mAdapter.getGroupCount()) {
            int nextIndex = getFlatListPosition(getPackedPositionForGroup(group + 1)) - firstPosition;
            if (nextIndex >= 0 && nextIndex < getChildCount()) {
                int nextTop = getChildAt(nextIndex).getTop();
                if (nextTop < top + height) {
                    offset = nextTop - (top + height);
                }
            }
        }
        if (mOnScrollFloatingGroupListener != null) {
            mOnScrollFloatingGroupListener.onScrollFloatingGroupListener(view, offset);
        }
        mFloatingGroupTop = top + offset;
        mFloatingGroupShown = true;

        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), mFloatingGroupTop);
        view.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * The header view of the group, from the adapter, measured to the list's width. It is kept
     * until the group, its expanded state or the data change.
     */
    private View obtainFloatingGroupView(int group) {
        boolean expanded = isGroupExpanded(group);
        if (mFloatingGroupView == null || mFloatingGroupPosition != group || mFloatingGroupExpanded != expanded) {
            mFloatingGroupView = mAdapter.getGroupView(group, expanded, null, this);
            mFloatingGroupPosition = group;
            mFloatingGroupExpanded = expanded;
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams lp = mFloatingGroupView.getLayoutParams();
            int heightSpec = (lp != null && lp.height > 0)
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mFloatingGroupView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            mFloatingGroupView.layout(0, 0, mFloatingGroupView.getMeasuredWidth(),
                    mFloatingGroupView.getMeasuredHeight());
        }
        return mFloatingGroupView;
    }

    private boolean isOnFloatingGroup(MotionEvent ev) {
        return mFloatingGroupShown && mFloatingGroupView != null
                && ev.getY() >= mFloatingGroupTop
                && ev.getY() < mFloatingGroupTop + mFloatingGroupView.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouchOnFloatingGroup = isOnFloatingGroup(ev);
        }
        if (!mTouchOnFloatingGroup) {
            return super.dispatchTouchEvent(ev);
        }
        // the whole gesture belongs to the floating header; a tap on it clicks its group
        if (action == MotionEvent.ACTION_UP) {
            mTouchOnFloatingGroup = false;
            if (isOnFloatingGroup(ev)) {
                int group = mFloatingGroupPosition;
                int flatPosition = getFlatListPosition(getPackedPositionForGroup(group));
                performItemClick(mFloatingGroupView, flatPosition, mAdapter.getGroupId(group));
                if (!isGroupExpanded(group)) {
                    // collapsed from the floating header: show that group at the top
                    setSelectedGroup(group);
                }
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mTouchOnFloatingGroup = false;
        }
        return true;
    }
}
