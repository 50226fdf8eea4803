/*
 * Shows a class timetable for a child taken from the logon data. It requests the schedule for a
 * class id, parses the JSON reply, and renders it by loading a bundled HTML grid into a WebView
 * and filling each cell through JavaScript calls. onCreate runs initViews before initData, since
 * initData reads the application object that initViews stores. Every request goes through
 * requestData, whether it is the first one for the default user's class or one made after picking
 * another child in the switch dialog. Each reply arrives on httpHandler, which updates the intro
 * text, the class title and the grid.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

@SuppressLint("HandlerLeak")
public class CurriculumActivityNew extends Activity implements CommonOperationInterface, View.OnClickListener{

	private CommonApplication mApplication;
	
	//孩子切换
    private List<StudentBean> children;
    /**
     * Header text showing the current child's name; the switch dialog rewrites it on selection.
     */
    private TextView actionRightText;
    private CurricuLumChangeChildAdapter mAdapter;
    private ListView mChildListView;
    private CustomDialog mSwichChildDialog;//切换孩子对话框
	
    private TextView tv_title,tv_content;
    private LinearLayout tv_layout;
    
    private WebView mClassTableView;
    private RelativeLayout actionRightLayout;
    
    /**
     * Course grid as rows of list entries by 12 slots; updateData replaces it with an array sized
     * to the reply, so the 5 rows here only hold until the first reply.
     */
    private String[][] datas = new String[5][12];
    /**
     * Loading dialog from the latest requestData; httpHandler dismisses it when any reply arrives.
     */
    private ProgressDialog showLoadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curriculum_activity_new);
		initViews();
		initData();
	}
	@Override
	protected void onResume() {
		// Page timing is keyed by the simple class name, so onPause ends the same name that
		// onResume starts.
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
		mApplication = (CommonApplication) getApplication();
		// The bCheck flags on these entries mark the selected child and are changed by the switch
		// dialog.
		children = mApplication.getLogonBean().getData().getUser().getChildren();
		tv_title = (TextView) findViewById(R.id.curriculum_tv_title);
		tv_content = (TextView) findViewById(R.id.curriculum_tv_content);
		tv_layout = (LinearLayout) findViewById(R.id.curriculum_content_layout);
		
		((TextView) findViewById(R.id.action_left_text)).setText(R.string.grade_feedback_work_subject);
		LinearLayout mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		mActionLeftLayout.setOnClickListener(this);
		//切换孩子控件
        actionRightText = (TextView) findViewById(R.id.action_right_text);
        actionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
        //显示孩子切换  , 根据孩子的数量进行判断
        if(children.size() > 1){
        	actionRightLayout.setOnClickListener(this);
	    	for(int i = 0 ; i<children.size() ; i++ ){
	    		if(children.get(i).getbCheck()){
	    			actionRightText.setText(children.get(i).getName());
	        		Drawable drawable = getResources().getDrawable(R.drawable.grade_change_press);
	                // setCompoundDrawables needs explicit bounds; this uses the drawable's own
	                // minimum size.
	                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	                actionRightText.setCompoundDrawables(null, null, drawable, null);
	        		break;
	        	}				
			}
	    }
    	//没有切换就显示孩子的姓名
        else{
        	// With a single child the header only shows the name when it is non-empty and has no
        	// click listener, so no dialog opens.
        	String studentName = children.get(0).getName();
	        if(studentName != null && !"".equals(studentName)){
	        	actionRightText.setText(studentName);
	        }
        }
        mClassTableView = (WebView) findViewById(R.id.curriculum_webview);
        // Needed because updateData fills the grid through javascript: URLs.
        mClassTableView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void initData() {
		// The first request uses the default user's class id; later requests use the chosen
		// child's class id.
		String[] key = {"class_id"};
		String[] value = {(mApplication.getDefaultUser().getClazz().getClassId()) +""};
		requestData(this, key, value);
	}

	@Override
	public void fulshView() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			this.finish();
			break;
		case R.id.action_right_layout:
			showChangeChildDialog();
			break;
		default:
			break;
		}
	}
	private void showChangeChildDialog() {
		// A new list and adapter are built each time the dialog opens, over the same children
		// list, so the check flags persist between openings.
		LinearLayout mLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.custom_dialog_list, null);
		mChildListView = (ListView) mLayout.findViewById(R.id.custom_dialog_list_listview);
		mAdapter = new CurricuLumChangeChildAdapter(this, children);
		mChildListView.setAdapter(mAdapter);
		
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
    	builder.setTitle("选择孩子");
    	builder.setContentView(mLayout);
    	mSwichChildDialog = builder.create();
    	mSwichChildDialog.show();
    	
    	mChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears the flag on every entry the adapter reports, then sets only the tapped
				// one; e.g. tapping position 2 of 3 leaves only the third child checked.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					children.get(i).setbCheck(false);
				}
				children.get(position).setbCheck(true);
				actionRightText.setText(children.get(position).getName());
				mAdapter.notifyDataSetChanged();
				String[] key = {"class_id"};
				String[] value = {(children.get(position).getClassId()) +""};
				// Reloads the timetable for that child's class id; the reply goes through
				// httpHandler like the first load.
				requestData(CurriculumActivityNew.this, key, value);
				mSwichChildDialog.dismiss();
			}
		});
    	
	}
	
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// The loading dialog always belongs to this activity, whatever context is passed. The
		// context goes only to NetUtils.getData, which sends a GET and posts the result to
		// httpHandler.
		showLoadingDialog = Utils.showLoadingDialog(CurriculumActivityNew.this);
		String url = "http://api.schoolapp.example/class/curriculum-schedule";
		boolean isGet = true;
		NetUtils.getData(context,httpHandler,url, key, value, isGet);
	}
	private Handler httpHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so it closes on success, on a server error and on a network failure
			// alike.
			if(showLoadingDialog !=null){
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			// what 200 carries the response body; any other what shows the generic error toast.
			case 200:
				String webContent = NetUtils.getWebContent(msg);
				System.out.println("webContent = = "+webContent);
				ClassScoreWorkSubjectBean bean;
				try {
					bean = GsonHelper.json2Bean(webContent, ClassScoreWorkSubjectBean.class);
					int code = bean.getCode();
					// Code 0 applies the intro, the grid and the class name; any other code shows
					// the server's desc as a toast.
					if (code == 0) {
						if (bean != null) {
							ClassScoreSyllabusData data = bean.getData();
							if (data != null) {
								String intro = data.getIntro();
								// An empty or null intro hides the intro layout, but the text is
								// still set, with a leading space.
								if(intro == null || intro.equals("")){
									tv_layout.setVisibility(View.GONE);
								}else{
									tv_layout.setVisibility(View.VISIBLE);
								}
								tv_content.setText(" "+intro);
								List<ClassScoreWorkSubjectData> curData = data.getData();
								if (curData != null) {
									updateData(curData); 
								}
								GradeBean bb = data.getClazz();
								if (bb != null) {
									tv_title.setText(bb.getName());
								}
							}
						}
					} else {
						IToastUtils.toast(CurriculumActivityNew.this, bean.getDesc());
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			default:
				IToastUtils.toast(CurriculumActivityNew.this, R.string.login_error);
				break;
			}
		}
	};

	private void updateData(final List<ClassScoreWorkSubjectData> data) {
		// Picks the page by the number of list entries: 5 loads the five-row grid and 7 the
		// seven-row grid, while any other non-zero size loads no new page.
		if (data != null && !data.isEmpty()) {
			if (data != null) {
				if (data.size() == 5) {
					mClassTableView.loadUrl("file:///android_asset/syllabus5.html");
				} else if (data.size() == 7) {
					mClassTableView.loadUrl("file:///android_asset/syllabus7.html");
				}
			}
			// One row per list entry with 12 slots each; slots left unset stay null and are sent
			// to the page as empty.
			datas = new String[data.size()][12];
			mClassTableView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true keeps the WebView from following any navigation away from the
					// grid page.
					return true;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					for (int i = 0; i < data.size(); i++) {
						ClassScoreWorkSubjectData b = data.get(i);
						for (int j = 0; j < b.getData().size(); j++) {
							String cource = b.getData().get(j);
							if(cource !=null && !"".equals(cource)){
								String strClass = cource;
								// Entries longer than two characters are cut to their first two,
								// e.g. "abcde" becomes "ab"; an entry whose prefix is "空" is
								// blanked.
								if(strClass.length() > 2)
									strClass = cource.substring(0, 2);
								if(strClass.equals("空")){ 
									strClass="";
								}
								datas[i][j] = strClass;
							}
						}
					}
					for (int i = 0; i < datas.length; i++) {
						for (int j = 0; j < datas[i].length; j++) {
							if(datas[i][j] != null && !datas[i][j].equals("")){
								// Every slot of every row gets one call with the escaped text,
								// then the slot index j, then the row index i. For example, row 1
								// slot 3 holding "ab" sends
								// changeSyllbus('ab','','3','1','color0').
								mClassTableView.loadUrl("javascript:Peiyu.changeSyllbus('"+jsEscape(datas[i][j])+"','','"+j+"','"+i+"','color0')");
							}else{
								mClassTableView.loadUrl("javascript:Peiyu.changeSyllbus('','','"+j+"','"+i+"','color0')");
							}
						}
					}
				}
			});
			// Fills datas right away with the same values the page-finished callback writes.
			for (int i = 0; i < data.size(); i++) {
				ClassScoreWorkSubjectData b = data.get(i);
				for (int j = 0; j < b.getData().size(); j++) {
					String cource = b.getData().get(j);
					if(cource !=null && !"".equals(cource)){
						String strClass = cource;
						if(strClass.length() > 2)
							strClass = cource.substring(0, 2);
						if(strClass.equals("空")){ 
							strClass="";
						}
						datas[i][j] = strClass;
					}
				}
			}
		}else{
			// A null or empty list shows the blank five-row grid with no cells filled.
			mClassTableView.loadUrl("file:///android_asset/syllabus5.html");
		}
	}

	private static String jsEscape(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 6);
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

}
