/*
 * Backs a RecyclerView of PrintFileDto rows and switches an optional empty view according to
 * whether the data list has entries. setData replaces the list; appendData and addItem change it
 * in place, and addItem puts the new file at the top. Each of the three then refreshes the whole
 * list and updates the empty view. MainHolder binds the name, size, creation time and an icon
 * loaded by the shared ImageLoader, and hides the icon when none is valid. setEmptyView hides the
 * empty view at once, and the view is shown only after a later data call finds the list empty.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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

public class MainAdapter extends BaseAdapter<MainAdapter.MainHolder> {

  private List<PrintFileDto> dataList;
  View emptyView;

  public MainAdapter(Context context) {
    super(context);
  }

  /**
   * Accepts a raw List, but binding reads each element as a PrintFileDto, so every element must be
   * one.
   */
  public void setData(List data) {
    dataList = data;
    super.notifyDataSetChanged();
    updateEmptyView();
  }

  /**
   * Adds to the current list in place, so setData must already have supplied a non-null list that
   * can be changed.
   */
  public void appendData(List<PrintFileDto> list) {
    dataList.addAll(list);
    notifyDataSetChanged();
    updateEmptyView();
  }

  /**
   * Returns null while no data has been set; otherwise the position must be in range.
   */
  public PrintFileDto getItem(int position) {
    if (dataList == null) {
      return null;
    }
    return dataList.get(position);
  }

  @Override
  public int getItemCount() {
    return null == dataList ? 0 : dataList.size();
  }

  @Override
  public MainHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = getInflater();
    View itemView = inflater.inflate(R.layout.item_home_list_cell, parent, false);
    return new MainHolder(itemView);
  }

  @Override
  public void onBindViewHolder(MainHolder holder, int position) {
    holder.bind(dataList.get(position));
  }

  /**
   * Does nothing until both the list and the empty view exist; with 0 entries the empty view
   * shows, and with 3 it is gone.
   */
  public void updateEmptyView() {
    if (dataList != null && emptyView != null) {
      if (dataList.size() > 0) {
        emptyView.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
    }
  }
  
  /**
   * Inserting at index 0 shows the newest file first, and the full refresh rebinds every visible
   * row.
   */
  public void addItem(PrintFileDto file) {
    dataList.add(0, file);
    notifyDataSetChanged();
    updateEmptyView();
  }

  public void setEmptyView(View emptyView) {
    this.emptyView = emptyView;
    this.emptyView.setVisibility(View.GONE);
  }

  /**
   * Looks up the row's views once, when RecyclerView creates the holder, and reuses them for every
   * position the holder is bound to.
   */
  static class MainHolder extends RecyclerView.ViewHolder {

    ImageView iconView;
    TextView nameText;
    TextView sizeText;
    TextView timeText;

    public MainHolder(View view) {
      super(view);

      iconView = (ImageView) view.findViewById(R.id.headimage);
      sizeText = (TextView) view.findViewById(R.id.it_tv_page);
      nameText = (TextView) view.findViewById(R.id.it_tv_name);
      timeText = (TextView) view.findViewById(R.id.it_tv_desc);
    }

    public void bind(PrintFileDto dto) {
      String icon = dto.getIcon();
      // Visibility is set in both branches because a holder is reused across positions that may or
      // may not have icons.
      if (StringUtils.isValid(icon)) {
        iconView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(icon, iconView, NetworkUtils.displayOptions(-1, true, true), new ImageLoadingListener() {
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
        iconView.setVisibility(View.GONE);
      }
      nameText.setText(dto.getName());
      sizeText.setText("大小：" + dto.getSizeDesc());
      timeText.setText("创建时间：" + dto.getCreatetime());

    }
  }
}
