/*
 * Runs the recharge screen, where the user buys a product from a server-provided list. Request
 * 4110 loads the products into the grid, and the user picks one and a payment channel. After
 * ticking the agreement, request 4120 creates the order. The response routes to Alipay, whose
 * blocking call runs on a worker thread and posts its result to payHandler as message 4130. It can
 * instead route to WeChat, where prepayId is kept and completion is detected in onResume through a
 * preference entry. On success the screen either returns RESULT_OK to a caller that passed the
 * "order" extra, or closes and opens MyCzOrderAC.
 */
package com.mimevan.print.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.mimevan.androidbase.base.view.MyGirdView;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.R;
import com.mimevan.print.adapter.PayListviewAdapter;
import com.mimevan.print.pay.PayResult;
import com.mimevan.print.bizEnum.PayTypeEnum;
import com.mimevan.print.constant.ProductConstants;
import com.mimevan.print.entity.BeePay;
import com.mimevan.print.entity.CmsArticle;
import com.mimevan.print.entity.CzOrderReturnEntity;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.MyWebview;
import com.mimevan.print.wxapi.WxPayHelper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CzAC extends BaseAc{
    private Button payButton;
    private RadioGroup payTypeGroup;
    private MyGirdView gridView;
    private PayListviewAdapter payAdapter;
    private boolean fromOrder;
    /**
     * Starts as the WeChat code, so a payment can be sent even if the radio group never reports a
     * change; the listener below overwrites it and the pay button sends it as "payType".
     */
    private String payType = PayTypeEnum.wxAppPay.getCode();
    CheckBox agreeCheckBox;
    TextView agreementText;
    /**
     * Stays null until a WeChat order response arrives, and onResume skips its completion check
     * while it is null. Once set, it forms the preference key rechargeModule + prepayId.
     */
    private String prepayId = null;

    @Override
    public void initData() {
        // The product list request takes no parameters; code 4110 routes its response to the first
        // branch of onSuccessResultHttpData.
        TreeMap<String,Object> map = new TreeMap<String,Object>();
        getData("获取蜜币产品列表", map, 4110);
    }

    @Override
    public void initEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // The adapter remembers the position, so getSelectPay later returns this item;
                // notifying redraws the grid to show the selection.
                payAdapter.setSelect(position);
                payAdapter.notifyDataSetChanged();
            }
        });

        payTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only these two radio ids are mapped; any other checked id leaves payType as it
                // was.
                if(checkedId == R.id.rd_ali){
                    payType = PayTypeEnum.aliAppPay.getCode();
                }else if(checkedId == R.id.rd_wx){
                    payType = PayTypeEnum.wxAppPay.getCode();
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing before the 4110 response has built the adapter, or while no product
                // is selected; the agreement check runs only after that.
                if(payAdapter!=null && payAdapter.getSelectPay()!=null) {
                    if(!agreeCheckBox.isChecked()){
                        showToast("请阅读协议后勾选已经阅读");
                        return;
                    }
                    BeePay beemoney = payAdapter.getSelectPay();
                    TreeMap<String, Object> map = new TreeMap<String, Object>();
                    map.put("payType",payType);
                    // The order is identified by the selected product's id; the 4120 response
                    // carries the channel-specific payment data.
                    map.put("beeMoneyId",beemoney.getId());
                    getData("充值支付接口", map, 4120);
                }
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TreeMap<String,Object> param = new TreeMap<String,Object>();
                // The agreement is always fetched as CMS article id "1"; the 4140 response opens
                // it in MyWebview.
                param.put("id","1");
                getData("获取指定cms明细", param, 4140);
            }
        });
    }
    @Override
    public void initTitleBar() {
        setBackButton();
    }
    @Override
    public void initView() {
        setContentView(R.layout.ac_cz);
        // Status and navigation bar tinting is enabled only on KitKat or later; older devices turn
        // the status bar tint off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getTintManager().setStatusBarTintEnabled(true);
            getTintManager().setNavigationBarTintEnabled(true);
            getTintManager().setStatusBarTintResource(R.color.title_top_color);
        }else{
            getTintManager().setStatusBarTintEnabled(false);
        }

        gridView = (MyGirdView)findViewById(R.id.gv_paylist);
        payTypeGroup = (RadioGroup)findViewById(R.id.container_rg);
        payButton = (Button)findViewById(R.id.btn_pay);
        agreeCheckBox = (CheckBox)findViewById(R.id.cb_xy);
        agreementText = (TextView)findViewById(R.id.tv_xy);
        // Defaults to false when the "order" extra is absent, and decides whether success returns
        // a result to the caller or opens the recharge order list.
        fromOrder = getIntent().getBooleanExtra("order",false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WeChat reports back outside this activity, so completion is checked when the user
        // returns. A non-empty value stored under rechargeModule + prepayId counts as paid. For
        // example, prepayId "abc" is looked up under rechargeModule + "abc".
        if(prepayId != null)
        {
            String key = ProductConstants.rechargeModule+prepayId;
            if(PreferenceUtil.getString(key,"").length() > 0)
            {
                if(fromOrder){
                    Intent intent = new Intent();
                    intent.putExtra("result",true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else {
                    // Finishing before forwarding removes the recharge screen, so pressing back on
                    // the order list does not come back here.
                    finish();
                    forward(MyCzOrderAC.class);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press in the order flow reports RESULT_FIRST_USER with "result" true, which
        // differs from the RESULT_OK sent on success, so the caller can tell leaving apart from
        // paying.
        if(fromOrder){
            Intent intent = new Intent();
            intent.putExtra("result",true);
            setResult(Activity.RESULT_FIRST_USER, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
        // Each branch needs non-null data; a null response for any code is ignored.
        if(requestCode == 4110 && data != null){
            // A fresh adapter replaces any earlier one, so a reload drops the previous selection.
            List<BeePay> list = (List<BeePay>)data;
            //设置布局显示
            payAdapter = new PayListviewAdapter(CzAC.this,list);
            gridView.setAdapter(payAdapter);
            payAdapter.notifyDataSetChanged();
        }else if(requestCode == 4140 && data != null){
            CmsArticle cmsEntity = (CmsArticle) data;
            Bundle bundle = new Bundle();
            bundle.putString("content",cmsEntity.getContent());
            bundle.putString("title",cmsEntity.getTitle());
            forward(MyWebview.class,bundle);
        }else if(requestCode == 4120 && data != null){
            final CzOrderReturnEntity orderReturn = (CzOrderReturnEntity) data;
            // The channel is taken from the server's response, not from the local payType field; a
            // response code matching neither channel does nothing.
            if(orderReturn.getPayType().equals(PayTypeEnum.aliAppPay.getCode())){
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and the
                // result goes through payHandler because the success and failure handling touches
                // the UI.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 构造PayTask 对象
                        PayTask alipay = new PayTask(CzAC.this);
                        // 调用支付接口，获取支付结果
                        Map<String,String> result = alipay.payV2(orderReturn.getAutograph(),true);
                        LogUtils.info(result.toString());

                        Message msg = new Message();
                        msg.what = 4130;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }else if(orderReturn.getPayType().equals(PayTypeEnum.wxAppPay.getCode())){
                // prepayId is stored before WeChat is launched so that onResume can check for
                // completion; rechargeModule is also passed to the helper.
                prepayId = orderReturn.getWxPayInfo().get("prepayid").toString();
                // The signing fields come from the nested "newPayInfo" JSON string, not from the
                // top-level wxPayInfo map.
                JSONObject jsonObject = JSON.parseObject(orderReturn.getWxPayInfo().get("newPayInfo").toString());
                WxPayHelper wxPayHelper = new WxPayHelper(this);
                wxPayHelper.pay(jsonObject.get("prepayid").toString(),jsonObject.get("nonceStr").toString(),jsonObject.get("timeStamp").toString(),jsonObject.get("paySign").toString(),ProductConstants.rechargeModule,jsonObject.get("partnerId").toString());
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if(msg.what == 4130){
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.parse();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Finishes the same way as the WeChat path in onResume.
                    if(fromOrder){
                        Intent intent = new Intent();
                        intent.putExtra("result",true);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }else {
                        CzAC.this.finish();
                        forward(MyCzOrderAC.class);
                    }
                } else {
                    // "8000"代表支付结果确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        showToast("支付结果确认中!");
                    } else {
                        // 其他值视为支付失败
                        showToast("支付失败!");
                    }
                }
            }

        };
    };
}
