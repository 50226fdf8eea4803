/*
 * Shows a full-screen, swipeable gallery of images. onCreate reads a list of paths or URLs and a
 * starting index from the launching intent. It fills mAllPagerViews with one placeholder PhotoView
 * per entry and hands that list to ViewpagerAdapter. When the pager builds a page, the adapter
 * swaps the placeholder at that index for a live PhotoView and loads the image into it through
 * ImageLoader. saveBitmap later reads that same list to find the visible page's bitmap. The title
 * bar's right area opens a bottom dialog whose save button writes that bitmap to the media store,
 * while the left area and the back key close the screen with a fade.
 */
package com.alravio.xxztc.android.parents.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.photoimage.HackyViewPager;
import com.alravio.xxztc.android.parents.custom.photoimage.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览或保存图片
 */

public class ImagePreviewActivitys extends Activity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener {

    private HackyViewPager mViewPager;
    private ViewpagerAdapter mAdapter;

    private ArrayList<String> urls;

    /**
     * Holds one PhotoView per entry of urls, index for index; instantiateItem replaces entries in
     * place, so the list's size always stays equal to urls.size().
     */
    private List<PhotoView> mAllPagerViews;

    private RelativeLayout mActionLayout;// 导航栏
    private RelativeLayout mActionRightLayout;// 导航栏操作区
    private ImageView mActionRightImage;
    private TextView mActionLeftText;// 导航栏标题
    private LinearLayout mActionLeftLayout;// 返回区
    private TextView mTextTotalImageNum;//图片总张数
    private TextView mTextCurrentImageNum;// 当前图片数量

    /**
     * Zero-based index of the page shown first, taken from the intent's "position" extra; it is
     * not updated when the user swipes.
     */
    private int mCurrentPager;

    private AlertDialog mBottomDialog;
    private Button mButtonSave;// dialog保存
    private Button mButtonSend;// dialog转发
    private Button mButtonCancel;// dialog取消

    private PhotoView mPhotoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview_actvitys);

        mActionLayout = (RelativeLayout) findViewById(R.id.action_layout_main);
        // An alpha of 150 out of 255 on black gives a semi-transparent title bar over the image.
        mActionLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
        mActionLeftLayout = (LinearLayout) findViewById(R.id.action_left_layout);
        mActionLeftLayout.setOnClickListener(this);
        mActionLeftText = (TextView) findViewById(R.id.action_left_text);
        mActionLeftText.setText("图片预览");
        mTextTotalImageNum = (TextView) findViewById(R.id.image_preview_activitys_total);
        mTextCurrentImageNum = (TextView) findViewById(R.id.image_preview_activitys_current);
        mActionRightLayout = (RelativeLayout) findViewById(R.id.action_right_layout);
        mActionRightLayout.setOnClickListener(this);
        mActionRightLayout.setOnTouchListener(this);
        mActionRightImage = (ImageView) findViewById(R.id.action_right_image);
        mActionRightImage.setBackgroundResource(R.drawable.plaza_menu_nor);

        /** 每张图片先放一个占位PhotoView */
        mAllPagerViews = new ArrayList<PhotoView>();

        Intent intent = getIntent();
        // This is null when the extra is absent; the list then stays empty, the pager has no pages
        // and the total label reads "0".
        urls = intent.getStringArrayListExtra("urls");
        mCurrentPager = intent.getIntExtra("position", 0);

        // Each placeholder only reserves a slot for its index; instantiateItem throws it away and
        // stores the view it creates instead.
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                mPhotoView = new PhotoView(this);
                mAllPagerViews.add(mPhotoView);
            }
        }

        mViewPager = (HackyViewPager) findViewById(R.id.image_preview_activitys_viewpager);
        mAdapter = new ViewpagerAdapter(mAllPagerViews);
        mViewPager.setAdapter(mAdapter);
        // This must come after setAdapter, because ViewPager ignores a requested item while it has
        // no adapter or no pages.
        mViewPager.setCurrentItem(mCurrentPager);

        // The labels are 1-based for display: with position 2 and five urls, they read "3" and
        // "5".
        mTextTotalImageNum.setText("" + (urls != null ? urls.size() : 0));
        mTextCurrentImageNum.setText("" + (mCurrentPager + 1));

        // This anonymous listener keeps the current-page label in step with swipes; the activity's
        // own OnPageChangeListener methods are not registered with the pager.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mTextCurrentImageNum.setText("" + (position + 1));

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Pages over the shared list: getCount follows views.size(), and since views is the same
     * object as mAllPagerViews, the replacements made here are what saveBitmap sees.
     */
    public class ViewpagerAdapter extends PagerAdapter {

        private List<PhotoView> views;

        public ViewpagerAdapter(List<PhotoView> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; the entry in mAllPagerViews keeps pointing at
            // it until the page is built again.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is keyed by its view itself, because instantiateItem returns the PhotoView
            // it added.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            /**
             * 设置黑色背景
             */
            photoView.setBackgroundColor(0xFF000000);
            // Replacing at the same index rather than appending keeps mAllPagerViews aligned with
            // page positions, so getCurrentItem in saveBitmap finds this view.
            ImagePreviewActivitys.this.mAllPagerViews.remove(position);
            ImagePreviewActivitys.this.mAllPagerViews.add(position, photoView);

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            String url = urls.get(position);
            // 本地路径加上file://前缀
            if (!TextUtils.isEmpty(url) && !url.contains("http"))
                url = "file://" + url;
            // Loading is asynchronous, so until it finishes the view's drawable need not be a
            // BitmapDrawable, which saveBitmap checks for.
            ImageLoader.getInstance().displayImage(url,
                    photoView, ImageLoadHelp.ImagePreviewOption());
            return photoView;
        }
    }

    @Override
    public void onClick(View v) {

        // The dialog buttons are compared by reference with fields set in showCustomDialog, so
        // they can only match after the dialog has been opened.
        if (v == mButtonSave) {//dialog保存按钮
            saveBitmap();
            mBottomDialog.dismiss();
        } else if (v == mButtonSend) {//dialog转发按钮
        } else if (v == mButtonCancel) {//dialog取消按钮
            if (mBottomDialog != null && mBottomDialog.isShowing()) {
                mBottomDialog.dismiss();
            }
        } else if (v == mActionLeftLayout) {//标题栏左侧按钮，即返回按钮
            // overridePendingTransition is called right after finish so the fade applies to this
            // exit.
            finish();
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } else if (v == mActionRightLayout) {//标题栏右侧按钮，即更多按钮
            showCustomDialog();
        }

    }

    /**
     * 保存图片
     */
    public void saveBitmap() {
        // The current item indexes mAllPagerViews directly, because instantiateItem stores each
        // live view at its own position.
        int index = mViewPager.getCurrentItem();
        PhotoView view = mAllPagerViews.get(index);
        Drawable drawable = view.getDrawable();
        // This covers a page still loading or a failed load: getDrawable then gives null or
        // another drawable type, and instanceof is false for null.
        if (!(drawable instanceof BitmapDrawable)) {
            IToastUtils.toast(this, "保存失败！");
            return;
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        Bitmap bitmap = bitmapDrawable.getBitmap();

        // insertImage returns the new content URI as a string, or null if the insert fails; it is
        // given an empty title and description. On success, a scan request for the external
        // storage root follows.
        String savedUrl = MediaStore.Images.Media.insertImage(getContentResolver(),
                bitmap, "", "");
        if (savedUrl == null) {
            IToastUtils.toast(this, "保存失败！");
            return;
        }
        // 最后通知图库更新
        sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                + Environment.getExternalStorageDirectory())));
        IToastUtils.toast(this, "保存成功！");
    }

    /**
     * 弹出 Dialog按钮列表界面
     */
    private void showCustomDialog() {
        // 创建dialog实例
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The window's size and content are set after show(); setContentView on the window
        // replaces the empty content built by the builder.
        mBottomDialog = builder.create();
        mBottomDialog.show();
        mBottomDialog.setCanceledOnTouchOutside(true);

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.image_preview_dialog, null);
        mBottomDialog.show();
        // 对话框
        Window dialogWindow = mBottomDialog.getWindow();
        // The dialog is as wide as the screen and 180 dp tall, converted to pixels, and sits at
        // the bottom.
        int width = Utils.getScreenWidth(this);
        int height = Utils.dip2px(180, this);
        dialogWindow.setLayout(width, height);// 宽度为屏幕的宽度
        dialogWindow.setContentView(layout);
        // 设置位置居中底部
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 设置动画
        dialogWindow.setWindowAnimations(R.style.mystyle);

        // The buttons are looked up again each time the dialog is built, so the fields always
        // point at the latest dialog's buttons.
        mButtonSave = (Button) layout
                .findViewById(R.id.image_preview_dialog_save);
        mButtonCancel = (Button) layout
                .findViewById(R.id.image_preview_dialog_cancel);
        // 设置监听
        mButtonSave.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);

    }

    @Override
    public boolean onTouch(View v, MotionEvent arg1) {
        // Returning false lets the touch continue to the click listener on the same layout.
        return false;
    }

    /**
     * Returns the text after the last "/": "a/b/c.amr" gives "c.amr", and a path with no "/" comes
     * back whole because lastIndexOf gives -1. A null path is caught and gives "".
     */
    public static String getamrName(String urlPath) {
        String amrName = "";
        try {
            amrName = urlPath
                    .substring(urlPath.lastIndexOf("/") + 1, urlPath.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amrName;
    }

    @Override
    public void onBackPressed() {
        // Plays the same fade as the title bar's back area.
        finish();
        overridePendingTransition(R.anim.anim_fade_in,
                R.anim.anim_fade_out);
        super.onBackPressed();
    }

}
