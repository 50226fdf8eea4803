/*
 * Lists the device's image folders so the user can pick one. getImages queries MediaStore for jpeg
 * and png images on a background thread, groups their paths into mGruopMap by parent folder name,
 * then posts SCAN_OK to mHandler. On the main thread the handler turns the map into dataList, one
 * ImageBean per folder with its name, count and cover path, and refreshes the adapter. Tapping a
 * folder opens ChoosePicDetailActivity with that folder's items and the image limit; when it
 * returns with result code CLICK_IMAGE_LIST, the picked paths are put on this activity's launching
 * intent and passed back with the same code.
 */
package com.alravio.xxztc.android.parents.model.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.ImageBean;
import com.alravio.xxztc.android.parents.model.bean.ImageItem;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 选择相册文件夹界面
 */
public class ChoosePicActivity extends Activity implements
		CommonOperationInterface, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Keys for the intent extras read from the incoming intent, sent to ChoosePicDetailActivity
	 * and read from its result.
	 */
	private static final String EXTRA_IMAGE_LIMIT_COUNT = "imageCount";

	private static final String EXTRA_IMAGE_LIST = "imageList";
	private static final String EXTRA_IMAGE_NAME = "imageName";
	private static final String IMAGE_PICS = "imagePics";
	/**
	 * Message code posted by the scan thread once the cursor has been read and closed.
	 */
	private static final int SCAN_OK = 1;
	/**
	 * A result code, not a request code: it is matched in onActivityResult and reused in
	 * setResult.
	 */
	private static final int CLICK_IMAGE_LIST = 20;
	ListView listView;
	/**
	 * Keyed by the folder's own name, not its full path, so folders with the same name in
	 * different places share one entry. Written by the scan thread and read on the main thread
	 * after SCAN_OK.
	 */
	private HashMap<String, ArrayList<ImageItem>> mGruopMap = new HashMap<String, ArrayList<ImageItem>>();
	/**
	 * Replaced wholesale when the scan finishes; the adapter reads this field on each call, so it
	 * sees the new list.
	 */
	ArrayList<ImageBean> dataList;

	private int imageLimitCount;

	// 图片扫描完成后刷新文件夹列表
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// Runs on the main thread because the handler was created there, so the adapter is
				// refreshed safely from here.
				dataList = subGroupOfImage(mGruopMap); // 获得folderlist
				fulshView();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_pic_main);
		initViews();
		initData();
	}

	protected void onResume() {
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

	/**
	 * 初始化展示文件夹的listview
	 */
	@Override
	public void initViews() {
		dataList = new ArrayList<ImageBean>();
		// Defaults to 0 when the caller leaves the extra out; it is only forwarded to the detail
		// screen.
		imageLimitCount = getIntent().getIntExtra(EXTRA_IMAGE_LIMIT_COUNT, 0);
		((ImageView) findViewById(R.id.action_left_image))
				.setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.action_center_text)).setText("选择相册");
		((TextView) findViewById(R.id.action_right_text)).setText("取消");

		RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		rightLayout.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.choose_pic_main_listview);
		// The adapter is attached before the scan starts and dataList starts empty, so the list
		// shows nothing until SCAN_OK arrives.
		adapter = new ChoosePicAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	@Override
	public void initData() {
		getImages();
	}

	@Override
	public void fulshView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {

	}

	ChoosePicAdapter adapter;

	// 利用ContentProvider扫描手机中的图片，扫描在子线程中进行
	private void getImages() {
		// Without mounted external storage, only a toast is shown and no scan runs, so the list
		// stays empty.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ChoosePicActivity.this
						.getContentResolver();

				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
								"image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));// 获取照片路径
					// Only the last segment of the parent folder is kept, so
					// /sdcard/DCIM/Camera/a.jpg is grouped under "Camera".
					File parentFile = new File(path).getParentFile();
					String dirPath = parentFile.getName();
					if (!mGruopMap.containsKey(dirPath)) {
						ArrayList<ImageItem> chileList = new ArrayList<ImageItem>();
						ImageItem item = new ImageItem();
						item.setImagePath(path);
						chileList.add(item);
						mGruopMap.put(dirPath, chileList);

					} else {
						ArrayList<ImageItem> chileList = new ArrayList<ImageItem>();
						ImageItem item = new ImageItem();
						item.setImagePath(path);
						chileList.add(item);
						// The folder already has a group, so the item is appended to the existing
						// list.
						mGruopMap.get(dirPath).add(item);

					}

				}
				mCursor.close();

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(SCAN_OK);

			}
		}).start();

	}

	/**
	 * 组装分组界面ListView的数据源，因为我们扫描手机的时候将图片信息放在HashMap中 所以需要遍历HashMap将数据组装成List
	 */
	private ArrayList<ImageBean> subGroupOfImage(
			HashMap<String, ArrayList<ImageItem>> mGruopMap) {
		// An empty map yields a fresh empty list rather than null.
		if (mGruopMap.size() == 0) {
			return new ArrayList<ImageBean>();
		}
		ArrayList<ImageBean> list = new ArrayList<ImageBean>();

		// HashMap iteration order sets the row order, so folders are not sorted in any particular
		// way.
		Iterator<Map.Entry<String, ArrayList<ImageItem>>> it = mGruopMap
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ArrayList<ImageItem>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			ArrayList<ImageItem> value = entry.getValue();

			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			// Items were appended in cursor order, which is ascending DATE_MODIFIED, so the cover
			// is the oldest modified image in the folder.
			mImageBean.setTopImagePath(value.get(0).getImagePath());// 获取该组的第一张图片

			list.add(mImageBean);
		}

		return list;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_right_layout:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows follow dataList order, so the row's folder name finds its group in the map.
		ArrayList<ImageItem> childList = mGruopMap.get(dataList.get(position)
				.getFolderName());
		Intent intent = new Intent(ChoosePicActivity.this,
				ChoosePicDetailActivity.class);
		intent.putExtra(EXTRA_IMAGE_LIMIT_COUNT, imageLimitCount);
		intent.putExtra(EXTRA_IMAGE_NAME, dataList.get(position)
				.getFolderName());
		intent.putExtra(EXTRA_IMAGE_LIST, childList);
		// Request code 66 is not checked when the result returns; only the result code decides
		// what happens.
		startActivityForResult(intent, 66);
	}

	private static class ChoosePicHolder {
		private ImageView image;
		private TextView picName;
		private TextView picCount;

	}

	class ChoosePicAdapter extends BaseAdapter {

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

		// 显示文件夹封面图片、名称和图片数目
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view stores its child views in a holder tag, and a reused
			// view gets its holder back from the tag.
			ChoosePicHolder holder = null;
			if (convertView == null) {
				holder = new ChoosePicHolder();
				convertView = View.inflate(ChoosePicActivity.this,
						R.layout.choose_pic_main_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.choose_pic_main_item_image);
				holder.picName = (TextView) convertView
						.findViewById(R.id.choose_pic_main_item_tv_name);
				holder.picCount = (TextView) convertView
						.findViewById(R.id.choose_pic_main_item_tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ChoosePicHolder) convertView.getTag();
				// A recycled row gets the stub background and no image, so the previous folder's
				// cover is not shown while the new one loads.
				holder.image.setBackgroundResource(R.drawable.image_square_stub);
				holder.image.setImageDrawable(null);
			}
			ImageBean imageBean = dataList.get(position);
			holder.picCount.setText("(" + imageBean.getImageCounts() + ")");
			holder.picName.setText(imageBean.getFolderName());
			ChoosePicImageLoader.getInstance(3, ChoosePicImageLoader.Type.LIFO)
					.loadImage(imageBean.getTopImagePath(), holder.image,
							ChoosePicActivity.this);
			return convertView;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only CLICK_IMAGE_LIST is handled; any other result code, including a cancelled detail
		// screen, leaves this activity open.
		switch (resultCode) {
		case CLICK_IMAGE_LIST:
			// The incoming intent is reused as the result, so the caller's own extras go back
			// along with the picked paths.
			Intent intent = getIntent();
			@SuppressWarnings("unchecked")
			ArrayList<String> imagePics = (ArrayList<String>) data
					.getSerializableExtra(IMAGE_PICS);
			intent.putExtra(IMAGE_PICS, imagePics);
			setResult(CLICK_IMAGE_LIST, intent);
			finish();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
