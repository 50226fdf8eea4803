/*
 * Backs the category list on the left of the resource screen. Each row shows a category name, and
 * the row whose position equals mSelectItem is marked selected so the layout's selector restyles
 * it. Callers swap the whole list with refresh and move the highlight with setSelectItem, and both
 * redraw through notifyDataSetChanged.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.PlazaAddItemCategoryInfo;

import java.util.List;

/**
 * 订阅号资源分类列表（左侧），当前选中的分类高亮
 */
public class PlazaResourceCategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<PlazaAddItemCategoryInfo> mData;
	/**
	 * This is an index into mData, not a category id. It starts at 0, so the first row is
	 * highlighted before any tap. refresh does not reset it.
	 */
	private int mSelectItem = 0; // 当前选中的分类

	public PlazaResourceCategoryAdapter(Context context, List<PlazaAddItemCategoryInfo> data) {
		this.mContext = context;
		this.mData = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plaza_resource_category_item, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.plaza_resource_category_item_name);
			// Keeping the holder in the tag lets recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mName.setText(mData.get(position).getName());
		// 选中状态决定背景和文字颜色（见 selector）
		convertView.setSelected(position == mSelectItem);
		holder.mName.setSelected(position == mSelectItem);
		return convertView;
	}

	/**
	 * 换成新的分类列表
	 */
	public void refresh(List<PlazaAddItemCategoryInfo> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	/**
	 * 高亮第 position 个分类
	 */
	public void setSelectItem(int position) {
		// There is no range check, so an index past the end of the list leaves no row highlighted.
		this.mSelectItem = position;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView mName;
	}
}
