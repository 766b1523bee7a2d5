/*
 * Shows the "more" screen: it inflates a static layout and sets the title, and answers
 * BaseFragment's background-task hooks with no work.
 */
package com.mall.wine.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mall.wine.R;
import com.mall.wine.http.response.BaseResponse;
import com.mall.wine.ui.base.BaseFragment;

/**
 * 更多
 */
public class MoreFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.more_fragment_layout, container, false);
	}

	@Override
	protected void prepareForUIWidget(Bundle savedInstanceState) {
		getTitleBar().setTitle(R.string.more);
	}

	@Override
	protected void initMembers() {
	}

	@Override
	protected void prepareForBackgroundTask() {
	}

	@Override
	protected void finishInUIThread(BaseResponse response) {
	}

	@Override
	protected boolean isNeedBackgroundTask() {
		// Returning false declines the background task; excuteTaskInBackground accordingly has
		// nothing to return.
		return false;
	}

	@Override
	protected BaseResponse excuteTaskInBackground() {
		return null;
	}
}
