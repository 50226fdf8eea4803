/*
 * Fetches the weekly class schedule for the first child's class and lays it out as a grid of
 * periods by weekday. initData shows a loading dialog and sends the request; httpHandler closes
 * the dialog and, on success, passes the day lists to updateData. updateData fills a fresh 15-row
 * template from getData, mapping each weekday to a column and each period to a row while stepping
 * over two blank separator rows. It then trims unused rows from the bottom based on
 * getWeekMaxClass. The title bar's right button opens a dialog that lists class names.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.adapter.ClassWorkTableAdapter;
import com.alravio.xxztc.android.parents.model.bean.ClassScoreWorkSubjectBean;
import com.alravio.xxztc.android.parents.model.bean.ClassScoreWorkSubjectData;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级-成绩-班级课程表
 */
public class ClassScoreWorkSubjectActivity extends Activity implements CommonOperationInterface,View.OnClickListener{
	private ListView listView;
	private ClassWorkTableAdapter mAdapter;
	/**
	 * Per-day schedule from the server, one entry per weekday with its subjects in period order;
	 * getWeekMaxClass removes trailing empty subjects from these lists in place.
	 */
	private List<ClassScoreWorkSubjectData> subjectDatas;
	private CommonApplication mApplication;
	/**
	 * Created in initData; dismissLoadingDialog tolerates it being null.
	 */
	private ProgressDialog mLoadingDialog;
	  
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_score_work_subject);
		
		initData();
		initViews();
		
	}
	@Override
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
	 /*
	 * 初始化试图
	 * (non-Javadoc)
	 * @see com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface#initViews()
	 */
	@Override
	public void initViews() {
	actionLeftLayout = 	(LinearLayout) findViewById(R.id.action_left_layout);
	actionLeftText = (TextView) findViewById(R.id.action_left_text);
	actionRightText = (TextView) findViewById(R.id.action_right_text);
	actionRightImage = (ImageView) findViewById(R.id.action_right_image);
	actionRightLayout =  (RelativeLayout) findViewById(R.id.action_right_layout);
	
	actionLeftText.setText(R.string.grade_feedback_work_subject);
	actionRightImage.setImageResource(R.drawable.grade_change_press);
	
	actionRightLayout.setOnClickListener(this);
	actionLeftLayout.setOnClickListener(this);
	
		listView = (ListView) findViewById(R.id.listview);
		
		// Starts with the empty template, so the grid shows weekday and period labels before the
		// schedule arrives.
		List<Map<String, Object>> list = getData();
		
		mAdapter = new ClassWorkTableAdapter(this,list);
		
		listView.setAdapter(mAdapter);
	}
	/*
	 * 课程表初始数据
	 *
	 * @return
	 */
	private List<Map<String, Object>> getData() {
		// Builds a new 15-row template on each call. Row 0 holds weekday labels in columns 1 to 5;
		// rows 1-4, 6-9 and 11-14 hold twelve period labels in column_0; rows 5 and 10 are blank
		// separators. Every subject cell starts as an empty string.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("column_0", "");
		map1.put("column_1", "一");
		map1.put("column_2", "二");
		map1.put("column_3", "三");
		map1.put("column_4", "四");
		map1.put("column_5", "五");
		list.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("column_0", "一");
		map2.put("column_1", "");
		map2.put("column_2", "");
		map2.put("column_3", "");
		map2.put("column_4", "");
		map2.put("column_5", "");
		list.add(map2);
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("column_0", "二");
		map3.put("column_1", "");
		map3.put("column_2", "");
		map3.put("column_3", "");
		map3.put("column_4", "");
		map3.put("column_5", "");
		list.add(map3);
		
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("column_0", "三");
		map4.put("column_1", "");
		map4.put("column_2", "");
		map4.put("column_3", "");
		map4.put("column_4", "");
		map4.put("column_5", "");
		list.add(map4);
		
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("column_0", "四");
		map5.put("column_1", "");
		map5.put("column_2", "");
		map5.put("column_3", "");
		map5.put("column_4", "");
		map5.put("column_5", "");
		list.add(map5);
		
		// Separator between the fourth and fifth periods; updateData skips it when placing
		// subjects and counts it when trimming.
		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("column_0", "");
		map6.put("column_1", "");
		map6.put("column_2", "");
		map6.put("column_3", "");
		map6.put("column_4", "");
		map6.put("column_5", "");
		list.add(map6);
		
		Map<String, Object> map7 = new HashMap<String, Object>();
		map7.put("column_0", "五");
		map7.put("column_1", "");
		map7.put("column_2", "");
		map7.put("column_3", "");
		map7.put("column_4", "");
		map7.put("column_5", "");
		list.add(map7);
		
		Map<String, Object> map8 = new HashMap<String, Object>();
		map8.put("column_0", "六");
		map8.put("column_1", "");
		map8.put("column_2", "");
		map8.put("column_3", "");
		map8.put("column_4", "");
		map8.put("column_5", "");
		list.add(map8);
		
		Map<String, Object> map9= new HashMap<String, Object>();
		map9.put("column_0", "七");
		map9.put("column_1", "");
		map9.put("column_2", "");
		map9.put("column_3", "");
		map9.put("column_4", "");
		map9.put("column_5", "");
		list.add(map9);
		
		Map<String, Object> map10= new HashMap<String, Object>();
		map10.put("column_0", "八");
		map10.put("column_1", "");
		map10.put("column_2", "");
		map10.put("column_3", "");
		map10.put("column_4", "");
		map10.put("column_5", "");
		list.add(map10);
		
		// Separator between the eighth and ninth periods, handled like the one at row 5.
		Map<String, Object> map11= new HashMap<String, Object>();
		map11.put("column_0", "");
		map11.put("column_1", "");
		map11.put("column_2", "");
		map11.put("column_3", "");
		map11.put("column_4", "");
		map11.put("column_5", "");
		list.add(map11);
		
		Map<String, Object> map12= new HashMap<String, Object>();
		map12.put("column_0", "九");
		map12.put("column_1", "");
		map12.put("column_2", "");
		map12.put("column_3", "");
		map12.put("column_4", "");
		map12.put("column_5", "");
		list.add(map12);
		
		Map<String, Object> map13= new HashMap<String, Object>();
		map13.put("column_0", "十");
		map13.put("column_1", "");
		map13.put("column_2", "");
		map13.put("column_3", "");
		map13.put("column_4", "");
		map13.put("column_5", "");
		list.add(map13);
		
		Map<String, Object> map14= new HashMap<String, Object>();
		map14.put("column_0", "11");
		map14.put("column_1", "");
		map14.put("column_2", "");
		map14.put("column_3", "");
		map14.put("column_4", "");
		map14.put("column_5", "");
		list.add(map14);
		
		Map<String, Object> map15= new HashMap<String, Object>();
		map15.put("column_0", "12");
		map15.put("column_1", "");
		map15.put("column_2", "");
		map15.put("column_3", "");
		map15.put("column_4", "");
		map15.put("column_5", "");
		list.add(map15);
		
		return list;
	}
	/**
	 * 根据请求结果更新界面
	 */
	private void updateData() {
		// A new template is filled each time, so earlier results do not linger in cells the new
		// schedule leaves blank.
		List<Map<String, Object>> list = getData();// 获取初始数据
		if (subjectDatas != null) {
			for (int i = 0; i < subjectDatas.size(); i++) {
				String week = subjectDatas.get(i).getDayOfWeek();
				// Day names other than 周一 to 周五 give 0 and are skipped, since column_0 is the
				// period label column.
				int index = getIndex(week);
				if (index == 0) {
					continue;
				}
				List<String> data = subjectDatas.get(i).getData();
				for (int j = 0; j < data.size(); j++) {
					String subject = data.get(j);
					// Period j (0-based) maps to a row past the separators: 0-3 go to rows 1-4,
					// 4-7 to rows 6-9, and 8 onward to rows 11-14. Example: the fifth period (j=4)
					// on 周三 lands in row 6, column_3. Rows exist only up to j=11.
					if (j >= 4 && j <= 7) {// 第五到第八节
						list.get(j + 2).put("column_" + index, subject);
					} else if (j >= 8) {// 第九节及以后
						list.get(j + 3).put("column_" + index, subject);
					} else {// 第一到第四节
						list.get(j + 1).put("column_" + index, subject);
					}
				}
			}

			// Called after filling, so trimming empty trailing subjects here does not change what
			// was already placed.
			int max = getWeekMaxClass();
			// field counts unused period rows, then adds the separators that fall inside that
			// tail. Example: a longest day of 8 gives field 4, raised to 5, removing rows 10-14 so
			// the grid ends at period 八. A longest day of 4 gives 8, raised to 10, leaving the
			// header and four periods.
			int field = 12 - max;
			if (field > 3 && field < 8) {
				field++;
			} else if (field > 7) {
				field += 2;
			}
			for (int i = 0; i < field; i++) {
				list.remove(list.size() - 1);
			}

			mAdapter.fulshData(list);
		}
	}

	/**
	 * 获取单周课程表数据最多到第几节
	 * 
	 * @return
	 */
	private int getWeekMaxClass() {
		// Reads the first five day entries by position, so subjectDatas must hold at least five.
		// For each day, empty strings are removed from the end until a subject is found, and the
		// remaining length is that day's last period; a day with no subjects ends up empty and
		// counts 0. Sorting and taking the last element gives the maximum: lengths 6, 8, 7, 0, 5
		// give 8.
		int[] ms = new int[5];
		for (int i = 0; i < ms.length; i++) {
			List<String> data = subjectDatas.get(i).getData();
			for (int j = data.size() - 1; j >= 0; j--) {
				String subject = data.get(j);
				if (!subject.equals("")) {
					ms[i] = data.size();
					break;
				} else {
					data.remove(j);
				}
			}
		}
		Arrays.sort(ms);
		return ms[ms.length - 1];
	}

	/**
	 * 获取列下标
	 * 
	 * @param week
	 * @return
	 */
	private int getIndex(String week) {
		// Column numbers match the header row from getData, where column 1 holds 一 and column 5
		// holds 五.
		return week.equals("周一") ? 1 : week.equals("周二") ? 2 : week
				.equals("周三") ? 3 : week.equals("周四") ? 4 : week.equals("周五") ? 5
				: 0;
	}
	@Override
	public void initData() {
		subjectDatas = new ArrayList<ClassScoreWorkSubjectData>();
		mApplication = (CommonApplication) getApplication();
		// Only the first child's class is requested, so the logon data must list at least one
		// child.
		List<StudentBean> children = mApplication.getLogonBean().getData()
				.getUser().getChildren();
		
		String[] key = { "class_id"};
		// Example: class id 305 is sent as class_id=305.
		String[] value = { children.get(0).getClazz().getClassId()+""};
		
		// The dialog stays up until httpHandler receives a response.
		mLoadingDialog = Utils.showLoadingDialog(this);
		requestData(this, key, value);
	}
	private void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	/**
	 * Created on the main thread, so responses are handled there after onCreate returns, when
	 * mAdapter from initViews already exists.
	 */
	private Handler httpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the result is inspected, so failed requests also close it.
			dismissLoadingDialog();
			switch (msg.what) {
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				ClassScoreWorkSubjectBean bean = GsonHelper.json2Bean(
						webContent, ClassScoreWorkSubjectBean.class);
				int code = bean.getCode();
				if (code == 0) {//正确

					// Replaces the empty list created in initData; updateData then rebuilds the
					// grid from it.
					subjectDatas = bean.getData().getData();
					updateData();

				} else {
					IToastUtils.toast(ClassScoreWorkSubjectActivity.this,
							bean.getDesc());
				}
				break;
			default:
				// Any result other than 200 shows the login_error string.
				IToastUtils.toast(ClassScoreWorkSubjectActivity.this,R.string.login_error);
				break;
			}
		}
	};
	@Override
	public void fulshView() {
		
	}

	
	//列表弹出滑动标题以下
	private ImageView big_imgae;
	private TextView big_text;
	private ImageView small_imgae;
	private TextView small_text;
	private RelativeLayout big_subject;//大课表
	private RelativeLayout small_subject;
	private AlertDialog dialog ;
	private RelativeLayout actionRightLayout;
	private LinearLayout actionLeftLayout;
	private TextView actionLeftText;
	private ImageView actionRightImage;
	private TextView actionRightText;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			finish();
			break;
		case R.id.action_right_layout:
			// 显示切换孩子对话框
			showSwichChildDialog();
			break;
		case R.id.small_subject_layout:
			actionRightText.setText(small_text.getText());
			dialog.dismiss();
			break;
		case R.id.big_subject_layout:
			actionRightText.setText(big_text.getText());
			big_imgae.setImageResource(R.drawable.check_child);
			small_imgae.setVisibility(View.INVISIBLE);
			dialog.dismiss();
			break;

		}
	}

	
	  private CustomDialog mSwitchChildDialog;// 切换孩子对话框
	  private ListView mChildsListView;
		/*
		 * 显示切换孩子对话框
		 */
	private void showSwichChildDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.custom_dialog_list, null);
		mChildsListView = (ListView) layout
				.findViewById(R.id.custom_dialog_list_listview);
		
		// The class names are fixed here rather than taken from the request; tapping a row closes
		// the dialog.
		String str[] = {"三年一班","三年二班","三年三班"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ClassScoreWorkSubjectActivity.this,
				android.R.layout.simple_list_item_1, str);
		mChildsListView.setAdapter(adapter);

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("切换班儿");
		builder.setContentView(layout);
		mSwitchChildDialog = builder.create();
		mSwitchChildDialog.show();

		mChildsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mSwitchChildDialog.dismiss();
			}
		});
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// The GET result comes back through httpHandler, which treats what 200 as success.
		String url = "http://api.school-app.example/class/curriculum-schedule";
		boolean isGet = true;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}
	
}
