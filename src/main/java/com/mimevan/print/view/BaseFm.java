/*
 * Base fragment that ties together page lifecycle, network callbacks, one shared loading dialog,
 * permission results and navigation for its subclasses. The three onRespons* callbacks post a
 * message to responseHandler, whose handleMessage picks onHttpError, onHttpFinished or
 * onHttpSuccess by the type of the message object. sendRequest records a request code in
 * pendingRequests when it shows the loading dialog, and onHttpFinished removes it, so the dialog
 * is hidden only once no tracked request is left. onStop empties that set. onActivityCreated looks
 * up R.id.title in the root view from createView, then runs initTitleBar, initEvent and initData
 * in that order.
 */
package com.mimevan.print.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.avos.avoscloud.AVAnalytics;
import com.bigkoo.alertview.AlertView;
import com.mimevan.androidbase.base.config.AppConfig;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.network.NetworkPlaceholder;
import com.mimevan.androidbase.base.network.RequestManager;
import com.mimevan.androidbase.base.view.LoadingDialog;
import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.androidbase.base.view.ToastHelper;
import com.mimevan.androidbase.core.request.BaseRequester;
import com.mimevan.androidbase.common.callback.PageCallback;
import com.mimevan.androidbase.core.request.ResultConverter;
import com.mimevan.androidbase.core.manager.ActivityStackManager;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.R;
import com.mimevan.print.activity.LoginPhoneAc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

public abstract class BaseFm extends Fragment  implements BaseRequester, PageCallback {

    /**
     * Saved in onCreateView before createView is called, so createView can inflate its layout
     * through getInflater().
     */
    private LayoutInflater layoutInflater;
    /**
     * Set only in onActivityCreated; forward and forwardForResult dereference it, so they need
     * that callback to have run.
     */
    private FragmentActivity activity;
    private View fragmentView;
    protected TitleView titleView;
    /**
     * Holds the codes of requests that showed the loading dialog; dismissLoading does nothing
     * while it is non-empty. Because it is a set, two sends with code 5 count once, and a single
     * finish for 5 empties it.
     */
    private HashSet<Integer> pendingRequests = new HashSet<>();

    /**
     * Created in onCreate, so showToast needs onCreate to have run.
     */
    protected ToastHelper toaster;

    /**
     * Passes -1 as flags; forward only adds flags greater than 0, so no flags are set.
     */
    public final void forward(Class<?> cls) {
        this.forward(cls, null, -1);
    }
    public void showToast(String mag){
        toaster.show(mag);
    }

    public LayoutInflater getInflater() {
        return layoutInflater;
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Relays each non-null message to onMessage(what, obj); subclasses post to it via
     * getMessageHandler(). Built with no Looper argument, so it runs on the looper of the thread
     * that constructs the fragment.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                onMessage(msg.what, msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    public void showLoading(){
        this.showLoadingDialog("加载中，请稍后……");
    }

    protected abstract View createView();

    public abstract String getPageName();

    /**
     * Empty hook for subclasses that post to messageHandler.
     */
    protected void onMessage(int what, Object data) {

    }

    /**
     * Returns the host activity, which is null while the fragment is not attached.
     */
    @Override
    public Context getContext() {
        return this.getActivity();
    }

    /**
     * Cached so that later onCreateView calls reuse the view built by the first createView call
     * instead of building it again.
     */
    private View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        this.fragmentView = getView();
        this.titleView = fragmentView.findViewById(R.id.title);
        // titleView may be null when the layout has no R.id.title; setRightButton checks for that.
        this.initTitleBar();
        initEvent();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result on to all child fragments, so nested fragments also receive it; a
        // null list is skipped.
        List<Fragment> list = this.getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment f : list) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toaster = new ToastHelper( this.getActivity() );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        if (this.rootView == null) {
            this.rootView = this.createView();
        }

        // A view can have only one parent, and returning the cached view while it is still
        // attached to its old container would fail when it is added again. Detaching it first
        // avoids this.
        ViewGroup parent = (ViewGroup) this.rootView.getParent();
        if (parent != null) {
            parent.removeView(this.rootView);
        }

        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onFragmentStart in onResume, so getPageName must return the same name in both
        // calls for the timing to match.
        AVAnalytics.onFragmentEnd(this.getPageName());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 9991, 9992 and 9993 cover storage, location and camera. Only the first grant
        // result is checked. On denial, an alert tells the user where to enable the permission in
        // settings; on a grant, onPermissionGranted receives the same code.
        if( requestCode == 9991) {
            // grantResults can be empty when the request is cancelled, so the length is checked
            // before index 0 is read.
            boolean bSuccess = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if( !bSuccess ){
                AlertView alertView = new AlertView("权限开启提醒", "您还没有开启存储权限，无法正常接下来使用功能.请前往设置-应用管理-" + this.getString(R.string.app_name) + "-权限-打开存储权限"
                        , null, new String[]{"确定"}, null, getContext(), AlertView.Style.Alert, null);
                alertView.show();
            }else{
                onPermissionGranted(9991);
            }
        }else if( requestCode == 9992){
            boolean bSuccess = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if( !bSuccess ){
                AlertView alertView = new AlertView("权限开启提醒", "您还没有开启定位权限，无法正常接下来使用功能.请前往设置-应用管理-" + this.getString(R.string.app_name) + "-权限-打开定位权限"
                        , null, new String[]{"确定"}, null, getContext(), AlertView.Style.Alert, null);
                alertView.show();
            }else{
                onPermissionGranted(9992);
            }
        }else if( requestCode == 9993 ){
            boolean bSuccess = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if( !bSuccess ){
                AlertView alertView = new AlertView("权限开启提醒", "您还没有开启相机权限，无法正常接下来使用功能.请前往设置-应用管理-" + this.getString(R.string.app_name) + "-权限-打开相机权限"
                        , null, new String[]{"确定"}, null, getContext(), AlertView.Style.Alert, null);
                alertView.show();
            }else{
                onPermissionGranted(9993);
            }
        }

        // 9994 follows the same pattern, but sits in a separate if.
        if( requestCode == 9994 ){
            boolean bSuccess = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if( !bSuccess ){
                AlertView alertView = new AlertView("权限开启提醒", "您还设备权限，无法正常接下来使用功能.请前往设置-应用管理-" + this.getString(R.string.app_name) + "-权限-打开相机权限"
                        , null, new String[]{"确定"}, null, getContext(), AlertView.Style.Alert, null);
                alertView.show();
            }else{
                onPermissionGranted(9994);
            }
        }

        // Runs for every request code, including the four handled above, so subclasses can react
        // to any request.
        this.onPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * These three callbacks only post a message whose what is the request code. responseHandler
     * then does the real work, so the onHttp* hooks never run inside the request library's call.
     */
    @Override
    public void onResponsFailed(int requestCode, HttpErrorInfo errorMsg) {
        responseHandler.sendMessage(responseHandler.obtainMessage(requestCode, errorMsg));
    }

    @Override
    public void onResponsFinished(int requestCode) {
        responseHandler.sendMessage(responseHandler.obtainMessage(requestCode, new NetworkPlaceholder()));
    }

    @Override
    public void onResponsSuccess(int requestCode, Object data) {
        responseHandler.sendMessage(responseHandler.obtainMessage(requestCode, data));
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart(this.getPageName());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forgetting tracked codes here means dismissLoading can hide the dialog later even if a
        // finish callback for an earlier request never comes back.
        this.clearPendingRequests();
    }
    public final void forward(Class<?> cls, Bundle data) {
        this.forward(cls, data, -1);
    }
    /**
     * Returns without hiding when the fragment has no activity, when any tracked request is still
     * pending, when no dialog is showing, or when the fragment is detached. A failed dismiss is
     * only logged.
     */
    public void dismissLoading(){

        if( this.getActivity() == null )
            return;

        if( pendingRequests.isEmpty() == false ){
            return;
        }
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            if (this.isDetached() ) {
                return;
            }
            try {
                this.loadingDialog.dismiss();
            }catch (Exception e){
                LogUtils.error("网络提示框失效");
            }

        }
    }
    /**
     * A null class is ignored. The activity is started from the host activity with a push-left
     * transition.
     */
    public final void forward(Class<?> cls, Bundle data, int flags) {
        if (cls == null)
            return;
        Intent intent = new Intent(this.activity, cls);
        if (data != null) {
            intent.putExtras(data);
        }
        if (flags > 0) {
            intent.addFlags(flags);
        }

        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * Uses reflection to read the EXTRA_FLAG_STATUS_BAR_DARK_MODE constant from a
     * platform-specific LayoutParams class, then calls setExtraFlags(value, mask) on the window.
     * With darkmode false, the value 0 and the flag as mask clear that bit. Returns false when the
     * class or method is absent.
     */
    private boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads a bit constant and the meizuFlags field from WindowManager.LayoutParams by reflection.
     * It sets the bit with |= for dark mode or clears it with &= ~bit, then writes the field back.
     * Returns false for a null activity or missing fields.
     */
    private boolean setMeizuStatusBarDarkMode(Activity activity, boolean darkmode){
        if (activity != null) {
            try {
                boolean result = false;
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field field = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field runtimeFlag = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                field.setAccessible(true);
                runtimeFlag.setAccessible(true);
                int bit = field.getInt(null);
                int value = runtimeFlag.getInt(lp);
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                runtimeFlag.setInt(lp, value);
                // Changing the params object alone does not affect the window; setAttributes
                // applies it.
                activity.getWindow().setAttributes(lp);
                result = true;
                return result;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * The request goes through the host activity, so the result arrives in that activity's
     * onActivityResult, not directly in this fragment.
     */
    public final void forwardForResult(Class<?> cls,int requestCode, Bundle data) {
        if (cls == null){
            return;
        }

        Intent intent = new Intent(this.activity, cls);
        if (data != null) {
            intent.putExtras(data);
        }
        this.activity.startActivityForResult(intent,requestCode);
        this.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    protected final void setRightButton(int imgId, View.OnClickListener listener) {
        this.setRightButton("", imgId, listener);
    }

    protected final void setRightButton(String text, int imgId,
                                        View.OnClickListener listener) {
        if (this.titleView != null) {
            this.titleView.setRightButton(text, imgId, listener);
        }
    }

    /**
     * One dialog per fragment, created on first use and reused by every later showLoadingDialog
     * call.
     */
    protected LoadingDialog loadingDialog;

    /**
     * An already showing dialog is dismissed before its message changes. It is shown again only
     * while getUserVisibleHint() is true, so pages that are not visible in a pager show no dialog.
     * Errors from show are logged.
     */
    public void showLoadingDialog(String hit) {
        if (this.getActivity() == null) {
            return;
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog.create(this.getActivity());
        } else if (this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog.setMessage(hit);

        try {
            if( getUserVisibleHint() ){
                this.loadingDialog.show();
            }
        }catch (Exception e){
            LogUtils.error( e.getMessage() );
        }

    }

    /**
     * Sends without a result converter.
     */
    public void sendRequest(String configKey, TreeMap para ,int requestCode, boolean isShowLoading){
        sendRequest(configKey, para, null, requestCode, isShowLoading);
    }


    /**
     * Shows the loading dialog by default.
     */
    public void sendRequest(String configKey, TreeMap para ,int requestCode){
        sendRequest(configKey, para, requestCode, true);
    }

    /**
     * The request is always sent. The dialog is shown and the code tracked only when loading is
     * requested and this fragment is visible, and, for a nested fragment, its parent is visible
     * too. An untracked code makes the remove in onHttpFinished a no-op.
     */
    public void sendRequest(final String configKey, TreeMap para , ResultConverter converter ,int requestCode, boolean isShowLoading) {

        if( isShowLoading && getUserVisibleHint() ) {

            if( getParentFragment() != null ){
                if( getParentFragment().getUserVisibleHint() ){
                    this.showLoading();
                    pendingRequests.add(requestCode);
                }
            }else{
                this.showLoading();
                pendingRequests.add(requestCode);
            }

        }
        RequestManager.getInstance().requestByConfigKey(this, requestCode, configKey, para, converter);
    }

    /**
     * Drops the message when the fragment has no activity. An HttpErrorInfo goes to onHttpError
     * and a NetworkPlaceholder to onHttpFinished. Anything else goes to onHttpSuccess, including a
     * null object, which is why onResponsFinished wraps its signal in a placeholder.
     */
    public final Handler responseHandler = new Handler() {

        public void handleMessage(Message msg) {

            if (getActivity() == null) {
                LogUtils.error("Http Data come Back , getActivity() is null !");
                return;
            }

            if (msg != null && msg.obj instanceof HttpErrorInfo ) {
                onHttpError(msg.what, (HttpErrorInfo) msg.obj);
            }
            else if (msg != null && msg.obj instanceof NetworkPlaceholder) {
                onHttpFinished(msg.what, (NetworkPlaceholder) msg.obj);
            }
            else {
                onHttpSuccess(msg.what, msg.obj);
            }
        }
    };


    /**
     * 此方法在UI线程执行
     */
    public void onHttpSuccess(int requestCode, Object data) {

    }

    /**
     * 此方法在UI线程执行
     */
    public void onHttpError(int requestCode, HttpErrorInfo errorMsg) {
        // Shows the server message. When the code equals AppConfig.loginExpiredCode, it removes
        // the stored "userId", finishes this activity and every activity in the stack, then opens
        // LoginPhoneAc.
        if(errorMsg != null ){

            showToast(errorMsg.getMsg());

            if (AppConfig.loginExpiredCode.equals( errorMsg.getCode()) ){
                PreferenceUtil.remove(getActivity(), "userId");
                getActivity().finish();
                ActivityStackManager.getInstance().finishAllActivities();
                forward(LoginPhoneAc.class );
            }

        }
    }

    /**
     * 此方法在UI线程执行
     */
    public void onHttpFinished(int requestCode, NetworkPlaceholder data) {

        // Example: codes 1 and 2 are sent with loading. When 1 finishes, the set is {2} and the
        // dialog stays; when 2 finishes, the set is empty and the dialog is hidden.
        pendingRequests.remove(requestCode);
        dismissLoading();
    }

    public void clearPendingRequests(){
        pendingRequests.clear();
    }

    /**
     * Both attempts run and their results are ignored; on a device supporting neither, both
     * quietly return false.
     */
    public void setStatusBarDarkMode(boolean mode) {
        setMiuiStatusBarDarkMode(this.getActivity(), mode);
        setMeizuStatusBarDarkMode(this.getActivity(), mode);
    }

    /**
     * Returns true when below API 23 or already granted. Otherwise it asks the user and returns
     * false, and the answer arrives later in onRequestPermissionsResult with request_code. Codes
     * 9991 to 9994 get the built-in denial alert and onPermissionGranted.
     */
    protected boolean requestPermission(String strPermission, int request_code ){
        boolean bSuccess = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                android.support.v4.content.ContextCompat.checkSelfPermission(this.getContext(), strPermission)
                        != PackageManager.PERMISSION_GRANTED ) {
            requestPermissions(new String[]{strPermission}, request_code);
            bSuccess = false;
        }
        return bSuccess;
    }

    public void onPermissionGranted(int request_code) {

    }

}
