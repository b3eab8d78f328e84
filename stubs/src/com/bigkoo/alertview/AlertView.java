// Stand-in for AlertView (com.bigkoo.alertview), which no registry serves: an android.app.AlertDialog with
// the title, the message and one button per choice made in code. ActionSheet style sits at the bottom.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        int position = 0;
        for (String[] group : new String[][]{destructive, others}) {
            for (int i = 0; group != null && i < group.length; i++) {
                Button button = addButton(buttons, group[i], position++, onItemClickListener);
                if (group == destructive) {
                    button.setTextColor(Color.RED);
                }
            }
        }
        if (cancel != null && !cancel.isEmpty()) {
            addButton(buttons, cancel, -1, onItemClickListener);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(buttons);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (msg != null && !msg.isEmpty()) {
            builder.setMessage(msg);
        }
        dialog = builder.create();
        setCancelable(false);
        // ActionSheet style only moves the dialog window to the bottom. The library slides its
        // sheet in from the bottom, and that animation does not happen here.
        if (style == Style.ActionSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    private Button addButton(LinearLayout buttons, String text, final int position, final OnItemClickListener listener) {
        Button button = new Button(buttons.getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onItemClick(AlertView.this, position);
            }
        });
        buttons.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /** Whether the back key or a tap outside closes it (without calling the listener). */
    public AlertView setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
