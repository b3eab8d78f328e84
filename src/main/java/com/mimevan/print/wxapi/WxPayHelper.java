/*
 * Starts a WeChat payment from the prepay id, nonce, timestamp, signature and partner id passed in
 * by the caller. pay checks that WeChat is installed, copies the values into fields and starts
 * PrepayTask. The task's onPostExecute runs on the UI thread, dismisses the progress dialog, then
 * builds the PayReq from those fields and sends it. The fields, params and payRequest are state
 * shared across these steps, and the result arrives later in WXPayEntryActivity.onResp.
 */
package com.mimevan.print.wxapi;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
    PayReq payRequest;
    private Context context;
    private IWXAPI wxApi;

    private String prepayId;

    private String partnerId;

    private String nonceStr;

    private String timeStamp;

    private String sign;

    private String extData;

    /**
     * Filled in onPostExecute with the prepay id; buildRequest reads the id back from here, so it
     * must be set first.
     */
    Map<String, String> params;

    public WxPayHelper(Context context) {
        this.context = context;
    }

    private void sendRequest() {
        wxApi.registerApp(WxConstants.wxAppId);
        Log.d("Pay","发起微信支付申请"+wxApi.sendReq(payRequest));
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

        wxApi = WXAPIFactory.createWXAPI(context,null);
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_LONG).show();
            // Returns before any field is set or the task starts, so no request is sent.
            return;
        }
        // A fresh request object for each call, left empty until buildRequest fills it after the
        // task.
        payRequest = new PayReq();
        //注册app id
        wxApi.registerApp(WxConstants.wxAppId);

        this.prepayId = prepayId;

        this.nonceStr = nonceStr;

        this.partnerId = partnerId;

        this.timeStamp = timeStamp;

        this.sign = sign;
        this.extData = extData;

        // The values are only stored here; the request is built and sent once the task completes.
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
            // Shown before the background step so the user sees that payment is starting.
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
                // Any exception while building or sending is shown as a toast instead of
                // propagating.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            // No background work is done; onPostExecute ignores this null result.
            return null;
        }
    }


    private void buildRequest() {
        payRequest.appId = WxConstants.wxAppId;
        payRequest.partnerId = partnerId;
        payRequest.prepayId = params.get("prepayId");
        // Fixed package value used for app payment requests.
        payRequest.packageValue = "Sign=WXPay";
        payRequest.nonceStr = nonceStr;
        payRequest.timeStamp = timeStamp;
        payRequest.extData = extData;
        // The signature is used as given, not computed here, so it must match these exact field
        // values.
        payRequest.sign = sign;
    }
}
