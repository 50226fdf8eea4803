/*
 * Shows one banner of the news detail header pager: it reads a SchoolNewsBanner from the "banner"
 * argument, loads its image with ImageLoader and shows its title. Tapping the image, when the
 * network is up, opens the information, vote or survey detail screen chosen by the banner's type,
 * with the banner id as feed_id and the school category.
 */
package com.alravio.xxztc.android.parents.model.school;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.SchoolNewsBanner;
import com.alravio.xxztc.android.parents.utils.IToastUtils;
import com.alravio.xxztc.android.parents.utils.ImageLoadHelp;
import com.alravio.xxztc.android.parents.utils.NetUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 校园小喇叭详情页头部 <br/>
 * viewpager
 */
public class SchoolNewsItemTopFragment extends Fragment {

	private SchoolNewsBanner schoolNewsBanner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The banner is read without a fallback, so callers must always put a SchoolNewsBanner
		// under "banner".
		Bundle arguments = getArguments();
		if (arguments != null) {
			schoolNewsBanner = (SchoolNewsBanner) arguments
					.getSerializable("banner");
		}
		View rootView = inflater.inflate(
				R.layout.school_news_item_main_viewpager_item, null);
		ImageView iv_show = (ImageView) rootView
				.findViewById(R.id.school_news_item_main_viewpager_item_iv_show);
		TextView tv_content = (TextView) rootView
				.findViewById(R.id.school_news_item_main_viewpager_item_tv_content);
		ImageLoader.getInstance().displayImage(schoolNewsBanner.getImgSrc(),
				iv_show, ImageLoadHelp.schoolNewsBannerOption());
		tv_content.setText(schoolNewsBanner.getTitle());
		// ImgClick keeps its own reference to the banner shown here.
		iv_show.setOnClickListener(new ImgClick(schoolNewsBanner));
		return rootView;
	}
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
		super.onResume();
	}
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getActivity().getClass().getSimpleName());
		super.onPause();
	}

	private class ImgClick implements View.OnClickListener {

		private SchoolNewsBanner schoolNewsBanner;

		public ImgClick(SchoolNewsBanner schoolNewsBanner) {
			this.schoolNewsBanner = schoolNewsBanner;
		}

		@Override
		public void onClick(View v) {
			if (!NetUtils.isNetConnected(getActivity())) {
				IToastUtils.toastNetwork(getActivity());
			} else {
				typeSkipToPage(schoolNewsBanner);
			}

		}

	}

	private void typeSkipToPage(SchoolNewsBanner schoolNewsBanner) {
		Intent intent = null;
		// Types 1, 2 and 3 map to the information, vote and survey screens; any other value, 0
		// included, leaves intent null and nothing opens.
		switch (schoolNewsBanner.getType()) {
		case SchoolNewsCommonParams.INFOMATION:
			intent = new Intent(getActivity(),
					SchoolNewsInformationDetailActivity.class);
			break;

		case SchoolNewsCommonParams.VOTE:
			intent = new Intent(getActivity(),
					SchoolNewsVoteDetailActivity.class);
			break;

		case SchoolNewsCommonParams.SURVEY:
			intent = new Intent(getActivity(),
					SchoolNewsSurveyActivity.class);
			break;
		}
		// 未知类型不跳转
		if (intent == null) {
			return;
		}
		intent.putExtra("feed_id", schoolNewsBanner.getId());
		// The category is always SCHOOL_CATEGORY (1), whatever the banner holds.
		intent.putExtra("category", SchoolNewsCommonParams.SCHOOL_CATEGORY);
		startActivity(intent);
	}

}
