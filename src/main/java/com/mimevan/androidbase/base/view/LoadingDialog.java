/*
 * A title-less dialog showing a spinner with a text label to its right. create builds it and
 * setMessage changes the label.
 */
package com.mimevan.androidbase.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框：转圈加文字
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    protected LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp converted to pixels, used as padding around the layout and as the gap between
        // spinner and text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        setContentView(layout);
        // Touches outside do not dismiss it, but back still can, because setCancelable is left at
        // its default.
        setCanceledOnTouchOutside(false);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
