package com.mimevan.print.wxapi;

import a.c.b.a.g.b_2;
import a.c.b.a.g.d;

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
public class WXPayEntryActivity extends Activity implements b_2 {

    private a.c.b.a.g.a_2 payApi;

    /**
     * 微信应用回调(需要在微信应用客户端中调用处理返回信息)
     *
     */
    @Override
    public void a(a.c.b.a.c.b_2 resp) {
        try {
            Log.d("Pay","微信支付"+resp.a);
            int ret = resp.a;
            //成功
            if (ret == 0) {//支付完成

                a.c.b.a.f.b_2 payResp=(a.c.b.a.f.b_2)resp;
                //打印
                if(ProductConstants.printModule.equals(payResp.c)){
                    PreferenceUtil.putString(ProductConstants.printModule+payResp.b,
                            payResp.b);
                    Toast.makeText(this,
                            "支付成功等待打印!",
                            Toast.LENGTH_LONG).show();
                }
                //充值或其他
                else if(ProductConstants.rechargeModule.equals(payResp.c)){
                    PreferenceUtil.putString(ProductConstants.rechargeModule+payResp.b,
                            payResp.b);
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
           finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payApi = d.a(this,WxConstants.wxAppId);
        payApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        payApi.a(intent, this);

    }

    @Override
    public void a(a.c.b.a.c.a_2 baseReq) {

    }
}
