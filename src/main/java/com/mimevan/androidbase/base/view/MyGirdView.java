/*
 * A GridView that sizes itself to fit all of its rows instead of scrolling inside itself.
 */
package com.mimevan.androidbase.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGirdView extends GridView {

    public MyGirdView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    // 该方法设置使GridView有最大高度
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets GridView lay out every row. The shift by 2 is needed
        // because the top two bits of a measure spec hold its mode.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    public MyGirdView(Context context) {
        super(context);
    }

    public MyGirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
