/*
 * Hosts a two-tab pager for choosing files to print: an album tab and a files tab, each a FileFm
 * told its source through a "flag" argument. initData builds titles and fragments in the same
 * order, binds them to the ViewPager through TitledFragmentAdapter, links the TabLayout, and then
 * replaces each tab's look with a custom view carrying its own icon. The more button asks the
 * hosting AddFileAc to open its file picker.
 */
package com.mimevan.print.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevan.print.R;
import com.mimevan.print.activity.AddFileAc;
import com.mimevan.print.adapter.TitledFragmentAdapter;
import com.mimevan.print.bizEnum.SourceFromEnum;
import com.mimevan.print.view.BaseFm;

import java.util.ArrayList;
import java.util.List;

public class AddFileTabFm extends BaseFm {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TitledFragmentAdapter pagerAdapter;
    private ImageView moreButton;
    /**
     * Pages in tab order; index 0 is the album page and index 1 the files page.
     */
    private List<Fragment> fragments;

    @Override
    public void onHttpSuccess(int requestCode, Object response) {

    }

    @Override
    public String getPageName() {
        return AddFileTabFm.class.getName();
    }

    @Override
    protected View createView() {

        View view = getInflater().inflate(R.layout.fm_add_file_tab, null);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.info_viewpager);
        moreButton = (ImageView) view.findViewById(R.id.tab_more);
        return view;
    }

    @Override
    public void initTitleBar() {

    }

    @Override
    public void initData() {


        List<String> titles = new ArrayList<>();
        titles.add("相册");
        titles.add("文件");


        fragments = new ArrayList<>();

        // Album page; its flag carries the MOBLIEPHOTO source code.
        Fragment albumFileFm = new FileFm();
        Bundle albumArgs = new Bundle();
        albumArgs.putString("flag", SourceFromEnum.MOBLIEPHOTO.getCode());
        albumFileFm.setArguments(albumArgs);
        fragments.add(albumFileFm);

        Fragment systemFileFm = new FileFm();
        Bundle systemArgs = new Bundle();
        // The files page is flagged with the literal "sys" rather than a SourceFromEnum code.
        systemArgs.putString("flag", "sys");
        systemFileFm.setArguments(systemArgs);
        fragments.add(systemFileFm);


        // The child fragment manager is used because these pages live inside this fragment.
        pagerAdapter = new TitledFragmentAdapter(getChildFragmentManager(), getActivity());
        pagerAdapter.setTitles(titles);
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter, so custom views can only be
        // attached after this call, and the loop below runs once per tab it made.
        tabLayout.setupWithViewPager(viewPager);

        //加载自定义选项卡tab
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab gets its own inflated view, with the title copied from the tab text; icons
            // are chosen by index, so only indexes 0 and 1 get one.
            LinearLayout tabV = (LinearLayout) getInflater().inflate(R.layout.item_tab_layout, tabLayout, false);
            TextView titleV = (TextView) tabV.findViewById(R.id.tab_title);
            ImageView iconV = (ImageView) tabV.findViewById(R.id.image);
            titleV.setText(tab.getText());
            tab.setCustomView(tabV);
            if (i == 0) {
                iconV.setBackground(getResources().getDrawable(R.drawable.ico_photo));
            } else if (i == 1) {
                iconV.setBackground(getResources().getDrawable(R.drawable.one_press));
            }


        }

    }

    @Override
    public void initEvent() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast expects this fragment to be hosted by AddFileAc; another host would
                // throw ClassCastException.
                AddFileAc addFileAc = (AddFileAc) getActivity();
                addFileAc.openFilePicker();
            }
        });

        //Tab 切换监听器
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


}
