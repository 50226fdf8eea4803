/*
 * Supplies Universal-Image-Loader display options for each kind of image. All methods except
 * ImagePreviewOption start from stubOptions. stubOptions sets the loading and failure drawables,
 * memory and disk caching, EXIF orientation and RGB_565, so these methods differ only in drawables
 * or scale type. Each call builds a new options object.
 */
package com.alravio.xxztc.android.parents.utils;

import android.graphics.Bitmap;

import com.alravio.xxztc.android.parents.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal-Image-Loader 的显示参数，各界面按图片用途取用
 */
public class ImageLoadHelp {

	/**
	 * 头像、缩略图等方形图片
	 */
	public static DisplayImageOptions squareImageOption() {
		return stubOptions(R.drawable.image_load_stub, R.drawable.image_load_fail).build();
	}

	/**
	 * 圆形头像（CircleImageView 负责裁成圆形）
	 */
	public static DisplayImageOptions circleImageOption() {
		return stubOptions(R.drawable.image_load_stub_circle, R.drawable.image_load_fail_circle).build();
	}

	/**
	 * 订阅号宫格最后的"添加"格：地址为空，显示添加图标
	 */
	public static DisplayImageOptions circleImageAdd() {
		// With the same drawable for loading, empty and failure, the cell looks the same in every
		// state.
		return stubOptions(R.drawable.plaza_item_add, R.drawable.plaza_item_add).build();
	}

	/**
	 * 聊天消息里的图片
	 */
	public static DisplayImageOptions ImageOption() {
		return stubOptions(R.drawable.image_load_stub, R.drawable.image_load_fail).build();
	}

	/**
	 * 大图预览：不设占位图，显示的总是 BitmapDrawable（保存图片时要取 Bitmap）
	 */
	public static DisplayImageOptions ImagePreviewOption() {
		// Because no loading or failure drawables are set, the view only ever receives the decoded
		// image. IN_SAMPLE_INT scales it down only by whole-number sample factors.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 班级消息详情里的单张图片
	 */
	public static DisplayImageOptions classInfomationOption() {
		return stubOptions(R.drawable.image_load_stub, R.drawable.image_load_fail).build();
	}

	/**
	 * 校讯顶部轮播图
	 */
	public static DisplayImageOptions schoolNewsBannerOption() {
		// EXACTLY overrides the builder's default scale type so the banner is scaled down exactly
		// to the target size.
		return stubOptions(R.drawable.image_load_stub, R.drawable.image_load_fail)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * 投票、问卷选项的图片
	 */
	public static DisplayImageOptions schoolNewsVoteOption() {
		return stubOptions(R.drawable.image_load_stub, R.drawable.image_load_fail).build();
	}

	/**
	 * 加载中显示 stub，地址为空或加载失败显示 fail，内存和磁盘都缓存
	 */
	private static DisplayImageOptions.Builder stubOptions(int stub, int fail) {
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha channel.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(stub)
				.showImageForEmptyUri(fail)
				.showImageOnFail(fail)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
