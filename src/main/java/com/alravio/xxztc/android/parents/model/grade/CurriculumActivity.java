/*
 * Shows the class timetable for a chosen child: a title, an optional intro text and a grid drawn
 * by CurriculumClassView. onCreate runs initViews, which reads the children from the login data
 * and labels the title bar, and then initData, which requests the schedule for the default user's
 * class. With more than one child, the right-hand title bar button opens a dialog for picking a
 * child; a pick clears every bCheck flag, marks the chosen child and requests that child's class
 * schedule. Each request shows a loading dialog, which httpHandler dismisses when any reply
 * arrives, before it parses the reply.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.ClassScoreSyllabusData;
import com.alravio.xxztc.android.parents.model.bean.ClassScoreWorkSubjectBean;
import com.alravio.xxztc.android.parents.model.bean.ClassScoreWorkSubjectData;
import com.alravio.xxztc.android.parents.model.bean.GradeBean;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint("HandlerLeak") public class CurriculumActivity extends Activity implements CommonOperationInterface, View.OnClickListener {
	private ProgressDialog showLoadingDialog;
	
	private TextView actionRighText;
	private RelativeLayout actionRightLayout;
	
    private CurriculumClassView mClassTableView;
	private CustomDialog mSwichChildDialog;
	private CurricuLumChangeChildAdapter mAdapter;
	private ListView mChildsListView;
	/**
	 * The flags set in the picker dialog are written to the StudentBean objects returned by the
	 * login data.
	 */
	private List<StudentBean> children;
	private CommonApplication mApplication;
	
	/**
	 * 初始化view
	 */
	private TextView tv_title;
	private TextView tv_content;
	private LinearLayout tv_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curriculum_activity);
		initViews();
		initData();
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
		mApplication = (CommonApplication) getApplication();
		// The logon bean, its data and its user must all be non-null here, or the chain throws.
		children = mApplication.getLogonBean().getData().getUser().getChildren();
		tv_title = (TextView) findViewById(R.id.curriculum_tv_title); 
		tv_content = (TextView) findViewById(R.id.curriculum_tv_content);
		tv_layout = (LinearLayout) findViewById(R.id.curriculum_content_layout);
		
		TextView action_left_text = (TextView) findViewById(R.id.action_left_text);
		action_left_text.setText(R.string.grade_feedback_work_subject);
		LinearLayout actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		actionLeftLayout.setOnClickListener(this);
		actionRighText = (TextView) findViewById(R.id.action_right_text);
		actionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		
		// 注意！还有一次界面初始化——initData
		if(children.size() > 1){
			actionRightLayout.setOnClickListener(this);
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i).getbCheck()) {
					actionRighText.setText(children.get(i).getName());
					Drawable drawable = getResources().getDrawable(
							R.drawable.grade_change_press);
					// setCompoundDrawables draws nothing unless the drawable has bounds, so the
					// bounds are set to the drawable's minimum size first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					actionRighText.setCompoundDrawables(null, null, drawable, null);
					break;
				}
			}
		}else{
			// This needs at least one child: an empty list makes get(0) throw. A single child gets
			// no click listener, so no picker is shown.
			String studentName = children.get(0).getName();
			if (studentName != null && !"".equals(studentName)) {
				actionRighText.setText(studentName);
			}
		}
        
        mClassTableView = (CurriculumClassView) findViewById(R.id.table_class_view);
	}

	@Override
	public void initData() {
        String[] key = new String[]{"class_id"};
        // Concatenation turns the numeric class id into the string that NetUtils sends as the
        // class_id value.
        String[] value = new String[]{"" + mApplication.getDefaultUser().getClazz().getClassId()};
        requestData(this, key, value);
	}

	@Override
	public void fulshView() {        

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			finish();
			break;
		case R.id.action_right_layout:
			showChangeChildDialog();
			break;
		default:
			break;
		}
	}
	
	private void showChangeChildDialog() {
		LinearLayout curriculumChangeChildLayout = (LinearLayout) LayoutInflater
				.from(this).inflate(R.layout.custom_dialog_list, null);
		mChildsListView = (ListView) curriculumChangeChildLayout
				.findViewById(R.id.custom_dialog_list_listview);
		
		// A new adapter is built over the same children list on each open, so it shows the current
		// flags.
		mAdapter = new CurricuLumChangeChildAdapter(this, children);
		mChildsListView.setAdapter(mAdapter);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("选择孩子");
		builder.setContentView(curriculumChangeChildLayout);
		mSwichChildDialog = builder.create();
		mSwichChildDialog.show();

		mChildsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing every flag and then setting the picked one leaves exactly one child
				// checked.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					children.get(i).setbCheck(false);
				}
				children.get(position).setbCheck(true);
				actionRighText.setText(children.get(position).getName());
				mAdapter.notifyDataSetChanged();
				String[] key = new String[]{"class_id"};
				// The new request uses the picked child's class id, not the default user's.
				String[] value = new String[]{"" + children.get(position).getClassId()};
				requestData(CurriculumActivity.this, key, value);
				mSwichChildDialog.dismiss();
			}
		});
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
        // The loading dialog is stored in the field so that httpHandler can dismiss it.
        showLoadingDialog = Utils.showLoadingDialog(CurriculumActivity.this);
        String requestUrl = "http://api.school-parents.example/class/curriculum-schedule";
        boolean isGet = true;
        NetUtils.getData(context, httpHandler, requestUrl, key, value, isGet);
	}
	
	private Handler httpHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the status is checked, so it closes on failure too.
			if(showLoadingDialog != null){
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case 200: {
				String webContent = NetUtils.getWebContent(msg);
				ClassScoreWorkSubjectBean bean = GsonHelper.json2Bean(webContent,ClassScoreWorkSubjectBean.class);
				int code = bean.getCode();
				if (code == 0) {
					if (bean != null) {
						//获取课程表调整信息
						ClassScoreSyllabusData classScoreSyllabus = bean.getData();
						if (classScoreSyllabus != null) {
							//初始化界面
							String curriculumText = classScoreSyllabus.getIntro();
							// The intro block is visible only when the intro text is non-null and
							// non-empty.
							if(curriculumText != null && !curriculumText.equals("")){
								tv_layout.setVisibility(View.VISIBLE);
							}else{
								tv_layout.setVisibility(View.GONE);
							}
							tv_content.setText(" " + curriculumText);
							//获取data数据
							List<ClassScoreWorkSubjectData> data = classScoreSyllabus.getData();
							// The grid is redrawn only when the reply has a data list; otherwise
							// the old grid stays.
							if(data != null){
								updateData(data);
							}
							//获取GradeBean
							GradeBean clazz = classScoreSyllabus.getClazz();
							if(clazz != null){
								tv_title.setText(clazz.getName());
							}
						}
					}
					break;
				} else {
					IToastUtils.toast(CurriculumActivity.this, bean.getDesc());
					break;
				}
			}
			default: {
				// Any status other than 200 shows the login_error string.
				IToastUtils.toast(CurriculumActivity.this, R.string.login_error);
				break;
			}
			}

		};
	};

	private void updateData(List<ClassScoreWorkSubjectData> data) {
		mClassTableView.updateView(data);
		
	}
}
