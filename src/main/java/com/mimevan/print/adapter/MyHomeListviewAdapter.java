/*
 * Feeds a ListView with PrintFileDto rows showing the file name, size, creation time and an
 * optional icon. Each getView call inflates a new item_home_list_cell row and fills it directly.
 * The icon is loaded through the shared ImageLoader when the icon string is valid and hidden
 * otherwise. restore appends a batch of files at the end, and restoreOne inserts a single file at
 * the top. Both change the list the constructor received and then refresh the view.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mimevan.androidbase.util.NetworkUtils;
import com.mimevan.androidbase.util.StringUtils;
import com.mimevan.print.R;
import com.mimevan.print.entity.PrintFileDto;

import java.util.List;

public class MyHomeListviewAdapter extends android.widget.BaseAdapter {
    private List<PrintFileDto> list;
    private LayoutInflater inflater;
    private int itemCount = 13;

    public MyHomeListviewAdapter(Context context, List<PrintFileDto> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public void addItemNum(int num) {
        itemCount = num;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row is inflated on every call, so the holder only groups the views for this bind
        // and is never stored as a tag.
        HomeHolder holder = new HomeHolder();
        v = inflater.inflate(R.layout.item_home_list_cell, null);

        holder.iconView = (ImageView) v.findViewById(R.id.headimage);
        holder.sizeText = (TextView) v.findViewById(R.id.it_tv_page);
        holder.nameText = (TextView) v.findViewById(R.id.it_tv_name);
        holder.timeText = (TextView) v.findViewById(R.id.it_tv_desc);

        String icon = list.get(position).getIcon();
        // An entry with no valid icon string hides the icon view instead of showing an empty
        // image.
        if (StringUtils.isValid(icon)) {
            holder.iconView.setVisibility(View.VISIBLE);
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
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        holder.nameText.setText(list.get(position).getName());
        // Size and creation time are shown after fixed label prefixes, using the entity's own
        // values as strings.
        holder.sizeText.setText("大小：" + list.get(position).getSizeDesc());
        holder.timeText.setText("创建时间：" + list.get(position).getCreatetime());

        return v;
    }

    /**
     * Appends the new batch after the existing rows; the parameter shadows the field, so this.list
     * is the adapter's list.
     */
    public void restore(List<PrintFileDto> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Inserts at index 0 so a newly added file appears first, then refreshes all rows.
     */
    public void restoreOne(PrintFileDto printFile) {
        this.list.add(0, printFile);
        notifyDataSetChanged();
    }


    class HomeHolder {
        ImageView iconView;
        TextView nameText;
        TextView sizeText;
        TextView timeText;
    }
}
