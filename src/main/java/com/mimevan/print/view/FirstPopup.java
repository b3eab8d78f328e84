/*
 * Shows a full-screen popup with two tap targets, a layout and an image, over a semi-transparent
 * black backdrop. toggle shows it at the top of the anchor view's window, or dismisses it if it is
 * already showing. Each tap dismisses the popup first, then calls the matching listener method if
 * setListener has supplied one.
 */
package com.mimevan.print.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mimevan.print.R;

public class FirstPopup extends PopupWindow {
	
	private View contentView;
	private LinearLayout layoutOne;
	private ImageView imageTwo;
	private FirstListener listener;
	
	public void toggle(View view){
		if (!this.isShowing()) {
			this.showAtLocation(view, Gravity.TOP , 0, 0);
		}else{
			this.dismiss();
		}
	}

	public FirstPopup(final Activity context ) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.view_alert_first_popup, null);
		layoutOne = (LinearLayout) contentView.findViewById(R.id.ll_one);
		imageTwo = (ImageView) contentView.findViewById(R.id.iv_two);
		
		// Dismiss runs before the listener, so the callback sees the popup already closed. With a
		// null listener the tap only closes the popup.
		layoutOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onOneClick(v);
				}
			}
		});
		
		imageTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(listener != null){
					listener.onTwoClick(v);
				}
			}
		});
		
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Together with the background drawable set below, focusable and outside-touchable let
		// touches outside the content close the window.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x66000000));
		this.setAnimationStyle(R.style.Mypopanimstyle);
		this.update();
	}
	
	public interface FirstListener {
		public void onOneClick(View v);
		public void onTwoClick(View v);
	}
	
	public void setListener(FirstListener listener) {
		this.listener = listener;
	}
}
