/*
 * Base for RecyclerView adapters that creates one LayoutInflater from the given context and hands
 * it to subclasses for inflating item views.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

  private LayoutInflater inflater;

  public BaseAdapter(Context context) {
    inflater = LayoutInflater.from(context);
  }

  public LayoutInflater getInflater() {
    return inflater;
  }
}
