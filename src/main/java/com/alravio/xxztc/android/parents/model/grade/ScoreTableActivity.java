/*
 * Shows one report card. It reads the card from the launching intent, asks the server for the
 * card's detail rows, and puts them in a grid with the release date, title and, optionally, the
 * total and the rank. onCreate must call initData before initViews: initViews uses showType, set
 * in initData, to pick the adapter mode and whether the table is shown. The response handler
 * writes to mAdapter and to views that initViews looks up. Page analytics start in onResume and
 * stop in onPause.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.gridview.MyGridView;
import com.alravio.xxztc.android.parents.model.adapter.ScoreTableAdapter;
import com.alravio.xxztc.android.parents.model.bean.StuReportCard;
import com.alravio.xxztc.android.parents.model.bean.StuReportCardInfoBean;
import com.alravio.xxztc.android.parents.model.bean.StuReportCardInfoData;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ScoreTableActivity extends Activity implements CommonOperationInterface, OnClickListener{
	
	/**
	 * The card passed in as the "data" extra. It supplies the id, name, score, ranking, student
	 * count and release time.
	 */
	private StuReportCard reportCard;
	
	private MyGridView mGridView;
	
	private ScoreTableAdapter mAdapter;
	
	private TextView timeView; 
	
	private LinearLayout actionLeftLayout;
	
	private TextView actionLeftText;
	
	private TextView titleView;
	
	private Handler mHttpHandler;
	
	private int reportCardId;
	
	private TextView totalView; //总分
	
	private TextView rankView; //班级排名
	
	private LinearLayout tableLL;
	
	/**
	 * The adapter is built with this list; the rows from the response are handed over later
	 * through setListData.
	 */
	private ArrayList<StuReportCardInfoData> mData = new ArrayList<StuReportCardInfoData>();
	
	private ProgressDialog mLoadingDialog;
	
	/**
	 * 0 shows the total and rank table and uses adapter mode 0. Any other value hides the table
	 * and uses mode 1.
	 */
	private int showType;
	
	/**
	 * When true, the request also sends from=push.
	 */
	private boolean isPush;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_table_view);
		initData();
		initViews();
	}
	
	@Override
	protected void onResume() {
		// The page name is the class's simple name, so start and end calls match up.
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
		actionLeftLayout = (LinearLayout)findViewById(R.id.action_left_layout);
		actionLeftText = (TextView)findViewById(R.id.action_left_text);
		
		actionLeftText.setText(R.string.score_action_left_text);
		
		actionLeftLayout.setOnClickListener(this);
		
		titleView = (TextView)findViewById(R.id.score_table_title_text);
		
		timeView = (TextView)findViewById(R.id.score_table_title_time);
		
		tableLL = (LinearLayout)findViewById(R.id.score_table_linearlayout);
		
		// showType is read here, so initData must already have run.
		if(showType == 0){
			System.out.println("------------------->> showtype = "+showType);
			tableLL.setVisibility(View.VISIBLE);
			mAdapter = new ScoreTableAdapter(this, mData, 0);
		}else{
			System.out.println("------------------->> showtype1 = "+showType);
			tableLL.setVisibility(View.GONE);
			mAdapter = new ScoreTableAdapter(this, mData, 1);
		}
		
		totalView = (TextView)findViewById(R.id.score_table_sum);
		
		rankView = (TextView)findViewById(R.id.score_table_rank);
		
		mGridView = (MyGridView)findViewById(R.id.score_table_grid_view);
		mGridView.setAdapter(mAdapter);
		
	}
	
	

	@Override
	public void initData() {
		Intent intent = getIntent();
		// The "data" extra must be present, because getId is called on it with no null check.
		if(intent != null){
			reportCard = (StuReportCard)intent.getSerializableExtra("data");
			isPush = getIntent().getBooleanExtra("isPush", false);
			reportCardId = reportCard.getId();
			System.out.println("----->>> showType = "+showType);
			showType = reportCard.getShowType();
		}
		
		mHttpHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The loading dialog is closed for every message, whether the request worked or
				// failed.
				dismissLoadingDialog();
				switch(msg.what){
				// 200 is the success message. Any other what value shows a generic failure toast.
				case 200:
					String webContent = NetUtils.getWebContent(msg);
					StuReportCardInfoBean reportCardBean = GsonHelper.json2Bean(webContent, StuReportCardInfoBean.class);
					int code = reportCardBean.getCode();
					// A response code of 0 means success; any other code shows the server's desc
					// text.
					if(code == 0){
						ArrayList<StuReportCardInfoData> data = reportCardBean.getData();
						// An odd number of rows gets one extra row with a blank score, so the
						// count is even: 5 subjects become 6 entries.
						if(data.size()%2 != 0){
							StuReportCardInfoData cardInfo = new StuReportCardInfoData();
							cardInfo.setScore("");
							data.add(cardInfo);
						}
						mAdapter.setListData(data);
	
						int releaseTime = reportCard.getReleaseTime();
						
						String convertTimeFormat = DateUtils.convertTimeFormat(releaseTime+"", "yyyy.MM.dd");
						
						timeView.setText(convertTimeFormat);
						
						if(showType == 0){
							
							titleView.setText(reportCard.getName());
							// The literal "%s" in the string resource is replaced by the score,
							// without String.format.
							totalView.setText(getString(R.string.grade_total_score).replace("%s", reportCard.getScore()+""));
							int ranking = reportCard.getRanking();
							// A ranking of 0 or below hides the rank line. The early return skips
							// only the rank text.
							if(ranking <= 0){
								rankView.setVisibility(View.GONE);
								return;
							}
							// For example, a ranking of 3 with 40 students shows "3/40".
							rankView.setText(getString(R.string.grade_score_rank).replace("%s", ranking+"/"+reportCard.getStudentCount()));
						}else{
							titleView.setText(reportCard.getName());
							tableLL.setVisibility(View.GONE);
						}
					}else{
						Toast.makeText(ScoreTableActivity.this, reportCardBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					Toast.makeText(ScoreTableActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		String [] keys;
		String [] values;
		// keys and values are parallel arrays, so they must have the same length and order.
		if(isPush){
			keys = new String[]{"report_card_id", "from"};
			values = new String[]{reportCardId + "", "push"};
		}else{
			keys = new String[]{"report_card_id"};
			values = new String[]{reportCardId+""};
		}
		// The dialog is shown before the request and closed in handleMessage.
		mLoadingDialog = Utils.showLoadingDialog(this);
		requestData(this, keys, values);
		
	}

	@Override
	public void fulshView() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			// The left action area works as a back button and closes the screen.
			finish();
			break;

		default:
			break;
		}
	}
	
	private void dismissLoadingDialog(){
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
		}
	}
	
	@Override
	public void requestData(Context context, String[] key, String[] value) {
		String url = "http://api.school.example/class/stu-report-card-info";
		NetUtils.getData(context, mHttpHandler, url, key, value, true);

	}

}
