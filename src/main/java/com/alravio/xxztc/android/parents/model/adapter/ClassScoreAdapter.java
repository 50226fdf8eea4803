/*
 * Shows a list of student report cards, one row per StuReportCard, with its name and a formatted
 * release time. Rows are recycled through a ViewHolder kept in the view tag. setListData replaces
 * the backing list and redraws.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.StuReportCard;
import com.alravio.xxztc.android.parents.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassScoreAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<StuReportCard> mData = new ArrayList<StuReportCard>();
	private LayoutInflater mInflater;
	
	public ClassScoreAdapter(Context context, List<StuReportCard> scoreEntitiesList) {
		mContext = context;
		// The cast requires the caller to pass an ArrayList. Any other List implementation throws
		// ClassCastException here.
		mData = (ArrayList<StuReportCard>) scoreEntitiesList;
		mInflater = LayoutInflater.from(mContext);
	}
	
	
	
	@Override
	public int getCount() {
		// Unlike the other adapters, this has no null guard, so the list must be non-null both at
		// construction and in every setListData call.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and their two TextViews are cached in a holder. Recycled rows only
		// fetch that holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.class_score_main_adapter_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.class_score_main_adapter_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.class_score_main_adapter_item_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		StuReportCard stuReportCard = mData.get(position);
		holder.title.setText(stuReportCard.getName());
		
		// The release time is an int handed to DateUtils.getClassFormatTime for display.
		int releaseTime = stuReportCard.getReleaseTime();
		String convertTimeFormat = DateUtils.getClassFormatTime(releaseTime);
		
		holder.time.setText(convertTimeFormat);
		return convertView;
	}
	
	class ViewHolder{
		TextView title;
		TextView time;
	}

	/**
	 * 更新页面数据
	 * @param data
	 */
	public void setListData(List<StuReportCard> data) {
		// Any List type is accepted here, because the field is declared as List. Only the
		// constructor needs an ArrayList.
		mData = data;
		System.out.println("mData.size = "+mData.size());
		notifyDataSetChanged();
	}
	

}
