/*
 * Lists class homework entries, each row showing the formatted release time, the subjects and a
 * status label. Rows are recycled through a ViewHolder in the view tag. setList swaps the list and
 * redraws, and getCount turns a null list into an empty one so the other methods always see a
 * list.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.ClassHomeWorkBean;
import com.alravio.xxztc.android.parents.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassWorkAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<ClassHomeWorkBean> entitiesList;
	private LayoutInflater mInflater;
	
	public ClassWorkAdapter(Context context,List<ClassHomeWorkBean> workEntities) {
		mContext = context;
		// The given list must be an ArrayList or null. Any other List type throws
		// ClassCastException on the cast.
		entitiesList = (ArrayList<ClassHomeWorkBean>) workEntities;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setList(List<ClassHomeWorkBean> workEntities){
		entitiesList = (ArrayList<ClassHomeWorkBean>) workEntities;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list is replaced by an empty ArrayList on first count, which makes the count 0
		// and keeps later get calls from meeting null.
		if(entitiesList == null){
			entitiesList = new ArrayList<ClassHomeWorkBean>();
		}
		return entitiesList.size();
	}

	@Override
	public Object getItem(int position) {
		return entitiesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.class_work_main_adapter_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.class_work_main_adapter_item_title);
			holder.subject = (TextView) convertView.findViewById(R.id.class_work_main_adapter_item_subjuct);
			holder.statusTextView = (TextView) convertView.findViewById(R.id.class_work_main_adapter_item_status);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ClassHomeWorkBean classWorkEntity = entitiesList.get(position);
		String releaseTime = classWorkEntity.getReleaseTime();
		// releaseTime is stored as a String and parsed with Integer.valueOf. A non-numeric or null
		// value throws NumberFormatException during binding.
		String classWorkTime = DateUtils.getClassWorkTime(Integer.valueOf(releaseTime));
		
		// The title view shows the formatted release time, not a separate title field.
		holder.title.setText(classWorkTime);
		
		String subjects = classWorkEntity.getSubjects();
		holder.subject.setText(subjects);
		
		int status = classWorkEntity.getStatus();
		// Status 0 shows the "new" label in red and 1 shows the feedback label in #333333. Any
		// other value keeps the text and colour left over from a recycled row.
		switch (status) {
		case 0:
			holder.statusTextView.setText(R.string.grade_work_new);
			holder.statusTextView.setTextColor(Color.RED);
			break;
		case 1:
			holder.statusTextView.setText(R.string.grade_work_feedback);
			holder.statusTextView.setTextColor(Color.parseColor("#333333"));
			break;

		default:
			break;
		}
		
		
		return convertView;
	}
	
	class ViewHolder{
		TextView title;
		TextView subject;
		TextView statusTextView;
	}

}
