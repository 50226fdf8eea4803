/*
 * Shows picked gallery images full screen in a swipeable pager, lets the user tick or untick each
 * one, and returns the result to the calling screen. onCreate calls initViews before initData
 * because initData writes to the views it finds. initData reads the intent extras and builds one
 * placeholder PhotoView per page; ViewpagerAdapter swaps each placeholder for a real view and
 * loads its image. onPageSelected keeps previewPicPosition current, and onClick and
 * bottomShowCount read it together with picCount, the count shown in tvCount. Back returns
 * selection flags, while the bottom bar returns image paths.
 */
package com.alravio.xxztc.android.parents.model.image;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.photoimage.HackyViewPager;
import com.alravio.xxztc.android.parents.custom.photoimage.PhotoView;
import com.alravio.xxztc.android.parents.model.bean.ImageItem;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChoosePicPreviewActivitys extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, CommonOperationInterface {
	/* 单张图片回调 */
	private static final int ASINGLEPICTURE = 0x12;
	/* 多张图片回调 */
	private static final int MOREPICTURES = 0x13;
	/**
	 * Result code used by the bottom bar; the intent carries the chosen paths under "imagePics".
	 */
	private static final int CLICK_IMAGE_LIST = 0x14;
	/** 照片选取张数段标志 **/
	private static final String EXTRA_IMAGE_LIMIT_COUNT = "imageCount";
    
	/** 层布局 **/
	private TextView tvCount, tvFinish;

	/** 滚动图片 **/
	private HackyViewPager mViewPager;
	private ViewpagerAdapter mAdapter;
	/**
	 * One entry per page; the adapter reads its size as the page count and replaces entries by
	 * index.
	 */
	private List<PhotoView> mAllPagerViews;

	/** imageView **/
	private PhotoView mPhotoView;

	/** textView **/
	private TextView mTextTotalImageNum;
	private TextView mTextCurrentImageNum;
	/**
	 * Count shown in tvCount. In multi mode it starts at the total item count, and onClick then
	 * moves it by one per toggle.
	 */
	private int picCount = 0;
	/**
	 * Stays 0 until the first page change, because the page listener is attached only after
	 * setCurrentItem.
	 */
	private int previewPicPosition = 0;
	/**
	 * Selected flag of the first item, read once at start; it picks the initial tick icon and the
	 * single-mode branch of the bottom bar.
	 */
	private boolean solaPicSelect = false;

	/** relativeLayout **/

	private RelativeLayout rlBottomAll;

	/** ImageView **/
	private ImageView mActionRightImage;

	/** TextView **/
	private TextView mActionLeftText;

	/** LinearLayout **/
	private LinearLayout mActionLeftLayout, centerLayout;

	/** 当前第一次选择的项 **/
	private int mCurrentPager;
	/** 照片最大张数 **/
	private int imageLimitCount;

	/** ArrayList **/
	private ArrayList<ImageItem> imageItems;
	private ArrayList<ImageItem> selectImageItems;
	/** 单张图片 **/
	private boolean solaPic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_pic_preview_activity_main);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// Page start and resume are reported under the class's simple name and paired with the
		// matching calls in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this); 
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void initViews() {
		mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftLayout.setOnClickListener(this);
		mActionLeftText = (TextView) findViewById(R.id.action_left_text);
		mActionLeftText.setText("照片");
		mTextTotalImageNum = (TextView) findViewById(R.id.image_preview_activitys_total);
		mTextCurrentImageNum = (TextView) findViewById(R.id.image_preview_activitys_current);
		mActionRightImage = (ImageView) findViewById(R.id.action_right_image);
		mActionRightImage.setOnClickListener(this);
		centerLayout = (LinearLayout) findViewById(R.id.action_center_layout);
		tvCount = (TextView) findViewById(R.id.choose_pic_preview_main_tv_count);
		tvFinish = (TextView) findViewById(R.id.choose_pic_preview_main_tv_finish);
		rlBottomAll = (RelativeLayout) findViewById(R.id.choose_pic_preview_main_rl_all);
		rlBottomAll.setOnClickListener(this);
	}

	@Override
	public void initData() {
		mAllPagerViews = new ArrayList<PhotoView>();

		imageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("imageItems");
		mCurrentPager = getIntent().getIntExtra("position", 0);
		solaPic = getIntent().getBooleanExtra("solaPic", false);
		imageLimitCount = getIntent().getIntExtra(EXTRA_IMAGE_LIMIT_COUNT, 0);
		// previewPicPosition is still 0 here, so this always reads the first item's flag.
		solaPicSelect = imageItems.get(previewPicPosition).isSelected();
		if (solaPic) {
			centerLayout.setVisibility(View.INVISIBLE);
			// Single mode: the count starts at the size of the caller's already-chosen list.
			selectImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("selectImageItems");
			mPhotoView = new PhotoView(this);
			mAllPagerViews.add(mPhotoView);
			picCount = selectImageItems.size();
		} else {
			centerLayout.setVisibility(View.VISIBLE);
			// One placeholder per item keeps the adapter's count equal to imageItems.size().
			for (int i = 0; i < imageItems.size(); i++) {
				mPhotoView = new PhotoView(this);
				mAllPagerViews.add(mPhotoView);
			}
			picCount = imageItems.size();
		}
		bottomShowCount(true);
		mViewPager = (HackyViewPager) findViewById(R.id.image_preview_activitys_viewpager);
		mAdapter = new ViewpagerAdapter(mAllPagerViews);
		mViewPager.setAdapter(mAdapter);
		// The listener is set after this, so the starting page does not trigger onPageSelected.
		mViewPager.setCurrentItem(mCurrentPager);
		// Shows the full list size even in single mode, where only one page exists.
		mTextTotalImageNum.setText("" + imageItems.size());
		mTextCurrentImageNum.setText("" + (mCurrentPager + 1));
		mViewPager.setOnPageChangeListener(this);
	}
	
	@Override
	public void fulshView() { }

	@Override
	public void onPageSelected(int position) {
		previewPicPosition = position;
		// Keeps the tick icon in step with the newly shown item's flag.
		if (imageItems.get(position).isSelected()) {
			mActionRightImage.setBackgroundResource(R.drawable.choose_pic_preview_main_select);
		} else {
			mActionRightImage.setBackgroundResource(R.drawable.choose_pic_preview_main_normal);
		}
		mTextCurrentImageNum.setText("" + (position + 1));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			backFinishActivity();
			break;
		case R.id.action_right_image:
			if (solaPic) {
				// Toggles item 0 and enforces the limit when ticking. For example, with limit 9
				// and picCount 9, the count becomes 10, which is over 9, so it drops back to 9,
				// the dialog opens and the item stays unticked. With no limit extra the limit is
				// 0, so every tick is refused.
				if (imageItems.get(0).isSelected()) {
					picCount--;
					imageItems.get(0).setSelected(false);
				} else {
					picCount++;
					if (picCount > imageLimitCount) {
						picCount--;
						showLimitPicDialog(imageLimitCount);
					} else {
						imageItems.get(0).setSelected(true);
					}
				}
				bottomShowCount(false);
				break;
			} else {
				// Multi mode toggles the current page's item without any limit check.
				if (imageItems.get(previewPicPosition).isSelected()) {
					picCount--;
					imageItems.get(previewPicPosition).setSelected(false);
				} else {
					picCount++;
					imageItems.get(previewPicPosition).setSelected(true);
				}
				bottomShowCount(false);
				break;
			}
		case R.id.choose_pic_preview_main_rl_all:
			if (solaPic) {
				// Item 0 was ticked on entry, so it already has a match in selectImageItems by
				// getPosition. Its current flag is copied onto that match, and then the paths of
				// all still-ticked entries are collected.
				if (solaPicSelect) {
					ArrayList<String> imagePics = new ArrayList<String>();
					for (int i = 0; i < selectImageItems.size(); i++) {
						if (selectImageItems.get(i).getPosition() == imageItems.get(0).getPosition()) {
							selectImageItems.get(i).setSelected(imageItems.get(0).isSelected());
						}
						if (selectImageItems.get(i).isSelected()) {
							imagePics.add(selectImageItems.get(i).getImagePath());
						}
					}
					Intent intent = getIntent();
					intent.putExtra("imagePics", imagePics);
					setResult(CLICK_IMAGE_LIST, intent);
					finish();
					break;
				} else {
					// Item 0 was not ticked on entry. A non-empty list gets item 0 appended, and
					// its path is included only if it is now ticked. An empty list returns item
					// 0's path whatever its flag.
					ArrayList<String> imagePics = new ArrayList<String>();
					if (!selectImageItems.isEmpty()) {
						selectImageItems.add(imageItems.get(0));
						for (ImageItem image : selectImageItems) {
							if (image.isSelected()) {
								imagePics.add(image.getImagePath());
							}
						}
					} else {
						imagePics.add(imageItems.get(0).getImagePath());
					}
					Intent intent = getIntent();
					intent.putExtra("imagePics", imagePics);
					setResult(CLICK_IMAGE_LIST, intent);
					finish();
					break;
				}
			} else {
				// With a count of 0 nothing is returned and the screen stays open.
				if (picCount > 0) {
					Intent intent = getIntent();
					ArrayList<String> imagePics = new ArrayList<String>();
					for (ImageItem image : imageItems) {
						if (image.isSelected()) {
							imagePics.add(image.getImagePath());
						}
					}
					intent.putExtra("imagePics", imagePics);
					setResult(CLICK_IMAGE_LIST, intent);
					finish();
					break;
				}
				break;
			}
		default:
			break;
		}
	}

	/**
	 * Returns flags rather than paths. The fade transition is applied after finish so that it
	 * replaces the default exit animation.
	 */
	private void backFinishActivity() {
		Intent intent = getIntent();
		if (solaPic) {
			intent.putExtra("solaPic", imageItems.get(0).isSelected());
			setResult(ASINGLEPICTURE, intent);
		} else {
			intent.putExtra("imageItems", imageItems);
			setResult(MOREPICTURES, intent);
		}
		finish();
		overridePendingTransition(R.anim.anim_fade_in,R.anim.anim_fade_out);
	}

	/**
	 * isInitTop is true only for the first draw from initData; after a toggle it is false, and the
	 * tick icon then follows the current page.
	 */
	private void bottomShowCount(Boolean isInitTop) {
		if (isInitTop) {
			mActionRightImage.setBackgroundResource(R.drawable.choose_pic_preview_main_select);
			tvFinish.setTextColor(Color.parseColor("#4079c0"));
			if (picCount == 0) {
				tvCount.setVisibility(View.INVISIBLE);
			} else {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText("" + picCount);
			}
			// Overrides the icon set a few lines above, so the starting tick reflects the first
			// item's flag.
			if (solaPicSelect) {
				mActionRightImage.setBackgroundResource(R.drawable.choose_pic_preview_main_select);
			} else {
				mActionRightImage.setBackgroundResource(R.drawable.choose_pic_preview_main_normal);
			}
		} else {
			if (solaPic) {
				tvFinish.setTextColor(Color.parseColor("#4079c0"));
				if (picCount == 0) {
					tvCount.setVisibility(View.INVISIBLE);
				} else {
					tvCount.setVisibility(View.VISIBLE);
					tvCount.setText("" + picCount);
				}
			} else {
				// Multi mode greys the finish text when the count is 0, matching the bottom bar
				// doing nothing in that case.
				if (picCount > 0) {
					tvFinish.setTextColor(Color.parseColor("#4079c0"));
					tvCount.setVisibility(View.VISIBLE);
					tvCount.setText("" + picCount);
				} else {
					tvFinish.setTextColor(Color.parseColor("#b4b4b4"));
					tvCount.setVisibility(View.INVISIBLE);
					tvCount.setText("" + picCount);
				}
			}
			if (imageItems.get(previewPicPosition).isSelected()) {
				mActionRightImage.setBackgroundResource(R.drawable.choose_pic_preview_main_select);
			} else {
				mActionRightImage.setBackgroundResource(R.drawable.choose_pic_preview_main_normal);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result is set before the default back handling runs.
		backFinishActivity();
		super.onBackPressed();
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		
	}
	
	/**
	 * 描述：imageViewPage数据源
	 */
	public class ViewpagerAdapter extends PagerAdapter {
		/**
		 * Holds the activity's own list rather than a copy, so replacements made in
		 * instantiateItem land in mAllPagerViews.
		 */
		private List<PhotoView> views;

		public ViewpagerAdapter(List<PhotoView> photoViews) {
			views = photoViews;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			// Removes the view that instantiateItem returned for this page, which isViewFromObject
			// matches by identity.
			view.removeView((View) object);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each call creates a new view and stores it at the same index, so mAllPagerViews
			// holds the view last created for each page.
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setBackgroundColor(Color.BLACK);
			mAllPagerViews.remove(position);
			mAllPagerViews.add(position, photoView);
			container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Loads the path of the item at this page index; in single mode only index 0 is ever
			// requested.
			String url = imageItems.get(position).getImagePath();
			// The shared loader is set to LIFO, so the most recently requested page loads first
			// when swiping fast.
			ChoosePicImageLoader.getInstance(9, ChoosePicImageLoader.Type.LIFO).loadImage(url, photoView, ChoosePicPreviewActivitys.this);
			return photoView;
		}
	}
	
	/**
	 * 选择照片张数限制提示
	 */
	private void showLimitPicDialog(int picCount) {
		CustomDialog.Builder builder_updater = new CustomDialog.Builder(this);
		builder_updater.setTitle("提示");
		builder_updater.setMessage("你最多只能选择" + picCount + "张图片");
		builder_updater.setBackButtonColor(true);
		builder_updater.setBackButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog has one button, and that button only closes it; the selection stays as it
		// was.
		builder_updater.create().show();
	}
	
}
