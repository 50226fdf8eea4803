/*
 * Holds a text box for feedback that other code reads through getContent, which returns the text
 * trimmed. About 100 ms after the view is built, the box gets focus and the soft keyboard is asked
 * to open. The remaining interface methods and the click handler do nothing.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
 * 机构版反馈内容
 * 
 * 
 */
public class SchoolFeedBackFragment extends Fragment implements
		CommonOperationInterface, View.OnClickListener {

	/** fragment布局 */
	private View mContainerView;

	/** 输入反馈的editText */
	private EditText mEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated against the container without attaching, so the fragment manager adds the view
		// itself.
		mContainerView = inflater.inflate(R.layout.school_feedback_fragment,
				container, false);

		initViews();
		initData();

		return mContainerView;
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

	@Override
	public void initViews() {
		mEditText = (EditText) mContainerView
				.findViewById(R.id.school_feedback_fragment_edittext);

		mEditText.setSelectAllOnFocus(true);
 
		// 延时控制键盘弹出
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				schoolRefresh();
			}
		}, 100);
		

	}

	@Override
	public void initData() {

	}

	@Override
	public void fulshView() {

	}

	@Override
	public void requestData(Context context, String[] key, String[] value) {

	}

	/**
	 * 获取反馈的内容
	 */
	public String getContent() {
		// Needs the view to exist; text made only of spaces comes back as an empty string.
		return mEditText.getText().toString().trim();
	}

	/**
	 * Makes the box focusable and focused, then asks the input method to show the keyboard with no
	 * flags; can be called again at any time after the view exists.
	 */
	public void schoolRefresh() {

		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();

		InputMethodManager inputManager = (InputMethodManager) mEditText
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

		inputManager.showSoftInput(mEditText, 0);
	}

	@Override
	public void onClick(View v) {

	}

}
