/*
 * Home screen that lists locally imported print files stored in Realm, newest first, ten rows per
 * page, with pull-up paging, pull-down reload, swipe-to-delete and import of newly picked files. A
 * picked Uri arrives through onActivityResult, or through setFileUri followed by a delayed message
 * on the first resume. importFile copies the content into the cache directory, stores a
 * PrintFileDto row with the next id and hands the copy to uploadFile, which posts it for
 * conversion and opens the preview screen from the reply and the stored row. The Realm instance
 * and context set up in createView are used by every other method, and fileName, fileUri and
 * pageIndex are shared between the callbacks.
 */
package com.mimevan.print.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mimevan.androidbase.base.commEnum.StatusEnum;
import com.mimevan.androidbase.base.config.RunConstant;
import com.mimevan.androidbase.base.network.AsyncHttpHelper;
import com.mimevan.androidbase.base.view.TitleView;
import com.mimevan.androidbase.util.DateUtils;
import com.mimevan.androidbase.util.DeviceUtils;
import com.mimevan.androidbase.util.FileUtils;
import com.mimevan.androidbase.util.LogUtils;
import com.mimevan.androidbase.util.PreferenceUtil;
import com.mimevan.print.R;
import com.mimevan.print.activity.AddFileAc;
import com.mimevan.print.activity.PreviewFileAc;
import com.mimevan.print.adapter.MainAdapter;
import com.mimevan.print.bizEnum.PrintFileTypeEnum;
import com.mimevan.print.entity.FileUploadPayEntity;
import com.mimevan.print.entity.PrintFileDto;
import com.mimevan.print.view.BaseFm;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class HomeFm extends BaseFm {
    private PullToRefreshScrollView refreshView;
    private LinearLayout addLayout;
    private MainAdapter adapter;
    /**
     * importFile rejects any file whose reported size is at least this many bytes; the test is >=,
     * so a file of exactly 21120000 bytes is refused too.
     */
    public final static Long MAX_FILE_SIZE = 21120000L;
    private FileUploadPayEntity uploadPayEntity;

    /**
     * Set by importFile and by row clicks, and read only when the upload reply arrives, so the
     * preview gets whichever name was set last.
     */
    private String fileName;
    /**
     * Set by onActivityResult or setFileUri; on the first resume a non-null value schedules
     * message 3000, which imports it one second later.
     */
    private Uri fileUri;
    private Context context;
    private ImageView noDataPage;
    /**
     * Zero-based page of ten rows last appended to the adapter; every full reload resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Opened in createView and closed in onDestroy; every query and transaction in this class goes
     * through it.
     */
    private Realm realm;
    /**
     * Limits the delayed import in onResume to the first resume only.
     */
    private boolean firstResume=true;

    protected SwipeMenuRecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.ItemDecoration itemDecoration;

    /**
     * Once the delete menu has removed a row, the list is rebuilt from page 0 because adapter
     * positions no longer match the stored rows, and the page index starts again from 0.
     */
    private SwipeMenuItemClickListener menuItemClickListener = menuBridge -> {
        // 先关闭菜单。
        menuBridge.closeMenu();

        int direction = menuBridge.getDirection(); // 左侧还是右侧菜单。
        int adapterPosition = menuBridge.getAdapterPosition();// RecyclerView的Item的position。
        menuBridge.getPosition(); // 菜单在RecyclerView的Item中的position。

        // 右侧菜单：删除
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            // Deleting a managed object needs an open write transaction; the row is taken by
            // adapter position before the list is rebuilt.
            realm.beginTransaction();
            adapter.getItem(adapterPosition).deleteFromRealm();
            realm.commitTransaction();
            pageIndex = 0;
            adapter.setData(loadFiles(0));
        }
    };
    private SwipeMenuCreator menuCreator = (swipeLeftMenu, swipeRightMenu,
                                            viewType) -> {
        // The button width comes from a dimension resource, and its height matches the row.
        int width =  context.getResources().getDimensionPixelSize(R.dimen.dp_70);

        SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                .setBackground(R.drawable.selector_red)
                .setImage(R.drawable.ic_action_delete)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(RecyclerView.LayoutParams.MATCH_PARENT);
        // Only the right-hand menu gets an item, which is why the click listener acts only on
        // RIGHT_DIRECTION.
        swipeRightMenu.addMenuItem(deleteItem);
    };

    private void openAddFile() {
        // Request code 210 is matched in onActivityResult, where the returned Uri is imported.
        forwardForResult(AddFileAc.class, 210, null);
    }




    @Override
    public void initData() {
        showLoading();
        adapter = new MainAdapter(context);

        recyclerView.setAdapter(adapter);

        // The empty view is attached after the first page is set, so the view hidden in createView
        // is managed by the adapter from here on.
        adapter.setData(loadFiles(0));
        adapter.setEmptyView(noDataPage);
        dismissLoading();
        // A grant for 9994 goes on to request coarse location in onPermissionGranted.
        requestPermission(Manifest.permission.READ_PHONE_STATE,
                9994);
    }

    @Override
    public void initEvent() {
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            //加载下一页
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshBase) {
                // The index moves first and then the page is read; an empty page rolls it back, so
                // the next pull asks for the same page again. With 25 rows, pages 0 to 2 hold 10,
                // 10 and 5 rows, page 3 starts at 30 > 25 and comes back empty, and the index
                // returns to 2.
                pageIndex++;
                List<PrintFileDto> temp = loadFiles(pageIndex);
                if (temp.size() > 0) {
                    adapter.appendData(temp);
                    refreshView.onRefreshComplete();
                } else {
                    pageIndex = pageIndex - 1;
                    showToast("没有更多了!");
                    adapter.notifyDataSetChanged();
                    // The refresh indicator is stopped in both branches, so a pull with no more
                    // data does not stay spinning.
                    refreshView.onRefreshComplete();
                }
            }

            //重新加载第一页
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshBase) {
                // Pull-down drops every appended page and shows page 0 again.
                pageIndex = 0;
                adapter.setData(loadFiles(pageIndex));
                refreshView.onRefreshComplete();
            }
        });

        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // fileName is set before the upload because the reply callback reads it; the
                // cached copy at the row's local path is sent again, with the row id as local id.
                fileName = adapter.getItem(position).getName();
                uploadFile(new File(adapter.getItem(position).getLocalPath()), adapter.getItem(position).getId().toString());
                StorageUtils.getCacheDirectory(context);
            }
        });

        addLayout.setOnClickListener(v -> {
            // Because of &&, the storage request is made only when the first call returns true; a
            // later grant for 9991 opens the picker from onPermissionGranted.
            if(requestPermission(Manifest.permission.READ_PHONE_STATE,
                    9994)&&requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    9991)) {
                openAddFile();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results do nothing; codes 210 and 220 are handled the same way.
        if (resultCode != Activity.RESULT_OK) {

        } else if (requestCode == 210) {
            // The Uri comes from the intent data, or from the "uri" extra when the data is null.
            fileUri = data.getData() == null ? (Uri) data.getExtras().get("uri") : data.getData();
            importFile(fileUri);


        } else if (requestCode == 220) {
            fileUri = data.getData() == null ? (Uri) data.getExtras().get("uri") : data.getData();
            importFile(fileUri);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in createView; no query or write in this class may run after
        // this.
        realm.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume can schedule the deferred import; every resume reloads page 0 so
        // the list matches what is stored in Realm.
        if(firstResume) {
            firstResume=false;
            if(fileUri!=null){
                getMessageHandler().sendEmptyMessageDelayed(3000,1000);
            }
        }
        pageIndex = 0;
        adapter.setData(loadFiles(0));
        refreshView.setRefreshing();
        refreshView.onRefreshComplete();
    }

    @Override
    public void initTitleBar() {

    }

    @Override
    public String getPageName() {
        return HomeFm.class.getName();
    }

    @Override
    protected View createView() {
        // Realm and context are captured first because loadFiles, the adapter, the menu creator
        // and the item decoration all use them.
        realm = Realm.getDefaultInstance();
        context = getContext();
        setStatusBarDarkMode(true);
        View v = getInflater().inflate(R.layout.fm_home, null);
        refreshView = (PullToRefreshScrollView) v.findViewById(R.id.sv_parent);
        // BOTH enables the pull-down and pull-up callbacks registered in initEvent.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView = (SwipeMenuRecyclerView) v.findViewById(R.id.recycler_view);
        TitleView titleBar = (TitleView) v.findViewById(R.id.title);
        noDataPage = (ImageView) v.findViewById(R.id.no_data_page);
        // Hidden until the adapter takes it as its empty view in initData.
        noDataPage.setVisibility(View.GONE);
        addLayout = (LinearLayout) v.findViewById(R.id.ll_add);

        // The layout manager and decoration come from protected factory methods, so a subclass can
        // supply others.
        layoutManager = createLayoutManager();

        itemDecoration = createItemDecoration();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        // 设置菜单创建器。
        recyclerView.setSwipeMenuCreator(menuCreator);
        // 设置菜单Item点击监听。
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        return v;
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DefaultItemDecoration(ContextCompat.getColor(context, R.color.line));
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(context);
    }


    private List<PrintFileDto> loadFiles(int pageIndex) {
        // The whole table is read and sorted by createtime, newest first, then cut into one page.
        RealmResults result = realm.where(PrintFileDto.class).findAll().sort("createtime", Sort.DESCENDING);
        List<PrintFileDto> newData = new ArrayList<>();
        // Page p covers sorted rows p*10 to p*10+9. For 25 rows, page 2 starts at 20 and ends at
        // min(30, 25) = 25, giving five rows.
        int start = pageIndex * 10;
        // A start past the end returns an empty list; a start equal to the size gives an empty
        // subList, so both cases yield no rows.
        if (start > result.size()) {
            return newData;
        }
        List<PrintFileDto> temp = result.subList(start, Math.min(start + 10, result.size()));
        // The slice is copied into a new ArrayList, so the adapter holds its own list rather than
        // a view of the results.
        for (PrintFileDto one : temp) {
            newData.add(one);
        }
        return newData;
    }

    /**
     * Lets a caller hand over a Uri before the first resume, which then imports it through message
     * 3000.
     */
    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }


    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // A grant for 9994 chains to the location request; a grant for 9991 opens the picker and
        // completes the add-button click.
        switch (requestCode) {
            case 9994:
                requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                        9992);
                break;
            case 9991:
                openAddFile();
                break;
        }
    }

    @Override
    protected void onMessage(int what, Object obj) {
        super.onMessage(what, obj);
        // 3000 is the message sent from the first onResume when fileUri was already set.
        if(3000==what){
            importFile(fileUri);
        }
    }



    /**
     * Posts the file and its local id for conversion. On reply code 0 it reads the file id, uuid
     * and pages from data.file, finds the Realm row by the echoed local id and opens the preview
     * with request code 230; any other code shows the server's message.
     */
    public void uploadFile(File file, String localId) {
        RequestParams params = new RequestParams();
        try {
            // Putting a missing file throws FileNotFoundException, which the outer catch turns
            // into a toast before any request is sent.
            params.put("file", file);
            // The key "loaclId" is the same one read back from data in the reply, so the two must
            // stay in step with the server.
            params.put("loaclId", localId);
            showLoadingDialog("生成预览中，并计算页数....");
            AsyncHttpHelper.post(RunConstant.pdfConvertUrl + "file/upload", params, new AsyncHttpHelper.JsonCallback() {
                @Override
                public void onJsonSuccess(JSONObject jsonObject) {
                    try {
                        dismissLoading();

                        int retCode = jsonObject.getInt("code");
                        if (retCode == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject convertFile = data.getJSONObject("file");
                            Bundle b = new Bundle();
                            b.putLong("fileId", convertFile.getLong("id"));
                            b.putString("fileUUID", convertFile.getString("uuid"));
                            // Price, agreement and image fields are fixed here, while
                            // onHttpSuccess fills them from the payment entity.
                            b.putDouble("prePageMoney", 0.00);
                            b.putString("name", fileName);
                            b.putString("path", fileName);
                            b.putInt("pages", convertFile.getInt("pages"));
                            b.putString("agreementUrl", "");
                            b.putString("imgUrl", "");
                            RealmQuery<PrintFileDto> query = realm.where(PrintFileDto.class);
                            // If no row has the returned id, findFirst yields null and getType
                            // throws, which ends in the catch toast.
                            query.equalTo("id", Long.valueOf(data.getLong("loaclId")));
                            PrintFileDto fileDto = query.findFirst();
                            b.putString("loaclId", data.getString("loaclId"));
                            b.putString("type", fileDto.getType());
                            b.putString("localpath", fileDto.getLocalPath());
                            b.putString("url", data.getString("url"));
                            forwardForResult(PreviewFileAc.class, 230, b);
                        } else {
                            showToast(jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        showToast("文件处理失败，请重试");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    showToast("网络错误！");
                    // The loading dialog is dismissed on network failure as well as on success.
                    dismissLoading();
                }
            });
        } catch (Exception e) {
            showToast("文件不存在或类型不支持，请重新选择");
        }
    }

    /**
     * Reads the name, size, MIME type and an input stream for the Uri, then stores a row and
     * uploads the copy. "content" Uris go through the ContentResolver, while "file" and any other
     * scheme are treated as plain paths.
     */
    public void importFile(Uri uri) {
        try {
            LogUtils.info("uri:" + uri.toString());
            InputStream inputStream = null;
            String fileType = "";
            Long fileSize = 0l;
            uri.getScheme();
            if ("file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                fileName = file.getName();
                fileSize = file.length();
                // The MIME type is derived from the extension in the Uri string, not from the file
                // contents.
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                if (extension != null) {
                    fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }
                inputStream = new BufferedInputStream(new FileInputStream(uri.getPath()));
            } else if ("content".equals(uri.getScheme())) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                // An empty cursor leaves the stream null and the type empty, and fileName keeps
                // its previous value.
                if (cursor != null && cursor.getCount() != 0) {
                    // getColumnIndexOrThrow throws when the provider lacks the column, and that
                    // exception lands in the outer catch.
                    int nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
                    cursor.moveToFirst();
                    fileName = cursor.getString(nameIndex);
                    fileSize = cursor.getLong(sizeIndex);
                    // get file content
                    ContentResolver cr = context.getContentResolver();
                    fileType = cr.getType(uri);
                    inputStream = cr.openInputStream(uri);

                }
                // The cursor is closed on both paths before the row is built.
                if (cursor != null) {
                    cursor.close();
                }

            } else {
                File file = new File(uri.getPath());
                fileName = file.getName();
                fileSize = file.length();
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                if (extension != null) {
                    fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }
                inputStream = new BufferedInputStream(new FileInputStream(uri.getPath()));

            }
            PrintFileDto printFileDto = new PrintFileDto();
            printFileDto.setName(fileName);
            printFileDto.setSize(fileSize);
            printFileDto.setSizeDesc(FileUtils.formatFileSize(fileSize, true));
            // The type must map to a PrintFileTypeEnum; unsupported types are rejected before the
            // size test, and both rejections close the stream.
            PrintFileTypeEnum fileTypeEnum = PrintFileTypeEnum.getEnumByCode(fileType);
            if (fileTypeEnum == null) {
                showToast("不支持该文档类型");
                if (inputStream != null) {
                    inputStream.close();
                }
                return;
            } else if (fileSize.compareTo(MAX_FILE_SIZE) >= 0) {
                showToast("文件大小不能超过20MB");
                inputStream.close();
                return;
            }
            printFileDto.setType(fileTypeEnum.getType());
            printFileDto.setIcon(fileTypeEnum.getIcon());
            printFileDto.setCreatetime(DateUtils.formatNow());
            printFileDto.setDeviceId(DeviceUtils.getDeviceId(context));
            printFileDto.setUserId(PreferenceUtil.getString("userId", null)!=null?Long.valueOf(PreferenceUtil.getString("userId", null)):null);
            printFileDto.setStatus(StatusEnum.VALID.getValue());
            printFileDto.setPages(6);
            Long fileid = null;
            Long count = 1l;
            RealmQuery<PrintFileDto> query = realm.where(PrintFileDto.class);
            // The new id is the current maximum plus one, or 1 for an empty table; with ids 3 and
            // 7 stored, the next id is 8.
            if (query.max("id") != null) {
                fileid = query.max("id").longValue() + count;
            } else {
                fileid = count;
            }
            printFileDto.setId(fileid);
            // The local name drops any directory part, then the path is the cache directory, name,
            // id, a dot and the extension; "report.pdf" with id 8 and extension "pdf" gives
            // report.pdf8.pdf.
            String localName = new File(String.valueOf(printFileDto.getName())).getName();
            printFileDto.setLocalPath(StorageUtils.getCacheDirectory(getContext()) + File.separator + localName + printFileDto.getId() + "." + fileTypeEnum.getExtension());
            LogUtils.info("id:" + fileid);
            LogUtils.info("type:" + fileTypeEnum.getType());
            LogUtils.info("size:" + printFileDto.getSize());
            LogUtils.info("sizeDesc:" + printFileDto.getSizeDesc());
            LogUtils.info("name:" + printFileDto.getName());
            LogUtils.info("localpath:" + printFileDto.getLocalPath());
            // The copy runs before the Realm write, so a failed copy throws before any row is
            // stored.
            FileUtils.copyStreamToFile(inputStream, printFileDto.getLocalPath());
            realm.beginTransaction();
            // copyToRealm stores a managed copy, while the adapter receives the unmanaged
            // printFileDto.
            realm.copyToRealm(printFileDto);
            realm.commitTransaction();
            adapter.addItem(printFileDto);

            fileName = printFileDto.getName();
            // A freshly imported file is uploaded at once, the same way a row click uploads it.
            uploadFile(new File(printFileDto.getLocalPath()), printFileDto.getId().toString());
            StorageUtils.getCacheDirectory(context);
        } catch (Exception e) {
            // Any I/O, cursor or lookup exception in the import ends in this one toast and log
            // line.
            showToast("文件不存在或类型不支持，请重新选择");
            LogUtils.error("增加文件异常：" + e.getMessage());
        }

    }

    @Override
    public void onHttpSuccess(int requestCode, Object result) {
        super.onHttpSuccess(requestCode, result);
        switch (requestCode) {
            // Request code 120 carries a FileUploadPayEntity; it builds the same preview bundle as
            // uploadFile, but with price, agreement and image taken from the entity.
            case 120:
                if (result != null) {
                    uploadPayEntity = (FileUploadPayEntity) result;
                    Bundle b = new Bundle();
                    b.putLong("fileId", uploadPayEntity.getFileId());
                    b.putString("fileUUID", uploadPayEntity.getFileUUID());
                    b.putDouble("prePageMoney", uploadPayEntity.getPrePageMoney().doubleValue());
                    b.putString("name", fileName);
                    b.putString("path", uploadPayEntity.getFileName());
                    b.putInt("pages", uploadPayEntity.getFilePages());
                    b.putString("agreementUrl", uploadPayEntity.getAgreementUrl());
                    b.putString("imgUrl", uploadPayEntity.getImgUrl());
                    RealmQuery<PrintFileDto> query = realm.where(PrintFileDto.class);
                    query.equalTo("id", Long.valueOf(uploadPayEntity.getLoaclId()));
                    PrintFileDto fileDto = query.findFirst();
                    b.putString("loaclId", uploadPayEntity.getLoaclId());
                    b.putString("type", fileDto.getType());
                    b.putString("localpath", fileDto.getLocalPath());
                    forwardForResult(PreviewFileAc.class, 230, b);
                }
        }
    }


}
