package com.mimevan.print.wxapi;

import a.c.b.a.g.d;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.mimevan.print.R;
import com.mimevan.print.constant.WxConstants;

import java.util.HashMap;
import java.util.Map;

public class WxPayHelper {
    a.c.b.a.f.a_2 payRequest;
    private Context context;
    private a.c.b.a.g.a_2 wxApi;

    private String prepayId;

    private String partnerId;

    private String nonceStr;

    private String timeStamp;

    private String sign;

    private String extData;

    Map<String, String> params;

    public WxPayHelper(Context context) {
        this.context = context;
    }

    private void sendRequest() {
        wxApi.a(WxConstants.wxAppId);
        Log.d("Pay","发起微信支付申请"+wxApi.a(payRequest));
    }

    /**
     * 微信支付
     *  @param prepayId  交易会话ID
     * @param nonceStr 随机串
     * @param timeStamp 时间戳
     * @param sign    签名
     * @param extData 回调参数
     * @param partnerId 商户号
     */
    public void pay(String prepayId, String nonceStr, String timeStamp, String sign, String extData, String partnerId) {

        wxApi = d.a(context,null);
        if (!wxApi.a()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        payRequest = new a.c.b.a.f.a_2();
        //注册app id
        wxApi.a(WxConstants.wxAppId);

        this.prepayId = prepayId;

        this.nonceStr = nonceStr;

        this.partnerId = partnerId;

        this.timeStamp = timeStamp;

        this.sign = sign;
        this.extData = extData;

        new PrepayTask().execute();
    }

    private class PrepayTask extends AsyncTask<Void, Void, Map<String, String>> {
        private ProgressDialog progressDialog;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(context, context.getString(R.string.Tips), context.getString(R.string.wechat_pay_tip1));
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            params = new HashMap<>();
            params.put("prepayId", prepayId);

            try {
                buildRequest();
                sendRequest();
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            return null;
        }
    }


    private void buildRequest() {
        payRequest.c = WxConstants.wxAppId;
        payRequest.d = partnerId;
        payRequest.e = params.get("prepayId");
        payRequest.h = "Sign=WXPay";
        payRequest.f = nonceStr;
        payRequest.g = timeStamp;
        payRequest.j = extData;
        payRequest.i = sign;
    }
}
