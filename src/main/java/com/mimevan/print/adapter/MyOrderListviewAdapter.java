/*
 * Lists print orders with the order number, title, copy count, amount, creation time and pay
 * status. Each getView call inflates a new item_order_list_cell row. The comment area appears only
 * for paid orders. Inside it, a rated order shows five stars lit up to its star count, and an
 * unrated order shows a comment button instead. Clicks on that button go to the registered
 * OnMyClickListener with the row position and the order's id. Waiting and failed statuses are
 * drawn in red through an HTML font tag.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevan.print.R;
import com.mimevan.print.bizEnum.PayStatusEnum;
import com.mimevan.print.entity.PrintOrders;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListviewAdapter extends android.widget.BaseAdapter {
    private List<PrintOrders> list;
    private LayoutInflater inflater;
    Context context;
    private int itemCount = 13;

    public MyOrderListviewAdapter(Context context, List<PrintOrders> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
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
        // The id comes from the order itself, so it follows the order and not the row; it is also
        // the id handed to the click listener.
        return list.get(position).getId();
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        OrderHolder holder = new OrderHolder();
        v = inflater.inflate(R.layout.item_order_list_cell, null);

        holder.orderNoText = (TextView) v.findViewById(R.id.it_tv_order);
        holder.titleText = (TextView) v.findViewById(R.id.it_tv_name);
        holder.printNumText = (TextView) v.findViewById(R.id.it_tv_num);
        holder.moneyText = (TextView) v.findViewById(R.id.it_tv_money);
        holder.timeText = (TextView) v.findViewById(R.id.it_tv_time);
        holder.statusText = (TextView) v.findViewById(R.id.it_tv_status);
        holder.yesLayout = (LinearLayout) v.findViewById(R.id.ll_yes);
        holder.commentLayout = (LinearLayout) v.findViewById(R.id.ll_pj);
        holder.commentButton = (TextView) v.findViewById(R.id.tv_no);

        holder.starImage1 = (ImageView) v.findViewById(R.id.iv_star1);
        holder.starImage2 = (ImageView) v.findViewById(R.id.iv_star2);
        holder.starImage3 = (ImageView) v.findViewById(R.id.iv_star3);
        holder.starImage4 = (ImageView) v.findViewById(R.id.iv_star4);
        holder.starImage5 = (ImageView) v.findViewById(R.id.iv_star5);

        // An isComment value of 1 means the order is rated, so the stars show and the button
        // hides; any other value shows the button.
        if (list.get(position).getIsComment() == 1) {
            holder.yesLayout.setVisibility(View.VISIBLE);
            holder.commentButton.setVisibility(View.GONE);
            List<ImageView> imgList = new ArrayList<>();
            imgList.add(holder.starImage1);
            imgList.add(holder.starImage2);
            imgList.add(holder.starImage3);
            imgList.add(holder.starImage4);
            imgList.add(holder.starImage5);
            // Star i, counting 1 to 5, is lit when the star count is at least i: a count of 3
            // lights stars 1 to 3 and clears 4 and 5, a count above 5 lights all, and 0 or less
            // lights none.
            int i = 1;
            for (ImageView image : imgList) {
                if (list.get(position).getStarCount() >= i) {
                    image.setImageDrawable(context.getResources().getDrawable(R.drawable.select_satrt));
                } else {
                    image.setImageDrawable(context.getResources().getDrawable(R.drawable.no_select_start));
                }
                i++;
            }
        } else {
            holder.yesLayout.setVisibility(View.GONE);
            holder.commentButton.setVisibility(View.VISIBLE);
        }

        // The whole comment area, stars or button, appears only when the pay status equals
        // PAY_SUCCESS; other statuses hide it.
        if (list.get(position).getPayStatus() == PayStatusEnum.PAY_SUCCESS.getValue()) {
            holder.commentLayout.setVisibility(View.VISIBLE);
        } else {
            holder.commentLayout.setVisibility(View.GONE);
        }

        holder.orderNoText.setText(list.get(position).getOrderNo());
        holder.titleText.setText(list.get(position).getTitle());
        // The copy count and amount are each followed by a fixed unit suffix.
        holder.printNumText.setText(list.get(position).getPrintNum() + "份");
        holder.moneyText.setText(list.get(position).getMoney() + "元");
        holder.timeText.setText(list.get(position).getCreatetime());

        // Waiting and failed status names are wrapped in a red font tag and rendered by
        // Html.fromHtml; other statuses show plain text. parse must find a status for every
        // order's value, since its result is used without a check.
        if (list.get(position).getPayStatus() == PayStatusEnum.PAY_WAIT.getValue()
                || list.get(position).getPayStatus() == PayStatusEnum.PAY_FAIL.getValue()) {
            holder.statusText.setText(Html.fromHtml("<font color='red'>"
                    + PayStatusEnum.parse(list.get(position).getPayStatus()).getName()
                    + "</font>"));
        } else {
            holder.statusText.setText(PayStatusEnum.parse(list.get(position).getPayStatus()).getName());
        }
        // position is final, so the click reports the position the row was bound at, and the id is
        // looked up from the list when the click happens.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setOnMyClickListener has set a listener.
                if (mListener != null) {
                    mListener.onItemChildClick(MyOrderListviewAdapter.this, v, position,
                            getItemId(position));
                }
            }
        });
        return v;
    }

    /**
     * Appends the new batch to the adapter's list; the parameter shadows the field.
     */
    public void restore(List<PrintOrders> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }


    class OrderHolder {
        TextView orderNoText;
        TextView titleText;
        TextView printNumText;
        TextView moneyText;
        TextView timeText;
        TextView statusText;
        LinearLayout yesLayout;
        LinearLayout commentLayout;
        TextView commentButton;
        ImageView starImage1;
        ImageView starImage2;
        ImageView starImage3;
        ImageView starImage4;
        ImageView starImage5;
    }

    /**
     * Holds a single listener, and each call to setOnMyClickListener replaces it.
     */
    private OnMyClickListener mListener;

    public void setOnMyClickListener(OnMyClickListener clickListener) {
        mListener = clickListener;
    }

    /**
     * Receives comment-button clicks with the adapter, the clicked view, the row position and the
     * order id, boxed into a Long from getItemId.
     */
    public interface OnMyClickListener {
        public void onItemChildClick(android.widget.BaseAdapter adapter, View view, int position, Long id);
    }
}
