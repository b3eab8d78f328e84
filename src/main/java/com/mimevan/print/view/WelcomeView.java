/*
 * An image view that fills the parent it is given: it copies the parent's layout params, crops to
 * fill, and adds itself to the parent during construction.
 */
package com.mimevan.print.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class WelcomeView extends ImageView{

	private Context context;
	private ViewGroup webControl;

	public WelcomeView(Context context, ViewGroup relativeLayout) {
		super(context);
		this.context = context;
		// Must be set before initView, which reads the parent's layout params through this field.
		this.webControl = relativeLayout;
		initView();
		relativeLayout.addView(this);
	}

	private void initView() {

		this.setScaleType(ScaleType.CENTER_CROP);
		this.setLayoutParams(webControl.getLayoutParams());
	}
	
}
