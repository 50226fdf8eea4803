/*
 * Fragment holding one feedback text box. The host reads the typed text through getContent and
 * calls appRefresh to focus the box and raise the soft keyboard. Page start and end are reported
 * to analytics under the host activity's class name.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.interfaces.CommonOperationInterface;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈界面
 */
public class AppFeedbackFragent extends Fragment implements CommonOperationInterface,
		View.OnClickListener {
	/** 界面容器 **/
	private View mContainerView;
	/** 编辑框 **/
	private EditText mEditText;

	/**
	 * 创建视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mContainerView = inflater.inflate(R.layout.app_feedback_fragment,
				container, false);
		// initViews searches inside mContainerView, so it must run after the inflate.
		initViews();
		return mContainerView;
	}

	/**
	 * 统计
	 */
	public void onResume() {
		// The page name is the host activity's class name, so every fragment in that activity
		// reports under the same name.
		MobclickAgent.onPageStart(getActivity().getClass().getSimpleName());
		super.onResume();
	}

	public void onPause() {
		MobclickAgent.onPageEnd(getActivity().getClass().getSimpleName());
		super.onPause();
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void initViews() {
		mEditText = (EditText) mContainerView
				.findViewById(R.id.app_feedbact_fragment_edittext);
	}

	/**
	 * 获取输入的内容
	 */
	public String getContent() {
		// Valid only after onCreateView has set mEditText; the text is trimmed, so input of only
		// spaces gives an empty string.
		return mEditText.getText().toString().trim();
	}

	/**
	 * 刷新界面
	 */
	public void appRefresh() {
		// Focusability is set first because requestFocus fails on a view that cannot take focus.
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();

		// 弹出输入键盘
		InputMethodManager inputManager = (InputMethodManager) mEditText
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mEditText, 0);
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {

	}

	/**
	 * 更新数据
	 */
	@Override
	public void fulshView() {

	}

	/**
	 * 获取网络数据
	 */
	@Override
	public void requestData(Context context, String[] key, String[] value) {

	}

	/*
	 * 监听
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.app_feedbact_fragment_edittext:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}
}
