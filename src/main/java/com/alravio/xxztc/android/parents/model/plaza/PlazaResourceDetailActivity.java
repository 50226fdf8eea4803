/*
 * Shows one square resource passed in by the launching intent and lets the user add it to or
 * remove it from their subscriptions. onCreate runs initData first, which builds the image options
 * and reads the resource and its list position. It then runs initViews, which fills the views from
 * that resource and wires the add button. The button sends an add or a remove POST depending on
 * the resource's liked flag (0 or 1), and both replies arrive in httpHandler, which updates the
 * flag, the count and the button. finishView hands the possibly changed resource and its position
 * back to the caller as the result.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.PlazaResourceIndex;
import com.alravio.xxztc.android.parents.model.bean.PlazaResourceSubscribeCountBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.CircleImageView;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 新添加的资源内容详情页面
 */
public class PlazaResourceDetailActivity extends Activity implements CommonOperationInterface,View.OnClickListener, View.OnTouchListener{

	private LinearLayout mActionLeftLayout,mDialLayout;
	private TextView mActionLeftText;
	private TextView mTitle, mSubTitle,mOrderNum, mIntro,mPhoneNum;
	private Button mAddButton;
	private CircleImageView mImageIcon;
	private ProgressDialog mLoadingDialog;

	/**
	 * List position received with the resource; finishView returns it unchanged so the caller
	 * knows which row to replace.
	 */
	private int mCurrentPos;

	// 数据源头
	private PlazaResourceIndex mDataInfo;

	// 图片加载
	private DisplayImageOptions mImageOptions = null;

	/**
	 * Created while the activity is constructed on the main thread, so replies are handled there
	 * and may touch views directly.
	 */
	Handler httpHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first for every reply, success or not, so the loading dialog shown on the
			// button click never stays up.
			if (mLoadingDialog != null)
				mLoadingDialog.dismiss();
			// Both request methods post to this one handler, so the URL read from msg.obj is what
			// tells an add reply from a remove reply; a reply for any other URL only dismisses the
			// dialog.
			String requestUrl = (String)msg.obj;
			if (requestUrl.equals("http://api.service.example/parent/add-to-square")){
				switch (msg.what) {
				// msg.what carries the HTTP status; success needs 200, a non-empty body and a bean
				// that parses, and a body that parses to null shows nothing.
				case 200:
					String info = NetUtils.getWebContent(msg);
					if (!TextUtils.isEmpty(info)){
						PlazaResourceSubscribeCountBean bean = GsonHelper.json2Bean(info, PlazaResourceSubscribeCountBean.class);
						if (bean != null){
							// Marks the resource as added and stores the server's new count, so
							// finishView returns the updated object; a count of 1234 is shown as
							// Utils.transOrderNum(1234) followed by 人.
							if(null!=mDataInfo)mDataInfo.setLiked(1);;
							int count=bean.getData();
							if(null!=mDataInfo)mDataInfo.setSubscribeCount(count);
							mOrderNum.setText(Utils.transOrderNum(count) + "人 ");
							// Text and background switch together to the same added look that
							// initViews gives liked == 1.
							mAddButton.setText("取消添加");
							mAddButton.setBackgroundResource(R.drawable.add_item_detail_gray_shape_selector);
							IToastUtils.toast(PlazaResourceDetailActivity.this, "添加成功，请在订阅号页面查看！");
						}
					}else{
						IToastUtils.toast(PlazaResourceDetailActivity.this, "添加失败，请重试！");
					}
					break;
				default:
					IToastUtils.toast(PlazaResourceDetailActivity.this, "添加失败，请重试！");
					break;
				}
			}else if (requestUrl.equals("http://api.service.example/parent/del-from-square")){
				switch (msg.what) {
				
				case 200:
					String info = NetUtils.getWebContent(msg);
					
					// On status 200 the button returns to the not-added look before parsing; the
					// liked flag drops to 0 only if the body parses, and the count updates only
					// when the body is non-empty.
					mAddButton.setText("点击添加");
					mAddButton.setBackgroundResource(R.drawable.add_item_detail_shape_selector);
					PlazaResourceSubscribeCountBean bean = GsonHelper.json2Bean(info, PlazaResourceSubscribeCountBean.class);
					if (bean != null){
						if(null!=mDataInfo)mDataInfo.setLiked(0);
						if (!TextUtils.isEmpty(info)){
							int count=bean.getData();
							if(null!=mDataInfo)mDataInfo.setSubscribeCount(count);
							mOrderNum.setText(Utils.transOrderNum(count) + "人 ");
						}
					}else{
						IToastUtils.toast(PlazaResourceDetailActivity.this, "移除失败，请重试！");
					}
					break;
				default:
					IToastUtils.toast(PlazaResourceDetailActivity.this, "移除失败，请重试！");
					break;

				}
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plaza_add_item_detail_activity);
		// Order matters: initViews reads mDataInfo and mImageOptions, which initData sets.
		initData();
		initViews();
	};
	
	@Override
	protected void onResume() {
		// Page start and resume tracking here pair with the page end and pause calls in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);          //统计时长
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
		mActionLeftLayout = (LinearLayout)findViewById(R.id.action_left_layout);
		mActionLeftLayout.setOnClickListener(this);
		mActionLeftText = (TextView)findViewById(R.id.action_left_text);
		mActionLeftText.setText("详情浏览");
		mImageIcon = (CircleImageView)findViewById(R.id.plaza_add_item_detail_activity_icon);
		mTitle = (TextView)findViewById(R.id.plaza_add_item_detail_activity_title);
		mSubTitle = (TextView)findViewById(R.id.plaza_add_item_detail_activity_sub_title);
		mOrderNum = (TextView)findViewById(R.id.plaza_add_item_detail_activity_num);
		mIntro = (TextView)findViewById(R.id.plaza_add_item_detail_activity_intro);
		mDialLayout=(LinearLayout)findViewById(R.id.plaza_add_item_detail_activity_phone_layout);
		mPhoneNum = (TextView)findViewById(R.id.plaza_add_item_detail_activity_phone_num);
		mAddButton = (Button)findViewById(R.id.plaza_add_item_detail_activity_add_btn);
		final LinearLayout plaza_botton = (LinearLayout)findViewById(R.id.plaza_botton);
		mDialLayout.setOnClickListener(this);
		mDialLayout.setOnTouchListener(this);
		// With no resource in the intent, the views keep their layout defaults and the add button
		// gets no listener.
		if (mDataInfo != null){
			mTitle.setText(mDataInfo.getTitle());
			mSubTitle.setText(mDataInfo.getSubTitle());
			mOrderNum.setText(Utils.transOrderNum(mDataInfo.getSubscribeCount()) + "人 ");
			mIntro.setText(mDataInfo.getIntro());
			// The phone bar is shown only for a non-null, non-empty number; otherwise GONE removes
			// it from the layout, so it cannot be tapped to dial.
			if(null!=mDataInfo.getTel()&&!"".equals(mDataInfo.getTel())){
				mPhoneNum.setText(mDataInfo.getTel());
				plaza_botton.setVisibility(View.VISIBLE);
			}else{
				plaza_botton.setVisibility(View.GONE);
			}
			
			// A null or empty URL shows the plaza_item_add drawable, and the stub image shows
			// while loading, per initImageLoader.
			ImageLoader.getInstance().displayImage(mDataInfo.getImgUrl(), mImageIcon,mImageOptions);
			
			// A liked value other than 0 or 1 leaves the button as the layout defines it.
			int liked = mDataInfo.getLiked();
			if (liked == 1) {// 取消添加
				mAddButton.setText("取消添加");
				mAddButton.setBackgroundResource(R.drawable.add_item_detail_gray_shape_selector);
				
			} else if (liked == 0) {// 点击添加
				mAddButton.setText("点击添加");
				mAddButton.setBackgroundResource(R.drawable.add_item_detail_shape_selector);
				
			}
			mAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is read at click time, so once a reply has changed it the next
					// click sends the opposite request; other values do nothing.
					if (mDataInfo.getLiked() == 0) {// 点击添加
						mLoadingDialog = Utils.showLoadingDialog(PlazaResourceDetailActivity.this);
						requestAddItem(PlazaResourceDetailActivity.this,new String[] { "id" }, 
								new String[] { String.valueOf(mDataInfo.getId()) });
					}else if (mDataInfo.getLiked() == 1) {// 取消添加，也可以再进行添加的
						mLoadingDialog = Utils.showLoadingDialog(PlazaResourceDetailActivity.this);
						requestRemoveItem(PlazaResourceDetailActivity.this,new String[] { "id" }, 
									new String[] { String.valueOf(mDataInfo.getId()) });
					}
				}
			});
		}
		
	}

	@Override
	public void initData() {
		initImageLoader();
		Intent intent = getIntent();
		if (intent != null){
			// The caller puts a serialized PlazaResourceIndex under content; position falls back
			// to 0 when absent.
			mDataInfo = (PlazaResourceIndex) intent.getSerializableExtra("content");
			mCurrentPos = intent.getIntExtra("position", 0);
		}
	}
	
	private void initImageLoader(){
		// Decodes with RGB_565 (2 bytes per pixel) and caches in memory and on disc.
		mImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.plaza_item_add)
				.showStubImage(R.drawable.image_stub)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	@Override
	public void fulshView() {

	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
	}
	
	/**
	 * POST with the resource id; the URL string must stay identical to the one httpHandler
	 * compares against, or replies are ignored.
	 */
	private void requestAddItem(Context context, String[] key, String[] value){
		String url="http://api.service.example/parent/add-to-square";
		boolean isGet=false;
		NetUtils.getData(context, httpHandler, url, key, value,isGet);
	}
	
	private void requestRemoveItem(Context context, String[] key, String[] value){
		String url="http://api.service.example/parent/del-from-square";
		boolean isGet=false;
		NetUtils.getData(context, httpHandler, url, key, value,isGet);
	}

	@Override
	public void onClick(View v) {
		// The back layout returns the result; the phone bar dials the resource's number.
		switch (v.getId()) {
		case R.id.action_left_layout:// 左侧按钮
			finishView();
			break;
		case R.id.plaza_add_item_detail_activity_add_btn:
			if ("点击添加".equals(mAddButton.getText().toString())) {

			}
			break;
		case R.id.plaza_add_item_detail_activity_phone_layout:
			if(mDataInfo!=null){
				dialPhone(mDataInfo.getTel());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gives the phone bar a pressed look: gray on down, white on up or cancel. Returning false
		// leaves the event unconsumed, so the click listener still gets the tap.
		if (v.getId() == R.id.plaza_add_item_detail_activity_phone_layout) {
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundColor(Color.GRAY);
			}else if (event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundColor(Color.WHITE);
			}else if (event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundColor(Color.WHITE);
			}
		}
		
		return false;
	}

	/**
	 * 拨打电话
	 * @param num
	 */
	private void dialPhone(String num) {
		// ACTION_CALL starts the call without a confirmation screen and needs the CALL_PHONE
		// permission, otherwise startActivity throws a SecurityException.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
    	startActivity(intent);
	}
	
	/**
	 * 结束时保存的操作
	 */
	private void finishView(){
		// Reuses the launch intent as the result, so the caller reads the updated resource and
		// position under the same keys it sent.
		Intent intent = getIntent();
		intent.putExtra("content", mDataInfo);
		intent.putExtra("position", mCurrentPos);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Sets the result and finishes before the default back handling runs.
		finishView();
		super.onBackPressed();
	}
}
