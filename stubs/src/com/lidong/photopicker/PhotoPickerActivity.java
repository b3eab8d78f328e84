// Stand-in for PhotoPicker (com.lidong.photopicker), which no registry serves: lists the device's images
// (MediaStore, newest first, filtered by the ImageConfig) in a plain list, optionally with a camera button,
// and returns the chosen paths as the "select_result" string list with RESULT_OK.
package com.lidong.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_IMAGE_CONFIG = "image_config";
    private static final int REQUEST_CAMERA = 1;

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            cameraFile = (File) savedInstanceState.getSerializable("camera_file");
        }
        Intent intent = getIntent();
        final boolean multi = intent.getSerializableExtra(EXTRA_SELECT_MODE) == SelectModel.MULTI;
        final int max = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        paths.addAll(queryImages((ImageConfig) intent.getSerializableExtra(EXTRA_IMAGE_CONFIG)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(v -> takePhoto());
            root.addView(camera);
        }
        listView = new ListView(this);
        // Each row shows the image's file path as text. The library shows a thumbnail grid with
        // folder switching and preview instead.
        listView.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, paths));
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!multi) {
                finishWith(new ArrayList<>(paths.subList(position, position + 1)));
            } else if (listView.getCheckedItemCount() > max) {
                listView.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (multi) {
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(v -> {
                ArrayList<String> chosen = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        chosen.add(paths.get(i));
                    }
                }
                finishWith(chosen);
            });
            root.addView(done);
        }
        setContentView(root);
    }

    private List<String> queryImages(ImageConfig config) {
        StringBuilder selection = new StringBuilder(MediaStore.Images.Media.SIZE + ">0");
        List<String> args = new ArrayList<>();
        if (config != null) {
            if (config.minWidth > 0) {
                selection.append(" AND ").append(MediaStore.Images.Media.WIDTH).append(">=?");
                args.add(String.valueOf(config.minWidth));
            }
            if (config.minHeight > 0) {
                selection.append(" AND ").append(MediaStore.Images.Media.HEIGHT).append(">=?");
                args.add(String.valueOf(config.minHeight));
            }
            if (config.minSize > 0) {
                selection.append(" AND ").append(MediaStore.Images.Media.SIZE).append("<=?");
                args.add(String.valueOf(config.minSize));
            }
            if (config.mimeType != null && config.mimeType.length > 0) {
                selection.append(" AND ").append(MediaStore.Images.Media.MIME_TYPE).append(" IN (?");
                for (int i = 1; i < config.mimeType.length; i++) {
                    selection.append(",?");
                }
                selection.append(")");
                args.addAll(Arrays.asList(config.mimeType));
            }
        }
        List<String> result = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection.toString(), args.toArray(new String[0]),
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /** The camera writes into the external cache dir, shared through the app's FileProvider. */
    private void takePhoto() {
        try {
            cameraFile = new File(getExternalCacheDir(), "photopicker" + System.currentTimeMillis() + ".jpg");
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile));
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(capture, REQUEST_CAMERA);
        } catch (RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            ArrayList<String> result = new ArrayList<>();
            result.add(cameraFile.getAbsolutePath());
            finishWith(result);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("camera_file", cameraFile);
    }

    private void finishWith(ArrayList<String> result) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }
}
