/*
 * Receives WeChat payment results: onCreate and onNewIntent pass the incoming intent to the SDK,
 * which then calls back onResp with the outcome. On success, the extData sent with the request
 * picks the preference key prefix, print or recharge, under which the prepay id is stored so other
 * code can find the paid order. Failure and cancel codes show a toast, and the activity closes
 * after every result.
 */
package com.mimevan.print.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.constant.ProductConstants;
import com.mimevan.print.constant.WxConstants;

/**
 * @描述 微信支付 回调Activity,
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which relies on it already existing.
     */
    private IWXAPI payApi;

    /**
     * 微信应用回调(需要在微信应用客户端中调用处理返回信息)
     *
     */
    @Override
    public void onResp(BaseResp resp) {
        try {
            Log.d("Pay","微信支付"+resp.errCode);
            int ret = resp.errCode;
            //成功
            if (ret == 0) {//支付完成

                // A success code is assumed to come with a payment response; a failed cast is
                // caught by the catch below.
                PayResp payResp=(PayResp)resp;
                //打印
                if(ProductConstants.printModule.equals(payResp.extData)){
                    // For prepay id X the key is the print module constant followed by X, and the
                    // stored value is X itself.
                    PreferenceUtil.putString(ProductConstants.printModule+payResp.prepayId,
                            payResp.prepayId);
                    Toast.makeText(this,
                            "支付成功等待打印!",
                            Toast.LENGTH_LONG).show();
                }
                //充值或其他
                else if(ProductConstants.rechargeModule.equals(payResp.extData)){
                    // The recharge key follows the same pattern with the recharge module prefix;
                    // any other extData stores nothing but still closes.
                    PreferenceUtil.putString(ProductConstants.rechargeModule+payResp.prepayId,
                            payResp.prepayId);
                    Toast.makeText(this,
                            "支付成功！",
                            Toast.LENGTH_LONG).show();
                }
                finish();
            }
            //支付失败
            if (ret == -1) {//支付失败
                Toast.makeText(this,
                        "支付失败请联系客服！",
                        Toast.LENGTH_LONG).show();
            }
            //支付取消
            if (ret == -2) {//支付取消
                Toast.makeText(this,
                        "取消支付！",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
           // Runs for every result code and after any exception, so the activity closes whatever
           // the outcome.
           finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payApi = WXAPIFactory.createWXAPI(this,WxConstants.wxAppId);
        payApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the result now being handled.
        setIntent(intent);
        payApi.handleIntent(intent, this);

    }

    /**
     * Requests from WeChat are ignored; only payment responses matter here.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }
}
