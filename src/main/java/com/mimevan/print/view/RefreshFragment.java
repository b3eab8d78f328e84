/*
 * Sample fragment whose view is a centred TextView showing the "title" argument, or no text
 * without arguments; its title, event and data hooks do nothing.
 */
package com.mimevan.print.view;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 示例页面：显示参数 "title"
 */
public class RefreshFragment extends BaseFm {

	@Override
	protected View createView() {
		TextView view = new TextView(getActivity());
		view.setGravity(Gravity.CENTER);
		view.setText(getArguments() == null ? null : getArguments().getString("title"));
		return view;
	}

	@Override
	public String getPageName() {
		return RefreshFragment.class.getName();
	}

	@Override
	public void initTitleBar() {
	}

	@Override
	public void initEvent() {
	}

	@Override
	public void initData() {
	}
}
