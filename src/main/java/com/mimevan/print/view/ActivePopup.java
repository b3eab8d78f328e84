/*
 * Shows a full-screen popup with two tappable images over a semi-transparent black backdrop; the
 * first image is fetched from a URL each time the popup opens. The constructor inflates the
 * layout, wires both click handlers and configures the window. toggle then either shows the popup
 * at the top of the anchor view's window or dismisses it. A tap on either image dismisses the
 * popup first and then, if setListener has supplied a listener, reports which image was hit.
 */
package com.mimevan.print.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mimevan.print.R;

public class ActivePopup extends PopupWindow {
	
	private View contentView;
	private ImageView imageOne;
	private ImageView imageTwo;
	private ActiveListener listener;
	private Context context;
	private String imageUrl;
	
	/**
	 * Opens the popup if it is hidden and closes it otherwise. The image load is asynchronous, so
	 * the popup can appear before the bitmap arrives. Only the first image is loaded here.
	 */
	public void toggle(View view){
		if (!this.isShowing()) {
			
			imageOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageOne.setAdjustViewBounds(true);
			
			// Loading into a SimpleTarget sets the decoded bitmap directly, so the fit-center and
			// view-bounds settings applied above stay in effect.
			Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					imageOne.setImageBitmap(resource);
				}
			});
			
			this.showAtLocation(view, Gravity.TOP , 0, 0);
		}else{
			this.dismiss();
		}
	}

	public ActivePopup(final Activity context, String imageUrl) {
		this.imageUrl = imageUrl;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context = context;
		contentView = inflater.inflate(R.layout.view_alert_active_popup, null);
		imageOne = (ImageView) contentView.findViewById(R.id.iv_one);
		imageTwo = (ImageView) contentView.findViewById(R.id.iv_two);
		
		// The popup is dismissed before the callback, so it is already closed when the listener
		// runs.
		imageOne.setOnClickListener(new View.OnClickListener() {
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
		// Together with the background drawable set below, focusable and outside-touchable let a
		// touch outside the content dismiss the window.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x66000000));
		this.setAnimationStyle(R.style.Mypopanimstyle);
		this.update();
	}
	
	public interface ActiveListener {
		public void onOneClick(View v);
		public void onTwoClick(View v);
	}
	
	public void setListener(ActiveListener listener) {
		this.listener = listener;
	}
}
