/*
 * Shows the user's recharge history as a paged list inside a pull-to-refresh scroll view. One
 * parameter map is shared by every request, with page size fixed at 10 and "index" tracking
 * pageIndex. Pulling down resets to page 0, and that reply builds a new adapter. Pulling up asks
 * for the next page only if the last reply had items, and hands later pages to the adapter's
 * restore. Each non-null reply ends the refresh animation.
 */
package com.mimevan.print.activity;

import android.os.Build;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mimevan.print.R;
import com.mimevan.print.adapter.MyCzOrderListviewAdapter;
import com.mimevan.print.entity.RechargeDetailEntity;
import com.mimevan.print.view.BaseAc;

import java.util.List;
import java.util.TreeMap;

public class MyCzOrderAC extends BaseAc{
    private ListView orderListView;
    /**
     * Created in initData and then changed in place by the refresh listeners, so initData has to
     * run before any pull gesture.
     */
    TreeMap<String, Object> requestParams;
    private PullToRefreshScrollView refreshScrollView;
    private MyCzOrderListviewAdapter orderAdapter;
    private List<RechargeDetailEntity> rechargeList;
    /**
     * Zero-based page number, and its value when a reply arrives decides whether a new adapter is
     * built.
     */
    private int pageIndex = 0;


    @Override
    public void initData() {
        //查询充值列表
        requestParams = new TreeMap<String,Object>();
        requestParams.put("size",10);
        requestParams.put("index",pageIndex);
        getData("获取充值记录列表", requestParams,1210);
    }

    @Override
    public void initEvent() {
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // rechargeList holds only the most recent page, so an empty page stops further
                // paging. For example, if page 2 returns no items, the next pull-up shows the
                // toast instead of asking for page 3.
                if (rechargeList != null&&rechargeList.size()>0) {
                    pageIndex++;
                    requestParams.put("index", pageIndex);
                    getData("获取充值记录列表", requestParams, 1210);
                } else {
                    showToast("没有更多了!!");
                    // No adapter yet when the first page never arrived.
                    if (orderAdapter != null) {
                        orderAdapter.notifyDataSetChanged();
                    }
                    // The animation is ended here because no request is made on this branch.
                    refreshScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing the list and setting the index back to 0 makes the reply take the
                // new-adapter branch, which replaces the old list.
                rechargeList = null;
                pageIndex = 0;
                requestParams.put("index", pageIndex);
                getData("获取充值记录列表", requestParams, 1210);
            }
        });
    }

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    @Override
    public void initView() {
        setContentView(R.layout.ac_cz_order);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getTintManager().setStatusBarTintEnabled(true);
            getTintManager().setNavigationBarTintEnabled(true);
            getTintManager().setStatusBarTintResource(R.color.title_top_color);
        }else{
            getTintManager().setStatusBarTintEnabled(false);
        }
        refreshScrollView = (PullToRefreshScrollView)findViewById(R.id.sv_parent);
        // 设置上拉加载更多
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        orderListView = (ListView)findViewById(R.id.list_views);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
        if(requestCode == 1210 && data != null){
            rechargeList = (List<RechargeDetailEntity>)data;
            // Page 0 builds and attaches a new adapter, and any later page is passed to the
            // existing adapter's restore.
            if(pageIndex == 0)
            {
                orderAdapter = new MyCzOrderListviewAdapter(MyCzOrderAC.this,rechargeList);
                orderAdapter.notifyDataSetChanged();
                orderListView.setAdapter(orderAdapter);
            }else
            {
                orderAdapter.restore(rechargeList);
            }
            refreshScrollView.onRefreshComplete();
        }
    }
}
