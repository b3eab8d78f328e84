/*
 * Exercises the order confirmation screen against the test server. open uploads a generated PDF
 * and launches the screen; the tests then set a device, copies and options and check the unit
 * price and total. Balance payment is followed with a recharge round trip through CzAC, Alipay
 * through PayTask's test hook, and WeChat through replies fed to WXPayEntryActivity.
 * finishedPrinting is the shared check that an order completed. The text, click and device helpers
 * read the fields open sets, so open must run first. The coupon tests cover SelectCouponAC's
 * mixing rules and how a chosen coupon changes the total.
 */
package com.mimevan.print.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.entity.CouponsEntity;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.mimevan.print.JobTestSupport;
import com.mimevan.print.R;
import com.mimevan.print.fragment.MyCenterFmTest;
import com.mimevan.print.view.MyWebview;
import com.mimevan.print.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.mimevan.print.JobTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Configure a print order, scan the printer, pick coupons, pay by balance, Alipay or WeChat Pay. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmAcTest {

    /**
     * Set by open and read by the text, click, device and finishedPrinting helpers.
     * couponMixingRules never calls open and uses none of them.
     */
    private OrderConfirmAc ac;
    /**
     * Kept so a test can pause and resume the screen, which is when the screen reads a WeChat
     * answer.
     */
    private ActivityController<OrderConfirmAc> screen;

    /** Signs in, uploads a PDF of the pages as HomeFm does, opens the order screen with the extras PreviewFileAc sends. */
    private OrderConfirmAc open(String phone, int pages, int photoType) throws Exception {
        JobTestSupport.signIn(phone);
        // The PDF is written with iText, one paragraph per page. The page count passed to the
        // screen comes from the upload reply, not from the argument.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.pdf");
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(pdf));
        doc.open();
        for (int i = 0; i < pages; i++) {
            doc.newPage();
            doc.add(new Paragraph("page " + i));
        }
        doc.close();
        JSONObject file = JobTestSupport.upload(pdf);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmAc.class)
                .putExtra("fileId", file.getLong("id")).putExtra("fileUUID", file.getString("uuid"))
                .putExtra("prePageMoney", 0.0).putExtra("name", "doc.pdf").putExtra("path", "doc.pdf")
                .putExtra("pages", file.getInt("pages")).putExtra("agreementUrl", "").putExtra("imgUrl", "");
        // Only photo orders get printType 2 and a photoType; passing 0 leaves the screen in
        // document mode.
        if (photoType > 0) {
            intent.putExtra("printType", 2).putExtra("photoType", photoType);
        }
        screen = Robolectric.buildActivity(OrderConfirmAc.class, intent).setup();
        ac = screen.get();
        // The balance label appearing shows that the start-up requests have returned, so tests
        // start from a loaded screen.
        idleUntil(() -> text(R.id.tv_ye).startsWith("账号余额支付（"));
        return ac;
    }

    private String text(int id) {
        return ((TextView) ac.findViewById(id)).getText().toString();
    }

    private void device(String no) throws Exception {
        // The wait below relies on the unit price text changing. A device number that leaves it
        // unchanged gives idleUntil nothing to detect.
        String before = text(R.id.tv_pre_money);
        ((EditText) ac.findViewById(R.id.ed_device)).setText(no);
        idleUntil(() -> !text(R.id.tv_pre_money).equals(before));
    }

    private void click(int id) {
        ac.findViewById(id).performClick();
        // Running the queued main-thread work makes the click's effects visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Searches the view tree depth first for a Button with exactly this label. It clicks the first
     * match and returns the click's result, or returns false if there is no match.
     */
    private static boolean clickIn(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickIn(((ViewGroup) v).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** Answers the latest dialog (an AlertView) with the button of this label. */
    private static void answerDialog(String message, String label) throws Exception {
        // Waits until the newest dialog is a showing AlertDialog with exactly this message, so an
        // older dialog is never answered by mistake.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertTrue(clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tops up the balance by a recharge paid through the Alipay stand-in's test hook. */
    @SuppressWarnings("unchecked")
    private static void topUp10() throws Exception {
        Map<String, Object> p = new HashMap<>();
        p.put("payType", "aliAppPay");
        // Recharge option 1; once it is synced, the balance reads 10.
        p.put("beeMoneyId", 1);
        Map<String, Object> data = (Map<String, Object>) new Gson().fromJson(JobTestSupport.call("POST", "recharge/pay", p), Map.class).get("data");
        // Arms PayTask so the next payV2 reports success. Without it the payment fails, as the
        // Alipay test shows.
        PayTask.payNextForTest();
        // The signed string comes back from recharge/pay under data.autograph. payV2's result map
        // is forwarded unchanged to pay/sync.
        Map<String, Object> paid = new HashMap<>(new PayTask(null).payV2((String) data.get("autograph"), true));
        assertTrue(JobTestSupport.call("POST", "pay/sync", paid).contains("\"flag\":true"));
    }

    private void finishedPrinting() throws Exception {
        idleUntil(() -> {
            // The screen finishes after a delay, so each check first advances the main looper by
            // 500 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return ac.isFinishing();
        });
        assertEquals("打印提交完成，等待打印", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(ac).getResultCode());
        assertEquals("1", shadowOf(ac).getResultIntent().getStringExtra("jumpOrderFm"));
    }

    @Test
    public void configureThenPayWithBalanceAfterRecharge() throws Exception {
        open("13700000001", 3, 0);
        // A fresh account starts with a zero balance, which the pattern accepts with or without
        // decimals.
        assertTrue(text(R.id.tv_ye).matches("账号余额支付（0(\\.0*)?密币）"));
        assertEquals("3页", text(R.id.tv_page_nums));
        device("10001");
        // Device 10001 prices a page at 0.5.
        assertEquals("0.5", text(R.id.tv_pre_money));
        click(R.id.tv_add);
        // Two copies of three pages: 3 x 2 x 0.5 = 3.0.
        assertEquals("￥3.0元", text(R.id.tv_money));
        click(R.id.rdb_2);
        // The rdb_2 choice brings the total to 2.0, that is four page-copies at 0.5.
        assertEquals("￥2.0元", text(R.id.tv_money));
        click(R.id.tb_color);
        assertEquals("1.5", text(R.id.tv_pre_money));
        // Colour raises the unit price to 1.5, so the same four page-copies cost 6.0.
        assertEquals("￥6.0元", text(R.id.tv_money));
        click(R.id.tb_color);
        click(R.id.tb_hx);
        assertEquals(4, ac.orientation);
        click(R.id.tb_sm);
        assertEquals(2, ac.bothSides);
        click(R.id.tv_add);
        click(R.id.tv_sub);
        // Changing the copy count does not reset the two-sided setting.
        assertEquals(2, ac.bothSides);
        assertEquals("￥2.0元", text(R.id.tv_money));

        click(R.id.tv_xy);
        idleUntil(() -> shadowOf(ac).peekNextStartedActivity() != null);
        Intent web = shadowOf(ac).getNextStartedActivity();
        assertEquals(MyWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("充值及打印服务协议", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("content").contains("打印服务协议"));

        click(R.id.pay_ye);
        // Paying before the agreement box is ticked is refused before any dialog opens.
        assertEquals("请阅读协议后勾选已经阅读", toast());
        click(R.id.cb_xy);
        click(R.id.pay_ye);
        answerDialog("是否使用余额去支付？", "去支付");
        answerDialog("余额不足，是否去充值？", "去充值");
        // Choosing to recharge starts CzAC for a result, with the order flag set.
        Intent cz = shadowOf(ac).getNextStartedActivityForResult().intent;
        assertEquals(CzAC.class.getName(), cz.getComponent().getClassName());
        assertTrue(cz.getBooleanExtra("order", false));
        topUp10();
        // The result is delivered as CzAC would send it, and the screen reloads the balance, which
        // now reads 10.
        shadowOf(ac).receiveResult(cz, Activity.RESULT_OK, new Intent().putExtra("result", true));
        idleUntil(() -> text(R.id.tv_ye).matches("账号余额支付（10(\\.0*)?密币）"));

        click(R.id.pay_ye);
        answerDialog("是否使用余额去支付？", "去支付");
        finishedPrinting();
        // Balance after paying the 2.0 order: 10 - 2 = 8.00.
        assertTrue(JobTestSupport.call("POST", "user/balance", new HashMap<>()).contains("\"money\":8.00"));
    }

    @Test
    public void alipayUnpaidFailsThenPaidSyncsPollsAndPrints() throws Exception {
        open("13700000002", 2, 0);
        click(R.id.cb_xy);
        click(R.id.pay_ali);
        // Checks run in order: the device number first, then the copy count.
        assertEquals("请填入设备编号", toast());
        device("10001");
        ((EditText) ac.findViewById(R.id.ed_pages)).setText("0");
        click(R.id.pay_ali);
        // Zero copies is refused as if the field were empty.
        assertEquals("打印份数不能为空", toast());
        ((EditText) ac.findViewById(R.id.ed_pages)).setText("");
        click(R.id.tv_sub);
        // An empty copy field counts as 1 for both minus and plus, never going to 0 or 2.
        assertEquals("1", text(R.id.ed_pages));
        ((EditText) ac.findViewById(R.id.ed_pages)).setText("");
        click(R.id.tv_add);
        assertEquals("1", text(R.id.ed_pages));
        ((EditText) ac.findViewById(R.id.ed_pages)).setText("2");
        // Two pages, two copies, 0.5 each: 2.0.
        assertEquals("￥2.0元", text(R.id.tv_money));
        click(R.id.pay_ali);
        // PayTask is not armed, so the first Alipay attempt fails and the screen stays open.
        idleUntil(() -> "支付失败，请重新支付".equals(toast()));
        PayTask.payNextForTest();
        click(R.id.pay_ali);
        finishedPrinting();
        String orders = JobTestSupport.call("POST", "order/list", new HashMap<>());
        // The server order records 2.00 paid, two copies, and a pay status and print status of 1.
        assertTrue(orders.contains("\"money\":2.00,\"printNum\":2,\"payStatus\":1,\"printStatus\":1"));
    }

    private static WXPayEntryActivity wechatAnswers(int errCode, String extData, String prepayId) {
        // Builds the reply a WeChat payment returns. The toasts below show errCode 0 as success,
        // -1 as failure and -2 as cancel.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        resp.prepayId = prepayId;
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = b;
        // send delivers the bundle as an intent to this app's entry activity. That intent is taken
        // from the application's shadow and used to build the activity.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
        // The entry activity handles the reply during start-up and finishes at once.
        assertTrue(entry.isFinishing());
        return entry;
    }

    @Test
    public void wechatPayNeedsWechatAndOrderReadsItsAnswerOnResume() throws Exception {
        open("13700000003", 1, 0);
        device("10001");
        click(R.id.cb_xy);
        click(R.id.pay_wx);
        // The not-installed toast appears, yet the prepay id has already been fetched from the
        // server.
        idleUntil(() -> "未安装微信".equals(toast()));
        java.lang.reflect.Field f = OrderConfirmAc.class.getDeclaredField("prepayId");
        f.setAccessible(true);
        // The private prepayId is read so the replies built below can name this order.
        String prepayId = (String) f.get(ac);
        assertTrue(prepayId.startsWith("wx"));
        wechatAnswers(-2, "print", prepayId);
        assertEquals("取消支付！", toast());
        wechatAnswers(-1, "print", prepayId);
        assertEquals("支付失败请联系客服！", toast());
        // After the cancel and failure replies, resuming the screen does not finish it.
        screen.pause().resume();
        assertFalse(ac.isFinishing());
        wechatAnswers(0, "recharge", "wxr1");
        assertEquals("支付成功！", toast());
        // A recharge reply is stored under rechargewxr1, the prefix plus the prepay id, and does
        // not complete the print order.
        assertEquals("wxr1", PreferenceUtil.getString("rechargewxr1", ""));
        wechatAnswers(0, "print", prepayId);
        assertEquals("支付成功等待打印!", toast());
        // The print order acts on its successful reply only when the screen resumes.
        screen.pause().resume();
        finishedPrinting();
    }

    @Test
    public void scannedQrCodeFillsDeviceNumber() throws Exception {
        open("13700000004", 1, 0);
        // Camera permission is granted so the scan button opens ScanActivity instead of asking
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.iv_device_scan);
        Intent scan = shadowOf(ac).getNextStartedActivityForResult().intent;
        ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
        // A 240 x 240 QR code of a URL carrying printerNo is drawn in black and white pixels. The
        // scan view then decodes it directly.
        BitMatrix m = new QRCodeWriter().encode("https://print.example/p?printerNo=10002", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                frame.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        ((QRCodeView) scanner.findViewById(R.id.zxingview)).decodeBitmap(frame);
        assertTrue(scanner.isFinishing());
        shadowOf(ac).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals("10002", text(R.id.ed_device));
        // Device 10002 prices a document page at 0.6.
        idleUntil(() -> text(R.id.tv_pre_money).equals("0.6"));
        // A plain number in content is taken as the device number too.
        ac.onActivityResult(OrderConfirmAc.scanRequest, Activity.RESULT_OK, new Intent().putExtra("content", "10001"));
        assertEquals("10001", text(R.id.ed_device));
    }

    @Test
    public void serverCouponsChosenReachOrderAndPrice() throws Exception {
        open("13700000005", 3, 0);
        device("10001");
        click(R.id.tv_select);
        Intent pick = shadowOf(ac).getNextStartedActivityForResult().intent;
        SelectCouponAC sc = Robolectric.buildActivity(SelectCouponAC.class, pick).setup().get();
        ListView list = sc.findViewById(R.id.list_views);
        idleUntil(() -> list.getAdapter() != null);
        // The test server gives this account two coupons.
        assertEquals(2, list.getAdapter().getCount());
        PullToRefreshBase<?> sv = sc.findViewById(R.id.sv_parent);
        MyCenterFmTest.pull(sv, true);
        // Pull-up finds no further page and leaves the list unchanged.
        idleUntil(() -> !sv.isRefreshing());
        sc.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择优惠券", toast());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        // Picking the second coupon after the first is refused, so only one stays chosen.
        assertEquals("该券不能和其他券组合使用！", toast());
        sc.findViewById(R.id.btn_submit).performClick();
        Intent chosen = shadowOf(sc).getResultIntent();
        assertEquals(1, chosen.getStringArrayExtra("coupon").length);
        shadowOf(ac).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals("已选择5A4纸打印券优惠券", text(R.id.tv_select));
        // The 2.5 discount exceeds the 1.5 total (three pages at 0.5), so the total stops at 0.
        assertEquals("总金额1.5- 优惠2.5=0元", text(R.id.tv_money));
        click(R.id.cb_xy);
        // With nothing to pay, the Alipay button completes the order even though PayTask is not
        // armed.
        click(R.id.pay_ali);
        finishedPrinting();
        // The used coupon's uuid no longer appears in the account's list.
        assertFalse(JobTestSupport.call("POST", "coupon/list", new HashMap<>()).contains(chosen.getStringArrayExtra("coupon")[0]));
    }

    @Test
    public void couponMixingRules() throws Exception {
        JobTestSupport.signIn("13700000006");
        SelectCouponAC sc = Robolectric.buildActivity(SelectCouponAC.class).setup().get();
        ListView list = sc.findViewById(R.id.list_views);
        idleUntil(() -> list.getAdapter() != null);
        // Five coupons: a, d and e are combinable page coupons (paper 1 for a, paper 2 for d and
        // e), b has another type, and c is not combinable.
        String json = "[{id:1,uuid:a,type:1,typeName:A4,ifCommon:1,paperType:1,num:2},{id:2,uuid:b,type:2,ifCommon:1,num:1},"
                + "{id:3,uuid:c,type:1,ifCommon:0,paperType:1,num:1},{id:4,uuid:d,type:1,typeName:P,ifCommon:1,paperType:2,num:3},"
                + "{id:5,uuid:e,type:1,typeName:P,ifCommon:1,paperType:2,num:1}]";
        List<CouponsEntity> coupons = Arrays.asList(new Gson().fromJson(json, CouponsEntity[].class));
        // The coupons are fed to the screen's success handler as if they were a server reply.
        sc.onSuccessResultHttpData(1240, new java.util.ArrayList<>(coupons));
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        // a then b: the types differ.
        assertEquals("请选择相同类型的券!", toast());
        list.performItemClick(null, 2, 0);
        // c has ifCommon 0, so it cannot join a.
        assertEquals("该券不能和其他券组合使用！", toast());
        list.performItemClick(null, 3, 0);
        // d matches a's type but not its paper type. This message ends in a full-width mark,
        // unlike the message for b.
        assertEquals("请选择相同类型的券！", toast());
        // Clicking a again deselects it, so d and e can be chosen together.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 3, 0);
        list.performItemClick(null, 4, 0);
        sc.findViewById(R.id.btn_submit).performClick();
        Intent chosen = shadowOf(sc).getResultIntent();
        assertArrayEquals(new String[]{"d", "e"}, chosen.getStringArrayExtra("coupon"));
        assertEquals(2, chosen.getIntExtra("paperType", 0));
        // Both have paper type 2, and their counts add up: 3 + 1 = 4.
        assertEquals(4, chosen.getIntExtra("num", 0));
    }

    @Test
    public void photoOrderPriceAndPrinterRules() throws Exception {
        open("13700000007", 1, 1);
        device("10001");
        assertEquals("此打印机不支持照片打印！", toast());
        // Device 10001 does not print photos, so the field is cleared.
        assertEquals("", text(R.id.ed_device));
        device("10002");
        // Device 10002 prices a photo at 4.
        assertEquals("4", text(R.id.tv_pre_money));
        click(R.id.tv_add);
        // Two copies of one photo at 4 makes 8, shown without decimals.
        assertEquals("￥8元", text(R.id.tv_money));
        ac.onActivityResult(OrderConfirmAc.couponRequest, Activity.RESULT_OK, new Intent().putExtra("select", true).putExtra("coupon", new String[]{"x"})
                .putExtra("selecttype", 1).putExtra("paperType", 1).putExtra("num", 1));
        // A paper-type-1 coupon is refused on a photo order.
        assertEquals("请选择照片纸冲印券", toast());
        ac.onActivityResult(OrderConfirmAc.couponRequest, Activity.RESULT_OK, new Intent().putExtra("select", true).putExtra("coupon", new String[]{"x"})
                .putExtra("selecttype", 2).putExtra("paperType", 2).putExtra("num", 1));
        // A coupon with selecttype 2 is refused with an upgrade message.
        assertEquals("该优惠券请升级app后使用！", toast());
        ac.onActivityResult(OrderConfirmAc.couponRequest, Activity.RESULT_OK, new Intent().putExtra("select", true).putExtra("coupon", new String[]{"x"})
                .putExtra("selecttype", 1).putExtra("paperType", 2).putExtra("num", 1).putExtra("selecttypename", "照片纸冲印券"));
        // One photo coupon at the unit price of 4: 8 - 4 = 4.
        assertEquals("总金额8- 优惠4=4元", text(R.id.tv_money));
    }
}
