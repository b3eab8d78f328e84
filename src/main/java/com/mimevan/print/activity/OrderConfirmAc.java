/*
 * Runs the order screen for printing one uploaded file: the user sets copies, device number,
 * layout, colour and an optional coupon, sees the price, and pays by Alipay, by WxPayHelper or
 * from the account balance. Typing or scanning a device number of five or more characters fetches
 * that device's prices and capabilities, which feed calculateTotal and refreshPrice. Each pay
 * button checks its inputs and then sends a device check. Only the success of that check builds
 * the order request, and the order response picks the payment path. Network calls go through
 * getData with a request code, and each answer comes back to onSuccessResultHttpData, which routes
 * on that code. The price fields, the print option ints, the coupon fields and printOrderReturn
 * are shared across these callbacks. Every successful path ends by returning RESULT_OK with
 * "jumpOrderFm" set to "1" and finishing.
 */
package com.mimevan.print.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.view.LoadingDialog;
import com.mimevan.print.R;
import com.mimevan.print.bizEnum.PayTypeEnum;
import com.mimevan.print.constant.ProductConstants;
import com.mimevan.print.entity.CmsArticle;
import com.mimevan.print.entity.PaySycnEntity;
import com.mimevan.print.entity.PrintOrderReturnEntity;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.MyWebview;
import com.mimevan.print.wxapi.WxPayHelper;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Also listens to the pages-per-sheet radio group, which is registered in initEvent and answered
 * in onCheckedChanged.
 */
public class OrderConfirmAc extends BaseAc implements RadioGroup.OnCheckedChangeListener {

  /**
   * what values for payHandler messages. SDK_PAY_FLAG carries the Alipay result map, and
   * SDK_QUERY_FLAG triggers one order-status poll.
   */
  private static final int SDK_PAY_FLAG = 1;
  private static final int SDK_QUERY_FLAG = 3;

  TextView titleText;
  TextView moneyText;
  TextView pageNumsText;
  TextView preMoneyText;
  TextView xyText;
  TextView addButton;
  TextView subButton;
  TextView selectCouponText;
  EditText pagesEdit;
  EditText deviceEdit;
  ImageView scanImage;
  LinearLayout aliPayLayout;
  LinearLayout wxPayLayout;
  LinearLayout balancePayLayout;
  TextView balanceText;
  CheckBox agreementCheck;
  RadioGroup numGroup;
  RadioButton defaultRadio;
  ToggleButton hxToggle;
  ToggleButton smToggle;
  ToggleButton colorToggle;
  LinearLayout colorLayout;
  LinearLayout smLayout;
  LinearLayout numLayout;
  LinearLayout settingLayout;
  /**
   * Request codes given to getData or forwardForResult. Responses and activity results are routed
   * back by comparing against these values, so all of them must stay distinct.
   */
  public static int scanRequest = 1004;
  public static int submitOrderResult = 1005;
  public static int insufficientBalanceResult = 1014;
  public static int payStatusSyncResult = 1006;
  public static int queryOrderStatusResult = 1007;
  public static int submitPrintResult = 1008;
  public static int cmsDetailRequest = 1009;
  public static int printDeviceCheckResult = 1011;
  public static int printWithBalanceResult = 1015;
  public static int deviceCheckPriceResult = 1010;
  public static int balanceQueryResult = 1016;
  public static int rechargeRequest = 1017;
  public static int couponRequest = 1018;
  /**
   * Created when the payment sync succeeds. It is dismissed when a poll succeeds or when the
   * retries run out.
   */
  protected LoadingDialog waitDialog;
  /**
   * Set only on the WxPayHelper path. While it is null, onResume does nothing.
   */
  private String prepayId = null;
  /**
   * Holds the order response, so that later polls and the print submission can read its order
   * number.
   */
  PrintOrderReturnEntity printOrderReturn;
  /**
   * Set by the Alipay and WxPayHelper buttons before the device check and sent with the order. The
   * balance path sends the account code instead.
   */
  String payType;
  /**
   * 1 for single-sided and 2 when the duplex toggle is on. refreshPrice forces it back to 1 when
   * the device does not report duplex. It is used as a divisor, so it must never be zero.
   */
  int bothSides = 1;
  /**
   * Taken from the radio group as 1, 2, 4, 6 or 9. It is the divisor when sheets are rounded up,
   * so it never drops to zero.
   */
  int pagesPerSheet = 1;
  /**
   * 3 while the orientation toggle is off and 4 while it is on. The value is sent unchanged with
   * the order.
   */
  int orientation = 3;
  /**
   * Recomputed from the price fields below by both calculateTotal and refreshPrice before each
   * use.
   */
  private BigDecimal unitPrice = new BigDecimal("1");
  /**
   * These per-sheet prices stay zero until a device price response arrives, so the total shown
   * before then is 0.
   */
  private BigDecimal backDocMoney = new BigDecimal("0");
  private BigDecimal colorDocMoney = new BigDecimal("0");
  private BigDecimal photoMoney = new BigDecimal("0");
  private BigDecimal licencePhotoMoney = new BigDecimal("0");
  /**
   * 1 while the colour toggle is off and 2 while it is on. For printType 1, it chooses between
   * backDocMoney and colorDocMoney.
   */
  int printColor = 1;
  /**
   * Read from the "printType" extra. Value 1 shows the document settings rows. Value 2 hides them
   * and prices from the photo fields.
   */
  int printType = 1;
  /**
   * Photo types 1 and 2 are priced with licencePhotoMoney. Any other value uses photoMoney.
   */
  int photoType = 0;
  /**
   * Page count of the file, from the "pages" extra. When it is below 1, every pay button stops
   * with a toast.
   */
  int pageCount = 1;
  /**
   * Number of extra status polls allowed after a failed poll. With 5, at most six polls run in
   * total. It is never reset, so it is shared by every payment made in this activity.
   */
  int retryCount = 5;
  /**
   * Print style reported by the device, defaulting to 1. A photo job (printType 2) on a device
   * whose style is not 2 is rejected.
   */
  int printStyleCode = 1;
  /**
   * Seeded from printType and then overwritten by the device's printColor. For printType 1,
   * refreshPrintTypeViews shows the colour row only when this is 2.
   */
  int colorMode = 1;
  /**
   * Whether the device reports duplex, from ifPrintDouble, defaulting to 1. refreshPrice reads it
   * to show or hide the duplex row.
   */
  int doubleSided = 1;
  Long fileId;
  String fileUuid;
  String fileName;
  private BigDecimal prePageMoney = new BigDecimal("1");
  private BigDecimal allMoney = new BigDecimal("1");
  /**
   * Written by the balance button and read later inside its confirmation callback as the "pages"
   * value.
   */
  Integer pageCharge = 0;
  boolean useCoupon = false;//是否使用优惠券
  /**
   * The coupon fields are filled from the SelectCouponAC result. A discount applies only when
   * couponType is 1 and couponPaperType equals printType.
   */
  String couponUuids[];
  String couponTypeName = "";
  int couponType = -1;
  int couponNum = 0;
  int couponPaperType = 0;

  /**
   * Assumes the launching intent has extras. A missing key gives 0, null or false from the Bundle
   * getters.
   */
  @Override public void initData() {
    defaultRadio.setChecked(true);
    fileId = getIntent().getExtras().getLong("fileId");
    fileUuid = getIntent().getExtras().getString("fileUUID");
    Double prePage = getIntent().getExtras().getDouble("prePageMoney");
    fileName = getIntent().getExtras().getString("name");
    String path = getIntent().getExtras().getString("path");
    String agreementUrl = getIntent().getExtras().getString("agreementUrl");
    // getInt returns 0 when "pages" is missing. That makes the sheet count 0 and blocks payment
    // later.
    Integer pages = getIntent().getExtras().getInt("pages");
    photoType = getIntent().getExtras().getInt("photoType", 0);
    titleText.setText(fileName);
    pageNumsText.setText(pages + "页");
    preMoneyText.setText(prePage + "元");
    pageCount = pages;
    // Going through the string keeps the shown decimal, so 0.1 stays 0.1 instead of the double's
    // binary expansion.
    prePageMoney = new BigDecimal(prePage.toString());
    // At this point the device prices are still zero, so this first total is 0.
    moneyText.setText("￥" + calculateTotal() + "元");
    printType = getIntent().getExtras().getInt("printType", 1);
    // The same reset is repeated in the device watcher when the number is shortened below five
    // characters.
    if (printType == 1) {
      colorMode = 1;
      printStyleCode = 1;
    } else {
      colorMode = 2;
      printStyleCode = 2;
    }
    refreshPrintTypeViews();
    refreshPrice();
    // Starts the balance query. Its answer fills balanceText under balanceQueryResult.
    getData("余额", new TreeMap(), balanceQueryResult);
  }

  /**
   * Resets the toggles on every call, so each device price response clears the user's duplex and
   * colour choices. When a toggle's checked state actually changes, its listener runs and updates
   * bothSides or printColor.
   */
  private void refreshPrintTypeViews() {
    if(this.printType==1){
      smLayout.setVisibility(View.VISIBLE);
      numLayout.setVisibility(View.VISIBLE);
      settingLayout.setVisibility(View.VISIBLE);
      smToggle.setChecked(false);
      colorToggle.setChecked(false);
      defaultRadio.setChecked(true);
      if(this.colorMode==1){
        colorLayout.setVisibility(View.GONE);
      }else if(this.colorMode==2){
        defaultRadio.setChecked(true);
        colorLayout.setVisibility(View.VISIBLE);
      }
    }else if(this.printType==2){
      colorLayout.setVisibility(View.GONE);
      smLayout.setVisibility(View.GONE);
      numLayout.setVisibility(View.GONE);
      settingLayout.setVisibility(View.GONE);
      // Checking the colour toggle sets printColor to 2 through its listener, so photo jobs always
      // count as colour.
      colorToggle.setChecked(true);
      smToggle.setChecked(false);
      defaultRadio.setChecked(true);
    }
  }

  @Override public void initEvent() {

    pagesEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      // Empty text is skipped, so clearing the field keeps the last total on screen.
      @Override public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
          refreshPrice();
        }
      }
    });
    // 跳转到扫描
    scanImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Request code 9993 must match the one checked in onPermissionGranted. Without that, the
        // scan would not open after permission is granted.
        if (requestPermissionIfNeeded(Manifest.permission.CAMERA, 9993)) {
          forwardForResult(ScanActivity.class, scanRequest);
        }
      }
    });
    numGroup.setOnCheckedChangeListener(this);
    // 减去打印份数
    subButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // An empty copies field counts as 0. The count never goes below 1, and the minus button
        // is shown as disabled at that floor.
        Integer copies = Integer.parseInt(pagesEdit.getText().toString().equals("") ? "0" : pagesEdit.getText().toString()) - 1;
        if (copies <= 1) {
          copies = 1;
          subButton.setBackgroundResource(R.drawable.ico_subtract_noallow);
        }
        pagesEdit.setText(copies.toString());
      }
    });

    //添加打印份数
    addButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // An empty field becomes 1. Any increase makes the minus button look enabled again.
        Integer copies = Integer.parseInt(pagesEdit.getText().toString().equals("") ? "0" : pagesEdit.getText().toString()) + 1;
        subButton.setBackgroundResource(R.drawable.ico_subtract_allow);
        pagesEdit.setText(copies.toString());
      }
    });

    smToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // Duplex changes only the sheet count sent as "pages" in the device check, not the displayed
      // price, so no refreshPrice call is made here.
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          bothSides = 2;
        } else {
          bothSides = 1;
        }
      }
    });

    hxToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          orientation = 4;
        } else {
          orientation = 3;
        }
      }
    });

    colorToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          printColor = 2;
        } else {
          printColor = 1;
        }
        // The price depends on the colour choice, so it is recomputed at once.
        refreshPrice();
      }
    });

    aliPayLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        payType = PayTypeEnum.aliAppPay.getCode();
        // The checks run in order: copies, device number, agreement, then page count. Only the
        // first failing check shows its toast.
        if (StringUtils.isBlank(pagesEdit.getText().toString()) || Integer.parseInt(
            pagesEdit.getText().toString()) == 0) {
          showToast("打印份数不能为空");
          return;
        }
        if (StringUtils.isBlank(deviceEdit.getText().toString())) {
          showToast("请填入设备编号");
          return;
        }
        if (!agreementCheck.isChecked()) {
          showToast("请阅读协议后勾选已经阅读");
          return;
        }
        if (pageCount < 1) {
          showToast("页数获取错误请，重新上传文件，或关注公众号《示例服务号》联系客服");
          return;
        }
        Integer pageCharge = 0;
        Integer count = 0;
        // count is pageCount divided by bothSides, rounded up. For example, 5 pages duplex gives 5
        // % 2 = 1, so 2 + 1 = 3.
        if (pageCount > 0) {
          if (pageCount % pagesPerSheet > 0) {
            pageCharge = pageCount / pagesPerSheet + 1;
          } else {
            pageCharge = pageCount / pagesPerSheet;
          }
          if (pageCount % bothSides > 0) {
            count = pageCount / bothSides + 1;
          } else {
            count = pageCount / bothSides;
          }
        }
        TreeMap treeMap = new TreeMap<>();
        treeMap.put("printNum", pagesEdit.getText().toString());
        treeMap.put("deviceNo", deviceEdit.getText().toString());
        treeMap.put("printStyle", printType);
        treeMap.put("pages", count);
        // Answered under printDeviceCheckResult, which builds the order using the payType set
        // above.
        getData("打印设备检测", treeMap, printDeviceCheckResult);
      }
    });

    wxPayLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Same flow as the Alipay button, differing only in the payType recorded for the order.
        payType = PayTypeEnum.wxAppPay.getCode();
        if (StringUtils.isBlank(pagesEdit.getText().toString()) || Integer.parseInt(
            pagesEdit.getText().toString()) == 0) {
          showToast("打印份数不能为空");
          return;
        }
        if (StringUtils.isBlank(deviceEdit.getText().toString())) {
          showToast("请填入设备编号");
          return;
        }
        if (!agreementCheck.isChecked()) {
          showToast("请阅读协议后勾选已经阅读");
          return;
        }

        if (pageCount < 1) {
          showToast("页数获取错误请，重新上传文件，或关注公众号《示例服务号》联系客服");
          return;
        }

        Integer pageCharge = 0;
        Integer count = 0;
        if (pageCount > 0) {
          if (pageCount % pagesPerSheet > 0) {
            pageCharge = pageCount / pagesPerSheet + 1;
          } else {
            pageCharge = pageCount / pagesPerSheet;
          }
          if (pageCount % bothSides > 0) {
            count = pageCount / bothSides + 1;
          } else {
            count = pageCount / bothSides;
          }
        }
        TreeMap treeMap = new TreeMap<>();
        treeMap.put("printNum", pagesEdit.getText().toString());
        treeMap.put("deviceNo", deviceEdit.getText().toString());
        treeMap.put("printStyle", printType);
        treeMap.put("pages", count);
        getData("打印设备检测", treeMap, printDeviceCheckResult);
      }
    });

    selectCouponText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        forwardForResult(SelectCouponAC.class, couponRequest);
      }
    });

    // Does not set payType. The order built after the device check always uses the account pay
    // code.
    balancePayLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        if (StringUtils.isBlank(pagesEdit.getText().toString()) || Integer.parseInt(
            pagesEdit.getText().toString()) == 0) {
          showToast("打印份数不能为空");
          return;
        }

        if (StringUtils.isBlank(deviceEdit.getText().toString())) {
          showToast("请填入设备编号");
          return;
        }

        if (!agreementCheck.isChecked()) {
          showToast("请阅读协议后勾选已经阅读");
          return;
        }

        if (pageCount < 1) {
          showToast("页数获取错误请，重新上传文件，或关注公众号《示例服务号》联系客服");
          return;
        }

        // The second rounding overwrites the first, so pageCharge ends as pageCount divided by
        // bothSides, rounded up. For example, 7 pages duplex gives 4.
        if (pageCount > 0) {
          if (pageCount % pagesPerSheet > 0) {
            pageCharge = (pageCount / pagesPerSheet);
            pageCharge += 1;
          } else {
            pageCharge = pageCount / pagesPerSheet;
          }
          if (pageCount % bothSides > 0) {
            pageCharge = (pageCount / bothSides);
            pageCharge += 1;
          } else {
            pageCharge = pageCount / bothSides;
          }
        }
        new AlertView("", "是否使用余额去支付？", "取消", new String[] {
            "去支付"
        }, null, OrderConfirmAc.this, AlertView.Style.Alert, new OnItemClickListener() {
          @Override public void onItemClick(Object o, int position) {
            // Position 0 is the single confirm button. Cancelling sends nothing.
            if (position == 0) {
              TreeMap treeMap = new TreeMap<>();
              treeMap.put("printNum", pagesEdit.getText().toString());
              treeMap.put("deviceNo", deviceEdit.getText().toString());
              treeMap.put("printStyle", printType);
              treeMap.put("pages", pageCharge);
              // The same device check is answered under printWithBalanceResult, so the account-pay
              // order follows.
              getData("打印设备检测", treeMap, printWithBalanceResult);
            }
          }
        }).show();
      }
    });

    xyText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        TreeMap treeMap = new TreeMap<>();
        // Fetches CMS article 1. Its response opens the article's title and content in MyWebview.
        treeMap.put("id", "1");
        getData("获取指定cms明细", treeMap, cmsDetailRequest);
      }
    });

    // 监听输入的内容
    deviceEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable s) {
        // Five or more characters triggers a price lookup. Failures for that lookup are silenced
        // in onResponsFailed. A shorter number resets the modes but keeps any prices already
        // fetched.
        if (s.toString().length() >= 5) {
          TreeMap treeMap = new TreeMap<>();
          treeMap.put("deviceNo", s.toString());
          getData("设备纸张单价获取2", treeMap, deviceCheckPriceResult, false);
        } else {
          if (printType == 1) {
            colorMode = 1;
            printStyleCode = 1;
          } else {
            colorMode = 2;
            printStyleCode = 2;
          }
          refreshPrintTypeViews();
          refreshPrice();
        }
      }
    });


  }

  @Override public void initTitleBar() {
    setBackButton();
  }

  @Override public void initView() {
    setStatusBarDarMode(true);
    setContentView(R.layout.ac_order_confirm);
    this.titleText = (TextView) findViewById(R.id.tv_title);
    this.moneyText = (TextView) findViewById(R.id.tv_money);
    this.pageNumsText = (TextView) findViewById(R.id.tv_page_nums);
    this.preMoneyText = (TextView) findViewById(R.id.tv_pre_money);
    this.xyText = (TextView) findViewById(R.id.tv_xy);
    this.pagesEdit = (EditText) findViewById(R.id.ed_pages);
    this.deviceEdit = (EditText) findViewById(R.id.ed_device);
    this.scanImage = (ImageView) findViewById(R.id.iv_device_scan);
    this.aliPayLayout = (LinearLayout) findViewById(R.id.pay_ali);
    this.agreementCheck = (CheckBox) findViewById(R.id.cb_xy);
    this.defaultRadio = (RadioButton) findViewById(R.id.rdb_1);
    this.numGroup = (RadioGroup) findViewById(R.id.rg_num);
    this.hxToggle = (ToggleButton) findViewById(R.id.tb_hx);
    this.smToggle = (ToggleButton) findViewById(R.id.tb_sm);
    this.colorToggle = (ToggleButton) findViewById(R.id.tb_color);
    this.addButton = (TextView) findViewById(R.id.tv_add);
    this.subButton = (TextView) findViewById(R.id.tv_sub);
    this.selectCouponText = (TextView) findViewById(R.id.tv_select);
    this.colorLayout = (LinearLayout) findViewById(R.id.ll_color);
    this.smLayout = (LinearLayout) findViewById(R.id.ll_sm);
    this.numLayout = (LinearLayout) findViewById(R.id.ll_num);
    this.settingLayout = (LinearLayout) findViewById(R.id.ll_setting);
    this.balancePayLayout = (LinearLayout) findViewById(R.id.pay_ye);
    this.wxPayLayout = (LinearLayout) findViewById(R.id.pay_wx);
    this.balanceText = (TextView) findViewById(R.id.tv_ye);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK results are handled, so a cancelled scan, recharge or coupon pick changes
    // nothing.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == scanRequest) {
        String content = data.getExtras().getString("content");
        // A scanned value starting with http in any letter case is read for printerNo, first in
        // the query and then after a '#'. If neither has it, the field is cleared. Any other
        // content is used directly as the device number. Setting the text runs the device watcher.
        if (content.toLowerCase().indexOf("http") == 0) {
          Map<String, String> params = StringUtils.parseQuery(content);
          if (params.get("printerNo") != null) {
            this.deviceEdit.setText(params.get("printerNo"));
          } else {
            params = StringUtils.parseQueryWithDelimiter(content, "#");
            if (params.get("printerNo") != null) {
              this.deviceEdit.setText(params.get("printerNo"));
            } else {
              this.deviceEdit.setText("");
            }
          }
        } else {
          this.deviceEdit.setText(content);
        }
      } else if (requestCode == rechargeRequest) {
        // After recharging, only the balance is refreshed. The user has to press balance payment
        // again.
        getData("余额", new TreeMap(), balanceQueryResult);
      } else if (requestCode == couponRequest) {
        Bundle bundle = data.getExtras();
        useCoupon = bundle.getBoolean("select");
        if (useCoupon) {
          couponUuids = (String[]) bundle.get("coupon");
          // A missing "selecttype" defaults to 1, the only type refreshPrice applies as a
          // discount.
          couponType = bundle.getInt("selecttype",1);
          couponNum = bundle.getInt("num", 0);
          couponTypeName = bundle.getString("selecttypename");
          couponPaperType = bundle.getInt("paperType", 0);
          selectCouponText.setText("已选择" + couponNum + couponTypeName + "优惠券");
        } else {
          selectCouponText.setText("请选择");
          couponUuids = new String[0];
          couponNum = 0;
          couponTypeName = "";
          couponType = 0;
          couponPaperType = 0;
        }
        refreshPrice();
      }
    }
  }

  @Override public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    switch (checkedId) {
      case R.id.rdb_1:
        pagesPerSheet = 1;
        break;
      case R.id.rdb_2:
        pagesPerSheet = 2;
        break;
      case R.id.rdb_4:
        pagesPerSheet = 4;
        break;
      case R.id.rdb_6:
        pagesPerSheet = 6;
        break;
      case R.id.rdb_9:
        pagesPerSheet = 9;
        break;
      // The fallback keeps the divisor at 1 for any unknown id.
      default:
        pagesPerSheet = 1;
        break;
    }
    refreshPrice();
  }

  @Override public void onResponsFailed(int requestCode, HttpErrorInfo error) {
    // Device price lookups fail quietly because they run while the user types. All other failures
    // go to the base handling.
    if (requestCode != OrderConfirmAc.deviceCheckPriceResult) {
      super.onResponsFailed(requestCode, error);
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // A non-empty preference under printModule plus the stored prepay id is taken to mean the
    // WxPayHelper payment completed. In that case the screen finishes the same way as a completed
    // print.
    if (prepayId != null && PreferenceUtil.getString(ProductConstants.printModule + prepayId, "").length() > 0) {
      showToast("打印提交完成，等待打印");
      Intent intent = new Intent();
      intent.putExtra("jumpOrderFm", "1");
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
  }

  @SuppressLint("HandlerLeak")
  private Handler payHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case SDK_PAY_FLAG: {
          TreeMap treeMap = new TreeMap<>();
          // The Alipay result map is copied into the sync request parameters unchanged.
          treeMap.putAll((HashMap) msg.obj);
          getData("支付同步接口", treeMap, payStatusSyncResult);
          break;
        }
        case SDK_QUERY_FLAG: {
          TreeMap treeMap = new TreeMap<>();
          // Requires printOrderReturn from the order response. Each poll asks the server for that
          // order's status once.
          treeMap.put("orderNo", printOrderReturn.getOrderNo());
          getData("轮询订单状态", treeMap, OrderConfirmAc.queryOrderStatusResult, false);
          break;
        }
        default:
          break;
      }
    }
  };



  /**
   * Routes each successful response by its request code. Codes that are not listed only reach the
   * base handler.
   */
  @Override public void onSuccessResultHttpData(int requestCode, Object data) {
    super.onSuccessResultHttpData(requestCode, data);
    if (requestCode == OrderConfirmAc.submitOrderResult) {
      if (data != null) {
        printOrderReturn = (PrintOrderReturnEntity) data;
        // An order fully covered by a coupon needs no payment, so the screen finishes at once.
        if (printOrderReturn.getIsCouponPay() != null && "true".equals(printOrderReturn.getIsCouponPay())) {
          showToast("打印提交完成，等待打印");
          Intent intent = new Intent();
          intent.putExtra("jumpOrderFm", "1");
          setResult(Activity.RESULT_OK, intent);
          finish();
        } else if (printOrderReturn.getPayType().equals(PayTypeEnum.aliAppPay.getCode())) {
          // payV2 blocks until the user leaves the payment, so it runs on a worker thread. Its
          // result map goes back to the UI thread through payHandler.
          final Runnable payRunnable = new Runnable() {
            @Override public void run() {
              PayTask alipay = new PayTask(OrderConfirmAc.this);
              Map<String, String> result = alipay.payV2(printOrderReturn.getAutograph(), true);
              LogUtils.info(result.toString());
              Message msg = new Message();
              msg.what = SDK_PAY_FLAG;
              msg.obj = result;
              payHandler.sendMessage(msg);
            }
          };
          new Thread(payRunnable).start();
        } else if (printOrderReturn.getPayType().equals(PayTypeEnum.wxAppPay.getCode())) {
          // Kept so that onResume can detect completion of this prepay id.
          prepayId = printOrderReturn.getWxPayInfo().get("prepayid").toString();
          // newPayInfo is a JSON string parsed with fastjson. Its fields go to WxPayHelper
          // together with printModule.
          JSONObject jsonObject =
              JSON.parseObject(printOrderReturn.getWxPayInfo().get("newPayInfo").toString());
          //前往微信支付页面
          WxPayHelper wxPayHelper = new WxPayHelper(this);
          wxPayHelper.pay(jsonObject.get("prepayid").toString(), jsonObject.get("nonceStr").toString(),
              jsonObject.get("timeStamp").toString(), jsonObject.get("paySign").toString(),ProductConstants.printModule,
              jsonObject.get("partnerId").toString());
        }
      }
    } else if (requestCode == OrderConfirmAc.insufficientBalanceResult) {
      if (data != null) {
        printOrderReturn = (PrintOrderReturnEntity) data;
        // isSuccess "1" is treated as insufficient balance and offers a recharge. Any other value
        // is treated as a submitted print.
        if ("1".equals(printOrderReturn.getIsSuccess())) {
          new AlertView("", "余额不足，是否去充值？", "取消", new String[] {
              "去充值"
          }, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override public void onItemClick(Object o, int position) {
              if (position == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("order", true);
                forwardForResult(CzAC.class, OrderConfirmAc.rechargeRequest, bundle);
              }
            }
          }).show();
        } else {
          showToast("打印提交完成，等待打印");
          Intent intent = new Intent();
          intent.putExtra("jumpOrderFm", "1");
          setResult(Activity.RESULT_OK, intent);
          finish();
        }
      }
    } else if (requestCode == OrderConfirmAc.deviceCheckPriceResult) {
      if (data != null) {
        TreeMap treeMap=(TreeMap)data;
        // Each price key that is present overwrites its field. An absent key keeps the earlier
        // value, so switching devices can carry old prices forward.
        if (treeMap.containsKey("prePageMoney")) {
          prePageMoney = new BigDecimal(treeMap.get("prePageMoney").toString());
        }
        if (treeMap.containsKey("backDocMoney")) {
          backDocMoney = new BigDecimal(treeMap.get("backDocMoney").toString());
        }
        if (treeMap.containsKey("colorDocMoney")) {
          colorDocMoney = new BigDecimal(treeMap.get("colorDocMoney").toString());
        }
        if (treeMap.containsKey("photoMoney")) {
          photoMoney = new BigDecimal(treeMap.get("photoMoney").toString());
        }
        if (treeMap.containsKey("licencePhotoMoney")) {
          licencePhotoMoney = new BigDecimal(treeMap.get("licencePhotoMoney").toString());
        }
        if (treeMap.containsKey("printColourTime") && treeMap.get("printColourTime") != null) {
          Integer printColourTime = Integer.valueOf(treeMap.get("printColourTime").toString());
        }
        if (treeMap.containsKey("printPhotoTime") && treeMap.get("printPhotoTime") != null) {
          Integer printPhotoTime = Integer.valueOf(treeMap.get("printPhotoTime").toString());
        }
        if (treeMap.containsKey("printColor") && treeMap.get("printColor") != null) {
          colorMode = Integer.valueOf(treeMap.get("printColor").toString());
        }else{
          printStyleCode = 1;
        }
        if (treeMap.containsKey("ifPrintDouble") && treeMap.get("ifPrintDouble") != null) {
          doubleSided = Integer.valueOf(treeMap.get("ifPrintDouble").toString());
        }else{
          doubleSided = 1;
        }

        if (treeMap.containsKey("printStyle") && treeMap.get("printStyle") != null) {
          printStyleCode = Integer.valueOf(treeMap.get("printStyle").toString());
          // Clearing the device text runs the watcher with short input, which resets the modes and
          // views.
          if(printType == 2 && printStyleCode!=2){
            showToast("此打印机不支持照片打印！");
            deviceEdit.setText("");
          }
        }else{
          printStyleCode = 1;
        }

        // Views are reset before pricing, so the price uses the colour that the reset toggles
        // produce.
        this.refreshPrintTypeViews();
        refreshPrice();
      }
    }else if (requestCode == OrderConfirmAc.payStatusSyncResult) {
      if (data != null) {
        PaySycnEntity paySycnEntity = (PaySycnEntity) data;
        // A successful sync starts polling 1 s later through payHandler.
        if (paySycnEntity.isFlag()) {
          waitDialog = LoadingDialog.create(this);
          waitDialog.setMessage("开始轮询订单状态");
          waitDialog.show();
          payHandler.sendEmptyMessageDelayed(SDK_QUERY_FLAG, 1000);

        } else {
          showToast("支付失败，请重新支付");
        }
      }
    } else if (requestCode == OrderConfirmAc.queryOrderStatusResult) {
      if (data != null) {
        PaySycnEntity paySycnEntity = (PaySycnEntity) data;
        // Once paid, the print is submitted for the same order number, and submitPrintResult
        // finishes the screen.
        if (paySycnEntity.isFlag()) {
          waitDialog.dismiss();
          showToast("支付成功,正提交打印");
          showProgressDialog("支付成功,正在提交打印...");
          TreeMap treeMap = new TreeMap<>();
          treeMap.put("orderNo", printOrderReturn.getOrderNo());
          getData("提交打印", treeMap, OrderConfirmAc.submitPrintResult,false);

        } else {
          // Each failed poll schedules another 1 s later until retryCount reaches 0. Starting at
          // 5, this allows five retries.
          if (retryCount == 0) {
            waitDialog.dismiss();
            showToast("订单支付异常，请联系客服");
            return;
          } else {
            retryCount -= 1;
            payHandler.sendEmptyMessageDelayed(SDK_QUERY_FLAG, 1000);
          }
        }
      }
    } else if (requestCode == OrderConfirmAc.submitPrintResult) {
      // Finishes on any successful response to the print submission, whatever its data.
      showToast("打印提交完成，等待打印");
      Intent intent = new Intent();
      intent.putExtra("jumpOrderFm", "1");
      setResult(Activity.RESULT_OK, intent);
      finish();
    } else if (requestCode == OrderConfirmAc.cmsDetailRequest) {
      if (data != null) {
        CmsArticle cmsArticle = (CmsArticle) data;
        Bundle bundle = new Bundle();
        bundle.putString("content", cmsArticle.getContent());
        bundle.putString("title", cmsArticle.getTitle());
        forward(MyWebview.class, bundle);
      }
    }else if (requestCode == OrderConfirmAc.printDeviceCheckResult) {
      // Builds the Alipay or WxPayHelper order only after the device check succeeds. pages_num is
      // the copies count. payMoney is the total before any coupon, and couponsUuid is added only
      // when a coupon is chosen.
      Integer pages = Integer.parseInt(pagesEdit.getText().toString().equals("") ? "0" : pagesEdit.getText().toString());
      TreeMap treeMap = new TreeMap<>();
      treeMap.put("title", fileName);
      treeMap.put("openId", PreferenceUtil.getString("openId", ""));
      treeMap.put("fileId", fileId);
      treeMap.put("fileUUID", fileUuid);
      treeMap.put("pages_num", pages);
      treeMap.put("payMoney", calculateTotal());
      treeMap.put("printDevice", deviceEdit.getText().toString());
      treeMap.put("payType", payType);
      treeMap.put("printColor", printColor);
      treeMap.put("printStyle", printType);
      treeMap.put("orientation", orientation);
      treeMap.put("bothSides", bothSides);
      treeMap.put("multiPageNum", pagesPerSheet);
      treeMap.put("photoType", photoType);
      if(useCoupon){
        treeMap.put("couponsUuid", couponUuids);
      }
      getData("生成订单并生成支付信息", treeMap, submitOrderResult);
    }else if (requestCode == OrderConfirmAc.printWithBalanceResult) {
      // Same order fields as above but with the account pay code. Its answer goes to
      // insufficientBalanceResult.
      Integer pages = Integer.parseInt(pagesEdit.getText().toString().equals("") ? "0" : pagesEdit.getText().toString());
      TreeMap treeMap = new TreeMap<>();
      treeMap.put("title", fileName);
      treeMap.put("openId", PreferenceUtil.getString("openId", ""));
      treeMap.put("fileId", fileId);
      treeMap.put("fileUUID", fileUuid);
      treeMap.put("pages_num", pages);
      treeMap.put("payMoney", calculateTotal());
      treeMap.put("printDevice", deviceEdit.getText().toString());
      treeMap.put("payType", PayTypeEnum.account.getCode());
      treeMap.put("printColor", printColor);
      treeMap.put("printStyle", printType);
      treeMap.put("photoType", photoType);
      treeMap.put("orientation", orientation);
      treeMap.put("bothSides", bothSides);
      treeMap.put("multiPageNum", pagesPerSheet);
      if(useCoupon){
        treeMap.put("couponsUuid", couponUuids);
      }
      getData("生成订单并生成支付信息", treeMap, insufficientBalanceResult);
    }else if (requestCode == OrderConfirmAc.balanceQueryResult) {
      if (data != null) {
        TreeMap treeMap = (TreeMap) data;
        String money = "0";
        // A missing "money" value shows as 0.
        if(treeMap.get("money")!=null){
          money = treeMap.get("money").toString();
        }
        balanceText.setText("账号余额支付（" + money + "密币）");
      }
    }
  }

  @Override public void onPermissionGranted(int code) {
    super.onPermissionGranted(code);
    // Reopens the scanner after the camera permission is granted with the request code used by the
    // scan button.
    if (code == 9993) {
      LogUtils.info("获取到摄像头权限");
      forwardForResult(ScanActivity.class, scanRequest);
    }
  }

  /**
   * Total is the number of sheets, rounded up, times unitPrice times copies. For example, 7 pages
   * at 4 per sheet gives 7 % 4 = 3, so 1 + 1 = 2 sheets. At a unit price of 0.5 and 3 copies, that
   * gives 3.0. An empty copies field counts as 1 copy. A printColor other than 1 or 2 keeps the
   * previous unitPrice.
   */
  private BigDecimal calculateTotal() {
    Integer sheets = 0;
    if (pageCount > 0) {
      if (pageCount % pagesPerSheet > 0) {
        sheets = pageCount / pagesPerSheet + 1;
      } else {
        sheets = pageCount / pagesPerSheet;
      }
    }
    if(this.printType==1){
      if(this.printColor==1){
        unitPrice = backDocMoney;
      }else if(this.printColor==2){
        unitPrice = colorDocMoney;
      }
    }else if(this.printType==2){
      if(this.photoType==1 || this.photoType==2){
        unitPrice = licencePhotoMoney;
      }else{
        unitPrice = photoMoney;
      }
    }
    String num = pagesEdit.getText().toString();
    if (num != null && num.length() == 0) {
      num = "1";
    }
    return unitPrice.multiply(new BigDecimal(sheets.toString()))
        .multiply(new BigDecimal(num));
  }

  /**
   * Shows the unit price and either the plain total or the coupon breakdown. It also sets
   * unitPrice, which calculateTotal recomputes anyway.
   */
  private void refreshPrice(){
    // A device that reports ifPrintDouble 1 shows the duplex row and bothSides follows its toggle.
    // Otherwise the row is hidden and printing is single-sided.
    if(this.doubleSided==1){
      smLayout.setVisibility(View.VISIBLE);
    }else{
      this.bothSides=1;
      smLayout.setVisibility(View.GONE);
    }
    if(this.printType==1){
      if(this.printColor==1){
        preMoneyText.setText(backDocMoney.toString());
        unitPrice = backDocMoney;
      }else if(this.printColor==2){
        preMoneyText.setText(colorDocMoney.toString());
        unitPrice = colorDocMoney;
      }
    }else if(this.printType==2){

      if(this.photoType==1 || this.photoType ==2){
        preMoneyText.setText(licencePhotoMoney.toString());
        unitPrice = licencePhotoMoney;
      }else{
        preMoneyText.setText(photoMoney.toString());
        unitPrice = photoMoney;
      }
    }
    if(useCoupon){
      // A coupon type other than 1 only shows a toast, and the total text is left unchanged.
      if(couponType!=1){
        showToast("该优惠券请升级app后使用！");
      }else{
        if(printType == couponPaperType){
          // Worked example: a unit price of 0.5 with 3 coupons gives a discount of 1.5. Against a
          // total of 3.0, the text shows 1.5. A discount above the total shows 0. A discount equal
          // to the total falls through and shows 3.0 minus 3.0.
          BigDecimal minus = (unitPrice.multiply(new BigDecimal(String.valueOf(couponNum))));
          if(minus.compareTo(calculateTotal())==1){
            moneyText.setText("总金额" +
                calculateTotal().toString() + "- 优惠" +
                minus.toString()+ "=" + "0"  + "元");
          }else{
            moneyText.setText("总金额" +
                calculateTotal().toString() + "- 优惠" +
                minus.toString()+ "=" + calculateTotal().subtract(minus).toString() + "元");
          }
        }else{
          // If the coupon's paper type does not match printType, the toast asks for the matching
          // coupon and the total text stays as it was.
          if(printType == 1){
            showToast("请选择A4纸打印券");
          }else{
            showToast("请选择照片纸冲印券");
          }
        }
      }
    }else{
      moneyText.setText( "￥" + calculateTotal().toString() + "元");
    }
  }
  
}
