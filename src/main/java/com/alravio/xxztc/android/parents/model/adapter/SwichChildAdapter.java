/*
 * Lists a parent's bound children, showing each child's name with the class name in full-width
 * brackets, a check mark on the current child and a delete button when deletion is allowed.
 * Pressing delete opens a confirmation dialog, and confirming sends the child's id, with the reply
 * arriving in httpHandler. On a 200 result the handler parses the reply and stores the new current
 * student id and child list on the application's logged-in user. It then rebuilds the check marks
 * from that id and redraws the list.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.model.bean.PlazaDeleteChildBean;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.NetUtils;

import java.util.List;

/**
 * 切换,删除子帐号
 * */
@SuppressLint("HandlerLeak")
public class SwichChildAdapter extends BaseAdapter{
	private List<StudentBean> mData;
	private Context context;
	private PlazaDeleteChildBean mChildBean;

	public SwichChildAdapter(Context context, List<StudentBean> mData) {
		this.context = context;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(view==null){
			view=LayoutInflater.from(context).inflate(R.layout.person_bound_child_layout,null);
			viewHolder=new ViewHolder();
			viewHolder.boundChildName=(TextView) view.findViewById(R.id.bound_child_text);
			viewHolder.checkView=(ImageView) view.findViewById(R.id.bound_check_image);
			viewHolder.deteleView=(Button) view.findViewById(R.id.bound_delete_child);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		// Each entry needs a non-null class, because its name is read for the bracketed label.
		viewHolder.boundChildName.setText(mData.get(position).getName()+"（"+mData.get(position).getClazz().getName()+"）");
		boolean state=mData.get(position).getbCheck();
		// INVISIBLE is used instead of GONE, so the check mark and the button keep their space in
		// the row.
		if(state){
			viewHolder.checkView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.checkView.setVisibility(View.INVISIBLE);
		}
		boolean isDetele=mData.get(position).getbDelete();
		if(isDetele){
			viewHolder.deteleView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.deteleView.setVisibility(View.INVISIBLE);
		}
		// A new listener is attached on every bind, so a recycled button deletes the entry at the
		// row's current position and not the one it was first bound to.
		viewHolder.deteleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CustomDialog.Builder builder = new CustomDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("确定删除孩子？");
				builder.setConfirmButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The uid is read from mData when confirm is pressed, so it belongs to
						// whichever entry holds this position at that moment.
						deleteAddChild(mData.get(position).getUid());
						dialog.dismiss();
					}
				});
				builder.setBackButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog cd=builder.create();
				cd.show();
			}
		});
		return view;
	}

	/**
	 * The uid is sent as the single stu_id parameter, and the key and value arrays are paired by
	 * index.
	 */
	private void deleteAddChild(long uid) {
		String key[]=new String[]{"stu_id"};
		String value[]=new String[]{uid+""};
		requestData(context, key, value);
	}

	private void requestData(Context context, String[] key, String[] value) {
		String url="http://api.school-app.example/parent/delete-child";
		// false selects a non-GET request. The reply is delivered to httpHandler.
		boolean isGet=false;
		NetUtils.getData(context, httpHandler, url, key, value, isGet);
	}

	/**
	 * A Handler built without arguments binds to the Looper of the thread that creates the
	 * adapter. The adapter must therefore be built on a thread with a Looper, normally the main
	 * thread, for the view updates below.
	 */
	private Handler httpHandler=new Handler(){
		public void handleMessage(Message msg) {
			String json="";
			// Only what code 200 is handled. Other codes and an empty body leave the list and the
			// stored user unchanged.
			switch (msg.what) {
			case 200:
				json=NetUtils.getWebContent(msg);
				if(!TextUtils.isEmpty(json)){
					mChildBean=GsonHelper.json2Bean(json,PlazaDeleteChildBean.class);
					// The casts require the context's application to be a CommonApplication with a
					// logged-in user already loaded.
					long stuId=mChildBean.getData().getStuId();
					((CommonApplication) context.getApplicationContext()).getLogonBean().getData().getUser().setStuId(stuId);
					mData=mChildBean.getData().getStuList();
					((CommonApplication) context.getApplicationContext()).getLogonBean().getData().getUser().setChildren(mData);;
					// Entries whose uid equals the returned stuId are marked checked and all
					// others are cleared. If no entry matches, no row shows a check mark.
					for(int i=0;i<mData.size();i++){
						if(mData.get(i).getUid()==stuId){
							mData.get(i).setbCheck(true);
						}else{
							mData.get(i).setbCheck(false);
						}
					}
					notifyDataSetChanged();
					IToastUtils.toast(context, "删除成功");
				}
				break;
			}
		};
	};

	class ViewHolder{
		TextView boundChildName;
		ImageView checkView;
		Button deteleView;
	}

	/**
	 * 刷新数据
	 * */
	public void refresh(List<StudentBean> data){
		// Replaces the list reference. The next successful delete reply replaces it again with the
		// list from the server.
		mData=data;
		notifyDataSetChanged();
	}
}
