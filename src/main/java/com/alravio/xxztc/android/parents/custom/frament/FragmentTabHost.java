/*
 * Hosts bottom tabs where each tab shows a Fragment in an external container instead of the tab's
 * own content. setup must run before addTab, because addTab uses the stored Context and the first
 * switch uses the FragmentManager. setup also registers this object as the TabHost's own change
 * listener, so every tab switch reaches onTabChanged. onTabChanged hides the previous fragment and
 * shows, restores or creates the new one in a single transaction, then forwards the tab id to the
 * caller's listener.
 */
package com.alravio.xxztc.android.parents.custom.frament;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 主界面底部的标签页：每个标签对应一个Fragment。切换时隐藏旧的、显示新的，不销毁它们的视图，
 * 所以页面保持原样，并通过onHiddenChanged知道自己被切走或切回
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	/**
	 * One entry per added tab, in the order added; onTabChanged searches it by tag.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private OnTabChangeListener mOnTabChangeListener;
	/**
	 * Tab whose fragment is currently shown; it stays null until the first switch, which is how
	 * addTab knows it must show the first page itself.
	 */
	private TabInfo mLastTab;

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		/**
		 * Filled on the first switch to this tab and kept, so later switches reuse the same
		 * instance.
		 */
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/** 标签自身的内容是空的，页面显示在containerId指定的容器里 */
	private static class DummyTabFactory implements TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public FragmentTabHost(Context context) {
		super(context, null);
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mContext));
		mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
		addTab(tabSpec);
		// 第一个标签加入时TabHost会选中它；宿主没有选中时在这里显示，保证一进来就有页面
		if (mLastTab == null) {
			onTabChanged(tabSpec.getTag());
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = null;
		// The loop keeps scanning after a match, so with duplicate tags the last tab added wins.
		for (TabInfo tab : mTabs) {
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		// Reselecting the current tab or passing an unknown tag starts no transaction, but the
		// caller's listener is still notified.
		if (newTab != null && newTab != mLastTab) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			if (mLastTab != null && mLastTab.fragment != null) {
				ft.hide(mLastTab.fragment);
			}
			if (newTab.fragment == null) {
				// 界面重建时Fragment由FragmentManager恢复，按tag找回
				newTab.fragment = mFragmentManager.findFragmentByTag(newTab.tag);
			}
			if (newTab.fragment == null) {
				newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
				ft.add(mContainerId, newTab.fragment, newTab.tag);
			} else {
				ft.show(newTab.fragment);
			}
			mLastTab = newTab;
			ft.commit();
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}
}
