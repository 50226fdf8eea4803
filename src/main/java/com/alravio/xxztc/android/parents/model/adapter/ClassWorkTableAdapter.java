/*
 * Renders a six-column table from a list of maps, one map per row, keyed "column_0" through
 * "column_5". Each getView inflates a fresh row, fills its six cells and styles them by row
 * position. Row 0 is a grey header with rounded top outer corners, the last row gets rounded
 * bottom outer corners, the first column is grey in middle rows, and rows 5 and 10 are blanked
 * into separator rows. Corner radii and sizes are turned from dp to pixels through dip2px.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;

import java.util.List;
import java.util.Map;

public class ClassWorkTableAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;

	public ClassWorkTableAdapter(Context context, List<Map<String, Object>> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is always replaced by a new inflation, so padding, backgrounds and layout
		// params set for one position never carry over to another.
		convertView = mInflater.inflate(R.layout.class_work_table_item, null);

		// 六列的id连续排列，从column_zero开始
		for (int i = 0; i < 6; i++) {
			TextView column = (TextView) convertView
					.findViewById(R.id.column_zero + i);
			if (position == 0 || position == 5) {
				column.setOnClickListener(null);
				column.setOnTouchListener(null);
			}
			if (column.getId() == R.id.column_zero) {
				column.setOnClickListener(null);
				column.setOnTouchListener(null);
			}

			// Each row map must hold a non-null value for every key "column_0" to "column_5",
			// because toString() is called on it directly.
			column.setText(mData.get(position).get("column_" + i).toString());
			if (position == 0) {
				column.setPadding(12, 12, 12, 12);
				column.setBackgroundColor(Color.parseColor("#ffF2F2F2"));
			}
			if (position == 0) {
				column.setPadding(12, 12, 12, 12);
				column.setBackgroundColor(Color.parseColor("#ffF2F2F2"));

			}

			// setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
			// bottom-left. So the header rounds column zero's top-left and column five's top-right
			// corners, and the last row rounds column zero's bottom-left and column five's
			// bottom-right. At density 2, dip2px(5) gives a 10 px radius.
			if (position == 0) {
				if (column.getId() == R.id.column_zero) {
					column.setBackgroundDrawable(getShape(
							Color.parseColor("#F2F2F2"), new float[] {
									dip2px(5), dip2px(5), 0, 0, 0, 0, 0, 0 }));
				} else if (column.getId() == R.id.column_five) {
					column.setBackgroundDrawable(getShape(
							Color.parseColor("#F2F2F2"), new float[] { 0, 0,
									dip2px(5), dip2px(5), 0, 0, 0, 0 }));
				}
			} else if (position == mData.size() - 1) {
				if (column.getId() == R.id.column_zero) {

					column.setBackgroundDrawable(getShape(
							Color.parseColor("#F2F2F2"), new float[] { 0, 0, 0,
									0, 0, 0, dip2px(5), dip2px(5) }));
				} else if (column.getId() == R.id.column_five) {

					column.setBackgroundDrawable(getShape(Color.WHITE,
							new float[] { 0, 0, 0, 0, dip2px(5), dip2px(5), 0,
									0 }));
				}
			} else {
				// Middle rows start white. The check below then turns only column zero of those
				// rows grey.
				column.setBackgroundColor(Color.WHITE);
			}

			if (position != 0) {
				if (position != mData.size() - 1) {
					if (column.getId() == R.id.column_zero) {
						column.setBackgroundColor(Color.parseColor("#ffF2F2F2"));
					}
				}
			}

			// Rows 5 and 10 lose their text and take a pale background. At density 2, dip2px(-5)
			// is (int)(-10 + 0.5) = -9, because the cast truncates toward zero.
			if (position == 5 || position == 10) {
				column.setPadding(dip2px(-5), dip2px(-5), dip2px(-5),
						dip2px(-5));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				column.setLayoutParams(lp);
				column.setBackgroundColor(Color.parseColor("#fff9f7f9"));
				column.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Builds a filled background with the given corner radii and a #dfe0e5 border. The border
	 * width dip2px(.02f) rounds to 0 px for any density below 25.
	 */
	private GradientDrawable getShape(int color, float[] floats) {
		int strokeColor = Color.parseColor("#dfe0e5"); // 边框颜色
		int fillColor = color;// 内部填充颜色

		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadii(floats);
		gd.setStroke(dip2px(.02f), strokeColor);
		return gd;
	}

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
	 * values to the nearest pixel. For example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
	 */
	public int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Replaces the row list and redraws. The parameter shadows the field, hence the this
	 * qualifier.
	 */
	public void fulshData(List<Map<String, Object>> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}
}
