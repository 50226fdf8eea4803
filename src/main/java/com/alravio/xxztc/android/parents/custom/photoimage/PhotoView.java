/*
 * Shows an image that can be zoomed and panned, drawing it with two matrices combined. The base
 * matrix fits and centers the image; the user matrix collects every scale and translation from
 * gestures. updateBaseMatrix recomputes the base and clears the user matrix whenever the image or
 * view size changes. Every user change goes through applyMatrix, which first pulls the image back
 * inside the view and then installs base times user. Pinch, drag and fling go to a
 * ScaleDragDetector; taps, double taps and long presses go to a platform GestureDetector; zoom and
 * fling animations repost themselves every 16 ms.
 */
package com.alravio.xxztc.android.parents.custom.photoimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * 可缩放的图片: 双指缩放、双击放大/还原、放大后拖动和滑动。
 * 图片放在视图中间并整张显示(缩放1倍); 在图片左右边缘继续横拖时交给外层ViewPager翻页。
 * 单击抬起时performClick, 长按时performLongClick, 所以OnClickListener/OnLongClickListener照常可用。
 */
public class PhotoView extends ImageView implements OnGestureListener, SingleListener {


	/**
	 * Scale levels of the user matrix, where 1 is the fitted size; pinching stops zooming in at
	 * MAX_SCALE, and a scale below MIN_SCALE springs back on release.
	 */
	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3.0f;
	private static final int ZOOM_DURATION = 200;

	/**
	 * Values for mScrollEdge: BOTH when the image is no wider than the view, LEFT or RIGHT when
	 * that edge has reached the view edge, NONE when neither has.
	 */
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	/**
	 * Scratch array for reading the user matrix in getScale.
	 */
	private final float[] mMatrixValues = new float[9];
	private final Interpolator mZoomInterpolator = new AccelerateDecelerateInterpolator();

	private GestureDetector mScaleDragDetector;
	private android.view.GestureDetector mTapDetector;
	private FlingRunnable mCurrentFling;
	/**
	 * BOTH until checkMatrixBounds first runs with an image, so horizontal drags go to the parent
	 * until then.
	 */
	private int mScrollEdge = EDGE_BOTH;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// setImageMatrix only takes effect with the MATRIX scale type.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDragDetector = new ScaleDragDetector(context);
		mScaleDragDetector.setOnGestureListener(this);
		mTapDetector = new android.view.GestureDetector(context,
				new android.view.GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						onSingleUp();
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float scale = getScale();
						// At 1.0 a double tap zooms to 1.75, at 1.75 to 3.0 and at 3.0 back to
						// 1.0. The 0.01 margin counts a scale just short of a level, such as
						// 1.745, as that level.
						if (scale < MID_SCALE - 0.01f) {
							zoomTo(MID_SCALE, e.getX(), e.getY());
						} else if (scale < MAX_SCALE - 0.01f) {
							zoomTo(MAX_SCALE, e.getX(), e.getY());
						} else {
							zoomTo(MIN_SCALE, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						performLongClick();
					}
				});
		// This runs after the detectors exist, because updateBaseMatrix returns early while
		// mScaleDragDetector is null.
		updateBaseMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image resets any zoom and pan, because updateBaseMatrix also clears the user
		// matrix.
		updateBaseMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	/** 单击抬起 */
	@Override
	public void onSingleUp() {
		performClick();
	}

	@Override
	public void onDrag(float dx, float dy) {
		// Drag deltas are ignored during a pinch, when only onScale changes the matrix.
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		applyMatrix();
		// 已经拖到图片边缘(或没有放大)时, 让外层ViewPager接管横向滑动
		ViewParent parent = getParent();
		// Checked after applyMatrix clamps the image. At EDGE_LEFT a drag of at least 1 px to the
		// right hands the gesture to the parent; EDGE_RIGHT does the same for leftward drags.
		if (parent != null && (mScrollEdge == EDGE_BOTH
				|| (mScrollEdge == EDGE_LEFT && dx >= 1f)
				|| (mScrollEdge == EDGE_RIGHT && dx <= -1f))) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		mCurrentFling = new FlingRunnable(getContext());
		mCurrentFling.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX, (int) velocityY);
		post(mCurrentFling);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		// Zooming out is always applied; zooming in only while below MAX_SCALE, so the last step
		// can end a little above 3.0.
		if (getScale() < MAX_SCALE || scaleFactor < 1f) {
			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			applyMatrix();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without an image, touches get plain ImageView handling and neither detector runs.
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		ViewParent parent = getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 先不让外层拦截, 拖到边缘时再放开
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// A new touch stops a running fling, so the image stays under the finger.
			cancelFling();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 缩得比整张还小时弹回
			if (getScale() < MIN_SCALE) {
				RectF rect = getDisplayRect();
				if (rect != null) {
					// Animates back up to scale 1 about the image's center over ZOOM_DURATION.
					post(new AnimatedZoomRunnable(getScale(), MIN_SCALE, rect.centerX(), rect.centerY()));
				}
			}
			break;
		default:
			break;
		}
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		mScaleDragDetector.onTouchEvent(ev);
		mTapDetector.onTouchEvent(ev);
		return true;
	}

	private void zoomTo(float scale, float focalX, float focalY) {
		post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
	}

	private void cancelFling() {
		if (mCurrentFling != null) {
			mCurrentFling.cancelFling();
			mCurrentFling = null;
		}
	}

	/** 用户缩放的倍数, 1为整张显示 */
	private float getScale() {
		// sqrt(scaleX² + skewY²) is the x-axis scale factor; with only scaling and translation it
		// equals MSCALE_X.
		mSuppMatrix.getValues(mMatrixValues);
		return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
				+ mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
	}

	private int getImageViewWidth() {
		// Size inside the padding, used for fitting, clamping and fling limits.
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getImageViewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * 按视图大小把图片居中、整张放下, 并清除用户的缩放和拖动
	 */
	private void updateBaseMatrix() {
		// 父类构造时就可能设置图片, 那时本类还没初始化
		if (mScaleDragDetector == null) {
			return;
		}
		Drawable d = getDrawable();
		int viewWidth = getImageViewWidth();
		int viewHeight = getImageViewHeight();
		// Both are reset even when no fit can be computed, so a missing or zero-sized image or
		// view gets an identity transform.
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// CENTER scales uniformly to fit: a 2000×1000 image in a 1000×1000 view gets scale 0.5
			// and moves down 250 px so it sits centered.
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// postConcat applies the user matrix after the base, so user zoom and pan act in view
		// pixels.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private void applyMatrix() {
		// The clamp adjusts mSuppMatrix before the combined matrix is built, so the installed
		// matrix already includes the correction.
		checkMatrixBounds();
		setImageMatrix(getDrawMatrix());
	}

	/** 图片当前显示的区域 */
	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Returns the shared mDisplayRect, which the next call overwrites.
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * 图片比视图小的方向居中, 比视图大的方向不留空白; 同时记下横向到了哪边的边缘
	 */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0;
		float deltaY = 0;

		int viewHeight = getImageViewHeight();
		if (height <= viewHeight) {
			// Example: a 500 px tall image with top 100 in a 1000 px view gets deltaY = 250 - 100
			// = 150 and moves to top 250.
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		int viewWidth = getImageViewWidth();
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			mScrollEdge = EDGE_BOTH;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
			mScrollEdge = EDGE_LEFT;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
			mScrollEdge = EDGE_RIGHT;
		} else {
			// Both edges lie outside the view, so the image is panned partway and keeps drags for
			// itself.
			mScrollEdge = EDGE_NONE;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * 双击或弹回时的缩放动画
	 */
	private class AnimatedZoomRunnable implements Runnable {
		private final float mFocalX;
		private final float mFocalY;
		private final long mStartTime;
		private final float mZoomStart;
		private final float mZoomEnd;

		AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			mFocalX = focalX;
			mFocalY = focalY;
			mStartTime = SystemClock.uptimeMillis();
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
		}

		@Override
		public void run() {
			// t rises from 0 to 1 over 200 ms and is capped at 1, so the last frame lands exactly
			// on mZoomEnd.
			float t = Math.min(1f, (float) (SystemClock.uptimeMillis() - mStartTime) / ZOOM_DURATION);
			t = mZoomInterpolator.getInterpolation(t);
			float scale = mZoomStart + t * (mZoomEnd - mZoomStart);
			// Divides by the current scale to get a relative step: at 1.2 with a frame target of
			// 1.5, the post-scale is 1.25 about the focal point.
			float deltaScale = scale / getScale();
			mSuppMatrix.postScale(deltaScale, deltaScale, mFocalX, mFocalY);
			applyMatrix();
			if (t < 1f) {
				// Reposts at 16 ms intervals until t reaches 1.
				postDelayed(this, 16);
			}
		}
	}

	/**
	 * 放大后松手滑动的惯性移动
	 */
	private class FlingRunnable implements Runnable {
		private final OverScroller mScroller;
		private int mCurrentX;
		private int mCurrentY;

		FlingRunnable(Context context) {
			mScroller = new OverScroller(context);
		}

		void cancelFling() {
			mScroller.forceFinished(true);
		}

		void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
			RectF rect = getDisplayRect();
			if (rect == null) {
				return;
			}
			// Scroller coordinates are the image's offset past the view's left and top: a left
			// edge at -300 gives startX 300.
			int startX = Math.round(-rect.left);
			int minX, maxX, minY, maxY;
			// The range runs from 0, with the image's left edge at the view's left, to image width
			// minus view width; an image that fits gets an empty range at its current offset.
			if (viewWidth < rect.width()) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			} else {
				minX = maxX = startX;
			}
			int startY = Math.round(-rect.top);
			if (viewHeight < rect.height()) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			} else {
				minY = maxY = startY;
			}
			mCurrentX = startX;
			mCurrentY = startY;
			if (startX != maxX || startY != maxY) {
				mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
			}
		}

		@Override
		public void run() {
			if (mScroller.isFinished()) {
				return;
			}
			if (mScroller.computeScrollOffset()) {
				int newX = mScroller.getCurrX();
				int newY = mScroller.getCurrY();
				// A scroller offset that grows by n moves the image n px left or up, hence old
				// minus new.
				mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
				applyMatrix();
				mCurrentX = newX;
				mCurrentY = newY;
				// Reposts only while computeScrollOffset reports progress, so the loop ends when
				// the scroll does.
				postDelayed(this, 16);
			}
		}
	}

	/**
	 * 双指缩放和单指拖动、滑动的识别, 结果交给OnGestureListener
	 */
	private static class ScaleDragDetector implements GestureDetector {
		private static final int INVALID_POINTER_ID = -1;

		private final ScaleGestureDetector mScaleDetector;
		private final float mTouchSlop;
		private final float mMinimumVelocity;
		private OnGestureListener mListener;
		private VelocityTracker mVelocityTracker;
		private boolean mIsDragging;
		private float mLastTouchX;
		private float mLastTouchY;
		private int mActivePointerId = INVALID_POINTER_ID;

		ScaleDragDetector(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mTouchSlop = configuration.getScaledTouchSlop();
			mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
			mScaleDetector = new ScaleGestureDetector(context,
					new ScaleGestureDetector.SimpleOnScaleGestureListener() {
						@Override
						public boolean onScale(ScaleGestureDetector detector) {
							float scaleFactor = detector.getScaleFactor();
							// A NaN or infinite factor would make every later matrix value
							// non-finite, so such a step is dropped.
							if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
								return false;
							}
							mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
							return true;
						}
					});
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}

		@Override
		public boolean isScaling() {
			return mScaleDetector.isInProgress();
		}

		private float getActiveX(MotionEvent ev) {
			int index = ev.findPointerIndex(mActivePointerId);
			// findPointerIndex returns -1 for an id not in the event, such as INVALID_POINTER_ID
			// after a cancel; index 0 is used instead.
			return ev.getX(index < 0 ? 0 : index);
		}

		private float getActiveY(MotionEvent ev) {
			int index = ev.findPointerIndex(mActivePointerId);
			return ev.getY(index < 0 ? 0 : index);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// The scale detector sees every event first, so isScaling is current by the time
			// onDrag runs.
			mScaleDetector.onTouchEvent(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = ev.getPointerId(0);
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mLastTouchX = getActiveX(ev);
				mLastTouchY = getActiveY(ev);
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// 抬起的是跟踪的手指时改跟另一根手指
				int pointerIndex = ev.getActionIndex();
				if (ev.getPointerId(pointerIndex) == mActivePointerId) {
					// Switches to pointer index 0 or 1, whichever was not lifted, and resets the
					// last point so the next delta does not jump.
					int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mActivePointerId = ev.getPointerId(newPointerIndex);
					mLastTouchX = ev.getX(newPointerIndex);
					mLastTouchY = ev.getY(newPointerIndex);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float x = getActiveX(ev);
				float y = getActiveY(ev);
				float dx = x - mLastTouchX;
				float dy = y - mLastTouchY;
				if (!mIsDragging) {
					// No drag is reported until the finger has moved the touch slop; the last
					// point is not updated before then, so the first delta includes the whole
					// slop.
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging) {
					mListener.onDrag(dx, dy);
					mLastTouchX = x;
					mLastTouchY = y;
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(ev);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = INVALID_POINTER_ID;
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_UP:
				if (mIsDragging && mVelocityTracker != null) {
					mLastTouchX = getActiveX(ev);
					mLastTouchY = getActiveY(ev);
					mVelocityTracker.addMovement(ev);
					// 1000 gives pixels per second, the unit of the minimum fling velocity.
					mVelocityTracker.computeCurrentVelocity(1000);
					float vX = mVelocityTracker.getXVelocity();
					float vY = mVelocityTracker.getYVelocity();
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
						// Velocities are negated: a finger moving right at 800 px/s becomes -800,
						// because scroll offsets fall as the image moves right.
						mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
					}
				}
				mActivePointerId = INVALID_POINTER_ID;
				recycleVelocityTracker();
				break;
			default:
				break;
			}
			return true;
		}

		/**
		 * Frees the tracker after up or cancel; the next down obtains a new one.
		 */
		private void recycleVelocityTracker() {
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
		}
	}
}
