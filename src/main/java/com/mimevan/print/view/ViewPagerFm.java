/*
 * Hosts a tabbed pager of three child fragments beneath a sliding tab strip. createView inflates
 * the layout and finds the strip and the pager. initData builds the fragments, gives each its own
 * title argument, and attaches an adapter that serves them in list order. initEvent logs the title
 * of each page as it becomes selected. The static titles array supplies both the tab labels and
 * the logged names, so it needs an entry for every fragment.
 */
package com.mimevan.print.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.base.view.PagerSlidingTabStrip;
import com.mimevan.print.R;

import java.util.ArrayList;

/**
 * 带toptab的fragment
 */
public class ViewPagerFm extends BaseFm{
	
	private PagerSlidingTabStrip tabStrip;
	private RefreshFragment firstFragment;
	private RefreshFragment secondFragment;
	private RefreshFragment thirdFragment;
	private ViewPager viewPager;
	private FragmentAdapter adapter;
	private ArrayList<BaseFm> fragments;
	/**
	 * Indexed by page position in both onPageSelected and getPageTitle. With three fragments,
	 * positions 0 to 2 map to test1, test2 and test3.
	 */
	private static String[] titles = new  String[]{"test1","test2","test3"};
	
	@Override
	protected void onMessage(int typeTrigger, Object msg) {
		super.onMessage(typeTrigger, msg);
	}

	@Override
	public String getPageName() {
		return ViewPagerFm.class.getName();
	}

	@Override
	protected View createView() {
		View view = getInflater().inflate(R.layout.fm_product, null);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs_financial_state);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		return view;
	}
	
	@Override
	public void initTitleBar() {
	}

	@Override
	public void initEvent() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Throws if the adapter holds more pages than titles has entries.
				LogUtils.info(titles[position]);
			}
		});
	}
	
	@Override
	public void initData() {
		firstFragment = new RefreshFragment();
		secondFragment = new RefreshFragment();
		thirdFragment = new RefreshFragment();
		fragments = new ArrayList<BaseFm>();
		fragments.add(firstFragment);
		fragments.add(secondFragment);
		fragments.add(thirdFragment);
		
		Bundle bundle = new Bundle();
		bundle.putString("title", "deng1");
		firstFragment.setArguments(bundle);
		// A new Bundle per fragment keeps the arguments separate. Reusing one Bundle would give
		// all three fragments the last title.
		bundle = new Bundle();
		bundle.putString("title", "deng2");
		secondFragment.setArguments(bundle);
		bundle = new Bundle();
		bundle.putString("title", "deng3");
		thirdFragment.setArguments(bundle);

		adapter = new FragmentAdapter(getChildFragmentManager(), fragments);
		// A limit of 3 with three pages keeps every page within the retained range once it has
		// been created.
		viewPager.setOffscreenPageLimit(fragments.size());// 预加载数量
		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);
	}
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			if(isResumed()){
			}
		}
	}
	
	/**
	 * Serves fragments from the list it was given instead of creating them, so getItem returns the
	 * same instances built in initData. Titles come from the outer static array.
	 */
	public  class FragmentAdapter extends FragmentPagerAdapter {  
		private ArrayList<BaseFm> fragments;
		   
	    public FragmentAdapter(FragmentManager supportFragmentManager, ArrayList<BaseFm> alFragment) {  
	        super(supportFragmentManager);  
	        this.fragments = alFragment;  
	    }  
	    
	    @Override
	    public int getItemPosition(Object object) {
	    	return super.getItemPosition(object);
	    }
	  
	    @Override  
	    public int getCount() {  
	        return fragments.size();//fragment的个数  
	    } 
	  
	    @Override  
	    public BaseFm getItem(int position) {  
	        return fragments.get(position);//取得某一个fragment  
	    } 
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	    	return titles[position];
	    }
	    
	} 
	
}
