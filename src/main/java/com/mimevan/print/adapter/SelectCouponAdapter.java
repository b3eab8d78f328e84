/*
 * Lists coupons for selection and marks each coupon whose id is a key in a selection map. The
 * caller owns that map: restoreSelect swaps in the caller's map and redraws, and each row looks up
 * its coupon's id there, so only the map's keys matter here. restore appends further pages of
 * coupons to the existing list in place.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimevan.print.R;
import com.mimevan.print.entity.CouponsEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCouponAdapter extends BaseAdapter {
   

	private List<CouponsEntity> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Set by addItemNum; neither getCount nor getView reads it.
	 */
	private int itemCount=13;
	
	//记录被选择的红包
	Map<Long,String> selectMap=new HashMap<>();
	
	public SelectCouponAdapter(Context context, List<CouponsEntity> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	
	public void addItemNum(int itemCount)
	{
		this.itemCount=itemCount;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return list.size();
	}

	/**
	 * 用于追加更多的优惠券
	 */
	public void restore(List<CouponsEntity> list) {
		// Appends into the same list object passed to the constructor, so a caller holding that
		// list sees the new coupons as well.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class CouponHolder {
		TextView numText;
		TextView descText;
		TextView timeText;
		TextView unitText;
		LinearLayout bgLayout;
	}

	@Override
	public CouponsEntity getItem(int position) { return list.get(position); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponHolder holder = new CouponHolder();
		convertView = inflater.inflate(R.layout.item_coupon_select_cell, null);
		holder.numText=convertView.findViewById(R.id.tv_num);
		holder.timeText=convertView.findViewById(R.id.tv_time);
		holder.unitText=convertView.findViewById(R.id.tv_unit);
		TextView titleText=convertView.findViewById(R.id.tv_type);
		holder.descText=convertView.findViewById(R.id.tv_desc);
		holder.bgLayout=convertView.findViewById(R.id.ll_bg);
		CouponsEntity couponsEntity= list.get(position);
		// Selection is keyed by coupon id rather than row position, so a highlight stays with its
		// coupon when more pages are appended.
		if(selectMap.containsKey(couponsEntity.getId()))
		{
			holder.bgLayout.setBackgroundResource(R.drawable.bg_select_coupon);
		}
		else
		{
			holder.bgLayout.setBackgroundResource(R.drawable.bg_noselect_coupon);
		}
		holder.numText.setText(couponsEntity.getNum().toString());
		holder.descText.setText(couponsEntity.getDescription());
		// When the coupon has no type name, the unit label falls back to "面".
		holder.unitText.setText(couponsEntity.getTypeName()==null?"面":couponsEntity.getTypeName());
		// The validity range shows the begin and end dates joined by a hyphen, as
		// "有效期:<begin>-<end>".
		holder.timeText.setText("有效期:"+couponsEntity.getBeginDate()+"-"+couponsEntity.getEndDate());

		return convertView;
	}
	
	/**
	 * 根据选中状态重新设置红包使用列表
	 * @param selectMap
	 */
	public void restoreSelect(Map<Long,String> selectMap)
	{
		// Replaces the map instead of merging into it: any id missing from the new map loses its
		// highlight at the redraw.
		this.selectMap=selectMap;
		notifyDataSetChanged();
	}
	

}
