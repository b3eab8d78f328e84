/*
 * Shows a single button whose label and action depend on the "flag" argument: "mobilephoto" opens
 * the host AddFileAc's photo picker, and "sys" opens its file picker. Any other value leaves the
 * layout's label, and a click does nothing. The fragment needs arguments and an AddFileAc host.
 */
package com.mimevan.print.fragment;

import android.view.View;
import android.widget.Button;

import com.mimevan.print.R;
import com.mimevan.print.activity.AddFileAc;
import com.mimevan.print.view.BaseFm;

/**
 * @Package com.mimevan.print.fragment
 */
public class FileFm extends BaseFm {


    private Button submitButton;

    String flag= "";

    @Override
    protected View createView() {
        View view = getInflater().inflate(R.layout.fm_file, null);
        submitButton =(Button)view.findViewById(R.id.btn_submit);
        return view;
    }


    @Override
    public void initTitleBar() {
    }

    @Override
    public void initData() {
        // Read once during setup, and used both for the label and in the click handler.
        flag=getArguments().getString("flag");
        if("mobilephoto".equals(flag)){
            submitButton.setText("选择图片");
        }else if("sys".equals(flag)){
            submitButton.setText("选择系统文件");
        }

    }

    @Override
    public void initEvent() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if("mobilephoto".equals(flag)){
                    ((AddFileAc)getActivity()).openPhotoPicker();
                }else if("sys".equals(flag)){
                    ((AddFileAc)getActivity()).openFilePicker();
                }
            }
        });

    }

    @Override
    public String getPageName() {
        return FileFm.class.getName();
    }

    @Override
    public void onHttpSuccess(int requestId, Object baseResult) {

    }
}
