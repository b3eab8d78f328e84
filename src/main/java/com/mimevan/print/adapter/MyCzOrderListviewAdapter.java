/*
 * Lists recharge records, one new item_cz_list_cell row per getView call, with each record's
 * remark, pay time and amount. The amount appears only when the pay status matches PAY_SUCCESS;
 * any other status shows a fixed placeholder text instead. restore appends more records to the
 * shared list and refreshes.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimevan.print.R;
import com.mimevan.print.bizEnum.PayStatusEnum;
import com.mimevan.print.entity.RechargeDetailEntity;

import java.util.List;

public class MyCzOrderListviewAdapter extends android.widget.BaseAdapter {
    private List<RechargeDetailEntity> list;
    private LayoutInflater inflater;
    private int itemCount = 13;

    public MyCzOrderListviewAdapter(Context context, List<RechargeDetailEntity> list) {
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
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeHolder holder;
        holder = new RechargeHolder();
        convertView = inflater.inflate(R.layout.item_cz_list_cell, null);

        holder.moneyText = (TextView) convertView.findViewById(R.id.it_tv_money);
        holder.remarkText = (TextView) convertView.findViewById(R.id.it_tv_name);
        holder.timeText = (TextView) convertView.findViewById(R.id.it_tv_time);

        RechargeDetailEntity e = list.get(position);
        holder.remarkText.setText(e.getRemark());
        // A record with a successful payment must have a non-null money value, because its text
        // comes from toString; records with any other status never read the money value.
        holder.moneyText.setText(e.getPayStatus() == PayStatusEnum.PAY_SUCCESS.getValue() ? e.getMoney().toString() : "等待支付");
        holder.timeText.setText(e.getPayTime());

        return convertView;
    }

    /**
     * The parameter shadows the field, so this.list is the adapter's list and list is the new
     * batch being appended.
     */
    public void restore(List<RechargeDetailEntity> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    class RechargeHolder {
        TextView moneyText;
        TextView remarkText;
        TextView timeText;
    }
}
