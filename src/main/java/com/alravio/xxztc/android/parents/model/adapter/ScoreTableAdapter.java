/*
 * Binds report-card entries to rows of a list-backed view, each row showing a subject name beside
 * its score. Rows are inflated once and then reused through a holder kept in the view's tag. Rows
 * with no score are hidden. The first two and last two positions get a white background with one
 * rounded corner and a light grey border, and every other row gets a plain white fill. setListData
 * swaps in a whole new list and asks the view to redraw.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.StuReportCardInfoData;

import java.util.ArrayList;

public class ScoreTableAdapter extends BaseAdapter
{
	/**
	 * Entries shown one per row. getCount reads the size of this list, so it must not be null.
	 */
	private ArrayList<StuReportCardInfoData> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	private int showType = 0;
	public ScoreTableAdapter(Context cxt,
			ArrayList<StuReportCardInfoData> list, int showType)
	{
		mData = list;
		this.mContext = cxt;
		this.showType = showType;
		mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0)
	{
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup)
	{
		ViewHolder viewHolder;
		// A recycled view already carries its holder in the tag, so the child lookups run only
		// when a row is first inflated.
		if (null == view)
		{
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.score_table_item, null);
			viewHolder.type = (TextView) view
					.findViewById(R.id.score_table_item_type_text);
			viewHolder.score = (TextView) view
					.findViewById(R.id.score_table_item_score_text);
			viewHolder.layout = (LinearLayout) view
					.findViewById(R.id.score_table_item_layout);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		StuReportCardInfoData info = mData.get(position);
		String sco = info.getScore();
		int color = Color.WHITE;
		int score_color = Color.BLACK;

		// Visibility is set in both branches because a recycled row that was hidden for an earlier
		// empty score must be shown again.
		if (TextUtils.isEmpty(sco))
		{
			view.setVisibility(View.GONE);
		}
		else
		{
			view.setVisibility(View.VISIBLE);
		}

		// Corner radii come as four x/y pairs: top-left, top-right, bottom-right, bottom-left.
		// Position 0 rounds its top-left corner, 1 its top-right, size-2 its bottom-left and
		// size-1 its bottom-right. The first matching branch wins, so with three entries position
		// 1 keeps a top-right corner rather than a bottom-left one.
		if (position == 0)
		{
			viewHolder.layout.setBackgroundDrawable(getShape(color,
					new float[] { dip2px(6), dip2px(6), 0, 0, 0, 0, 0, 0 }));
		}
		else if (position == 1)
		{
			viewHolder.layout.setBackgroundDrawable(getShape(color,
					new float[] { 0, 0, dip2px(6), dip2px(6), 0, 0, 0, 0 }));
		}
		else if (position == (mData.size() - 2))
		{
			viewHolder.layout.setBackgroundDrawable(getShape(color,
					new float[] { 0, 0, 0, 0, 0, 0, dip2px(6), dip2px(6) }));
		}
		else if (position == (mData.size() - 1))
		{
			viewHolder.layout.setBackgroundDrawable(getShape(color,
					new float[] { 0, 0, 0, 0, dip2px(6), dip2px(6), 0, 0 }));
		}
		else
		{
			viewHolder.layout.setBackgroundColor(color);
		}

		// With an empty subject name only the texts are set, and the colours are left as they are.
		if (!TextUtils.isEmpty(info.getSubjectName()))
		{
			viewHolder.type.setText(info.getSubjectName());
			viewHolder.type.setBackgroundColor(color);
			viewHolder.score.setText(sco);
			viewHolder.score.setBackgroundColor(color);
			viewHolder.score.setTextColor(score_color);
		}
		else
		{
			viewHolder.type.setText(info.getSubjectName());
			viewHolder.score.setText(sco);
		}

		return view;
	}

	/**
	 * Builds a filled background of the given colour with one radius per corner and a light grey
	 * stroke. A new drawable is created on every call.
	 */
	private GradientDrawable getShape(int solidColor, float[] radii)
	{

		int strokeColor = Color.parseColor("#dfe0e5");
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(solidColor);
		gd.setCornerRadii(radii);
		gd.setStroke(dip2px((float) 0.02), strokeColor);
		return gd;
	}

	class ViewHolder
	{
		LinearLayout layout;
		TextView type;
		TextView score;
	}

	/**
	 * Converts density-independent pixels to pixels, rounding by adding 0.5 before truncating. For
	 * 6 dp at density 2.75, 16.5 + 0.5 truncates to 17.
	 */
	public int dip2px(float dpValue)
	{
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Replaces the list reference instead of copying into the old list, then makes the visible
	 * rows rebind.
	 */
	public void setListData(ArrayList<StuReportCardInfoData> m)
	{
		mData = m;
		notifyDataSetChanged();
	}
}
