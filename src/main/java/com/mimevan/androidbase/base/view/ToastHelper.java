/*
 * Keeps one centered Toast, created with empty text, and reuses it for each show call, so a new
 * message replaces the current text rather than queuing another toast. Empty or null text is
 * ignored. When the toast has a view, it gets a custom background.
 */
package com.mimevan.androidbase.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mimevan.androidbase.R;

public class ToastHelper {
    private Toast toast = null;

    public ToastHelper(Context context) {
        if(toast==null){
            toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public void show(CharSequence text){
        if(!TextUtils.isEmpty(text)){
            View v = toast.getView();
            // A text toast has no view of its own from Android 11 (API 30) on.
            if(v!=null){
                v.setBackgroundResource(R.drawable.base_toast_background);
                toast.setView(v);
            }
            toast.setText(text);
            if(v!=null && v.isShown()){
                toast.setDuration(Toast.LENGTH_LONG);
            }
            toast.show();
        }
    }
}
