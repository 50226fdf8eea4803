/*
 * Lists the children by name for the child-picker dialog and shows the check image only on the
 * entries whose bCheck flag is set. Rows reuse their views through the ViewHodler stored as the
 * view tag. refresh swaps in another list and redraws.
 */
package com.alravio.xxztc.android.parents.model.grade;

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

public class CurricuLumChangeChildAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * The list is used exactly as passed in, so flag changes made by the caller appear after
	 * notifyDataSetChanged.
	 */
	private List<StudentBean> children;
	
	public CurricuLumChangeChildAdapter(Context context,List<StudentBean> children){
		this.mContext = context;
		this.children = children;
	}

	@Override
	public int getCount() {
		return children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, with no id taken from the student.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		boolean bCheck = false;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.change_child_item, null);
			hodler = new ViewHodler();
			hodler.mChangeImage = (ImageView) convertView.findViewById(R.id.change_child_check);
			hodler.mChangeName = (TextView) convertView.findViewById(R.id.change_child_name);
			convertView.setTag(hodler);
		}else{
			// A recycled row already carries its holder in its tag, so no findViewById lookup is
			// repeated.
			hodler = (ViewHodler) convertView.getTag();
		}
		hodler.mChangeName.setText(children.get(position).getName());
		bCheck = children.get(position).getbCheck();
		if(bCheck){
			hodler.mChangeImage.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the image's space, so checked and unchecked rows
			// lay out alike.
			hodler.mChangeImage.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public void refresh(List<StudentBean> children) {
		this.children = children;

		this.notifyDataSetChanged();
	}

	class ViewHodler{
		ImageView mChangeImage;
		TextView mChangeName;
	}

}
