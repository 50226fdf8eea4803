/*
 * Shows an incoming push as a confirm dialog and, when the user asks for details, opens the screen
 * that matches the push's type. The push payload arrives as the serialized "pushbean" extra of the
 * launching intent or a new intent. initData builds the dialog; confirming either opens the plaza
 * detail at once or calls updateChild, which asks the server to switch the parent to the pushed
 * child. The reply, read in mHttpHandler, stores the new student id and then dispatches on the
 * push type. pushBean and builder are shared by all these paths, and onNewIntent overwrites
 * pushBean.
 */
package com.alravio.xxztc.android.parents.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.ClassHomeWorkBean;
import com.alravio.xxztc.android.parents.model.bean.ClassSwitchChildBean;
import com.alravio.xxztc.android.parents.model.bean.ContactsBean;
import com.alravio.xxztc.android.parents.model.bean.ContactsData;
import com.alravio.xxztc.android.parents.model.bean.ContactsParent;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.PushInfoBean;
import com.alravio.xxztc.android.parents.model.bean.PushUserBean;
import com.alravio.xxztc.android.parents.model.bean.StuReportCard;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.model.grade.ClassInformationDetailActivity;
import com.alravio.xxztc.android.parents.model.grade.ClassVoteDetailActivity;
import com.alravio.xxztc.android.parents.model.grade.ScoreTableActivity;
import com.alravio.xxztc.android.parents.model.grade.WorkDetailsActivity;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.alravio.xxztc.android.parents.model.plaza.PlazaItemDetailActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsInformationDetailActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsSurveyActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsVoteDetailActivity;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.ActivityManagerUtils;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

public class PushDialogActivity extends Activity implements CommonOperationInterface {
	private CommonApplication application;
	private PushInfoBean pushBean;
	private CustomDialog.Builder builder;
	/**
	 * Only what 200 is handled. msg.obj carries the request URL, which tells the replies apart;
	 * any reply that is not the switch-child one is read as the user-info reply from case 4.
	 */
	Handler mHttpHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				String dataString = NetUtils.getWebContent(msg);
				String urlHttp = (String) msg.obj;
				if (urlHttp.equals("http://api.school-app.example/parent/switch-child")) {
					ClassSwitchChildBean bean = GsonHelper.json2Bean(dataString,
							ClassSwitchChildBean.class);
					int code = bean.getCode();
					// A non-zero code falls through without opening any screen.
					if (code == 0) {
						long uid = bean.getData();
						LogonBean logonBean = application.getLogonBean();
						// Writes into the LogonBean the application holds, so later reads of the
						// logged-in user see the switched student.
						logonBean.getData().getUser().setStuId(uid); // 切换成功之后储存最新数据
						
						// 按推送类型跳转到对应的详情页面
						if (pushBean != null) {
							// Each type maps to one detail screen. Most send the push id as an int
							// "feed_id" plus "isPush" true, then finish so this dialog activity
							// leaves the back stack.
							int type = pushBean.getInfo().getType();
							switch (type) {
							case 1: {
								Intent pushIntent=new Intent(PushDialogActivity.this, ClassInformationDetailActivity.class);
								pushIntent.putExtra("feed_id",(int)pushBean.getInfo().getId());
								// category 0 is used for the class-level types 1, 6 and 7; the
								// school-level types 8 to 10 send 1.
								pushIntent.putExtra("category",0);
								pushIntent.putExtra("isPush",true);
								startActivity(pushIntent);
								finish();
							}
								break;
							case 2: {
								Intent pushIntent=new Intent(PushDialogActivity.this,WorkDetailsActivity.class);
								// The homework screen also gets a bean built here, holding only
								// the push time and a count of 1.
								ClassHomeWorkBean beanWork =new ClassHomeWorkBean();
								beanWork.setTime(pushBean.getInfo().getTime());
								beanWork.setNum(1);
								pushIntent.putExtra("bean",beanWork);
								pushIntent.putExtra("homework_id",(int)pushBean.getInfo().getId());
								pushIntent.putExtra("isPush",true);
								startActivity(pushIntent);
								finish();
							}
								break;
							case 3: {
								Intent pushIntent=new Intent(PushDialogActivity.this,ScoreTableActivity.class);
								// The report card travels inside the push itself, so no id is
								// sent.
								StuReportCard card =pushBean.getInfo().getRc();
								pushIntent.putExtra("data",card);
								pushIntent.putExtra("isPush",true);
								startActivity(pushIntent);
								finish();
							}
								break;
							case 4: {
								long fromId = pushBean.getInfo().getId();
								// Looks for the sender in the cached contacts first, so a known
								// contact opens the chat with no network call.
								UserBean userBean = readCache(fromId);
								if (userBean != null) {
									Intent chatIntent = new Intent(PushDialogActivity.this, ChatMsgActivity.class);
									chatIntent.putExtra("bean", userBean);
									chatIntent.putExtra("isPush", true);
									startActivity(chatIntent);
								} else {
									// Unknown sender: asks for the user by uid. The else branch of
									// this handler opens the chat once the reply arrives.
									String[] key_msg = { "uid" };
									String[] value_msg = { fromId + "" };
									String url_msg = "http://api.school-app.example/user/info";
									NetUtils.getData(PushDialogActivity.this, mHttpHandler, url_msg, key_msg,
											value_msg, true);
								}
								// Runs on both branches, right after the chat is started or the
								// request is sent.
								ActivityManagerUtils.getInstance().exit();// 退出这个应用，直接跳到聊天界面。
							}
								break;
							case 5: {
								Intent intent = new Intent();
								intent.setClass(PushDialogActivity.this, PlazaItemDetailActivity.class);
								// The plaza screen takes the push's href under the extra name
								// "type", the same as in the confirm listener.
								intent.putExtra("type", pushBean.getInfo().getHref());
								startActivity(intent);
								finish();
							}
								break;
							case 6: {
								//班级指数投票
								Intent pushIntent=new Intent(PushDialogActivity.this, ClassVoteDetailActivity.class);
								pushIntent.putExtra("feed_id",(int)pushBean.getInfo().getId());
								pushIntent.putExtra("category",0);
								pushIntent.putExtra("isPush",true);
								startActivity(pushIntent);
								finish();
							}
								break;
							case 7: {
								//班级调查问卷
								Intent pushIntent=new Intent(PushDialogActivity.this, SchoolNewsSurveyActivity.class);
								pushIntent.putExtra("feed_id",(int)pushBean.getInfo().getId());
								pushIntent.putExtra("category",0);
								pushIntent.putExtra("isPush",true);
								// flagClass true is the only difference from the school survey in
								// case 10, which opens the same activity with category 1.
								pushIntent.putExtra("flagClass",true);
								startActivity(pushIntent);
								finish();
							}
								break;
							case 8: {
								//学校新闻
								Intent pushIntent=new Intent(PushDialogActivity.this, SchoolNewsInformationDetailActivity.class);
								pushIntent.putExtra("feed_id",(int)pushBean.getInfo().getId());
								pushIntent.putExtra("category",1);
								pushIntent.putExtra("isPush",true);
								startActivity(pushIntent);
								finish();
							}
							break;
							case 9: {
								//学校投票
								Intent pushIntent=new Intent(PushDialogActivity.this, SchoolNewsVoteDetailActivity.class);
								pushIntent.putExtra("feed_id",(int)pushBean.getInfo().getId());
								pushIntent.putExtra("category",1);
								pushIntent.putExtra("isPush",true);
								startActivity(pushIntent);
								finish();
							}
							break;
							case 10: {
								//学校问卷
								Intent pushIntent=new Intent(PushDialogActivity.this, SchoolNewsSurveyActivity.class);
								pushIntent.putExtra("feed_id",(int)pushBean.getInfo().getId());
								pushIntent.putExtra("category",1);
								pushIntent.putExtra("isPush",true);
								startActivity(pushIntent);
								finish();
							}
								break;
							// Unlisted types open nothing, and the activity stays open.
							default:
								break;
							}
						}
					}
				} else {
					// 用户信息返回后直接进入聊天界面
					PushUserBean bean = GsonHelper.json2Bean(dataString, PushUserBean.class);
					Intent chatIntent = new Intent(PushDialogActivity.this, ChatMsgActivity.class);
					chatIntent.putExtra("bean", bean.getData());
					chatIntent.putExtra("isPush", true);
					startActivity(chatIntent);
					finish();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When the activity receives a new intent, the newest push replaces pushBean, so the next
		// confirm acts on it. The builder from initData is reused, keeping its title and buttons,
		// and only the message changes.
		pushBean = (PushInfoBean) intent.getSerializableExtra("pushbean");
		builder.setMessage(pushBean.getAps().getAlert());
		builder.create().show();
	}

	@Override
	protected void onResume() {
		// Page tracking starts before the session resume. onPause ends it in reverse order.
		MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		super.onPause();
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initData() {
		// Called once from onCreate. The launching intent must carry "pushbean", because the alert
		// text is read from it straight away.
		application = (CommonApplication) getApplication();
		pushBean = (PushInfoBean) getIntent().getSerializableExtra("pushbean");
		builder = new CustomDialog.Builder(this);

		builder.setTitle("消息通知");
		builder.setMessage(pushBean.getAps().getAlert());
		builder.setBackButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}

		});

		builder.setConfirmButton("查看详情", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// Nothing is opened unless isCurrentApp says this app is current. In that case the
				// dialog just closes and the activity stays.
				if(ActivityManagerUtils.isCurrentApp(getApplicationContext())){
				   // Plaza pushes (type 5) skip the child switch. Every other type first goes
				   // through updateChild.
				   if(pushBean.getInfo().getType()==5) {//广场消息
					   Intent intent=new Intent();
					   intent.setClass(PushDialogActivity.this, PlazaItemDetailActivity.class);
					   intent.putExtra("type", pushBean.getInfo().getHref());
					   startActivity(intent);
					   finish();
				   }else {//班级消息
					   updateChild();
				   }
				}
			}
		});
		builder.create(true, true).show();

	}

	@Override
	public void fulshView() {

	}

	private void updateChild() {
		// The push's child id is compared against the default user's uid.
		long childId = application.getDefaultUser().getUid();
		// A request is sent only when the ids differ. When they match, no request is made, so the
		// handler never runs and no detail screen opens.
		if (pushBean.getInfo().getChild_id() != childId) {
			String[] key = { "stu_id" };
			String[] value = { pushBean.getInfo().getChild_id() + "" };
			String url = "http://api.school-app.example/parent/switch-child";
			// Sent to mHttpHandler. The last argument differs from the user-info call in case 4,
			// which passes true.
			NetUtils.getData(this, mHttpHandler, url, key, value, false);
		}
		
	}

	private UserBean readCache(long fromId) {
		ACache mCache = ACache.get(this);
		// The contacts cache is stored per logged-in user, under the key "contacts" followed by
		// that uid. For example, uid 42 uses "contacts42".
		long mUid = application.getLogonBean().getData().getUser().getUid();
		ContactsBean mContactsBean = (ContactsBean) mCache.getAsObject("contacts" + mUid);
		if (mContactsBean != null) {
			ContactsData contactsData = mContactsBean.getData();
			ArrayList<UserBean> teachers = (ArrayList<UserBean>) contactsData.getTeachers();
			// Teachers are searched first, then each class group's users. The first uid match is
			// returned, and null means there is no cached contacts entry or no match.
			Iterator<UserBean> iterator = teachers.iterator();
			while (iterator.hasNext()) {
				UserBean bean = iterator.next();
				if (bean.getUid() == fromId) {
					return bean;
				}
			}
			ArrayList<ContactsParent> classContacts = (ArrayList<ContactsParent>) contactsData.getClassContacts();
			for (ContactsParent contactsParent : classContacts) {
				ArrayList<UserBean> users = (ArrayList<UserBean>) contactsParent.getUsers();
				for (UserBean bean : users) {
					if (bean.getUid() == fromId) {
						return bean;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		builder.cancel();
	}
}
