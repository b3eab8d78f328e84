package com.mimevan.androidbase.base.view;

import android.content.Context;

/**
 * 同 LoadingDialog
 */
public class WaitDialog extends LoadingDialog {

    protected WaitDialog(Context context) {
        super(context);
    }

    public static WaitDialog create(Context context) {
        return new WaitDialog(context);
    }
}
