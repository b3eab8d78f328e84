/*
 * Shows coupon rows with each coupon's number, description, unit name and validity period. Each
 * getView call inflates a new item_coupon_cell row and fills it from the CouponsEntity at that
 * position. restore appends another batch of coupons to the shared list and refreshes the view.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimevan.print.R;
import com.mimevan.print.entity.CouponsEntity;

import java.util.List;

public class MyCouponAdapter extends android.widget.BaseAdapter {
    private List<CouponsEntity> list;
    private LayoutInflater inflater;
    private Context context;
    private int itemCount = 13;

    public MyCouponAdapter(Context context, List<CouponsEntity> list) {
        this.list = list;
        this.context = context;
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
    public CouponsEntity getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        CouponHolder holder = new CouponHolder();
        v = inflater.inflate(R.layout.item_coupon_cell, null);

        holder.numText = (TextView) v.findViewById(R.id.tv_num);
        holder.timeText = (TextView) v.findViewById(R.id.tv_time);
        holder.unitText = (TextView) v.findViewById(R.id.tv_unit);
        TextView typeText = (TextView) v.findViewById(R.id.tv_type);
        holder.descText = (TextView) v.findViewById(R.id.tv_desc);

        CouponsEntity e = list.get(position);

        // getNum must return a non-null value here, since its text comes from toString.
        holder.numText.setText(e.getNum().toString());
        holder.descText.setText(e.getDescription());
        // When the coupon has no type name, a fixed unit text is shown instead.
        holder.unitText.setText(e.getTypeName() == null ? "面" : e.getTypeName());
        // The period reads as a fixed label, then the begin date, a hyphen and the end date, each
        // taken as returned by the entity.
        holder.timeText.setText("有效期:" + e.getBeginDate() + "-" + e.getEndDate());
        return v;
    }

    /**
     * Adds to the list the constructor received, so the caller's list also grows, then redraws the
     * rows.
     */
    public void restore(List<CouponsEntity> add) {
        list.addAll(add);
        notifyDataSetChanged();
    }


    class CouponHolder {
        TextView numText;
        TextView timeText;
        TextView unitText;
        TextView descText;
    }
}
