/*
 * Lets the user pick one file or photo and returns its Uri to the caller as the "uri" extra with
 * RESULT_OK. The screen starts with RESULT_FIRST_USER and "result" true, so leaving without a
 * choice reports that code instead. The tab fragment placed in tab_frame_layout can call
 * setFileUri, openFilePicker or openPhotoPicker. Picker answers come back through onActivityResult
 * under request code 210 (file) or 220 (photo), and the confirm button returns whatever Uri
 * setFileUri stored.
 */
package com.mimevan.print.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.ImageConfig;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.print.R;
import com.mimevan.print.fragment.AddFileTabFm;
import com.mimevan.print.view.BaseAc;

import java.util.ArrayList;

public class AddFileAc extends BaseAc {
    /**
     * Set from outside through setFileUri; while it is null the confirm button does nothing.
     */
    private Uri fileUri = null;

    @Override
    public void onSuccessResultHttpData(int requestCode, Object data) {
        super.onSuccessResultHttpData(requestCode, data);
    }

    @Override
    public void initTitleBar() {
        this.setBackButton();
        this.setRightButtonText("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fileUri == null) {
                    return;
                }
                Intent it = new Intent();
                it.putExtra("uri", fileUri);
                setResult(RESULT_OK, it);
                finish();
            }
        });
    }

    @Override
    public void initView() {
        this.setContentView(R.layout.ac_add_file);
        this.setStatusBarDarMode(true);
    }

    @Override
    public void initData() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.tab_frame_layout, new AddFileTabFm());
        ft.commit();
        Intent it = new Intent();
        it.putExtra("result", true);
        // Default result set before any choice, so closing the screen without a successful pick
        // reports RESULT_FIRST_USER.
        setResult(RESULT_FIRST_USER, it);
    }

    @Override
    public void initEvent() {

    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public void openFilePicker() {
        // Before KitKat this uses ACTION_GET_CONTENT; from KitKat on it uses ACTION_OPEN_DOCUMENT
        // with CATEGORY_OPENABLE, so only items that can be opened as streams are offered. Both
        // paths use request code 210.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, 210);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, 210);
        }
    }

    public void openPhotoPicker() {
        PhotoPickerIntent temp = new PhotoPickerIntent(this);
        // Single selection with the camera shown and a total of 1, so select_result is expected to
        // hold at most one path.
        temp.setSelectModel(SelectModel.SINGLE);
        temp.setShowCarema(true);
        temp.setMaxTotal(1);
        ImageConfig option = new ImageConfig();
        option.minSize = 10 * 1024 * 1024;
        temp.setImageConfig(option);
        startActivityForResult(temp, 220);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancel, keeps the earlier RESULT_FIRST_USER result and
        // leaves the screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 210) {
                Intent intent = new Intent();
                intent.putExtra("uri", data.getData());
                setResult(RESULT_OK, intent);
                finish();
            } else if (requestCode == 220) {
                ArrayList<String> list = data.getStringArrayListExtra("select_result");
                LogUtils.info("list: list = [" + list.size());
                if (list.size() > 0) {
                    Intent intent = new Intent();
                    // The picker returns path strings; only the first one is used, and Uri.parse
                    // turns it into the Uri sent back.
                    intent.putExtra("uri", Uri.parse(list.get(0)));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the first-user result again before the default back handling finishes the activity.
        Intent it = new Intent();
        it.putExtra("result", true);
        setResult(RESULT_FIRST_USER, it);
        super.onBackPressed();
    }
}
