/*
 * Shows the plaza items in a drag grid, where the last cell is an add button and the first
 * default-list-size cells are fixed. Other cells show a delete icon in edit mode. Confirming a
 * delete records the position, shows a loading dialog and sends the item id to the server.
 * httpHandler routes the reply by URL. On status 200 with a body it removes the recorded item,
 * caches the updated bean under "plazainfo", rebinds in edit mode and passes the shrunk list to
 * the listener.
 */
package com.alravio.xxztc.android.parents.model.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.gridview.BaseDynamicGridAdapter;
import com.alravio.xxztc.android.parents.model.bean.PlazaBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaCommBean;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.CircleImageView;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.alravio.xxztc.android.parents.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PlazaDragAdapter extends BaseDynamicGridAdapter {

    private List<PlazaCommBean> mData;
    private boolean bEdit;
    private PlazaBean mPlazaBean;
    private onItemDeleteListener mDeleteListner;
    private ProgressDialog mLoadingDialog;
    /**
     * Holds one pending delete position, written when a removal is confirmed and read when the
     * reply arrives. A second confirmation before that reply replaces it.
     */
    private int mDelPosition;


    /**
     * Only its size is read: positions below it cannot be deleted.
     */
    private List<Integer> mDefaultGirdList;

    /**
     * mData and mPlazaBean stay null until refresh is called, and the delete path reads both, so
     * refresh must run before any delete.
     */
    public PlazaDragAdapter(Context context, List<?> items, int columnCount, List<Integer> defaultGirdList, onItemDeleteListener listner) {
        super(context, items, columnCount);
        this.mDeleteListner = listner;
        mDefaultGirdList = defaultGirdList;
    }

    public interface onItemDeleteListener {
        /**
         * Receives the item list after the removal has been applied and cached.
         */
        public void itemDelete(List<PlazaCommBean> removelist);

        public void itemOnLongClick(int position);
    }

    public void refresh(PlazaBean bean, boolean bEdit, List<Integer> defaultGirdList) {
        this.bEdit = bEdit;
        mPlazaBean = bean;
        // Requires bean.getData() to be non-null. set hands the list to the base grid adapter,
        // which drives getCount and getItem.
        mData = bean.getData().getComm();
        mDefaultGirdList = defaultGirdList;
        set(mData);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheeseViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.plaza_dragview_item, null);
            holder = new CheeseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheeseViewHolder) convertView.getTag();
        }

        PlazaCommBean item = (PlazaCommBean) getItem(position);
        holder.mTextView.setText(item.getTitle());

        // the last cell is the "add" button
        if (position == getCount() - 1) {
            holder.mImageView.setImageResource(R.drawable.plaza_item_add);
            ImageLoader.getInstance().displayImage("", holder.mImageView,
                    ImageLoadHelp.circleImageAdd());
        } else {
            ImageLoader.getInstance().displayImage(item.getImgUrl(),
                    holder.mImageView, ImageLoadHelp.circleImageOption());
        }

        // default items and the add button cannot be deleted
        if (position == getCount() - 1 || position < mDefaultGirdList.size()) {
            holder.mDeleteImage.setVisibility(View.GONE);
        } else {
            if (bEdit) {
                holder.mDeleteImage.setVisibility(View.VISIBLE);
            } else {
                holder.mDeleteImage.setVisibility(View.GONE);
            }

        }
        // Re-attached on every bind so a recycled cell deletes the position it currently shows,
        // not the one it was first built for.
        holder.mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(
                        mContext);
                builder.setTitle("提示");
                builder.setMessage("确定要移除吗？");
                builder.setConfirmButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mLoadingDialog = Utils
                                        .showLoadingDialog(mContext);
                                // The server reply carries no position, so the index is stored
                                // here for the handler to remove later.
                                mDelPosition = position;
                                requestRemoveItem(
                                        mContext,
                                        new String[]{"id"},
                                        new String[]{mData.get(position)
                                                .getId() + ""});
                                dialog.dismiss();

                            }
                        });
                builder.setBackButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();


            }
        });


        return convertView;
    }


    private class CheeseViewHolder {
        CircleImageView mImageView;
        TextView mTextView;
        ImageView mDeleteImage;

        private CheeseViewHolder(View view) {
            mImageView = (CircleImageView) view.findViewById(R.id.item_image);
            mTextView = (TextView) view.findViewById(R.id.item_text);
            mDeleteImage = (ImageView) view.findViewById(R.id.item_delete);
        }
    }


    private void requestRemoveItem(Context context, String[] key, String[] value) {
        String url = "http://api.school-app.example/parent/del-from-square";
        // false makes NetUtils send the request as a non-GET call.
        boolean isGet = false;
        NetUtils.getData(context, httpHandler, url, key, value, isGet);
    }

    @SuppressLint("HandlerLeak")
    Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch ((String) msg.obj) {
                case "http://api.school-app.example/parent/del-from-square":

                    switch (msg.what) {
                        case 200:
                            String webContent = NetUtils.getWebContent(msg);
                            if (!TextUtils.isEmpty(webContent)) {
                                // Removes the item locally, writes the list back into the bean,
                                // and caches it, so the next cached load no longer shows the item.
                                mData.remove(mDelPosition);
                                mPlazaBean.getData().setComm(mData);
                                ACache aCache = ACache
                                        .get(mContext);
                                aCache.put("plazainfo",
                                        mPlazaBean);
                                dismissLoadingDialog();


                                // Rebinds with edit mode kept on so delete icons stay visible
                                // after a removal.
                                refresh(mPlazaBean, true, mDefaultGirdList);


                                IToastUtils.toast(mContext, R.string.plaza_remove_item_sucess);
                                mDeleteListner.itemDelete(mData);
                            } else {
                                dismissLoadingDialog();
                                IToastUtils.toast(mContext, "删除失败");
                            }
                            break;

                        // Any non-200 status closes the dialog and reports failure without
                        // touching the data.
                        default:
                            dismissLoadingDialog();
                            IToastUtils.toast(mContext, "删除失败");
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when no loading dialog has been shown yet.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

}
