/*
 * Shows a swipeable guide built from plain views with drawable backgrounds, with a circle
 * indicator tracking the current page. initView inflates the layout and prepares the background
 * list and the final page. initData later fills the page list and attaches the adapter and
 * indicator. A first press of the back key closes the activity.
 */
package com.mimevan.print.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mimevan.androidbase.base.view.CircleIndicator;
import com.mimevan.print.R;

import java.util.ArrayList;
import java.util.List;

public class StaticPageGuideAc extends BaseAc implements View.OnClickListener{
	
	private ViewPager viewPager;
	private CircleIndicator indicator;
	private int[] pageBackgrounds;
	private View lastPage;
	/**
	 * Stays null until populatePages runs, and the adapter reads it on every call, so the adapter
	 * must not be attached before then.
	 */
	private List<View> pages;

	@Override
	public void initView() {
		setContentView(R.layout.activity_view_pager);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (CircleIndicator) findViewById(R.id.indicator);
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events from a held key are ignored, so only the initial press finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initViews() {
		pageBackgrounds = new int[]{R.drawable.bg_welcome_ppuc};
		lastPage = new View(this);
		lastPage.setBackgroundResource(R.drawable.bg_welcome_ppuc);
	}

	/**
	 * Hands out the prebuilt page views. Each view is added to the container when instantiated and
	 * removed when destroyed, and the view itself is the key object compared in isViewFromObject.
	 */
	public PagerAdapter pagerAdapter = new PagerAdapter() {
		
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 删除页卡
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(pages.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "title";
		};

	};
	
	private void populatePages(){
		pages = new ArrayList<View>();
		// The extra iteration appends lastPage after the background pages. With one background
		// here, the list holds two views.
		for (int i = 0; i < pageBackgrounds.length + 1; i++) {
			if(i == pageBackgrounds.length){
				pages.add(lastPage);
			}else{
				View view = new View(StaticPageGuideAc.this);
				view.setBackgroundResource(pageBackgrounds[i]);
				pages.add(view);
			}
		}
		// The adapter is attached only after pages is filled, because getCount dereferences it.
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);
	}

	@Override
	public void initData() {
		populatePages();
	}

	@Override
	public void initEvent() {
		
	}

	@Override
	public void initTitleBar() {
		
	}
}
