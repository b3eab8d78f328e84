package com.mimevan.print.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.print.R;
import com.mimevan.print.adapter.MyOrderListviewAdapter;
import com.mimevan.print.entity.PrintOrderPageEntity;
import com.mimevan.print.view.BaseFm;

import java.util.TreeMap;

/**
 * Description : 我的订单
 **/

public class OrderFm extends BaseFm {

    private PullToRefreshScrollView scrollView;
    private ListView listView;
    private MyOrderListviewAdapter adapter;
    /**
     * This one map is reused for every page request, and only "index" is rewritten. It exists only
     * after initData has run.
     */
    TreeMap<String, Object> params;
    private PrintOrderPageEntity pageEntity;
    /**
     * Zero-based page number. It also decides in onHttpSuccess whether the list is rebuilt or
     * extended.
     */
    private int pageIndex = 0;

    @Override
    protected View createView() {
        setStatusBarDarkMode(true);
        View root = getInflater().inflate(R.layout.fm_order, null);
        scrollView = (PullToRefreshScrollView) root.findViewById(R.id.sv_parent);
        // BOTH enables pull-down to reload from the first page and pull-up to load the next page.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = (ListView) root.findViewById(R.id.subjectlist_views);
        TitleView title = (TitleView) root.findViewById(R.id.title);

        return root;
    }

    @Override
    public void initData() {
        params = new TreeMap<>();
        // Ten rows per page, so index 2 asks for the third block of ten.
        params.put("size", 10);
        params.put("index", pageIndex);
        sendRequest("我的订单", params, 110);
    }

    @Override
    public void initEvent() {
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            // Pull-up relies on pageEntity from an earlier 110 response to know whether more pages
            // exist. Until a page has answered (first load, or a pull-down still pending or failed)
            // there is nothing to extend, so the pull only ends.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //加载下一页
                if (pageEntity == null) {
                    scrollView.onRefreshComplete();
                } else if (!pageEntity.isLast()) {
                    pageIndex += 1;
                    params.put("index", pageIndex);
                    sendRequest("我的订单", params, 110);
                } else {
                    showToast("没有更多了!");
                    adapter.notifyDataSetChanged();
                    // The refresh must still be completed here, or the pull-up indicator stays
                    // visible when no request is sent.
                    scrollView.onRefreshComplete();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //重置到第一页
                pageEntity = null;
                pageIndex = 0;
                params.put("index", pageIndex);
                sendRequest("我的订单", params, 110);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 响应订单列表请求
     */
    @Override
    public void onHttpSuccess(int requestCode, Object result) {
        super.onHttpSuccess(requestCode, result);
        if (requestCode == 110 && result != null) {
            pageEntity = (PrintOrderPageEntity) result;
            // Page 0 builds a fresh adapter from the response. Later pages hand their content to
            // the existing adapter through restore.
            if (pageIndex == 0) {
                adapter = new MyOrderListviewAdapter(getContext(), pageEntity.getContent());
                adapter.notifyDataSetChanged();
            } else {
                adapter.restore(pageEntity.getContent());
            }
            // Ends the pull indicator and reattaches the adapter after every page response,
            // including the first load.
            scrollView.onRefreshComplete();
            listView.setAdapter(adapter);
        }
    }

    /**
     * A failed page request ends the pull indicator. A failed next page is not counted as loaded,
     * so the next pull-up asks for it again.
     */
    @Override
    public void onHttpError(int requestCode, HttpErrorInfo errorMsg) {
        super.onHttpError(requestCode, errorMsg);
        if (requestCode == 110) {
            if (pageIndex > 0) {
                pageIndex -= 1;
            }
            scrollView.onRefreshComplete();
        }
    }

    @Override
    public String getPageName() {
        return OrderFm.class.getName();
    }

    @Override
    public void initTitleBar() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
