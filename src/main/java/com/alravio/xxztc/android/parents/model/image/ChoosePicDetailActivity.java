/*
 * Shows the images of one album in a grid, lets the user tick them up to an optional limit, opens
 * a preview screen for one image or for the ticked set, and returns the ticked image paths to the
 * caller. onCreate runs initData before initViews, because the adapter and title read the list and
 * name that initData pulls from the intent. dataList holds every image with its selected flag, and
 * dataOrderList holds the ticked items in the order they were ticked. Tick taps in the adapter and
 * results in onActivityResult update both lists together, matching items by the position that
 * getView stamps on each one, and bottomShowCount then redraws the bottom bar from dataOrderList.
 */
package com.alravio.xxztc.android.parents.model.image;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.ImageItem;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Description: 相册单个页面展示
 */
public class ChoosePicDetailActivity extends Activity implements
		CommonOperationInterface, View.OnClickListener, AdapterView.OnItemClickListener {

	private final static String EXTRA_IMAGE_LIST = "imageList";
	private final static String EXTRA_IMAGE_NAME = "imageName";
	private final static String EXTRA_IMAGE_LIMIT_COUNT = "imageCount";
	/**
	 * onActivityResult compares these three values against the result code sent back by the
	 * preview screen; the request code is not used to tell results apart.
	 */
	private final static int ASINGLEPICTURE = 18;
	private final static int MOREPICTURES = 19;
	private final static int CLICK_IMAGE_LIST = 20;
	private TextView tvCount, tvPreview, tvFinish;
	private GridView gridView;
	/**
	 * Zero means no limit, because the tick check only applies the limit when this is non-zero.
	 */
	private int imageLimitCount;
	/** 存放的是所有的图片 */
	private List<ImageItem> dataList;
	/** 用户的点击顺序 */
	private ArrayList<ImageItem> dataOrderList;
	private ImageGridAdapter adapter;

	private String imageName;
	/** 判断点击的是哪一张图片 */
	private int clickPositon = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_pic_detail_main);
		initData();
		initViews();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.action_left_text)).setText("相册");
		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		leftLayout.setOnClickListener(this);

		TextView centerText = (TextView) findViewById(R.id.action_center_text);
		centerText.setText(imageName);
		((TextView) findViewById(R.id.action_right_text)).setText("取消");
		RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		rightLayout.setOnClickListener(this);

		tvCount = (TextView) findViewById(R.id.choose_pic_detail_main_tv_count);
		tvPreview = (TextView) findViewById(R.id.choose_pic_detail_main_tv_preview);
		tvFinish = (TextView) findViewById(R.id.choose_pic_detail_main_tv_finish);
		tvPreview.setOnClickListener(this);
		tvFinish.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.choose_pic_detail_main_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		dataOrderList = new ArrayList<ImageItem>();
		// The intent must carry this list, since the reverse call below and every adapter method
		// use it directly.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		// Reversed in place before the adapter is built, so grid index 0 is the last element the
		// caller sent, and all positions below refer to this reversed order.
		Collections.reverse(dataList);
		imageName = getIntent().getStringExtra(EXTRA_IMAGE_NAME);
		imageLimitCount = getIntent().getIntExtra(EXTRA_IMAGE_LIMIT_COUNT, 0);
	}

	@Override
	public void fulshView() {

	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			finish();
			break;
		case R.id.action_right_layout:
			finish();
			break;
		case R.id.choose_pic_detail_main_tv_preview:
			// Preview opens only when at least one image is ticked, and it is given the ticked
			// items in tick order, starting at index 0.
			if (dataOrderList.size() > 0) {
				Intent intent = new Intent(ChoosePicDetailActivity.this,
						ChoosePicPreviewActivitys.class);
				intent.putExtra("solaPic", false);
				intent.putExtra("imageCount", imageLimitCount);
				intent.putExtra("imageItems", dataOrderList);
				intent.putExtra("position", 0);
				startActivityForResult(intent, 35);
			}
			break;
		case R.id.choose_pic_detail_main_tv_finish:
			backFinishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stored so that an ASINGLEPICTURE result, which carries only a boolean, can be applied to
		// the image that was tapped.
		clickPositon = position;
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		 imageItems.add(dataList.get(position));
		Intent intent = new Intent(ChoosePicDetailActivity.this,
				ChoosePicPreviewActivitys.class);
		intent.putExtra("solaPic", true);
		intent.putExtra("imageCount", imageLimitCount);
		intent.putExtra("imageItems", imageItems);
		// The current ticked list is passed as well, so the preview screen can see how many images
		// are already chosen when it enforces the limit.
		intent.putExtra("selectImageItems", dataOrderList);
		intent.putExtra("position", 0);
		startActivityForResult(intent, 34);
	}

	/** 移除缓存中的List */
	private void removeReatDataOrderList(ImageItem imageItem) {
		// Entries are matched by the grid position stored on each item, not by object identity,
		// because items that come back from the preview screen are separate deserialized objects.
		for (int i = 0; i < dataOrderList.size(); i++) {
			if (dataOrderList.get(i).getPosition() == imageItem.getPosition()) {
				dataOrderList.remove(i);
			}
		}
	}

	/** 往缓存中的List添加的值 */
	private void addReatDataOrderList(ImageItem imageItem) {
		// Skipping items whose position is already present keeps each image in the list at most
		// once, and a repeated tick leaves its original place in the tick order unchanged.
		for (int i = 0; i < dataOrderList.size(); i++) {
			if (dataOrderList.get(i).getPosition() == imageItem.getPosition()) {
				return;
			}
		}
		dataOrderList.add(imageItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are dispatched on resultCode; any other code, including a plain cancel, only
		// refreshes the bottom bar.
		switch (resultCode) {
		case ASINGLEPICTURE:
			/** 获取是否选中 */
			dataList.get(clickPositon).setSelected(
					data.getBooleanExtra("solaPic", false));
			if (dataList.get(clickPositon).isSelected()) {
				/** 往缓存中的List添加的值 */
				addReatDataOrderList(dataList.get(clickPositon));
			} else {
				/** 移除缓存中的List */
				removeReatDataOrderList(dataList.get(clickPositon));
			}
			updateView(clickPositon);
			break;
		case MOREPICTURES:
			ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) data
					.getSerializableExtra("imageItems");
			for (ImageItem imageItem : imageItems) {
				// The returned item's position indexes dataList directly, so it must be the grid
				// index that getView stamped on it.
				dataList.get(imageItem.getPosition()).setSelected(
						imageItem.isSelected());
				if (imageItem.isSelected()) {
					/** 往缓存中的List添加的值 */
					addReatDataOrderList(imageItem);
				} else {
					/** 移除缓存中的List */
					removeReatDataOrderList(imageItem);
				}
				updateView(imageItem.getPosition());
			}
			break;
		case CLICK_IMAGE_LIST:
			// Picking was completed inside the preview, so its path list is forwarded unchanged to
			// this screen's caller under the same result code, and this screen closes.
			Intent intent = getIntent();
			ArrayList<String> imagePics = (ArrayList<String>) data
					.getSerializableExtra("imagePics");
			intent.putExtra("imagePics", imagePics);
			setResult(CLICK_IMAGE_LIST, intent);
			finish();
			break;
		default:
			break;
		}
		// Runs after every branch, so the counter and button colours always match dataOrderList
		// after a preview returns.
		bottomShowCount();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 每一项gridView的适配器 */
	private class ImageGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageItem item = dataList.get(position);
			// Each item receives its grid index here when it is drawn, and the two list helpers
			// and the MOREPICTURES branch rely on that index.
			item.setPosition(position);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChoosePicDetailActivity.this)
						.inflate(R.layout.choose_pic_detail_main_item, parent,
								false);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.choose_pic_detail_main_item_image);
				holder.mIsSelect = (ImageView) convertView
						.findViewById(R.id.choose_pic_detail_main_item_isselected);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled cell first shows the stub picture, so the previous image does not
				// stay visible while the new one loads.
				holder.mImageView.setImageResource(R.drawable.image_square_stub);
			}
			ChoosePicImageLoader.getInstance(3, ChoosePicImageLoader.Type.LIFO)
					.loadImage(item.getImagePath(), holder.mImageView,
							ChoosePicDetailActivity.this);
			if (item.isSelected()) {
				holder.mIsSelect
						.setImageResource(R.drawable.choose_pic_detail_main_item_select);
			} else {
				holder.mIsSelect
						.setImageResource(R.drawable.choose_pic_detail_main_item_normal);
			}
			/** 点击item响应 */
			holder.mIsSelect.setOnClickListener(new View.OnClickListener() {
				// If a limit is set, the limit is already reached, and the tapped image is not
				// ticked, only the dialog is shown. For example, with a limit of 9 and 9 ticked,
				// tapping a new image is refused, but tapping a ticked one still unticks it.
				@Override
				public void onClick(View v) {
					/** 如果取出最大的数量 */
					if (imageLimitCount != 0
							&& dataOrderList.size() >= imageLimitCount
							&& dataList.get(position).isSelected() == false) {
						showLimitPicDialog(imageLimitCount);
						return;
					}
					/** 如果该图片已选中 */
					if (dataList.get(position).isSelected()) {
						holder.mIsSelect
								.setImageResource(R.drawable.choose_pic_detail_main_item_normal);
						dataList.get(position).setSelected(false);
						/** 移除缓存中的List */
						removeReatDataOrderList(dataList.get(position));
					} else {
						holder.mIsSelect
								.setImageResource(R.drawable.choose_pic_detail_main_item_select);
						// The pop animation plays only when an image is ticked, not when it is
						// unticked.
						addAnimation(holder.mIsSelect);
						dataList.get(position).setSelected(true);
						/** 往缓存中的List添加的值 */
						addReatDataOrderList(dataList.get(position));
					}
					// Refreshed after either branch, so the counter follows each tick or untick at
					// once.
					bottomShowCount();
				}
			});
			return convertView;
		}
	}

	/**
	 * Each grid cell stores one of these with setTag, and both getView and updateView read it back
	 * to reach the cell's two image views.
	 */
	public static class ViewHolder {
		public ImageView mImageView;
		public ImageView mIsSelect;
	}

	/**
	 * 添加动画
	 * 
	 * @param view
	 */
	private void addAnimation(View view) {
		// Scale keyframes grow from half size past full size to 1.3 and settle back to 1. Both
		// axes share the 150 ms duration, so the animation looks like a short bounce.
		float[] vaules = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 1.1f,
				1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1f };
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", vaules),
				ObjectAnimator.ofFloat(view, "scaleY", vaules));
		set.setDuration(150);
		set.start();
	}

	/** 显示提示对话框 */
	private void showLimitPicDialog(int picCount) {
		CustomDialog.Builder builder_updater = new CustomDialog.Builder(this);
		builder_updater.setTitle("提示");
		// The message shows the limit that was reached, the same value that blocked the tick.
		builder_updater.setMessage("你最多只能选择" + picCount + "张图片");
		builder_updater.setBackButtonColor(true);
		builder_updater.setBackButton("我知道了",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder_updater.create().show();
	}

	/** 底部栏显示文本处理 */
	private void bottomShowCount() {
		// With at least one image ticked, both bottom buttons turn blue and the count is shown;
		// otherwise they turn grey and the count is hidden. The text is updated in both cases.
		if (dataOrderList.size() > 0) {
			tvPreview.setTextColor(Color.parseColor("#4079c0"));
			tvFinish.setTextColor(Color.parseColor("#4079c0"));
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(dataOrderList.size() + "");
		} else {
			tvPreview.setTextColor(Color.parseColor("#b4b4b4"));
			tvFinish.setTextColor(Color.parseColor("#b4b4b4"));
			tvCount.setVisibility(View.INVISIBLE);
			tvCount.setText(dataOrderList.size() + "");
		}
	}

	/** 传回选中的item列表 */
	private void backFinishActivity() {
		// When nothing is ticked, the finish button does nothing and the screen stays open.
		if (dataOrderList.size() > 0) {
			Intent intent = getIntent();
			ArrayList<String> imagePics = new ArrayList<String>();
			// The paths follow tick order, and only items still flagged as selected are added.
			for (ImageItem imageItem : dataOrderList) {
				if (imageItem.isSelected()) {
					imagePics.add(imageItem.getImagePath());
				}
			}
			intent.putExtra("imagePics", imagePics);
			// The activity's own launch intent is reused as the result data, with the path list
			// added to it.
			setResult(CLICK_IMAGE_LIST, intent);
			finish();
		}
	}

	/** 点击回退键返回 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/** 刷新gridView数据 */
	public void updateView(int position) {
		ImageItem imageItem = dataList.get(position);
		// Adapter positions are converted to child indices by subtracting the first visible
		// position. For example, with first visible 12 and position 15, child 3 is updated.
		// Positions above the visible range give a negative difference and are skipped.
		int visiblePosition = gridView.getFirstVisiblePosition();
		if (position - visiblePosition >= 0) {
			View view = gridView.getChildAt(position - visiblePosition);
			// items scrolled off below the visible area have no child view
			if (view == null) {
				return;
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.mImageView = (ImageView) view
					.findViewById(R.id.choose_pic_detail_main_item_image);
			holder.mIsSelect = (ImageView) view
					.findViewById(R.id.choose_pic_detail_main_item_isselected);
			// Only the cell currently on screen for this position is redrawn, by reloading its
			// image and setting its tick icon from the item's selected flag.
			ChoosePicImageLoader.getInstance(3, ChoosePicImageLoader.Type.LIFO)
					.loadImage(imageItem.getImagePath(), holder.mImageView,
							ChoosePicDetailActivity.this);
			if (imageItem.isSelected()) {
				holder.mIsSelect
						.setImageResource(R.drawable.choose_pic_detail_main_item_select);
			} else {
				holder.mIsSelect
						.setImageResource(R.drawable.choose_pic_detail_main_item_normal);
			}
		}
	}
}
