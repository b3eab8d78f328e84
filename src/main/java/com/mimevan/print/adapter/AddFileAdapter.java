/*
 * Feeds a ListView with one row per PrintFile, inflating item_add_file only for a new row and
 * keeping its child views in an ItemHolder stored as the row's tag. Each row shows the file name,
 * then the size and creation time after fixed label prefixes, plus an icon that is hidden when the
 * entry has no valid icon string. JPEG entries load their thumbnail from the entry's own local
 * file through the shared ImageLoader. Other types load the icon string directly. The adapter
 * keeps the list it was given by reference, so later changes the caller makes to that list appear
 * once the list redraws.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mimevan.androidbase.util.NetworkUtils;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.print.R;
import com.mimevan.print.bizEnum.PrintFileTypeEnum;
import com.mimevan.print.entity.PrintFile;
import com.mimevan.print.fragment.AddFileListFm;

import java.util.List;

public class AddFileAdapter extends android.widget.BaseAdapter {

    RadioButton beforeRB;

    private List<PrintFile> printFileList;

    private LayoutInflater inflater;

    private AddFileListFm fm;

    public AddFileAdapter(Context context, List<PrintFile> fileList, AddFileListFm fm, RadioButton beforeRB) {
        this.fm = fm;
        this.printFileList = fileList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing; getItem and
        // getView index the list directly and are only reached for positions below this count.
        return null == printFileList ? 0 : printFileList.size();
    }

    @Override
    public Object getItem(int i) {
        return printFileList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so an id follows the slot and not the file when
        // entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        ItemHolder holder;
        // Only a new row is inflated and searched for its views; a recycled row reuses the holder
        // in its tag, so every field below must be set on each call or the row keeps the previous
        // entry's value.
        if (v == null) {
            v = inflater.inflate(R.layout.item_add_file, null);

            holder = new ItemHolder();
            holder.iconView = (ImageView) v.findViewById(R.id.headimage);
            holder.sizeText = (TextView) v.findViewById(R.id.it_tv_page);
            holder.nameText = (TextView) v.findViewById(R.id.it_tv_name);
            holder.timeText = (TextView) v.findViewById(R.id.it_tv_desc);
            RadioButton itemRB = (RadioButton) v.findViewById(R.id.rb_check);

            v.setTag(holder);
        } else {
            holder = (ItemHolder) v.getTag();

        }
        String icon = printFileList.get(position).getIcon();
        // Visibility is set in both branches because a recycled row may have been hidden for an
        // earlier entry.
        if (StringUtils.isValid(icon)) {
            holder.iconView.setVisibility(View.VISIBLE);
            if (PrintFileTypeEnum.JPEG.getType().equals(printFileList.get(position).getType())) {
                ImageLoader.getInstance().displayImage("file://" + printFileList.get(position).getUri().getPath(), holder.iconView, NetworkUtils.displayOptions(-1, true, true), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                // Non-JPEG entries pass the icon string unchanged, so it must already be a URI
                // that ImageLoader can load.
                ImageLoader.getInstance().displayImage(icon, holder.iconView, NetworkUtils.displayOptions(-1, true, true), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        holder.nameText.setText(printFileList.get(position).getName());
        holder.sizeText.setText("大小：" + printFileList.get(position).getSizeDesc());
        holder.timeText.setText("创建时间：" + printFileList.get(position).getCreatetime());


        return v;
    }

    /**
     * Caches the four child views of a row so that findViewById runs once per inflated row, not on
     * every bind.
     */
    public static class ItemHolder {
        ImageView iconView;
        TextView nameText;
        TextView sizeText;
        TextView timeText;
    }
}
