/*
 * Shows the user's print orders as a paged list inside a scroll view that can be pulled in both
 * directions. Every load calls getData with flag 110, a page "size" of 10 and a zero-based "index"
 * taken from pageIndex, and pageIndex and params are shared by all the callers. initData and
 * onResume each request page 0. Pulling down resets to page 0, and pulling up requests the next
 * page only while the last response says more remain. onSuccessResultHttpData builds a fresh
 * adapter when a reply arrives while pageIndex is 0, and passes later pages to restore on the
 * existing adapter. Tapping an item's child view opens CommentAC with that order's id.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.print.R;
import com.mimevan.print.adapter.MyOrderListviewAdapter;
import com.mimevan.print.entity.PrintOrderPageEntity;
import com.mimevan.print.view.BaseAc;

import java.util.TreeMap;

public class MyOrderAC extends BaseAc {
    /**
     * Null until the first flag-110 reply arrives while pageIndex is 0.
     */
    private MyOrderListviewAdapter adapter;
    /**
     * Zero-based, so the second page is requested with index 1.
     */
    private int pageIndex = 0;
    private PullToRefreshScrollView scrollView;
    private ListView listView;
    /**
     * Holds the last page reply. Its isLast flag controls whether pulling up sends another
     * request.
     */
    private PrintOrderPageEntity pageEntity;

    /**
     * The listener in initEvent reads this field each time it fires, so it always sees the map
     * that onResume most recently created.
     */
    TreeMap<String, Object> params;
    TextView emptyView;

    @Override
    public void initData() {
        params = new TreeMap<>();
        params.put("size", 10);
        params.put("index", pageIndex);
        getData("用户获取订单", params, 110);
    }

    @Override
    public void initEvent() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // pageEntity comes from the last successful response. Without one, or once it is
                // the last page, no request is sent, so the refresh indicator has to be closed here.
                if (pageEntity != null && !pageEntity.isLast()) {
                    // For example, after page 0 arrives with isLast false, pageIndex becomes 1 and
                    // the same map is resent with size still 10.
                    pageIndex++;
                    params.put("index", pageIndex);
                    getData("用户获取订单", params, 110);

                } else {
                    // The toast also appears when no reply has arrived yet, because pageEntity is
                    // still null.
                    showToast("没有更多了!");
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    scrollView.onRefreshComplete();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //重置数据
                pageEntity = null;
                pageIndex = 0;
                params.put("index", pageIndex);
                getData("用户获取订单", params, 110);
            }
        });

        // 设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    @Override
    public void initTitleBar() {
        // 初始化标题栏样式
        setBackButton();
    }

    @Override
    public void initView() {
        setContentView(R.layout.ac_order);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getTintManager().setStatusBarTintEnabled(true);
            getTintManager().setNavigationBarTintEnabled(true);
            // 设置状态栏颜色
            getTintManager().setStatusBarTintResource(R.color.title_top_color);
        } else {
            getTintManager().setStatusBarTintEnabled(false);
        }
        setStatusBarDarMode(true);
        scrollView = findViewById(R.id.sv_parent);
        // BOTH enables pulling in both directions, which is needed for both callbacks in initEvent
        // to fire.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);

        listView = findViewById(R.id.subjectlist_views);
        TitleView titleView = findViewById(R.id.title);
        emptyView = findViewById(R.id.tv_nodata);
        // The ListView shows tv_nodata in place of the rows whenever the adapter has no items.
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // 重置分页数据
        pageIndex = 0;
        // A new map replaces the old one, so the "index" left by earlier paging is gone and page 0
        // is requested.
        params = new TreeMap<>();
        params.put("size", 10);
        params.put("index", pageIndex);
        getData("用户获取订单", params, 110);
    }

    @Override
    public void onSuccessResultHttpData(int restFulStatusFlag, Object entity) {
        super.onSuccessResultHttpData(restFulStatusFlag, entity);
        if (restFulStatusFlag == 110) {
            if (entity != null) {
                // The cast assumes a flag-110 reply always carries a PrintOrderPageEntity.
                pageEntity = (PrintOrderPageEntity) entity;
                // 首次加载
                if (pageIndex == 0) {
                    adapter = new MyOrderListviewAdapter(this, pageEntity.getContent());
                    adapter.notifyDataSetChanged();
                    adapter.setOnMyClickListener(new MyOrderListviewAdapter.OnMyClickListener() {
                        @Override
                        public void onItemChildClick(BaseAdapter adapter, View childView, int position, Long id) {
                            Bundle bundle = new Bundle();
                            // The callback's own adapter parameter shadows the field, so the field
                            // is named explicitly, and its item id is sent to CommentAC as
                            // "orderId".
                            bundle.putLong("orderId", MyOrderAC.this.adapter.getItemId(position));
                            forward(CommentAC.class, bundle);
                        }
                    });
                } else {
                    adapter.restore(pageEntity.getContent());
                }
                // Called for every handled reply, which closes the indicator whichever pull
                // direction started the request.
                scrollView.onRefreshComplete();
                // The adapter is set again after every page, including pages that only called
                // restore.
                listView.setAdapter(adapter);
            }
        }
    }
}
