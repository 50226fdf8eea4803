/*
 * Lists the user's children by name for switching between them, with a check mark shown beside
 * each student whose check flag is set. refresh swaps in a new list and redraws.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.StudentBean;

import java.util.List;

/**
 *切换孩子的页面
 *
 */
public class ContactsChildAdapter extends BaseAdapter{
	private List<StudentBean> beans;
	private Context context;

	public ContactsChildAdapter(Context context,List<StudentBean> list){
		this.context = context;
		this.beans = list;
	}
	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		// Child views are found once per inflated row and reused through the tag afterward.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.change_child_item, null);
			holder = new ViewHodler();
			holder.mChangeImage = (ImageView) convertView
					.findViewById(R.id.change_child_check);
			holder.mChangeName = (TextView) convertView
					.findViewById(R.id.change_child_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		holder.mChangeName.setText(beans.get(position).getName());
		boolean bCheck = beans.get(position).getbCheck();
		// INVISIBLE keeps the check mark's space, so names stay aligned whether checked or not.
		if (bCheck) {
			holder.mChangeImage.setVisibility(View.VISIBLE);
		} else {
			holder.mChangeImage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * 刷新列表数据
	 * @param list
	 */
	public void refresh(List<StudentBean> list){
		beans = list;
		notifyDataSetChanged();
	}

	class ViewHodler {
		ImageView mChangeImage;
		TextView mChangeName;
	}
}
