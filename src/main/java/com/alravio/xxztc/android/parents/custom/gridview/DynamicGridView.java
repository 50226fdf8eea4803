/*
 * Lets a grid cell be picked up and dropped on another cell to reorder the adapter. startEditMode
 * draws the cell into a translucent bitmap and hides the real view. From then on onTouchEvent
 * moves the bitmap by the finger offset, and dispatchDraw paints it over the children. On release,
 * dropAt finds the cell under the finger, clears the drag state through endDrag and only then
 * reorders. The start point comes from the last coordinates onTouchEvent recorded. A separate
 * wobble animation rocks the visible children until stopWobble, and onLayout extends it to
 * children laid out later.
 */
package com.alravio.xxztc.android.parents.custom.gridview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alravio.xxztc.android.parents.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动排序的GridView(广场)。编辑模式下startEditMode(position)把那一格拿起来,
 * 格子的图像跟着手指移动, 松手时落在另一格上就调用适配器的reorderItems(from, to)
 * 并通知OnDragListener。固定的格子(setDefalutGrid)和最后一格("添加")不能拖动, 也不能被放上去。
 * 适配器须实现DynamicGridAdapterInterface, 列数取自它的getColumnCount()。
 */
public class DynamicGridView extends GridView {

    /**
     * Milliseconds per swing; with REVERSE and infinite repeat, one full back-and-forth takes 360
     * ms.
     */
    private static final int WOBBLE_DURATION = 180;
    /**
     * Each cell rotates between -2 and +2 degrees.
     */
    private static final float WOBBLE_DEGREE = 2f;
    /**
     * Alpha of the hover bitmap on the 0–255 scale, about 78% opaque.
     */
    private static final int HOVER_ALPHA = 200;

    /**
     * Adapter positions that can neither be dragged nor receive a drop, matched with contains.
     */
    private List<Integer> mDefaultGrid = new ArrayList<Integer>();
    private OnDragListener mDragListener;

    // 拖动中的格子
    private boolean mCellIsMobile;
    /**
     * Adapter position of the lifted cell, or INVALID_POSITION when nothing is being dragged.
     */
    private int mMobilePosition = INVALID_POSITION;
    private View mMobileView;
    private BitmapDrawable mHoverCell;
    /**
     * The cell's layout box at pickup; each move offsets a copy of it by the total finger travel,
     * so this rectangle itself never changes.
     */
    private Rect mHoverCellOriginalBounds;
    private int mDownX;
    private int mDownY;
    private int mLastX;
    private int mLastY;

    // 抖动动画
    private boolean mWobbling;
    /**
     * Every running wobble animator, so stopWobble can cancel them all.
     */
    private List<ObjectAnimator> mWobbleAnimators = new ArrayList<ObjectAnimator>();

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 拖动的回调: 拿起格子时, 以及格子从oldPosition放到newPosition时
     */
    public interface OnDragListener {
        public void onDragStarted(int position);

        public void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must implement DynamicGridAdapterInterface, or this cast throws
        // ClassCastException.
        setNumColumns(getAdapterInterface().getColumnCount());
    }

    /**
     * 设置固定位置的格子, 它们不能拖动
     */
    public void setDefalutGrid(List<Integer> defaultGrid) {
        // The list is kept by reference, so later changes by the caller change which cells are
        // movable.
        mDefaultGrid = defaultGrid;
    }

    /**
     * 编辑模式下格子由startEditMode拿起; 退出编辑模式时正拖着的格子放回原处, 不改变顺序
     */
    public void setEditMode(boolean editMode) {
        // Leaving edit mode with a cell lifted is the only case that acts: the cell is shown again
        // and the order does not change.
        if (!editMode && mCellIsMobile) {
            endDrag();
        }
    }

    /**
     * 进入编辑模式并拿起position的格子(长按时调用, 手指还按着)
     */
    public void startEditMode(int position) {
        setEditMode(true);
        if (position != INVALID_POSITION && isMovable(position)) {
            startDrag(position);
        }
    }

    /**
     * 退出编辑模式; 正拖着的格子放回原处, 不改变顺序
     */
    public void stopEditMode() {
        setEditMode(false);
    }

    /**
     * 所有格子开始轻微抖动
     */
    public void startWobbleAnimation() {
        mWobbling = true;
        // Only children attached now are animated; onLayout picks up the ones created later.
        for (int i = 0; i < getChildCount(); i++) {
            wobble(getChildAt(i));
        }
    }

    /**
     * 停止抖动; resetRotation为true时格子转回正位
     */
    public void stopWobble(boolean resetRotation) {
        mWobbling = false;
        for (ObjectAnimator animator : mWobbleAnimators) {
            animator.cancel();
            View view = (View) animator.getTarget();
            if (view != null) {
                // Clearing the tag lets wobble animate this view again later.
                view.setTag(R.id.dynamic_grid_wobble_tag, null);
                if (resetRotation) {
                    // Without the reset the view keeps whatever angle cancel left it at, anywhere
                    // between -2 and +2 degrees.
                    view.setRotation(0);
                }
            }
        }
        mWobbleAnimators.clear();
    }

    private void wobble(View view) {
        // The tag marks a view that already has an animator, so repeated layouts do not stack
        // animators on one view.
        if (view == null || view.getTag(R.id.dynamic_grid_wobble_tag) != null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, -WOBBLE_DEGREE, WOBBLE_DEGREE);
        animator.setDuration(WOBBLE_DURATION);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        view.setTag(R.id.dynamic_grid_wobble_tag, animator);
        mWobbleAnimators.add(animator);
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 刷新后新出现的格子也要抖动
        if (mWobbling) {
            for (int i = 0; i < getChildCount(); i++) {
                wobble(getChildAt(i));
            }
        }
    }

    private DynamicGridAdapterInterface getAdapterInterface() {
        return (DynamicGridAdapterInterface) getAdapter();
    }

    /**
     * 固定的格子和最后一格("添加")不能移动
     */
    private boolean isMovable(int position) {
        // With 5 items, position 4 is fixed. With an empty adapter the bound is -1, so
        // INVALID_POSITION also counts as immovable.
        return !mDefaultGrid.contains(position) && position != getAdapter().getCount() - 1;
    }

    private void startDrag(int position) {
        // Child indexes count from the first visible position; for a cell scrolled off screen this
        // returns null and no drag starts.
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view == null) {
            return;
        }
        mMobilePosition = position;
        mMobileView = view;
        mHoverCell = createHoverCell(view);
        mHoverCellOriginalBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        mHoverCell.setBounds(mHoverCellOriginalBounds);
        // 从现在手指的位置算移动距离
        mDownX = mLastX;
        mDownY = mLastY;
        // INVISIBLE keeps the cell's space in the layout, so a gap stays where the bitmap was
        // lifted from.
        view.setVisibility(View.INVISIBLE);
        mCellIsMobile = true;
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps a scrolling parent from taking the gesture while the cell follows the finger;
            // endDrag releases this.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
        invalidate();
    }

    private BitmapDrawable createHoverCell(View view) {
        // Math.max(1, ...) keeps a zero-sized view from reaching createBitmap, which rejects a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setAlpha(HOVER_ALPHA);
        return drawable;
    }

    /**
     * 松手: 落在另一个可移动的格子上就把拖动的格子移到那里
     */
    private void dropAt(int x, int y) {
        // Read before endDrag, which resets mMobilePosition to INVALID_POSITION.
        int from = mMobilePosition;
        int to = pointToPosition(x, y);
        endDrag();
        // Example: dropping position 1 on position 3 of [A,B,C,D,E] gives [A,C,D,B,E]. Dropping on
        // a fixed cell, the last cell, empty space or the origin changes nothing.
        if (to != INVALID_POSITION && to != from && isMovable(to)) {
            reorderElements(from, to);
        }
    }

    private void reorderElements(int originalPosition, int targetPosition) {
        // The adapter is reordered before the listener runs, so the listener sees the new order.
        getAdapterInterface().reorderItems(originalPosition, targetPosition);
        if (mDragListener != null) {
            mDragListener.onDragPositionsChanged(originalPosition, targetPosition);
        }
    }

    private void endDrag() {
        if (mMobileView != null) {
            mMobileView.setVisibility(View.VISIBLE);
        }
        mMobileView = null;
        mMobilePosition = INVALID_POSITION;
        mHoverCell = null;
        mCellIsMobile = false;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded for every event, even when no cell is lifted, so startDrag can read the current
        // finger position.
        mLastX = (int) event.getX();
        mLastY = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mCellIsMobile) {
                    Rect bounds = new Rect(mHoverCellOriginalBounds);
                    // Example: picked up at (100,200) with the finger now at (130,180), the bitmap
                    // sits 30 px right of and 20 px above its original box.
                    bounds.offset(mLastX - mDownX, mLastY - mDownY);
                    mHoverCell.setBounds(bounds);
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mCellIsMobile) {
                    dropAt(mLastX, mLastY);
                    // Returns without calling super, so GridView never handles this release.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mCellIsMobile) {
                    // A cancel puts the cell back without reordering.
                    endDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 拖动中的格子画在最上面
        if (mHoverCell != null) {
            mHoverCell.draw(canvas);
        }
    }
}
