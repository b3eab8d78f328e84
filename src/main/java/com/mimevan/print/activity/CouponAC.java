/*
 * Shows the user's coupons in a pull-to-refresh list and opens a help article from the title bar.
 * The list request is sent on start and on every pull, with the same empty parameter map, under
 * call id 1240. Its reply either builds a fresh adapter or, when pageIndex is not 0, passes the
 * list to the existing adapter's restore. The right title button fetches CMS entry 2 under call id
 * 1241 and forwards its title and content to MyWebview.
 */
package com.mimevan.print.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mimevan.print.R;
import com.mimevan.print.adapter.MyCouponAdapter;
import com.mimevan.print.entity.CmsArticle;
import com.mimevan.print.entity.CouponsEntity;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.MyWebview;

import java.util.List;
import java.util.TreeMap;

public class CouponAC extends BaseAc  {


    private PullToRefreshScrollView refreshLayout;
    private ListView listView;
    private MyCouponAdapter couponAdapter;
    /**
     * Chooses between building a new adapter (when 0) and calling restore on the existing one.
     */
    private int pageIndex=0;

    private List<CouponsEntity>coupons;
    private TextView emptyView;
    /**
     * Shared request parameters, left empty, reused by the first load and by both refresh
     * directions.
     */
    TreeMap<String, Object> params;
    @Override
    public void initData() {



        params = new TreeMap<>();

        getData("优惠券列表",params,1240);


    }

    @Override
    public void initEvent() {
        // The list comes whole in one reply, so a pull either way loads it again.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData("优惠券列表",params,1240);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData("优惠券列表",params,1240);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });
    }

    @Override
    public void initTitleBar() {
        setBackButton();
        setRightButtonText("使用说明",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreeMap<String, Object> params=new TreeMap<>();
                params.put("id","2");
                getData("获取指定cms明细",params,1241);

            }
        });
    }

    @Override
    public void initView() {

        setContentView(R.layout.ac_activity_coupon);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getTintManager().setStatusBarTintEnabled(true);
            getTintManager().setNavigationBarTintEnabled(true);
            getTintManager().setStatusBarTintResource(R.color.title_top_color);

        } else {
            getTintManager().setStatusBarTintEnabled(false);
        }

       refreshLayout=findViewById(R.id.sv_parent);
       // BOTH enables pull-down and pull-up, and initEvent wires each one to a reload.
       refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);

        listView=findViewById(R.id.list_views);
         emptyView= (TextView) findViewById(R.id.listview_empty);
        // ListView shows this text in place of the rows whenever the adapter is empty or not yet
        // set.
        listView.setEmptyView(emptyView);

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onSuccessResultHttpData(int callId, Object data) {
        super.onSuccessResultHttpData(callId, data);

        if(callId==1240&&data!=null) {

              // The reply is cast without a check, so its elements must be CouponsEntity objects.
              coupons=(List<CouponsEntity>)data;
              if(pageIndex==0) {
                  couponAdapter = new MyCouponAdapter(this, coupons);
                  couponAdapter.notifyDataSetChanged();
                  listView.setAdapter(couponAdapter);
              }
              else{
                  couponAdapter.restore(coupons);

              }
              // Ends the pull indicator that either refresh direction started.
              refreshLayout.onRefreshComplete();
          }
        else if(callId==1241&&data!=null){
            CmsArticle article=(CmsArticle)data;
            Bundle bundle=new Bundle();
            bundle.putString("content", article.getContent());
            bundle.putString("title", article.getTitle());
            // The article travels to MyWebview as two String extras, content and title, in this
            // Bundle.
            forward(MyWebview.class, bundle);

        }


    }
}
