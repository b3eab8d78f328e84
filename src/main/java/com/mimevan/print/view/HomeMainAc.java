/*
 * Home screen activity that shows three pages in a ViewPager, a ViewPagerFm and two
 * RefreshFragment instances, each given a "title" argument. initData and initEvent use the
 * viewPager and tabGroup that initView looks up, so they need it to have run first. The back key
 * is handled with a second-press-to-exit rule.
 */
package com.mimevan.print.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.util.CollectionUtils;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.print.R;

import java.util.ArrayList;
import java.util.List;

public class HomeMainAc extends BaseAc implements RadioGroup.OnCheckedChangeListener {

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private HomeFragmentAdapter pagerAdapter;
    private List<BaseFm> pageFragments;
    private ViewPagerFm viewPagerFragment;
    private RefreshFragment firstFragment;
    private RefreshFragment secondFragment;

    private Fragment currentFragment;

    /**
     * Window in milliseconds within which a second back press exits.
     */
    private long backPressInterval = 2000 ;
    /**
     * Starting at 0 makes the first back press always land outside the window.
     */
    private long lastBackPressTime = 0 ;

    @Override
    public void initData() {
        viewPagerFragment = new ViewPagerFm();
        firstFragment = new RefreshFragment();
        secondFragment = new RefreshFragment();

        Bundle bundle0 = new Bundle();
        bundle0.putString("title", "test1");
        viewPagerFragment.setArguments(bundle0);
        Bundle bundle1 = new Bundle();
        bundle1.putString("title", "test2");
        firstFragment.setArguments(bundle1);
        Bundle bundle2 = new Bundle();
        bundle2.putString("title", "test3");
        secondFragment.setArguments(bundle2);

        pageFragments = new ArrayList<>();
        pageFragments.add(viewPagerFragment);
        pageFragments.add(firstFragment);
        pageFragments.add(secondFragment);


        pagerAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), pageFragments);

        // With three pages, a limit of 3 keeps every page created, so swiping does not destroy and
        // rebuild the fragments.
        viewPager.setOffscreenPageLimit( 3);
        viewPager.setAdapter(pagerAdapter);

    }

    @Override
    public void initEvent() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getItem returns the instance from pageFragments, so this stores the existing
                // page rather than creating a new one.
                currentFragment = pagerAdapter.getItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void initView() {
        setContentView(R.layout.ac_bottom_view);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager_container);
        tabGroup = (RadioGroup) this.findViewById(R.id.container_rg);
    }


    /**
     * Serves fragments straight from the list it is given, by index. getCount returns 0 for a null
     * or empty list.
     */
    public class HomeFragmentAdapter extends FragmentPagerAdapter{
        private List<BaseFm> fragments;

        public HomeFragmentAdapter(FragmentManager fm, List<BaseFm> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            if (CollectionUtils.isNotEmpty(fragments)) {
                return fragments.size();
            }
            return 0;

        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.error( HomeMainAc.class.getName() + "onActivityResult " + resultCode );
    }

    @Override
    public void initTitleBar() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtils.error( HomeMainAc.class.getName() + "onCheckedChanged " );
    }


    @Override
    public void onErrorResultHttpData(int requestCode, HttpErrorInfo errorInfo) {
        super.onErrorResultHttpData(requestCode, errorInfo);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Example: a press at t=10000 is 2000 ms or more after the last one, so it records the
        // time, shows a toast and consumes the key. A press at t=11500 is only 1500 ms later, so
        // it falls through to the default back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//按下非弹起
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                long curTime = System.currentTimeMillis();
                if (curTime - lastBackPressTime >= backPressInterval ){
                    lastBackPressTime = curTime ;
                    showToast("再按一次退出");
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
    }
}
