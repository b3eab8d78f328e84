/*
 * Lists ActivityEntity items as rows that show only an image, which Glide loads from each entity's
 * list-image value. Each getView call inflates a new item_activity_cell row and does not reuse the
 * recycled view. restore appends another batch of entities to the list and refreshes.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mimevan.print.R;
import com.mimevan.print.entity.ActivityEntity;

import java.util.List;


public class MyActivityAdapter extends android.widget.BaseAdapter {
    private List<ActivityEntity> list;
    private LayoutInflater inflater;
    private Context context;
    private int itemCount = 13;

    public MyActivityAdapter(Context context, List<ActivityEntity> list) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addItemNum(int num) {
        itemCount = num;
    }

    @Override
    public int getCount() {
        // The count is the list size, so the list passed to the constructor must be non-null.
        return list.size();
    }

    @Override
    public ActivityEntity getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ActivityHolder holder = new ActivityHolder();
        v = inflater.inflate(R.layout.item_activity_cell, null);

        holder.listImage = (ImageView) v.findViewById(R.id.listimage);

        ActivityEntity e = list.get(position);

        // Glide loads into this row's image view; the context given to the constructor ties the
        // load to that context's lifecycle.
        Glide.with(context).load(e.getListimg()).into(holder.listImage);
        return v;
    }

    /**
     * Appends to the same list object the constructor received, so the caller's list grows too.
     */
    public void restore(List<ActivityEntity> add) {
        list.addAll(add);
        notifyDataSetChanged();
    }


    class ActivityHolder {
        ImageView listImage;
    }
}
