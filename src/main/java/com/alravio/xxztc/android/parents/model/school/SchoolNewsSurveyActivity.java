/*
 * Shows one survey attached to a school news feed item, lets a parent answer it, and posts the
 * answers back. On creation it binds the views, shows any cached copy of the survey, and then
 * always fetches fresh data. One handler receives both the fetch and the submit responses and
 * tells them apart by the request URL. The subject list and its option beans are shared state: the
 * nested adapters and the text watcher write the user's choices and text into them, and the submit
 * click reads them back to build the answer JSON. Whether the user has already answered switches
 * every list between editable and read-only rendering.
 */
package com.alravio.xxztc.android.parents.model.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.custom.listview.MyListView;
import com.alravio.xxztc.android.parents.model.bean.BaseBean;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsSubmitSurveyData;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsSurveyBean;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsSurveyData;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsSurveyDataSurveyOption;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsSurveyDataSurveySubject;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.plaza.ContactsDetailActivity;
import com.alravio.xxztc.android.parents.utils.DateUtils;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivitys;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.ReadCacheUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//问卷详情
public class SchoolNewsSurveyActivity extends FragmentActivity implements CommonOperationInterface, OnClickListener {
	private MyListView listview;
	/**
	 * Read from the intent in initData, so loadTopView and onClick rely on initData having run
	 * first. It picks between the class and non-class badge and avatar views, and on an avatar tap
	 * it picks between opening the contact detail and opening a chat.
	 */
	private Boolean flagClass;
	/**
	 * feed_id and category together identify the survey: both are sent with every request and are
	 * joined as "feed_id,category" to form the cache key.
	 */
	private int feed_id;
	private int category;
	private LinearLayout error;
	private TextView tvDesc;
	private TextView title, sendDate, participation, submit,tvLeadTitle;
	private ImageView ivFlag, ivClassFlag;
	private ImageView teacherIcon, teacherClassIcon;
	private TextView teacherName;
	private LinearLayout participationFlag;
	private SchoolNewsSurveyData schoolNewsSurveyData;
	/**
	 * Backing list for the question adapter; it is replaced wholesale when cached or fetched data
	 * arrives, so the adapter must be notified after each replacement.
	 */
	private ArrayList<SchoolNewsSurveyDataSurveySubject> subjects;
	private ScrollView scrollview;
	/**
	 * Set to true by loadTopView once the loaded survey reports it was already answered; from then
	 * on both adapters render answers read-only instead of editable controls. Nothing in this
	 * class sets it back to false.
	 */
	private Boolean isParticipation = false;
	private SchoolNewsQuestionAdaper questionDetailAdapter;// 适配器
	/**
	 * Holds the most recent loading dialog; the handler dismisses it on any response, whether
	 * success or failure.
	 */
	private ProgressDialog showLoadingDialog;
	/**
	 * True when launched from a push notification; it adds from=push to both requests and changes
	 * how leaving the screen is reported.
	 */
	private boolean isPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_news_details_questionnaire_main);
		// initViews must run before initData, because initData may call loadTopView on cached
		// data, and that writes into these views.
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		// Page tracking uses the simple class name as the page name and is paired with onPageEnd
		// in onPause.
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
		// Starts empty so the adapter's getCount works before any data has arrived.
		subjects = new ArrayList<SchoolNewsSurveyDataSurveySubject>();
		tvLeadTitle = (TextView) findViewById(R.id.questionnaire_main_tv_lead_title);
		participationFlag = (LinearLayout) findViewById(R.id.questionnaire_main_ll_participation_flag);
		scrollview = (ScrollView) findViewById(R.id.questionnaire_main_scrollview);
		error = (LinearLayout) findViewById(R.id.common_error_ll_error);
		// The error layout also acts as the retry button (see onClick).
		error.setOnClickListener(this);
		LinearLayout actionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
		RelativeLayout actionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
		TextView back = (TextView) findViewById(R.id.action_left_text);
		submit = (TextView) findViewById(R.id.action_right_text);
		back.setText(R.string.school_news_details_questionnaire_main_left_detail);
		actionRightLayout.setOnClickListener(this);
		actionLeftLayout.setOnClickListener(this);
		tvDesc = (TextView) findViewById(R.id.questionnaire_main_tv_desc);
		title = (TextView) findViewById(R.id.questionnaire_main_tv_title);
		ivFlag = (ImageView) findViewById(R.id.questionnaire_main_tv_title_iv_flag);
		ivClassFlag = (ImageView) findViewById(R.id.questionnaire_main_tv_title_iv_class_flag);
		teacherClassIcon = (ImageView) findViewById(R.id.questionnaire_main_iv_class_icon);
		teacherIcon = (ImageView) findViewById(R.id.questionnaire_main_iv_icon);
		teacherName = (TextView) findViewById(R.id.questionnaire_main_tv_name);
		sendDate = (TextView) findViewById(R.id.questionnaire_main_tv_date);
		participation = (TextView) findViewById(R.id.questionnaire_main_tv_participation);
		listview = (MyListView) findViewById(R.id.questionnaire_main_listview);
		// The adapter reads the outer subjects field directly, so replacing that field plus
		// notifyDataSetChanged is enough to redraw.
		questionDetailAdapter = new SchoolNewsQuestionAdaper();
		listview.setAdapter(questionDetailAdapter);
	}

	/**
	 * Fills the header from two server flags: acted (already answered) and expired. Unanswered and
	 * open shows the list and the submit action; unanswered and expired hides both and shows the
	 * expired notice; answered, expired or not, shows the participation badge and a read-only list
	 * with no submit. Each badge has a class and a non-class variant, and flagClass selects which
	 * one is used. Values other than 0 and 1 leave the views unchanged.
	 */
	private void loadTopView() {
		switch (schoolNewsSurveyData.getActed()) {
		case 0:
			switch (schoolNewsSurveyData.getExpired()) {
			case 0:
				if (flagClass) {
					ivFlag.setVisibility(View.GONE);
					ivClassFlag.setVisibility(View.INVISIBLE);
					ivClassFlag.setImageResource(R.drawable.school_news_item_main_adapter_item_end);
				} else {
					ivClassFlag.setVisibility(View.GONE);
					ivFlag.setVisibility(View.INVISIBLE);
					ivFlag.setImageResource(R.drawable.school_news_item_main_adapter_item_no);
				}
				// The submit label is only set in the editable case, because the other cases hide
				// the action.
				submit.setText(R.string.school_news_details_questionnaire_main_submit);
				participationFlag.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				break;
			case 1:
				if (flagClass) {
					ivFlag.setVisibility(View.GONE);
					ivClassFlag.setVisibility(View.VISIBLE);
					ivClassFlag.setImageResource(R.drawable.school_news_item_main_adapter_item_end);
				} else {
					ivClassFlag.setVisibility(View.GONE);
					ivFlag.setVisibility(View.VISIBLE);
					ivFlag.setImageResource(R.drawable.school_news_item_main_adapter_item_end);
				}
				participationFlag.setVisibility(View.VISIBLE);
				tvDesc.setText("该问卷已经过期！");
				listview.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
				break;
			}
			break;
		case 1:
			// Setting this before fulshView redraws the list is what makes the options and text
			// questions render read-only.
			isParticipation = true;
			switch (schoolNewsSurveyData.getExpired()) {
			case 0:
			case 1:
				if (flagClass) {
					ivFlag.setVisibility(View.GONE);
					ivClassFlag.setVisibility(View.VISIBLE);
					ivClassFlag.setImageResource(R.drawable.school_news_item_main_adapter_item_participation);
				} else {
					ivClassFlag.setVisibility(View.GONE);
					ivFlag.setVisibility(View.VISIBLE);
					ivFlag.setImageResource(R.drawable.school_news_item_main_adapter_item_participation);
				}
				listview.setVisibility(View.VISIBLE);
				submit.setVisibility(View.GONE);
				break;
			}
			break;
		}
		// The avatar and name are only filled when an author is present; the name and both icons
		// share one click handler in onClick.
		UserBean user = schoolNewsSurveyData.getUser();
		if (user != null) {
			teacherName.setText(user.getName());
			teacherName.setOnClickListener(this);
			teacherClassIcon.setOnClickListener(this);
			teacherIcon.setOnClickListener(this);
			if (flagClass) {
				teacherIcon.setVisibility(View.GONE);
				teacherClassIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(user.getAvatar(), teacherClassIcon, ImageLoadHelp.squareImageOption());
			} else {
				teacherClassIcon.setVisibility(View.GONE);
				teacherIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(user.getAvatar(), teacherIcon, ImageLoadHelp.squareImageOption());
			}
		}
		// An empty intro hides the lead title; any other value is shown.
		if(schoolNewsSurveyData!=null && "".equals(schoolNewsSurveyData.getIntro())){
			tvLeadTitle.setVisibility(View.GONE);
		}else{
			tvLeadTitle.setVisibility(View.VISIBLE);
			tvLeadTitle.setText(schoolNewsSurveyData.getIntro());
		}
		title.setText(schoolNewsSurveyData.getTitle());
		sendDate.setText(DateUtils.getClassInfoFormatTime(schoolNewsSurveyData.getCreateTime()));
		// The participant count is shown with a suffix, e.g. actorSum 12 gives "12人参与".
		participation.setText(schoolNewsSurveyData.getActorSum() + "人参与");
	}

	@Override
	public void initData() {
		// Missing extras fall back to false and 0.
		flagClass = this.getIntent().getBooleanExtra("flagClass", false);
		feed_id = this.getIntent().getIntExtra("feed_id", 0);
		category = this.getIntent().getIntExtra("category", 0);
		// The cache key is e.g. feed_id 42 and category 5 giving "42,5". The cached copy lets the
		// screen render before the network replies; the fetch below always runs and overwrites it.
		SchoolNewsSurveyData SchoolNewsSurveyCache = (SchoolNewsSurveyData) ReadCacheUtils.readCache(this, feed_id + "," + category);
		if (SchoolNewsSurveyCache != null) {
			schoolNewsSurveyData = SchoolNewsSurveyCache;
			subjects = SchoolNewsSurveyCache.getSubjects();
			loadTopView();
		}
		isPush = this.getIntent().getBooleanExtra("isPush", false);
		// The push variant adds from=push to the fetch parameters.
		if(isPush){
			String keys[] = { "category", "feed_id", "from"};
			String values[] = { category + "", feed_id + "", "push" };
			requestData(this, keys, values);
		}else{
			String keys[] = { "category", "feed_id"};
			String values[] = { category + "", feed_id + ""};
			requestData(this, keys, values);
			
		}
	}

	@Override
	public void fulshView() {
		// Only the question list is redrawn; the header is refreshed separately by loadTopView.
		questionDetailAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_left_layout:
			// From a push, it sets the global flag and finishes without a result. Otherwise it
			// returns showState false and the current participant count, or 0 when nothing has
			// loaded yet.
			if(isPush){
				//判断当前是否是Push过来的Activity 如果是 直接做返回到列表
				Constants.PUSH_CLASS_NOTICE_FLAG = 1;
			}else{
				Intent intenta = new Intent();
				intenta.putExtra("showState", false);
				if (schoolNewsSurveyData != null) {
					intenta.putExtra("showCount", schoolNewsSurveyData.getActorSum());
				} else {
					intenta.putExtra("showCount", 0);
				}
				setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, intenta);
			}
			finish();
			break;
		case R.id.action_right_layout:
			if (!NetUtils.isNetConnected(this)) {
				IToastUtils.toastNetwork(getApplicationContext());
			} else {
				// Builds one answer entry per answered subject from the state the adapters and
				// text watcher wrote into the beans.
				ArrayList<SchoolNewsSubmitSurveyData> surveyData = new ArrayList<SchoolNewsSubmitSurveyData>();
				ArrayList<SchoolNewsSurveyDataSurveySubject> subjects = schoolNewsSurveyData.getSubjects();
				for (int i = 0; i < subjects.size(); i++) {
					SchoolNewsSurveyDataSurveySubject schoolNewsSurveyDataSurveySubject = subjects.get(i);
					SchoolNewsSubmitSurveyData surveyDatas = new SchoolNewsSubmitSurveyData();
					switch (schoolNewsSurveyDataSurveySubject.getType()) {
					case 1:
					case 2:
						ArrayList<SchoolNewsSurveyDataSurveyOption> options = schoolNewsSurveyDataSurveySubject.getOptions();
						ArrayList<Integer> option_ids = new ArrayList<Integer>();
						// At the first option whose radio flag is set, the loop records it and
						// stops; each option whose checkbox flag is set is collected and the loop
						// goes on. The flags are set by the CustomAdapter row click listener.
						for (int j = 0; j < options.size(); j++) {
							SchoolNewsSurveyDataSurveyOption option = options.get(j);
							if (option.getIsRadioButton()) {
								option_ids.add(option.getId());
								surveyDatas.setSubject_id(schoolNewsSurveyDataSurveySubject.getId());
								surveyDatas.setOption_ids(option_ids);
								break;
							} else if (option.getIsCheckBox()) {
								option_ids.add(option.getId());
								surveyDatas.setSubject_id(schoolNewsSurveyDataSurveySubject.getId());
								surveyDatas.setOption_ids(option_ids);
							}
						}
						// Subjects with no selected option are left out, which makes the count
						// check below fail.
						if (!surveyDatas.getOption_ids().isEmpty()) {
							surveyData.add(surveyDatas);
						}
						break;
					case 3:
						// Text answers come from MyTextWatcher; empty or null text counts as
						// unanswered.
						if (!"".equals(schoolNewsSurveyDataSurveySubject.getContent()) && schoolNewsSurveyDataSurveySubject.getContent() != null) {
							surveyDatas.setContent(schoolNewsSurveyDataSurveySubject.getContent());
							surveyDatas.setSubject_id(schoolNewsSurveyDataSurveySubject.getId());
							surveyData.add(surveyDatas);
						}
						break;
					}
				}
				// Submits only when every subject produced an entry; e.g. 3 subjects with 2
				// answered gives 2 ≠ 3, and a toast asks the user to complete the survey. If
				// serialization throws, the stack trace is printed and nothing is sent.
				if (surveyData.size() == subjects.size()) {
					try {
						String answer = GsonHelper.bean2Json(surveyData);
						requestSubmitData(answer);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					IToastUtils.toast(getApplicationContext(), "填写不完整，补充后提交！");
				}
			}
			break;
		case R.id.common_error_ll_error:
			// Retry restores the content view and reruns initData, which rereads the cache and
			// fetches again.
			scrollview.setVisibility(View.VISIBLE);
			error.setVisibility(View.GONE);
			initData();
			break;
		case R.id.questionnaire_main_iv_icon:
		case R.id.questionnaire_main_iv_class_icon:
		case R.id.questionnaire_main_tv_name:
			CommonApplication application = (CommonApplication) this.getApplication();
			// The logged-in user's uid is compared with the author's, so tapping your own avatar
			// or name does nothing.
			long uid = application.getLogonBean().getData().getUser().getUid();
			// In a class context the tap opens the contact detail, otherwise a chat; both pass the
			// author bean and the push flag.
			if (flagClass) {
				if (schoolNewsSurveyData.getUser() != null && (uid == schoolNewsSurveyData.getUser().getUid())) {
				} else {
					Intent intent = new Intent(getApplicationContext(), ContactsDetailActivity.class);
					intent.putExtra("bean", schoolNewsSurveyData.getUser());
					intent.putExtra("isPush", isPush);
					startActivity(intent);
				}
			} else {
				if (schoolNewsSurveyData.getUser() != null && (uid == schoolNewsSurveyData.getUser().getUid())) {
				} else {
					Intent intent = new Intent(getApplicationContext(), ChatMsgActivity.class);
					intent.putExtra("bean", schoolNewsSurveyData.getUser());
					intent.putExtra("isPush", isPush);
					startActivity(intent);
				}
			}
			break;
		}

	}

	/**
	 * msg.what 200 means the request succeeded, and msg.obj carries the request URL, which routes
	 * the body to the fetch or the submit branch.
	 */
	private Handler mHttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (showLoadingDialog != null) {
				showLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case 200:
				String url = (String) msg.obj;
				String webContent = NetUtils.getWebContent(msg);
				// On code 0 the fetch replaces the data, caches it under the same key initData
				// reads, then refreshes the header and the list. A non-zero code hides the
				// content, shows the error/retry layout and toasts the server's desc.
				if ("http://api.school-app.example/feed/feed-info".equals(url)) {
					SchoolNewsSurveyBean surveyBean = GsonHelper.json2Bean(webContent, SchoolNewsSurveyBean.class);
					int code = surveyBean.getCode();
					if (code == 0) {
						schoolNewsSurveyData = surveyBean.getData();
						subjects = surveyBean.getData().getSubjects();
						ReadCacheUtils.saveCache(SchoolNewsSurveyActivity.this, feed_id + "," + category, schoolNewsSurveyData);
						loadTopView();
						fulshView();
					} else {
						scrollview.setVisibility(View.GONE);
						error.setVisibility(View.VISIBLE);
						Toast.makeText(getApplicationContext(), surveyBean.getDesc(), Toast.LENGTH_SHORT).show();
					}
				}
				if ("http://api.school-app.example/feed/submit-survey".equals(url)) {
					BaseBean surveyBean = GsonHelper.json2Bean(webContent, BaseBean.class);
					int code = surveyBean.getCode();
					// On success it reports showState true and a count raised by one to include
					// this answer, e.g. 12 becomes 13, and then closes. On failure the screen
					// stays open with the answers intact so the user can resubmit.
					if (code == 0) {
						Toast.makeText(getApplicationContext(), "提交问卷成功，感谢您的参与！", Toast.LENGTH_SHORT).show();
						if (isPush) {
							Constants.PUSH_CLASS_NOTICE_FLAG = 1;
						}
						Intent intentb = new Intent();
						intentb.putExtra("showState", true);
						intentb.putExtra("showCount", schoolNewsSurveyData.getActorSum() + 1);
						setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, intentb);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "提交失败，请重新提交！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// For any other status, only a failed fetch switches to the error layout; a failed
			// submit just toasts and keeps the answers.
			default:
				String urlSurvey = (String) msg.obj;
				if ("http://api.school-app.example/feed/feed-info".equals(urlSurvey)) {
					scrollview.setVisibility(View.GONE);
					error.setVisibility(View.VISIBLE);
				}
				Toast.makeText(getApplicationContext(), R.string.request_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Question list adapter: one row per subject, with a fresh row inflated on every call instead
	 * of reusing convertView. Type 1 is single choice, 2 is multiple choice and 3 is free text.
	 */
	private class SchoolNewsQuestionAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			return subjects.size();
		}

		@Override
		public Object getItem(int position) {
			return subjects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SchoolNewsSurveyDataSurveySubject schoolNewsSubject = subjects.get(position);
			LayoutInflater mInflater = LayoutInflater.from(SchoolNewsSurveyActivity.this);
			View view = mInflater.inflate(R.layout.school_news_details_questionnaire_main_adapter_item_evaluate, parent, false);
			MyListView myListview = (MyListView) view.findViewById(R.id.school_news_wjxq_adapter_item_listview);
			LinearLayout llDart = (LinearLayout) view.findViewById(R.id.school_news_wjxq_adapter_item_ll_dart);
			TextView tvEvaluateTitle = (TextView) view.findViewById(R.id.school_news_wjxq_adapter_item_tv_title);
			LinearLayout llEvaluate = (LinearLayout) view.findViewById(R.id.school_news_wjxq_adapter_item_ll_evaluate);
			TextView tvInputTitle = (TextView) view.findViewById(R.id.school_news_wjxq_adapter_item_tv_input_title);
			EditText etContent = (EditText) view.findViewById(R.id.school_news_wjxq_adapter_item_et_content);
			TextView tvContent = (TextView) view.findViewById(R.id.school_news_wjxq_adapter_item_tv_content);
			switch (schoolNewsSubject.getType()) {
			case 1:
				// Collects the first image URL of each option that has files, in option order;
				// CustomAdapter uses this list as the preview gallery.
				ArrayList<String> pics = new ArrayList<String>();
				ArrayList<SchoolNewsSurveyDataSurveyOption> options = schoolNewsSubject.getOptions();
				for (int i = 0; i < options.size(); i++) {
					ArrayList<MessageNFile> files = options.get(i).getFiles();
					if (!files.isEmpty()) {
						pics.add(files.get(0).getUrl());
					}
				}
				myListview.setAdapter(new CustomAdapter(1, schoolNewsSubject.getOptions(), pics));
				llEvaluate.setVisibility(View.GONE);
				// Questions are numbered from position plus one, e.g. position 0 titled "X" shows
				// "1.  X"; type 2 uses a dot without spaces.
				tvEvaluateTitle.setText((position + 1) + ".  " + schoolNewsSubject.getTitle());
				break;
			case 2:
				ArrayList<String> pics2 = new ArrayList<String>();
				ArrayList<SchoolNewsSurveyDataSurveyOption> options2 = schoolNewsSubject.getOptions();
				for (int i = 0; i < options2.size(); i++) {
					ArrayList<MessageNFile> files = options2.get(i).getFiles();
					if (!files.isEmpty()) {
						pics2.add(files.get(0).getUrl());
					}
				}
				myListview.setAdapter(new CustomAdapter(2, schoolNewsSubject.getOptions(), pics2));
				llEvaluate.setVisibility(View.GONE);
				tvEvaluateTitle.setText((position + 1) + "." + schoolNewsSubject.getTitle());
				break;
			case 3:
				ArrayList<String> pics3 = new ArrayList<String>();
				// Text questions get an empty image list and hide the option block.
				myListview.setAdapter(new CustomAdapter(3, schoolNewsSubject.getOptions(), pics3));
				llDart.setVisibility(View.GONE);
				llEvaluate.setVisibility(View.VISIBLE);
				tvInputTitle.setText((position + 1) + ".  " + schoolNewsSubject.getTitle());
				// An answered survey shows the submitted text read-only. Otherwise an editable
				// field is prefilled with the draft in getContent and watched, so the draft
				// survives the row being re-inflated when the list redraws.
				if (isParticipation) {
					tvContent.setVisibility(View.VISIBLE);
					etContent.setVisibility(View.GONE);
					tvContent.setText(schoolNewsSubject.getAnswerContent());
				} else {
					tvContent.setVisibility(View.GONE);
					etContent.setVisibility(View.VISIBLE);
					etContent.setText(schoolNewsSubject.getContent());
					etContent.addTextChangedListener(new MyTextWatcher(schoolNewsSubject));
				}
				break;
			}
			return view;
		}
	}

	/**
	 * Option list adapter whose flag is the subject type and decides which control is shown.
	 * Selection state lives in the option beans, not the views, so each click updates the beans
	 * and then redraws via notifyDataSetChanged.
	 */
	private class CustomAdapter extends BaseAdapter {
		private int flag;
		private ArrayList<SchoolNewsSurveyDataSurveyOption> options;
		private ArrayList<String> pics;

		public CustomAdapter(int flag, ArrayList<SchoolNewsSurveyDataSurveyOption> options, ArrayList<String> pics) {
			this.flag = flag;
			this.pics = pics;
			this.options = options;
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final SchoolNewsSurveyDataSurveyOption schoolNewsOption = options.get(position);
			LinearLayout ll_all;
			ImageView acted, iv_show;
			RadioButton rb;
			CheckBox cb;
			TextView answeri;
			View inflate = LayoutInflater.from(SchoolNewsSurveyActivity.this).inflate(R.layout.school_news_details_questionnaire_main_option, null, false);
			ll_all = (LinearLayout) inflate.findViewById(R.id.school_news_details_vote_main_adapter_item_ll_all);
			acted = (ImageView) inflate.findViewById(R.id.school_news_details_vote_main_adapter_item_header_iv_acted);
			iv_show = (ImageView) inflate.findViewById(R.id.iv_show);
			rb = (RadioButton) inflate.findViewById(R.id.rb);
			cb = (CheckBox) inflate.findViewById(R.id.cb);
			answeri = (TextView) inflate.findViewById(R.id.school_news_details_vote_main_adapter_item_header_tv_answeri);
			ArrayList<MessageNFile> files = schoolNewsOption.getFiles();
			if (!files.isEmpty()) {
				iv_show.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(files.get(0).getUrl(), iv_show, ImageLoadHelp.schoolNewsVoteOption());
				iv_show.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), ImagePreviewActivitys.class);
						intent.putExtra("urls", pics);
						// Opens the whole image list at the index of this option's image; e.g. if
						// options 1 and 3 have images, the list holds two URLs and tapping option
						// 3's image opens position 1. Two options with the same URL both open the
						// first match.
						intent.putExtra("position", pics.indexOf(files.get(0).getUrl()));
						startActivity(intent);
					}
				});
			} else {
				iv_show.setVisibility(View.GONE);
			}
			// In read-only mode the options the user chose (acted 1) get a tinted background and a
			// marker, and the controls are hidden.
			if (isParticipation) {
				if (schoolNewsOption.getActed() == 1) {
					ll_all.setBackgroundColor(Color.parseColor("#55FCF5EF"));
					acted.setVisibility(View.VISIBLE);
				} else {
					ll_all.setBackgroundColor(0);
					acted.setVisibility(View.GONE);
				}
				rb.setVisibility(View.GONE);
				cb.setVisibility(View.GONE);
			} else {
				switch (flag) {
				case 1:
					rb.setVisibility(View.VISIBLE);
					cb.setVisibility(View.GONE);
					break;
				case 2:
					rb.setVisibility(View.GONE);
					cb.setVisibility(View.VISIBLE);
					break;
				case 3:
					rb.setVisibility(View.GONE);
					cb.setVisibility(View.GONE);
					break;
				default:
					rb.setVisibility(View.GONE);
					cb.setVisibility(View.GONE);
					break;
				}
				// The whole row is the click target, not the RadioButton or CheckBox.
				OnClickListener onclick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.school_news_details_vote_main_adapter_item_ll_all:
							if (flag == 2) {
								// 多选
								if (options.get(position).getIsCheckBox()) {
									options.get(position).setIsCheckBox(false);
									cb.setChecked(false);
								} else {
									options.get(position).setIsCheckBox(true);
									cb.setChecked(true);
								}
							} else if (flag == 1) {
								// For single choice it sets this option's radio flag and clears
								// every other one, so one option stays selected; the redraw then
								// updates each RadioButton from the flags.
								for (int i = 0; i < options.size(); i++) {
									if (i == position) {
										options.get(i).setIsRadioButton(true);
									} else {
										options.get(i).setIsRadioButton(false);
									}
								}
							}
							break;
						}
						CustomAdapter.this.notifyDataSetChanged();
					};
				};
				// The controls are set from the bean flags on every redraw, so they always match
				// the model.
				rb.setChecked(schoolNewsOption.getIsRadioButton());
				cb.setChecked(schoolNewsOption.getIsCheckBox());
				ll_all.setOnClickListener(onclick);
			}
			answeri.setText(schoolNewsOption.getContent());
			return inflate;
		}
	}

	/**
	 * Copies the text of a free-text question into its subject bean on every change, which is
	 * where the submit click reads it. Both branches store the current text, with empty text
	 * stored as "".
	 */
	private class MyTextWatcher implements TextWatcher {
		SchoolNewsSurveyDataSurveySubject schoolNewsSubject;

		MyTextWatcher(SchoolNewsSurveyDataSurveySubject schoolNewsSubject) {
			this.schoolNewsSubject = schoolNewsSubject;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!"".equals(s.toString())) {
				schoolNewsSubject.setContent(s.toString());
			} else {
				schoolNewsSubject.setContent("");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
		// Each request opens a new dialog and stores it in the field; the fetch is a GET.
		showLoadingDialog = Utils.showLoadingDialog(this);
		String url = "http://api.school-app.example/feed/feed-info";
		boolean isGet = true;
		NetUtils.getData(context, mHttpHandler, url, key, value, isGet);
	}

	/**
	 * Posts the answer list, serialized as JSON, together with the survey's ids; the push variant
	 * adds from=push.
	 */
	public void requestSubmitData(String answer) {
		showLoadingDialog = Utils.showLoadingDialog(this);
		String url = "http://api.school-app.example/feed/submit-survey";
		String[] key;
		String[] value;
		if(isPush){
			 key = new String[] { "feed_id", "category", "answer","from" };
			 value = new String[] { feed_id + "", category + "", answer,"push" };
		}else{
			 key = new String[] { "feed_id", "category", "answer" };
			 value = new String[] { feed_id + "", category + "", answer };
		}
		boolean isGet = false;
		NetUtils.getData(this, mHttpHandler, url, key, value, isGet);
	}
	@Override
	public void onBackPressed() {
		// Back press reports the same result as the left action does when not launched from a
		// push, whatever isPush is.
		Intent intenta = new Intent();
		intenta.putExtra("showState", false);
		if (schoolNewsSurveyData != null) {
			intenta.putExtra("showCount", schoolNewsSurveyData.getActorSum());
		} else {
			intenta.putExtra("showCount", 0);
		}
		setResult(SchoolNewsCommonParams.RESPONSE_FINISH_FLAG, intenta);
		finish();
		super.onBackPressed();
	}

}
