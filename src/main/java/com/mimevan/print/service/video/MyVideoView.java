/*
 * A VideoView that ignores the video's own size when measuring: passing 0 to getDefaultSize makes
 * it take the full size the parent offers under AT_MOST or EXACTLY, and 0 under UNSPECIFIED.
 */
package com.mimevan.print.service.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
 
     public MyVideoView(Context context) {
         super(context);
     }
 
     public MyVideoView(Context context, AttributeSet attrs) {
         super(context, attrs);
     }
 
     public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
         super(context, attrs, defStyle);
     }
 
     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // 重新计算控件的宽高
         int width = getDefaultSize(0, widthMeasureSpec);
         int height = getDefaultSize(0, heightMeasureSpec);
         setMeasuredDimension(width, height);
     }
 }
