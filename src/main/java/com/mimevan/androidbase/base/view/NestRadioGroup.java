/*
 * Keeps only one RadioButton checked among all RadioButtons at any depth below this layout, not
 * just its direct children. Each view added through addView is searched, and every RadioButton
 * found gets one shared listener. Checking a button unchecks the previously checked one and passes
 * the new button's id to the group's listener.
 */
package com.mimevan.androidbase.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可嵌套布局的RadioGroup：管理任意层级下的RadioButton，同一时间只选中一个
 */
public class NestRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * The currently checked button, or null before any has been checked.
     */
    private RadioButton checkedButton;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Ignores unchecks, including the one this listener causes on the old button, and
            // re-checks of the current button, so the group listener fires once per change.
            if (!isChecked || button == checkedButton) {
                return;
            }
            RadioButton last = checkedButton;
            // Updated before the old button is unchecked, so the nested callback already sees the
            // new state.
            checkedButton = (RadioButton) button;
            if (last != null) {
                last.setChecked(false);
            }
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(NestRadioGroup.this, button.getId());
            }
        }
    };

    public NestRadioGroup(Context context) {
        super(context);
    }

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        bindRadioButtons(child);
    }

    private void bindRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.isChecked()) {
                // A button that arrives already checked replaces any earlier checked one, which is
                // unchecked.
                if (checkedButton != null) {
                    checkedButton.setChecked(false);
                }
                checkedButton = button;
            }
            button.setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindRadioButtons(group.getChildAt(i));
            }
        }
    }
}
