/*
 * Presents share targets as a bottom sheet: the constructor at once builds and shows an
 * AlertDialog whose window holds a three-column grid of ShareItems. Each grid cell shows an item's
 * name and normal icon through a recycling adapter that reads the same list. Tapping a cell
 * dismisses the dialog and passes that ShareItem to the listener, while the cancel button and the
 * surrounding layout only dismiss. Because the dialog is shown during construction, the listener
 * can be set afterwards, since it is read only at tap time.
 */
package com.alravio.xxztc.android.parents.custom.popview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.gridview.MyGridView;
import com.alravio.xxztc.android.parents.model.bean.ShareItem;

import java.util.ArrayList;

public class SharePopWindow implements View.OnClickListener {
	private Context context;
	/**
	 * The adapter and the click handler both index into this list, so it must not change while the
	 * sheet is open, or a position may point at the wrong item or past the end.
	 */
	private ArrayList<ShareItem> shareItems;
	private ShareItemSelectedListener itemSelectedListener;
	private AlertDialog bottomDialog;

	public SharePopWindow(Context context, ArrayList<ShareItem> shareItems) {
		this.context = context;
		this.shareItems = shareItems;
		initViews();
	}

	private void initViews() {

		AlertDialog.Builder builder =  new AlertDialog.Builder(context);
		bottomDialog = builder.create();
		bottomDialog.show();
		// A touch outside the window cancels the sheet without any callback.
		bottomDialog.setCanceledOnTouchOutside(true);
		
		
		RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(
				context).inflate(R.layout.share_popup_main, null);
		bottomDialog.show();
		Window window = bottomDialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// The layout is installed after show(), because an AlertDialog builds its default content
		// when first shown and would replace content set earlier.
		window.setContentView(contentView);
		// Full width, content height and bottom gravity make the window sit along the bottom of
		// the screen.
		window.setGravity(Gravity.BOTTOM); 
		window.setWindowAnimations(R.style.mystyle); 
		Button bt_cancel = (Button) contentView
				.findViewById(R.id.share_popup_bt_cancel);
		RelativeLayout relative = (RelativeLayout) contentView
				.findViewById(R.id.share_popup_relativelayout);
		bt_cancel.setOnClickListener(this);
		relative.setOnClickListener(this);
		MyGridView gridView = (MyGridView) contentView
				.findViewById(R.id.share_popup_gridview);
		gridView.setNumColumns(3);
		gridView.setAdapter(new IShareAdapter());
		gridView.setGravity(Gravity.CENTER);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (bottomDialog != null) {
					bottomDialog.dismiss();
				}
				if (itemSelectedListener != null) {
					// The grid position equals the list index because the adapter returns items in
					// list order.
					ShareItem shareItem = shareItems.get(position);
					itemSelectedListener.shareItemSelected(shareItem);
				}

			}
		});

	}

	public interface ShareItemSelectedListener {
		void shareItemSelected(ShareItem item);
	}

	public ShareItemSelectedListener getItemSelectedListener() {
		return itemSelectedListener;
	}

	public void setItemSelectedListener(
			ShareItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}

	private class IShareAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shareItems.size();
		}

		@Override
		public Object getItem(int position) {
			return shareItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareItem shareItem = shareItems.get(position);
			IShareHolder shareHolder;
			// Rows are inflated once and their views cached in an IShareHolder tag, so recycled
			// cells only rebind text, color and icon.
			if (convertView == null) {
				shareHolder = new IShareHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.share_poup_item, null);
				shareHolder.imageView = (ImageView) convertView
						.findViewById(R.id.share_popup_item_icon);
				shareHolder.textView = (TextView) convertView
						.findViewById(R.id.share_popup_item_name);
				convertView.setTag(shareHolder);
			} else {
				shareHolder = (IShareHolder) convertView.getTag();
			}
			shareHolder.textView.setText(shareItem.getItemName());
			shareHolder.textView.setTextColor(Color.parseColor("#a3a3a3"));
			shareHolder.imageView.setBackgroundResource(shareItem
					.getNormalItemIcon());
			return convertView;
		}
	}

	private class IShareHolder {
		ImageView imageView;
		TextView textView;
	}

	@Override
	public void onClick(View v) {
		// Both the cancel button and the outer layout land here, and neither reports anything to
		// the listener.
		if (bottomDialog != null) {
			bottomDialog.dismiss();
		}
	}

}
