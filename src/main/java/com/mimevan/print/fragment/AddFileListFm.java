/*
 * Lists printable files found on local storage for one source and lets the user pick one. onResume
 * rebuilds allFiles from the folders chosen by the "flag" argument, keeping only files whose MIME
 * type matches a PrintFileTypeEnum entry, sorts them newest first and shows the first page. Paging
 * never fetches data: showPage shows a longer prefix of allFiles, driven by pageIndex from the
 * pull-to-refresh callbacks. A row click marks its radio button through checkedButton, which each
 * adapter also receives, and hands that file's Uri to the hosting AddFileAc.
 */
package com.mimevan.print.fragment;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mimevan.androidbase.base.view.MyListView;
import com.mimevan.androidbase.util.DateUtils;
import com.mimevan.androidbase.util.FileUtils;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.print.R;
import com.mimevan.print.activity.AddFileAc;
import com.mimevan.print.adapter.AddFileAdapter;
import com.mimevan.print.bizEnum.PrintFileTypeEnum;
import com.mimevan.print.bizEnum.SourceFromEnum;
import com.mimevan.print.entity.PrintFile;
import com.mimevan.print.view.BaseFm;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AddFileListFm extends BaseFm {

    private AddFileAdapter fileAdapter;

    private MyListView listView;

    private PullToRefreshScrollView pullRefreshView;

    /**
     * Radio button of the row picked last, or null before the first pick; the same reference is
     * passed to each new adapter in showPage.
     */
    RadioButton checkedButton;

    /**
     * Every matching file from the scanned folders, newest first; rebuilt on each onResume and the
     * source that pageFiles is cut from.
     */
    List<PrintFile> allFiles;
    List<PrintFile> pageFiles = new ArrayList<PrintFile>();

    private int pageIndex;// 当前页的索引
    private int totalCount;// 总数量

    @Override
    public void onHttpSuccess(int requestCode, Object response) {

    }

    /**
     * Shows pages 1 through pageIndex together, not only the latest one: the end index is
     * pageIndex times 10, capped at totalCount. With 23 files and pageIndex 3 the end is min(30,
     * 23) = 23, so all 23 rows show; with no files it is 0 and the list is empty. A fresh adapter
     * is built on every call.
     */
    private void showPage() {
        int start = 0;
        int end = pageIndex * 10;
        end = totalCount > end ? end : totalCount;
        // subList starts at index 0, so a row's position is also its index in allFiles, which the
        // click handler relies on.
        pageFiles = allFiles.subList(start, end);
        fileAdapter = new AddFileAdapter(getActivity(), pageFiles, this, checkedButton);
        listView.setAdapter(fileAdapter);
        fileAdapter.notifyDataSetChanged();
    }


    @Override
    protected View createView() {
        View view = getInflater().inflate(R.layout.fm_add_file_list, null);
        pullRefreshView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh);
        // BOTH enables pull down (back to the first page) and pull up (one more page).
        pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = (MyListView) view.findViewById(R.id.plan_list);
        return view;
    }

    @Override
    public void initTitleBar() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // pageIndex is raised before the check, so the test asks whether the earlier pages
                // left anything over: with 23 files, moving to page 3 tests 20 < 23 and shows all
                // 23; moving to page 4 tests 30 < 23 and only ends the refresh.
                pageIndex = pageIndex + 1;
                // 上一页之后还有数据时才加载下一页
                if ((pageIndex - 1) * 10 < totalCount) {
                    showPage();
                    // onRefreshComplete is called on both branches so the refresh indicator is
                    // dismissed whether or not a page was added.
                    pullRefreshView.onRefreshComplete();
                } else {
                    pullRefreshView.onRefreshComplete();
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pulling down keeps the current allFiles and only shrinks the view back to the
                // first 10; folders are rescanned only in onResume.
                pageIndex = 1;
                showPage();
                pullRefreshView.onRefreshComplete();
            }
        });
        LogUtils.info(listView.toString());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                LogUtils.info("listview222 click");
            }
        });
        //列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.info("listview click");
                // Clicking the row already picked unchecks it and then toggles it back on, so it
                // stays checked; clicking another row unchecks the old button first, so only the
                // newest pick is left checked.
                if (checkedButton == null) {
                    //点第一次
                    checkedButton = (RadioButton) view.findViewById(R.id.rb_check);
                    checkedButton.setChecked(!checkedButton.isChecked());
                } else {
                    //取消原来的，记录新的
                    checkedButton.setChecked(false);
                    checkedButton = (RadioButton) view.findViewById(R.id.rb_check);
                    checkedButton.setChecked(!checkedButton.isChecked());
                }
                AddFileAc addFileAc = (AddFileAc) getActivity();

                // Indexes allFiles with the row position, which matches because the shown list is
                // a prefix of allFiles.
                addFileAc.setFileUri(allFiles.get(position).getUri());

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new list on each resume drops earlier results, so changes on disk show up; a flag that
        // matches none of the three sources leaves the list empty.
        allFiles = new ArrayList<PrintFile>();
        String flag = getArguments().getString("flag");
        if(TextUtils.equals(flag, SourceFromEnum.MOBLIEWEBQQ.getCode())){
            // 获取外部存储目录
            String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
            // 指定文件夹路径
            File qqFolder = new File(externalStorageDir + "/tencent/QQfile_recv/");
            scanDirectory(qqFolder);

        }else if(TextUtils.equals(flag, SourceFromEnum.MOBLIEWEBWX.getCode())){
            // 获取外部存储目录
            String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
            // 指定文件夹路径
            File weixinFolder = new File(externalStorageDir + "/tencent/MicroMsg/Download/");
            scanDirectory(weixinFolder);
        }else if(TextUtils.equals(flag, SourceFromEnum.MOBLIEPHOTO.getCode())){
            // Photos come from three folders scanned in turn: DCIM, its Camera subfolder and
            // Pictures; each scan reads only that folder's own entries, not deeper.
            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            scanDirectory(dcimDir);

            // 获取外部存储目录
            String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
            File cameraDir = new File(externalStorageDir + "/DCIM/Camera/");
            scanDirectory(cameraDir);

            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            scanDirectory(picturesDir);
        }

        // Orders by lastModified, larger first: for times 200 and 100 the difference is positive,
        // so compare returns -1 and the newer file comes first; equal times return 0.
        Collections.sort(allFiles, new Comparator<PrintFile>() {
            @Override
            public int compare(PrintFile file1, PrintFile file2) {
                return file1.getLastModified() - file2.getLastModified() > 0 ? -1 : file1.getLastModified() - file2.getLastModified() < 0 ? 1 : 0;
            }
        });
        // totalCount and pageIndex must be set before showPage, which reads both.
        totalCount = allFiles.size();
        pageIndex = 1;
        showPage();

    }

    @Override
    public String getPageName() {
        return AddFileListFm.class.getName();
    }


    /**
     * Adds one PrintFile per direct entry of the folder whose MIME type is known to
     * PrintFileTypeEnum, filling name, size, type, dates, icon and Uri from the File. listFiles
     * returns null when the folder is missing or unreadable, and then nothing is added.
     */
    private void scanDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                Long size = file.length();
                String mimeType = null;

                Uri uri = Uri.fromFile(file);
                // 获取文件的MIME类型
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                if (fileExtension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                } else {
                    mimeType = "";
                }


                PrintFile model = null;
                // Entries whose MIME type has no matching enum leave model null and are skipped
                // below.
                if (PrintFileTypeEnum.getEnumByCode(mimeType) != null) {
                    model = new PrintFile();
                    model.setName(name);
                    model.setSizeDesc(FileUtils.formatFileSize(size, true));
                    model.setSize(new BigDecimal(size));
                    model.setType(PrintFileTypeEnum.getEnumByCode(mimeType).getType());
                    // lastModified is stored twice: formatted as text for display and as the raw
                    // value that the sort in onResume compares.
                    model.setCreatetime(DateUtils.format(new Date(file.lastModified())));
                    model.setLastModified(file.lastModified());
                    model.setIcon(PrintFileTypeEnum.getEnumByCode(mimeType).getIcon());
                    model.setUri(Uri.fromFile(file));

                }
                if (model != null) {
                    allFiles.add(model);
                }
            }
        }
    }


}
