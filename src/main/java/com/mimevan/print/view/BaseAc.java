/*
 * Base activity that takes HTTP results from the shared RequestManager and handles them on the
 * activity's own thread. It keeps one loading dialog tied to a set of pending request codes and
 * registers itself with ActivityStackManager. onCreate sets the status-bar tint and then runs the
 * subclass hooks in a fixed order. Responses are dropped once the activity has finished. It also
 * provides navigation with slide animations, title-bar helpers, single-permission requests,
 * keyboard hiding on outside taps and fragment switching by index.
 */
package com.mimevan.print.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bigkoo.alertview.AlertView;
import com.mimevan.androidbase.base.config.AppConfig;
import com.mimevan.androidbase.base.entity.HttpErrorInfo;
import com.mimevan.androidbase.base.network.NetworkPlaceholder;
import com.mimevan.androidbase.base.network.RequestManager;
import com.mimevan.androidbase.base.view.LoadingDialog;
import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.androidbase.base.view.ToastHelper;
import com.mimevan.androidbase.core.request.BaseRequester;
import com.mimevan.androidbase.core.callback.BaseView;
import com.mimevan.androidbase.core.request.ResultConverter;
import com.mimevan.androidbase.core.manager.ActivityStackManager;
import com.mimevan.androidbase.core.manager.StatusBarTintManager;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.R;
import com.mimevan.print.activity.LoginPhoneAc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.TreeMap;

public abstract class BaseAc extends FragmentActivity implements BaseRequester,BaseView {

    /**
     * finish clears this flag and onResume sets it again. While it is false, httpHandler drops
     * every response and showProgressDialog will not show the dialog.
     */
    protected boolean running = true; // activity是否正在运行

    /**
     * The fragment that switchFragment showed last. Its "index" argument is compared with the next
     * index to skip switching to the page already shown.
     */
    private BaseFm currentFragment;
    protected LoadingDialog progressDialog;
    /**
     * 标题控件
     **/
    protected TitleView titleView;
    protected ToastHelper toastHelper;

    private StatusBarTintManager tintManager;

    /**
     * onCreate already adds the activity to the stack. This flag lets the first onResume skip
     * adding it a second time.
     */
    protected boolean justCreated = false;  // 刚刚创建

    /**
     * Codes of requests started with a loading dialog; dismissProgressDialog closes the dialog
     * only when this set is empty. getData adds a code only when the set is empty, so through
     * getData it holds at most one code.
     */
    private HashSet<Integer> pendingRequests = new HashSet<>(); //加载的请求创建

    /**
     * No-op by default. Subclasses override it to use a successful result, which is delivered
     * through httpHandler with the request code.
     */
    public void onSuccessResultHttpData(int requestcode, Object o) {

    }

    //http请求成功的通知函数
    public final Handler httpHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!running) {
                LogUtils.error("Http Data come Back , Activity is Destroy !"); //屏蔽所有WEBSERVICE的回调
                return;
            }
            if (msg != null && msg.obj instanceof HttpErrorInfo) { //如果返回了错误的type
                onErrorResultHttpData(msg.what, (HttpErrorInfo) msg.obj);
                return;
            }
            if (msg != null && msg.obj instanceof NetworkPlaceholder) {
                onCloseResultHttpData(msg.what, (NetworkPlaceholder) msg.obj);
                return;
            }
            onSuccessResultHttpData(msg.what, msg.obj);
        }
    };

    /**
     * Exposed through getMessageHandler so other code can post a what/obj pair that arrives in
     * onMessageReceived.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                onMessageReceived(msg.what, msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    // 设置状态栏图标为深色和魅族特征值
    private boolean setMeizuDarkStatusBar(Activity activity, boolean darkmode) {
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    // 设置状态栏图标为深色和miui特征值
    private boolean setMiuiDarkStatusBar(Activity activity, boolean darkmode) {
        boolean result = false;
        Window window = activity.getWindow();
        Class clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 跳转到指定的类
     *
     * @param cls
     */
    public void backforward(Class<?> cls) {
        if (cls == null) {
            return;
        }

        Intent intent = new Intent(this, cls);
        this.startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 取消请求
     *
     * @param requestcode
     */
    public void cancelRequest(int requestcode) {
        // The code is removed first so that dismissProgressDialog sees an empty set and can close
        // the dialog.
        pendingRequests.remove(requestcode);
        dismissProgressDialog();
        RequestManager.getInstance().cancelRequest(this, requestcode);
    }

    public void clearAllDialogRequest() {
        // Only empties the set; it does not close a dialog that is showing.
        pendingRequests.clear();
    }

    public void dismissProgressDialog() {
        if (!pendingRequests.isEmpty()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {//如果窗口已经存在，并且正在显示
            // Skips dismissal while the activity is finishing; onDestroy then dismisses the dialog
            // directly.
            if (isFinishing()) {//如果页面正在结束，则不处理
                return;
            }
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                LogUtils.error("网络提示框失效");
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is checked. If a focused EditText gets a touch outside its bounds, the
        // keyboard is hidden. The event is always passed on to the normal dispatch afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View view = getCurrentFocus();

            if (isTouchOutsideEditText(view, ev)) {

                hideSoftKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Clearing running here makes httpHandler ignore any response that arrives after finish.
        running = false;
        ActivityStackManager.getInstance().removeActivity(this, false);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 跳转到指定的类
     *
     * @param cls
     */
    public final void forward(Class<?> cls) {
        // A value of -1 means no flags, because forward adds flags only when they are greater than
        // 0.
        forward(cls, null, -1);
    }

    /**
     * 用于父界面有需要返回参数时,发出带返回的请求:使用该方法,父界面必须重写onActivityResult方法，以便接收子Activity传递的信息
     *
     * @param cls
     * @param requestCode
     */
    public void forwardForResult(Class<?> cls, int requestCode) {
        // The null bundle means no extras are attached.
        forwardForResult(cls, requestCode, null);
    }

    /**
     * 根据传入的config参数以及URL，发送HTTP请求
     *
     * @param confName
     * @param params
     * @param requestcode
     */
    public void getData(String confName, TreeMap params, int requestcode) {
        // Each getData overload ends up in the five-argument version. The converter defaults to
        // null and the dialog to shown.
        getData(confName, params, requestcode, true);
    }

    /**
     * 根据传入的config参数以及URL，发送HTTP请求
     *
     * @param confName
     * @param params
     * @param requestcode
     * @param isShowdialog 是否显示加载对话框
     */
    public void getData(String confName, TreeMap params, int requestcode, boolean isShowdialog) {
        getData(confName, params, null, requestcode, isShowdialog);
    }

    /**
     * ******************************************封装请求方法******************************************
     * 根据传入的config参数以及URL，发送HTTP请求
     *
     * @param confName
     * @param params
     * @param converter
     * @param requestcode
     */
    @SuppressWarnings("rawtypes")
    public void getData(String confName, TreeMap params, ResultConverter converter, int requestcode) {
        getData(confName, params, converter, requestcode, true);
    }

    /**
     * 根据传入的config参数以及URL，发送HTTP请求
     *
     * @param confName
     * @param params
     * @param converter
     * @param requestcode
     * @param isShowdialog 是否显示加载对话框
     */
    @SuppressWarnings("rawtypes")
    public void getData(String confName, TreeMap params, ResultConverter converter,
                        int requestcode, boolean isShowdialog) {

        // The dialog is shown and the code tracked only if no code is tracked yet. For example,
        // getData(..., 1) and then getData(..., 2) leaves the set as {1}, so the dialog closes
        // when request 1 finishes, whatever state request 2 is in. showProgressDialog runs before
        // the add, so it sees an empty set.
        if (isShowdialog && pendingRequests.isEmpty()) {
            showProgressDialog();
            pendingRequests.add(requestcode);
        }

        // The request is sent whether or not a dialog is shown. This activity is passed as the
        // receiver of its results.
        RequestManager.getInstance().requestByConfigKey(this,
                requestcode, confName, params, converter);
    }

    public Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * 获取状态栏管理器
     *
     * @return
     */
    public StatusBarTintManager getTintManager() {
        return tintManager;
    }

    /**
     * 检查请求是否在队列
     *
     * @param requestcode
     */
    public boolean isInRequestQueue(int requestcode) {
        // Asks RequestManager directly; this does not depend on pendingRequests.
        return RequestManager.getInstance().isRequesting(this, requestcode);
    }

    /**
     * 加载框是否正在显示
     *
     * @return
     */
    public boolean isProgressDialogShow() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        }
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * *******************************************处理请求回调********************************************
     * http请求关闭转菊花通知
     *
     * @param requestcode
     * @param networkPlaceholder
     */
    public void onCloseResultHttpData(int requestcode, NetworkPlaceholder networkPlaceholder) {
        // Reached through onResponsFinished. Removing the code before dismissing is what lets the
        // dialog close.
        pendingRequests.remove(requestcode);
        dismissProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tintManager = new StatusBarTintManager(this);
        // On KitKat and later, both the status bar and the navigation bar get the bg_common tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            getTintManager().setTintResource(R.color.bg_common);
        } else {
            tintManager.setStatusBarTintEnabled(false);
        }
        // Order matters: initView must set the layout before the title lookup, and toastHelper
        // exists before initView, so showToast can be used inside it.
        ActivityStackManager.getInstance().addActivity(this);
        justCreated = true;
        toastHelper = new ToastHelper(this);
        initView();
        // Layouts without R.id.title leave titleView null, and the title-bar helpers below then do
        // nothing.
        View oView = findViewById(R.id.title);
        if (oView != null) {
            titleView = (TitleView) oView;
        }
        initTitleBar();
        initEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any codes that are still tracked and dismisses the dialog directly, because
        // dismissProgressDialog returns early while the activity is finishing.
        clearAllDialogRequest();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // finish also removes the activity; this call also covers destruction without finish(),
        // such as a configuration change.
        ActivityStackManager.getInstance().removeActivity(this, false);
    }

    /**
     * HTTP请求被失败,处理UI更新
     *
     * @param requestcode
     * @param errorinfo
     */
    public void onErrorResultHttpData(int requestcode, HttpErrorInfo errorinfo) {
        // A null error is ignored. When the code equals AppConfig.loginExpiredCode, the stored
        // userId is removed, this activity and every stacked activity are finished, and
        // LoginPhoneAc is opened.
        if (errorinfo != null) {
            showToast(errorinfo.getMsg());
            if (AppConfig.loginExpiredCode.equals(errorinfo.getCode())) { //跳转到登录界面
                PreferenceUtil.remove(BaseAc.this, "userId");
                finish();
                ActivityStackManager.getInstance().finishAllActivities();
                forward(LoginPhoneAc.class);
            }
        }
    }

    /**
     * Hook for messages posted to messageHandler; it does nothing by default.
     */
    protected void onMessageReceived(int what, Object obj) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @param requestCode 请求码
     * @param permissions 权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read, so each of these codes should ask for one
        // permission, as requestPermissionIfNeeded does. Codes 9991, 9992 and 9993 cover storage,
        // location and camera: a denial shows a settings hint, a grant calls onPermissionGranted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //存储权限
        if (requestCode == 9991) {//设置存储权限
            // An empty grantResults array counts as a denial, the same as a refusal.
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                new AlertView("权限开启提醒", "您还没有开启存储权限，无法正常接下来使用功能." +
                        "请前往设置-应用管理-"+getString(R.string.app_name)+"-权限-打开存储权限", null,
                        new String[]{"确定"}, null, BaseAc.this, AlertView.Style.Alert, null)
                        .show();
            } else { //   当手机开启了权限后，才能进行下一步该进行的操作
                onPermissionGranted(9991);
            }
        } else if (requestCode == 9992) { //定位权限
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                new AlertView("权限开启提醒", "您还没有开启定位权限，无法正常接下来使用功能." +
                        "请前往设置-应用管理-"+getString(R.string.app_name)+"-权限-打开定位权限", null,
                        new String[]{"确定"}, null, BaseAc.this, AlertView.Style.Alert, null)
                        .show();
            } else { //   当手机开启了权限后，才能进行下一步该进行的操作
                onPermissionGranted(9992);
            }
        } else if (requestCode == 9993) { //相机权限
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                new AlertView("权限开启提醒", "您还没有开启相机权限，无法正常接下来使用功能." +
                        "请前往设置-应用管理-"+getString(R.string.app_name)+"-权限-打开相机权限", null,
                        new String[]{"确定"}, null, BaseAc.this, AlertView.Style.Alert, null)
                        .show();
            } else { //   当手机开启了权限后，才能进行下一步该进行的操作
                onPermissionGranted(9993);
            }
        }
        // Code 9994 is checked outside the else-if chain but follows the same pattern: a denial
        // shows an alert, a grant calls onPermissionGranted.
        if (requestCode == 9994) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                new AlertView("权限开启提醒", "您还设备权限，无法正常接下来使用功能." +
                        "请前往设置-应用管理-"+getString(R.string.app_name)+"-权限-打开相机权限", null,
                        new String[]{"确定"}, null, BaseAc.this, AlertView.Style.Alert, null)
                        .show();
            } else { //   当手机开启了权限后，才能进行下一步该进行的操作
                onPermissionGranted(9994);
            }

        }
        // Every request code, including codes not matched above, is passed on here after the
        // built-in handling.
        onMyRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    public void onMyRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }


    @Override
    public void onResponsFailed(int requestcode, HttpErrorInfo error) {
        // Posting rather than calling onErrorResultHttpData directly moves error handling onto
        // httpHandler's thread.
        httpHandler.sendMessage(httpHandler.obtainMessage(requestcode, error));
    }

    /**
     * *******************************************处理HTTP请求********************************************
     * http请求需要关闭转菊花通知
     *
     * @param requestcode
     */
    @Override
    public void onResponsFinished(int requestcode) {
        // The NetworkPlaceholder object is only a marker that makes httpHandler call
        // onCloseResultHttpData.
        httpHandler.sendMessage(httpHandler.obtainMessage(requestcode,
                new NetworkPlaceholder()));
    }

    /**
     * HTTP请求被成功
     *
     * @param requestcode
     * @param cmd
     */
    @Override
    public void onResponsSuccess(int requestcode, Object cmd) {
        // A success result is posted unchanged; httpHandler sends it to onSuccessResultHttpData
        // unless it is an HttpErrorInfo or a NetworkPlaceholder.
        httpHandler.sendMessage(httpHandler.obtainMessage(requestcode, cmd));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only resumes after the first one add the activity to the stack, since onCreate has
        // already added it.
        if (!justCreated) {
            ActivityStackManager.getInstance().addActivity(this);
        }
        justCreated = false;
        // Turns response handling back on in httpHandler.
        running = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * ******************************************提示语******************************************
     *
     * @param content
     */
    public void setProgressDialogContent(String content) {
        if (progressDialog != null) {
            // Only updates a dialog that already exists; it never creates one.
            progressDialog.setMessage(content);
        }
    }

    /**
     * Both vendor methods are always called. Each one fails quietly, returning false, on devices
     * without its fields.
     */
    public void setStatusBarDarMode(boolean darkmode) {
        // 第一优先：MIUI
        setMiuiDarkStatusBar(this, darkmode);
        // 第二优先：魅族
        setMeizuDarkStatusBar(this, darkmode);
    }

    /**
     * 显示加载框
     */
    public void showProgressDialog(String content) {
        // A dialog already showing for a tracked request is kept as it is. Otherwise the dialog is
        // created on first use, or dismissed and shown again with the new text.
        if ((!pendingRequests.isEmpty()) && progressDialog != null
                && progressDialog.isShowing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = LoadingDialog.create(this);
        } else if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setMessage(content);
        // The dialog is not shown while running is false, that is, after finish.
        if (running) {
            progressDialog.show();
        }
    }


    /**
     * 提示,消失自动
     *
     * @param res
     */
    public void showToast(int res) {
        // Unlike the String variant, this one does not filter out empty text.
        toastHelper.show(getString(res));
    }

    /**
     * 提示,消失自动
     *
     * @param info
     */
    public void showToast(String info) {
        // Null or empty text shows no toast.
        if (!TextUtils.isEmpty(info)) {
            toastHelper.show(info);
        }
    }

    /**
     * 跳转到指定的类
     *
     * @param cls
     * @param bundle
     */
    public final void forward(Class<?> cls, Bundle bundle) {
        forward(cls, bundle, -1);
    }


    /**
     * @param cls
     * @param requestCode
     * @param bundle
     */
    public void forwardForResult(Class<?> cls, int requestCode, Bundle bundle) {
        if (cls == null) {
            return;
        }

        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        this.startActivityForResult(intent, requestCode);
        // Opens the screen with the push_left animation, the same as forward.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 跳转到指定的类
     *
     * @param cls
     * @param bundle
     * @param flags
     */
    public final void forward(Class<?> cls, Bundle bundle, int flags) {
        if (cls == null) {
            return;
        }

        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Only positive flag values are added, so -1 means none.
        if (flags > 0) {
            intent.addFlags(flags);
        }
        this.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void onPermissionGranted(int requestcode) {
    }

    public void showProgressDialog() {
        showProgressDialog("加载中，请稍后……");
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 设置标题内容
     *
     * @param text
     */

    protected final void setTitleText(String text) {
        if (text != null && titleView != null) {
            titleView.setTitle(text);
        }
    }

    /**
     * 设置返回按钮
     */
    protected final void setBackButton() {
        // Shows the back icon on the left with no click listener set.
        setLeftButtonIcon(R.drawable.back, null);
    }

    protected final void setLeftButtonIcon(int imageId,
                                           android.view.View.OnClickListener clickListener) {
        setLeftButton("", imageId, clickListener);
    }

    /**
     * 设置标题栏左边的按钮
     *
     * @param text          按钮的内容
     * @param imageId       按钮的背景
     * @param clickListener 点击事件监听
     */

    protected final void setLeftButton(String text, int imageId,
                                       android.view.View.OnClickListener clickListener) {
        if (titleView != null) {
            titleView.setLeftButton(text, imageId, clickListener);
        }
    }

    protected final void setRightButtonText(String text,
                                            android.view.View.OnClickListener clickListener) {
        // Passing -1 as imageId selects the text-only setRightButton on TitleView.
        setRightButton(text, -1, clickListener);
    }

    /**
     * 设置标题栏右边的按钮，imageId为-1时只显示文字
     *
     * @param text          按钮的内容
     * @param imageId       按钮的背景
     * @param clickListener 点击事件监听
     */
    protected final void setRightButton(String text, int imageId,
                                        android.view.View.OnClickListener clickListener) {
        if (titleView != null) {
            // -1 is the sentinel for "no image".
            if (imageId == -1) {
                titleView.setRightButton(text, clickListener);
            } else {
                titleView.setRightButton(text, imageId, clickListener);
            }
        }
    }

    // 按下屏幕以外的部分，然后把键盘隐藏掉
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Compares the touch point with the EditText's bounds in window coordinates, and the
        // bounds are exclusive. For an EditText at (100,200) of size 300x50, a touch at (250,220)
        // is inside and returns false; (250,260) is outside and returns true. A focused view that
        // is not an EditText returns false.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left
                    && event.getX() < right
                    && event.getY() > top
                    && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The index is stored in the fragment's arguments when it is first added and is also used as
     * its tag. Switching to the index already current does nothing. The target must be a BaseFm
     * because of the cast below, and the current fragment must have been added through this method
     * so that its arguments hold "index".
     */
    protected void switchFragment(Fragment targetFragment, int contentId, int index) {
        if (targetFragment == null)
            return;

        if (currentFragment != null && currentFragment.getArguments().getInt("index") == index) {

        } else {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);

            if (!targetFragment.isAdded()) { // 当前Fragment未被添加，则执行添加操作
                //第一个参数的作用是，告诉FragmentTransaction我们要添加的目标在哪个父控件里，第二个参数是我们传入的目标Fragment ，而第三个参数是起一个Tag，这个Tag是用来干什么的呢，这个Tag就相当于我们给这个Fragment找了一个身份，这个身份可以有两个作用

                //通过findFragmentByTag()来找到它
                //调用transaction.commit()之后，我们可以通过getTag()来取出这个tag
                Bundle bundle = new Bundle();

                bundle.putInt("index", index);
                targetFragment.setArguments(bundle);

                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                transaction.add(contentId, targetFragment, "" + index); // 隐藏当前的fragment，add下一个到Activity中
                transaction.commit();
            } else {
                // The fragment was added before, so it is shown again instead of being added a
                // second time.
                transaction.hide(currentFragment);
                transaction.show(targetFragment);
                transaction.commit();
            } // 隐藏当前的fragment，显示下一个
            // This becomes the fragment that the next call compares its index against.
            currentFragment = (BaseFm) targetFragment;
        }
    }

    /**
     * Returns true when the permission is already granted, and always on versions below M, where
     * runtime permission requests do not apply. Otherwise it requests this one permission and
     * returns false; the outcome arrives in onRequestPermissionsResult with the same requestCode.
     */
    protected boolean requestPermissionIfNeeded(String permission, int requestCode){
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                requestPermissions(new String[]{permission}, requestCode);

            } else {
                // Permission has already been granted
            }
        }
        return result;
    }


}
