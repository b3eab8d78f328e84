/*
 * Supplies rows for a single-choice list of top-up options built from BeePay entries, with one row
 * highlighted as selected. The selected index starts at 0. setSelect changes it and triggers a
 * redraw, so getView restyles every row. getSelectPay reads the entry at that same index, and each
 * row shows the top-up amount and the bonus amount.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevan.print.R;
import com.mimevan.print.entity.BeePay;

import java.util.List;

public class PayListviewAdapter extends BaseAdapter {

	private List<BeePay> beePayList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Index into beePayList of the highlighted row; getSelectPay reads the same index.
	 */
	private int select=0;
	
	
	public PayListviewAdapter(Context context,List<BeePay> beePayList)
	{
		this.beePayList=beePayList;
		this.inflater=LayoutInflater.from(context);
		this.context=context;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list view shows no rows.
		return beePayList==null?0:beePayList.size();
	}

	@Override
	public Object getItem(int position) {
		return beePayList.get(position);
	}
	
	public BeePay getSelectPay()
	{
		// A null or empty list gives null instead of reading index select.
		if(beePayList!=null&&beePayList.size()>0)
		{
			return beePayList.get(select);
		}
		else
		{
			return null;
		}
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so convertView is not reused and the holder lives
		// only for this call.
		PayListHolder holder=new PayListHolder();
		convertView=inflater.inflate(R.layout.item_pay,null);
		holder.giveMoneyText=(TextView)convertView.findViewById(R.id.tv_gvie_money);
		holder.moneyText=(TextView)convertView.findViewById(R.id.tv_money);
		holder.bgLayout=(LinearLayout)convertView.findViewById(R.id.ll_bg);
		Resources resources=context.getResources();
		Drawable drawableSelect= resources.getDrawable(R.drawable.view_radius);
		Drawable drawableNoSelect= resources.getDrawable(R.drawable.view_radius_nobg);
		// Only the row whose position equals select gets the filled background and white amount
		// text; every other row gets the unfilled background.
		if(position==select)
		{
			holder.bgLayout.setBackground(drawableSelect);
			holder.moneyText.setTextColor(resources.getColor(R.color.white));
		}
		else
		{
			holder.bgLayout.setBackground(drawableNoSelect);
			holder.moneyText.setTextColor(resources.getColor(R.color.tv_pay_title));
		}
		BeePay beePay=beePayList.get(position);
		// For money 100 and giveMoney 20 the texts read "充100元" and "送20元".
		holder.moneyText.setText("充"+beePay.getMoney()+"元");
		holder.giveMoneyText.setText("送"+beePay.getGiveMoney()+"元");
		return convertView;
	}
	
	class PayListHolder
	{
		TextView moneyText;
		TextView giveMoneyText;
		LinearLayout bgLayout;
	}
	
	/**
	 * 设置被选中的项目
	 * @param select
	 */
	public void setSelect(int select)
	{
		this.select=select;
		// Redraws the visible rows so the old highlight is cleared and the new one drawn.
		this.notifyDataSetChanged();
	}
	

}
