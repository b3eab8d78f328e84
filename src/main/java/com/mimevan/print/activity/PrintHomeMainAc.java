/*
 * Main screen with four bottom tabs (homeFm, photoFm, myCenterFm, copyFm) held in one fragment
 * list and switched by a radio group. initView reads the launching intent, capturing a shared file
 * URI and the showCopy flag. It must run before initData, which builds the fragments, picks the
 * first tab and sends three requests: version check (code 3000), first-login check (250) and
 * promotional activities (254). onSuccessResultHttpData routes each response by its code to an
 * update dialog, the notice popup or a chain of activity popups. Results from other screens are
 * forwarded by request code to homeFm or photoFm.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.view.NestRadioGroup;
import com.mimevan.androidbase.util.AppInfoUtils;
import com.mimevan.androidbase.util.AppUpdateHelper;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.R;
import com.mimevan.print.scan.ScanCache;
import com.mimevan.print.entity.ActivityEntity;
import com.mimevan.print.entity.SignEntity;
import com.mimevan.print.entity.VersionEntity;
import com.mimevan.print.fragment.CopyFm;
import com.mimevan.print.fragment.HomeFm;
import com.mimevan.print.fragment.MyCenterFm;
import com.mimevan.print.fragment.PhotoFm;
import com.mimevan.print.view.ActivePopup;
import com.mimevan.print.view.BaseAc;
import com.mimevan.print.view.BaseFm;
import com.mimevan.print.view.FirstPopup;
import com.mimevan.print.view.MyWebview;

import com.yalantis.ucrop.UCrop;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 主页
 */
public class PrintHomeMainAc extends BaseAc implements NestRadioGroup.OnCheckedChangeListener {
    /**
     * Set from the intent extra "showCopy" in initView; when true, initData opens copyFm and
     * checks its radio button instead of opening homeFm.
     */
    private boolean showCopy = false;

    @Override
    public void initTitleBar() {

    }

    private LinearLayout parentLayout;
    private NestRadioGroup radioGroup;
    private HomeFm homeFm;
    private PhotoFm photoFm;
    private MyCenterFm myCenterFm;
    private CopyFm copyFm;
    private RadioButton copyRadio;
    /**
     * Holds homeFm, photoFm, myCenterFm and copyFm at indices 0 to 3 in that order; switchFragment
     * receives a fragment's index in this list through indexOf, so reordering changes the index
     * each tab passes.
     */
    private List<BaseFm> fragments;

    /**
     * Reads copyRadio and shareUri, so it depends on initView having already run.
     */
    @Override
    public void initData() {
        homeFm = new HomeFm();
        copyFm = new CopyFm();
        photoFm = new PhotoFm();

        myCenterFm = new MyCenterFm();
        fragments = new ArrayList<>();
        fragments.add(homeFm);
        fragments.add(photoFm);

        fragments.add(myCenterFm);
        fragments.add(copyFm);
        getTintManager().setStatusBarTintResource(R.color.one_bottom);
        // Opening on the home tab also empties the scans held by ScanCache; opening on the copy
        // tab leaves them in place.
        if(!showCopy){
            ScanCache.getInstance(this).getScans().clear();
            switchFragment(homeFm,R.id.fragment_layout,fragments.indexOf(homeFm));
        }else {
            switchFragment(copyFm,R.id.fragment_layout,fragments.indexOf(copyFm));
            if(showCopy){
                copyRadio.setChecked(true);
            }
        }
        // A file shared into the app through ACTION_SEND or ACTION_VIEW is handed to homeFm.
        if (shareUri != null) {
            homeFm.setFileUri(shareUri);
        }
        // Sends the installed version name; the reply arrives in onSuccessResultHttpData under
        // code 3000.
        TreeMap<String, Object> versionParams = new TreeMap<>();
        versionParams.put("version", AppInfoUtils.getVersionName());
        getData("升级", versionParams, 3000, false);
        String firstlogin = PreferenceUtil.getString("First_login" + PreferenceUtil.getString("userId",""), "true");
        "true".equals(firstlogin);
        // The first-login reply (code 250) decides whether noticePopup is shown.
        getData("第一登录", new TreeMap<String, Object>(), 250, false);
        TreeMap<String, Object> oparams = new TreeMap<>();
        // The list of activities to promote comes back under code 254 and starts the popup chain
        // in showActivity.
        getData("获取需要展示的活动", oparams, 254, false);
    }

    /**
     * Created in initView, given its click listener in initEvent and toggled when the code 250
     * reply reports isFirst as "0".
     */
    FirstPopup noticePopup;
    Uri shareUri;

    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_print_home_view);
        radioGroup = (NestRadioGroup) findViewById(R.id.container_rg);
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
        copyRadio = (RadioButton) findViewById(R.id.rd4);
        Intent intent = getIntent();
        Bundle bening = intent.getExtras();
        String action = intent.getAction();
        String type = intent.getType();
        // Both share routes need a MIME type; ACTION_SEND carries the file as the EXTRA_STREAM
        // parcelable, while ACTION_VIEW carries it as the intent data string.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            shareUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }else if (Intent.ACTION_VIEW.equals(action)&& type != null) {
            shareUri = Uri.parse(intent.getDataString());
        }
        LogUtils.info("deng"+action);
        showCopy  = intent.getBooleanExtra("showCopy",false);
        noticePopup = new FirstPopup(this);

    }
    /**
     * Back presses closer together than this exit; example: presses at 10000 ms and 11500 ms are
     * 1500 ms apart, so the second one goes to the default handling.
     */
    private long backPressInterval = 2000L;  // 两次返回键的时间间隔，单位：毫秒
    private long lastBackPressTime = 0L;  // 上次返回键的时间

    /**
     * A back press outside the window only shows a toast and records its time; a press at 12500 ms
     * after one at 10000 ms is 2500 ms apart, so it shows the toast again and restarts the window.
     * Other keys pass straight through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            // 获取当前时间
            long currentTime = System.currentTimeMillis();
            // 判断两次返回键的时间间隔是否小于指定间隔
            if (currentTime - lastBackPressTime < backPressInterval) {
                // 小于指定间隔，交给默认处理
                return super.onKeyDown(keyCode, event);
            } else {
                // 大于指定间隔，显示提示信息并更新上次返回键时间
                showToast("再按一次退出");
                lastBackPressTime = currentTime;
            }
            // 返回 true，表示拦截了返回键
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initEvent() {
        radioGroup.setOnCheckedChangeListener(this);
        // The first button of the notice popup opens MyCzOrderAC; the second does nothing.
        noticePopup.setListener(new FirstPopup.FirstListener() {
            @Override
            public void onOneClick(View v) {
                forward(MyCzOrderAC.class);
            }

            @Override
            public void onTwoClick(View v) {
            }
        });
    }

    /**
     * Routes results by request code: 220 with RESULT_OK jumps to the photo tab, 210 goes to
     * homeFm, and 3300 and the crop request code go to photoFm so those fragments can handle them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.error(PrintHomeMainAc.class.getName() + "onActivityResult " + resultCode);
        if (requestCode == 220) {

            if (resultCode == RESULT_OK) {
                // Restores the dark status bar mode and tint before showing photoFm; the rd2 radio
                // button is checked so the tab bar matches the shown fragment.
                setStatusBarDarMode(true);
                getTintManager().setStatusBarTintResource(R.color.one_bottom);
                ((RadioButton) findViewById(R.id.rd2)).setChecked(true);
                switchFragment(photoFm,R.id.fragment_layout,fragments.indexOf(photoFm));
            }
        } else if (requestCode == 210) {
            homeFm.onActivityResult(requestCode, resultCode, data);
        } else if(requestCode==3300){
            photoFm.onActivityResult(requestCode, resultCode, data);
        }else if(requestCode == UCrop.REQUEST_CROP){
            photoFm.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onErrorResultHttpData(int requestCode, HttpErrorInfo info) {
        super.onErrorResultHttpData(requestCode, info);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Each branch acts only on a non-null result and casts it to the type its request returns.
     */
    @Override
    public void onSuccessResultHttpData(int requestCode, Object result) {
        super.onSuccessResultHttpData(requestCode, result);
        if (requestCode == 3000) {
            VersionEntity versionEntity = null;
            if (result != null) {
                versionEntity = (VersionEntity) result;
                // An update dialog is built only when the server says this version is not the
                // latest, passing on the latest version, description, download URL and force flag.
                if (versionEntity.isLatest() == false) {
                    AppUpdateHelper appUpdateHelper = new AppUpdateHelper(this, versionEntity.isLatest(), versionEntity.getLatestVersion(), versionEntity.getDesc(), versionEntity.getUrl(), versionEntity.isForce());
                    appUpdateHelper.showUpdateDialog();
                }
            }
        } else if (requestCode == 3010) {
            SignEntity signEntity = null;
            if (result != null) {
                signEntity = (SignEntity) result;
                if (signEntity.getFirstSign()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sign", signEntity);
                }
            }
        } else if (requestCode == 250) {
            if (result != null) {
                TreeMap<String, Object> params = (TreeMap<String, Object>) result;
                // Marks first login as done under a key that includes the stored userId, so each
                // user on the device is tracked separately; example: userId "42" gives the key
                // "First_login42".
                PreferenceUtil.putString("First_login" + PreferenceUtil.getString("userId",""), "false");
                // The popup appears only when the server reports isFirst as "0"; any other value
                // just records the flag.
                if ("0".equals(params.get("isFirst").toString())) {
                    noticePopup.toggle(parentLayout);
                }
            }
        }else if(requestCode == 254){
            if(result != null){
                // Kept in a field because the popup listeners in showActivity read it later to
                // move to the next entry.
                activities = (ArrayList<ActivityEntity>)result;
                if(activities != null){
                    if(activities.size() > 0){
                        showActivity(0);
                    }
                }
            }
        }
    }
    ArrayList<ActivityEntity> activities = null;
    /**
     * Shows the activity at position, then moves on to position + 1 either when its popup's second
     * button is pressed or right away when it is skipped, stopping at the end of the list.
     */
    public void showActivity(int position){
        ActivityEntity activityEntity = activities.get(position);
            // The per-activity show count is stored as a string under "ACTIVITY" plus the activity
            // code, defaulting to "0".
            String show = PreferenceUtil.getString("ACTIVITY"+activityEntity.getActivityCode(),"0");
            int number = Integer.valueOf(show);
            // Each activity is shown at most three times; example: a stored "2" passes, is
            // rewritten as "3", and the next launch skips that activity.
            if(number < 3){
                PreferenceUtil.putString("ACTIVITY"+activityEntity.getActivityCode(),number+1+"");
                ActivePopup activePopup = new ActivePopup(PrintHomeMainAc.this, activityEntity.getPic());
                int num = position+1;
                activePopup.setListener(new ActivePopup.ActiveListener() {
                    // The first button opens MyWebview with the activity's title and url and does
                    // not continue the chain.
                    @Override
                    public void onOneClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title",activityEntity.getTitle());
                        bundle.putString("url",activityEntity.getUrl());
                        forward(MyWebview.class,bundle);
                    }

                    @Override
                    public void onTwoClick(View v) {
                        // num is position + 1, captured when the popup is built; the chain stops
                        // after the last entry.
                        if(num < activities.size()){
                            showActivity(num);
                        }
                    }
                });
                activePopup.toggle(parentLayout);
                }else{
                // A capped activity is skipped straight to the next one, so the first activity
                // still under its limit gets shown.
                int num = position+1;
                if(num < activities.size()){
                    showActivity(num);
                }
            }
    }

    /**
     * Each tab sets the status bar tint before switching: homeFm and copyFm use one_bottom,
     * photoFm and myCenterFm use title_top_color.
     */
    @Override
    public void onCheckedChanged(NestRadioGroup group, final int checkedId) {
        LogUtils.error(PrintHomeMainAc.class.getName() + "onCheckedChanged " );

        switch (checkedId) {
            case R.id.rd1:
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                setStatusBarDarMode(true);
                getTintManager().setStatusBarTintResource(R.color.one_bottom);
                switchFragment(homeFm, R.id.fragment_layout, fragments.indexOf(homeFm));
                break;
            case R.id.rd2:
                radioButton = (RadioButton) findViewById(checkedId);
                setStatusBarDarMode(true);
                getTintManager().setStatusBarTintResource(R.color.title_top_color);
                switchFragment(photoFm, R.id.fragment_layout, fragments.indexOf(photoFm));
                break;
            case R.id.rd3:
                radioButton = (RadioButton) findViewById(checkedId);
                setStatusBarDarMode(true);
                getTintManager().setStatusBarTintResource(R.color.title_top_color);
                switchFragment(myCenterFm, R.id.fragment_layout, fragments.indexOf(myCenterFm));
                break;
            case R.id.rd4:
                radioButton = (RadioButton) findViewById(checkedId);
                setStatusBarDarMode(true);
                getTintManager().setStatusBarTintResource(R.color.one_bottom);
                switchFragment(copyFm, R.id.fragment_layout, fragments.indexOf(copyFm));
                break;

        }
    }
}
