/*
 * Lets the user pick one or more coupons and returns the choice to the caller. The coupon list is
 * fetched with request code 1240 on start and on every pull. Each tap toggles a coupon in
 * selectedIds and selectedUuids, and the first chosen coupon fixes the type, ifCommon value and,
 * for type 1, paper type that later picks must match. Confirming returns select=true with the
 * uuids, type, type name, paper type and summed num. The cancel button and the back key return
 * select=false, also with RESULT_OK, so callers must read that flag rather than the result code.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mimevan.print.R;
import com.mimevan.print.adapter.SelectCouponAdapter;
import com.mimevan.print.entity.CouponsEntity;
import com.mimevan.print.view.BaseAc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 选择优惠券
 */

public class SelectCouponAC extends BaseAc {

    private PullToRefreshScrollView scrollView;
    private ListView listView;
    private TextView emptyView;
    private Button submitButton;
    private Button noSubmitButton;

    private SelectCouponAdapter adapter;
    private List<CouponsEntity> coupons; //服务端返回列表
    /**
     * Stays 0 here, so each reply takes the first branch in onSuccessResultHttpData.
     */
    private int pageIndex = 0; //分页下标

    @Override
    public void initTitleBar() {
        setBackButton();
    }

    TreeMap<String,Object> params;

    //选择的优惠券列表uuid
    List<String> selectedUuids = new ArrayList<>();
    /**
     * Maps coupon id to uuid; it decides whether a tap adds or removes a coupon and is what the
     * adapter uses to mark selected rows, while selectedUuids keeps the same uuids in tap order
     * for the result.
     */
    Map<Long,String> selectedIds = new HashMap<>();
    /**
     * -1 means no coupon is selected yet; the first pick sets selectType, selectIfCommon and, for
     * type 1, selectPaperType, and they return to -1 when the last coupon is removed.
     */
    int selectType = -1;
    String selectTypeName = "";
    int selectIfCommon = -1;
    /**
     * Sum of num over the selected coupons, sent back as the extra "num".
     */
    int selectNum = 0;
    int selectPaperType = -1;
    @Override
    public void initData() {
        params = new TreeMap<>();
        getData("优惠券列表",params,1240);
    }

    @Override
    public void initEvent() {
        // 列表一次返回全部优惠券，上拉下拉都重新加载
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData("优惠券列表",params,1240);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getData("优惠券列表",params,1240);
            }
        });
        noSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("select",false);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing selected only shows a toast and keeps the screen open.
                if(selectedIds.size()==0){
                    showToast("请选择优惠券");
                    return;
                }
                Intent intent = new Intent();
                // The uuids go back as a String array under "coupon" in the order they were
                // tapped.
                String[] uuids = new String[selectedUuids.size()];
                selectedUuids.toArray(uuids);
                intent.putExtra("select",true);
                intent.putExtra("coupon", uuids);
                intent.putExtra("selecttype", selectType);
                intent.putExtra("selecttypename", selectTypeName);
                intent.putExtra("paperType", selectPaperType);
                intent.putExtra("num", selectNum);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a selected coupon removes it; otherwise the coupon is checked against
                // the current constraints and rejected with a toast on the first mismatch, before
                // any selection state changes.
                CouponsEntity entity = coupons.get(position);
                if(!selectedIds.containsKey(entity.getId())){
                    if(selectType == -1){
                        selectType = entity.getType();
                    }else {
                        if(selectType != entity.getType()){
                            showToast("请选择相同类型的券!");
                            return;
                        }
                    }
                    if(selectIfCommon == -1){
                        selectIfCommon = entity.getIfCommon();
                    }else {
                        if(selectIfCommon!=entity.getIfCommon()){
                            showToast("该券不能和其他券组合使用！");
                            return;
                        }
                    }
                    // Paper type is compared only for type 1 coupons; example: with a type 1,
                    // paper type 2 coupon chosen, a type 1, paper type 3 coupon is rejected while
                    // another paper type 2 one is added.
                    if(selectType == 1){
                        if(selectPaperType == -1){
                            selectPaperType = entity.getPaperType();
                        }else {
                            if(selectPaperType!=entity.getPaperType()){
                                showToast("请选择相同类型的券！");
                                return;
                            }
                        }
                    }
                    selectedUuids.add(entity.getUuid());
                    selectedIds.put(entity.getId(),entity.getUuid());

                    selectNum += entity.getNum();
                    // The type name comes from the most recently added coupon.
                    selectTypeName = entity.getTypeName();
                }else {
                    selectNum -= entity.getNum();
                    selectedUuids.remove(entity.getUuid());
                    selectedIds.remove(entity.getId());
                    // Once the selection is empty the constraints reset, so the next tap may start
                    // a different type.
                    if(selectedIds.size()==0){
                        selectType = -1;
                        selectIfCommon = -1;
                        selectNum += 0;
                        selectPaperType = -1;
                    }
                }
                // Refreshes row highlighting from selectedIds after every add or remove.
                adapter.restoreSelect(selectedIds);
            }
        });
    }

    @Override
    public void initView() {
        setContentView(R.layout.ac_activity_selectcoupon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getTintManager().setStatusBarTintEnabled(true);
            getTintManager().setNavigationBarTintEnabled(true);
            getTintManager().setStatusBarTintResource(R.color.title_top_color);
        } else {
            getTintManager().setStatusBarTintEnabled(false);
        }
        scrollView = (PullToRefreshScrollView) findViewById(R.id.sv_parent);
        // Both pull directions are enabled, and both reload the full list.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);

        listView = (ListView) findViewById(R.id.list_views);
        noSubmitButton = (Button) findViewById(R.id.no_submit);
        submitButton = (Button) findViewById(R.id.btn_submit);
        emptyView = (TextView) findViewById(R.id.listview_empty);
        listView.setEmptyView(emptyView);
    }

    /**
     * The back key returns the same select=false result as the cancel button.
     */
    @Override
    public void onBackPressed(){
        Intent intent = new Intent();
        intent.putExtra("select",false);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    public void onSuccessResultHttpData(int requestId, Object data) {
        super.onSuccessResultHttpData(requestId, data);
        if (requestId == 1240) {
            if (data != null) {
                // The list is replaced on each reply, and selectedIds is reapplied to the new
                // adapter so coupons picked before the reload stay marked by id.
                coupons = (List<CouponsEntity>) data;
                if (pageIndex == 0) {
                    adapter = new SelectCouponAdapter(this, coupons);
                    adapter.restoreSelect(selectedIds);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                } else {
                    adapter.restore(coupons);
                }
                // Ends the pull-to-refresh indicator once the list is shown.
                scrollView.onRefreshComplete();
            }
        }

    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
