/*
 * A sticky-header list that registers itself as its own scroll listener and forwards each event to
 * a listener set from outside. When the last item comes into view, it sets the requesting flag and
 * calls onRequestMore once. Further requests wait until the caller clears the flag with
 * setRequesting(false).
 */
package com.mimevan.androidbase.biz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RequestMoreListView extends StickyListHeadersListView implements
		AbsListView.OnScrollListener {
	public interface OnRequestMoreListener {
		public void onRequestMore();
	}

	private AbsListView.OnScrollListener mExternalOnScrollListener;
	private boolean mIsRequesting;
	private OnRequestMoreListener mOnRequestMoreListener;

	public RequestMoreListView(Context context) {
		super(context);

		initComponents();
	}

	public RequestMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initComponents();
	}

	public RequestMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initComponents();
	}

	private void initComponents() {
		if (isInEditMode())
			return;

		setOnScrollListener(this);
	}

	public boolean isRequesting() {
		return mIsRequesting;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (null != mExternalOnScrollListener) {
			mExternalOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}

		// Example: with 30 items, 10 visible and the first visible at 20, the check is 20 + 10 >=
		// 30, so a request fires; a list of 8 items that all fit never fires.
		if ((null != mOnRequestMoreListener) && !mIsRequesting
				&& (totalItemCount > visibleItemCount)) {
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
				setRequesting(true);

				mOnRequestMoreListener.onRequestMore();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (null != mExternalOnScrollListener) {
			mExternalOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void setOnRequestMoreListener(
			OnRequestMoreListener onRequestMoreListener) {
		mOnRequestMoreListener = onRequestMoreListener;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The list always stays registered with super, and passing this leaves the stored external
		// listener unchanged.
		super.setOnScrollListener(this);

		if (this != l)
			mExternalOnScrollListener = l;
	}

	public void setRequesting(boolean isRequesting) {
		mIsRequesting = isRequesting;
	}
}
