/*
 * Shows a paged list of activity entries in a pull-to-refresh scroll view and opens the tapped
 * entry's URL in the in-app web view. initView must run before initEvent, since the listeners
 * attach to the views it looks up. initData sends the first request with a page size of 10 and
 * index 0. Each response for request code 1230 arrives in onSuccessResultHttpData, where pageIndex
 * decides whether a new adapter is built (page 0) or the page goes to the existing adapter.
 * Pulling down resets pageIndex to 0, and pulling up increments it.
 */
package com.mimevan.print.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mimevan.print.R;
import com.mimevan.print.adapter.MyActivityAdapter;
import com.mimevan.print.entity.ActivityEntity;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.MyWebview;

import java.util.List;
import java.util.TreeMap;

public class ActivityAC extends BaseAc {
    private PullToRefreshScrollView refreshScrollView;
    private MyActivityAdapter adapter;
    private ListView listView;
    private List<ActivityEntity> entities;
    /**
     * Shared by initData and both refresh callbacks; only "index" changes after creation, so
     * "size" stays 10 for every request.
     */
    TreeMap<String, Object> requestParams;
    /**
     * Zero-based page number sent as "index"; the success handler also reads it to choose between
     * building and extending the adapter.
     */
    private int pageIndex = 0;

    @Override
    public void initData() {
        requestParams = new TreeMap<String, Object>();
        requestParams.put("size", 10);
        requestParams.put("index", pageIndex);
        getData("活动列表", requestParams, 1230);
    }

    @Override
    public void initEvent() {
        this.refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // load the next page while the last request still returned entries
                if (entities != null && entities.size() > 0) {
                    // For example, after pages 0 and 1 have loaded, pageIndex becomes 2 and the
                    // same map is sent again with index 2.
                    pageIndex++;
                    requestParams.put("index", pageIndex);
                    getData("活动列表", requestParams, 1230);
                } else {
                    showToast("没有更多了!!");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Stops the pull-up spinner here because no request is sent, so
                    // onSuccessResultHttpData will not end it.
                    refreshScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // reload from the first page
                entities = null;
                // Must be reset before the request so the success handler sees page 0 and replaces
                // the adapter instead of appending to it.
                pageIndex = 0;
                requestParams.put("index", pageIndex);
                getData("活动列表", requestParams, 1230);

            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter, which holds the rows on screen; entities holds only the
                // most recent page.
                ActivityEntity entity = adapter.getItem(position);
                Bundle b = new Bundle();
                b.putString("title", entity.getTitle());
                b.putString("url", entity.getUrl());
                forward(MyWebview.class, b);
            }
        });
    }

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    public void initView() {
        this.setContentView(R.layout.ac_activity_center);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getTintManager().setStatusBarTintEnabled(true);
            getTintManager().setNavigationBarTintEnabled(true);
            getTintManager().setStatusBarTintResource(R.color.title_top_color);

        } else {
            getTintManager().setStatusBarTintEnabled(false);
        }
        this.refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_parent);
        // BOTH enables pull-down and pull-up, so either callback in initEvent can fire.
        this.refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView = (ListView) findViewById(R.id.list_views);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
        if (requestCode == 1230 && data != null) {
            // Overwritten on every page, so the pull-up check in initEvent tests only whether the
            // latest page had entries.
            entities = (List<ActivityEntity>) data;
            if (pageIndex == 0) {
                adapter = new MyActivityAdapter(this, entities);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            } else {
                adapter.restore(entities);

            }
            // Ends the spinner for either pull direction once the page is applied.
            refreshScrollView.onRefreshComplete();
        }
    }
}
