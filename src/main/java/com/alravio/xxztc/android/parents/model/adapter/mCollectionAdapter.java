/*
 * Shows a user's saved items as rows with an icon, title, user name, date and time, plus a delete
 * button on entries flagged for deletion. Tapping delete opens a dialog with a custom layout.
 * Confirming removes the entry from the in-memory list and redraws without sending any request,
 * while cancel only closes the dialog. Row views are reused through a holder stored in each row's
 * tag.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.PlazaMyCollcetionBean;

import java.util.List;

/**
 * 我的收藏,界面
 * */
public class mCollectionAdapter extends BaseAdapter{
	/**
	 * The constructor stores the caller's list object itself, so removals made here also change
	 * that list.
	 */
	private List<PlazaMyCollcetionBean> list;
	private Context context;
	private LayoutInflater inflater;

	public mCollectionAdapter(Context context, List<PlazaMyCollcetionBean> list) {
		this.context = context;
		this.list = list;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHodler viewHodler;
		if(view==null){
			view=inflater.inflate(R.layout.person_collection_adapter, null);
			viewHodler=new ViewHodler();
			viewHodler.collectionIcon=(ImageView) view.findViewById(R.id.collection_icon);
			viewHodler.collectionTitle=(TextView) view.findViewById(R.id.collection_title);
			viewHodler.collectionName=(TextView) view.findViewById(R.id.collection_name);
			viewHodler.collectionTime=(TextView) view.findViewById(R.id.collection_time);
			viewHodler.collectionDate=(TextView) view.findViewById(R.id.collection_date);
			viewHodler.collectionDelete=(Button) view.findViewById(R.id.collection_delete);
			view.setTag(viewHodler);
		}else{
			viewHodler=(ViewHodler) view.getTag();
		}
		// getTitleImage must return a drawable resource id, because the value goes straight to
		// setImageResource.
		viewHodler.collectionIcon.setImageResource(list.get(position).getTitleImage());
		viewHodler.collectionTitle.setText(list.get(position).getTitle());
		viewHodler.collectionName.setText(list.get(position).getUsername());
		viewHodler.collectionDate.setText(list.get(position).getDate());
		viewHodler.collectionTime.setText(list.get(position).getTime());
		boolean isDelete=list.get(position).getDelete();
		if(isDelete){
			viewHodler.collectionDelete.setVisibility(View.VISIBLE);
		}else{
			viewHodler.collectionDelete.setVisibility(View.INVISIBLE);
		}
		// The listener is attached again on each bind, so the captured position always matches the
		// entry now shown in the row.
		viewHodler.collectionDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog dialog=new AlertDialog.Builder(context).create();
				// show() runs before setContentView because AlertDialog installs its own content
				// when first shown. The custom layout then replaces that content, and the buttons
				// can only be found after this.
				dialog.show();
				Window window=dialog.getWindow();
				window.setContentView(R.layout.person_collection_delete_dialog);
				Button collectionOK=(Button) window.findViewById(R.id.collection_ok);
				Button collectionCancle=(Button) window.findViewById(R.id.collection_cancle);
				collectionOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing by index shifts later entries down. In a list of three,
						// removing position 1 moves the old third entry to position 1, and the
						// redraw rebinds the listeners with the new positions.
						list.remove(position);
						notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				collectionCancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		return view;
	}

	class ViewHodler{
		ImageView collectionIcon;
		TextView collectionTitle;
		TextView collectionName;
		TextView collectionTime;
		TextView collectionDate;
		Button collectionDelete;
	}
}
