/*
 * Collects a feedback message and an optional contact, validates them and submits them as one
 * request. As the user types in the feedback box, a counter shows how many characters have been
 * entered out of 800. Pressing the title bar's submit button checks the length, substitutes the
 * stored user id when the contact is blank, and calls getData with flag 3200. When
 * onSuccessResultHttpData sees that same flag, it thanks the user and closes the screen. initEvent
 * and the submit handler both use views that initView looks up, so initView must have run before
 * them.
 */
package com.mimevan.print.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mimevan.androidbase.util.NetworkUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.print.R;
import com.mimevan.print.view.BaseAc;

import java.util.TreeMap;

/**
 * 反馈
 */
public class MyFeedbackAc extends BaseAc {
    /**
     * The two inputs and the counter label are assigned only in initView.
     */
    private EditText ed_feedback;
    private EditText ed_contact;
    private TextView tv_tip;
    /**
     * Filled from the inputs only when submit is pressed, not as the user types.
     */
    private String content;
    private String contact;

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        ed_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only updates the label and does not cap the input, so 812 characters shows
                // "812/800" and the submit check then rejects it.
                tv_tip.setText(s.length() + "/800");
            }
        });
    }

    @Override
    public void initTitleBar() {
        // 初始化标题栏样式
        setBackButton();
        setRightButtonText("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = ed_feedback.getText().toString();
                // Blank input is rejected first. Otherwise the length must pass isLengthInRange with
                // bounds 6 and 800.
                if (StringUtils.isBlank(content) || !NetworkUtils.isLengthInRange(content, 6, 800)) {
                    // On rejection the handler returns before any request is built, so nothing is
                    // sent.
                    showToast("反馈内容字数长度6-800位!");
                    return;
                }
                contact = ed_contact.getText().toString();
                if (StringUtils.isBlank(contact)) {
                    // A blank contact falls back to the saved "userId" preference, or to the
                    // literal "用户" if none is stored, so the "contact" parameter is never blank.
                    contact = PreferenceUtil.getString("userId", "用户");
                }
                TreeMap<String, Object> param = new TreeMap<String, Object>();
                param.put("content", content);
                param.put("contact", contact);
                // The flag 3200 given here is the value onSuccessResultHttpData checks to
                // recognise this reply.
                getData("提交反馈", param, 3200);
            }
        });
    }

    @Override
    public void initView() {
        setStatusBarDarMode(true);
        setContentView(R.layout.ac_my_feedback);
        ed_feedback = findViewById(R.id.ed_feedback);
        tv_tip = findViewById(R.id.tv_tip);
        ed_contact = findViewById(R.id.ed_contact);
    }


    @Override
    public void onSuccessResultHttpData(int restFulStatusFlag, Object entity) {
        super.onSuccessResultHttpData(restFulStatusFlag, entity);
        // Replies carrying any other flag only get the base class handling, and the screen stays
        // open.
        if (restFulStatusFlag == 3200) {
            showToast("您的反馈我们已收到!");
            finish();
        }
    }
}
