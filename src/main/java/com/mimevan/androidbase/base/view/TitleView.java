/*
 * A FrameLayout title bar that inflates base_title_view and fills its left and right LinearLayout
 * containers with buttons around a title TextView. The constructor reads the title text, title
 * size and color, and button text size and color from styled attributes, then shows the title.
 * Buttons are appended to a container, so each one's index is the child count before it was added.
 * The index-based show, hide, remove and get methods log out-of-range positions and otherwise act
 * on that child. Buttons given an image resource are TitleButton instances that paint a gray
 * highlight while pressed, and a null listener on them finishes the host Activity.
 */
package com.mimevan.androidbase.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimevan.androidbase.R;
import com.mimevan.androidbase.util.DisplayUtils;
import com.mimevan.androidbase.util.LogUtils;

/**
 * 标题控件,用来实现标准的标题栏风格.
 */
public class TitleView extends FrameLayout {
	/**
	 * Used to build every child view; the default click listener also casts it to Activity, so
	 * that listener works only when the view was created with an Activity context.
	 */
	private Context mContext;
	private LinearLayout mLeftContainer;
	private LinearLayout mRightContainer;
	private TextView mTitle;
	private String mTitleStr;
	/**
	 * Title size in sp and ARGB color; the constructor replaces both from attributes, falling back
	 * to 16 and opaque white.
	 */
	private float fontSize = 16;
	private int fontColor = 0xFFFFFFFF;
	/**
	 * Size and color for the text-only right buttons; buttons with an image resource use the
	 * title's size and color instead.
	 */
	private float bntTextSize = 16;
	private int bntTextColor = 0xFFFFFFFF;
	private ProgressBar mProgressBar;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.base_title_view, this);
		mLeftContainer = (LinearLayout) findViewById(R.id.left_btn);
		mRightContainer = (LinearLayout) findViewById(R.id.right_btn);
		mTitle = (TextView) findViewById(R.id.title_text);
		// Hidden only briefly: setTitle at the end of the constructor always makes it visible
		// again, even when no toptitle attribute is given.
		mTitle.setVisibility(View.INVISIBLE);
		TypedArray ta = mContext.obtainStyledAttributes(attrs,
				R.styleable.TitleView, defStyle, 0);
		mTitleStr = ta.getString(R.styleable.TitleView_toptitle);
		// Sizes are kept in sp for setTextSize; 16 is used only when the attribute is absent; the
		// same applies to topTextSize below.
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// Example: a topSize of 36px at a scaledDensity of 1.5 gives 36 / 1.5 = 24 sp.
		fontSize = ta.getDimension(R.styleable.TitleView_topSize, 16 * scaledDensity) / scaledDensity;
		fontColor = ta.getColor(R.styleable.TitleView_topColor, 0xFFFFFFFF);
		bntTextSize = ta.getDimension(R.styleable.TitleView_topTextSize, 16 * scaledDensity) / scaledDensity;
		bntTextColor = ta.getColor(R.styleable.TitleView_topTextColor,
				0xFFFFFFFF);
		// Every attribute must be read before this call, because the TypedArray may not be used
		// once it is recycled.
		ta.recycle();
		setTitle(mTitleStr);
	}

	/**
	 * Builds a plain TextView with the button text size and color and a transparent background; a
	 * null listener is passed on unchanged, so the item then has no click action.
	 */
	private TextView generatItem(String pName,
			android.view.View.OnClickListener pListener) {
		TextView tItem = new TextView(mContext);
		tItem.setEllipsize(TextUtils.TruncateAt.END);
		tItem.setTextSize(bntTextSize);
		tItem.setText(pName);
		tItem.setTextColor(bntTextColor);
		tItem.setOnClickListener(pListener);
		tItem.setBackgroundColor(Color.TRANSPARENT);
		return tItem;
	}

	/**
	 * A 20dp square box with margins of 20 raw pixels, because setMargins takes pixels; at density
	 * 2 the box is 40px wide with 20px margins on each side.
	 */
	private LinearLayout.LayoutParams getLinearLayoutLayoutParams() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dp2px(20),
				DisplayUtils.dp2px(20));
		lp.setMargins(20, 0, 20, 0);
		return lp;
	}

	/**
	 * Lets a text button size itself to its text while keeping the same 20px side margins.
	 */
	private LinearLayout.LayoutParams getTextLinearLayoutLayoutParams() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		return lp;
	}

	/**
	 * 获取右边按钮.
	 * 
	 * @param pIndex
	 *            按钮位置.
	 * @return View
	 */
	public View getRightButton(int pIndex) {
		// Stays null for an out-of-range index, so callers must check the result before using it.
		View tView = null;
		int count = mRightContainer.getChildCount();
		if (pIndex < 0 || pIndex >= count) {
			LogUtils.debug("index out of container;");
		} else {
			tView = mRightContainer.getChildAt(pIndex);
		}
		return tView;
	}

	/**
	 * 隐藏左边按钮.
	 * 
	 * @param pIndex
	 *            按钮位置.
	 */
	public void hiddenLeftButton(int pIndex) {
		// GONE frees the layout space but keeps the child, so the indices of the other buttons do
		// not change.
		int count = mLeftContainer.getChildCount();
		if (pIndex < 0 || pIndex >= count) {
			LogUtils.debug("index out of container;");
		} else {
			mLeftContainer.getChildAt(pIndex).setVisibility(GONE);
		}
	}

	/**
	 * 隐藏右边按钮.
	 * 
	 * @param pIndex
	 *            按钮位置.
	 */
	public void hiddenRightButton(int pIndex) {
		int count = mRightContainer.getChildCount();
		if (pIndex < 0 || pIndex >= count) {
			LogUtils.debug("index out of container;");
		} else {
			mRightContainer.getChildAt(pIndex).setVisibility(GONE);
		}
	}

	/**
	 * 移除左边按钮.
	 * 
	 * @param pIndex
	 *            按钮位置.
	 */
	public void removeLeftButton(int pIndex) {
		// Removing shifts later buttons down one index; with three buttons, removing index 0 moves
		// the former index 1 to 0.
		int count = mLeftContainer.getChildCount();
		if (pIndex < 0 || pIndex >= count) {
			LogUtils.debug("index out of container;");
		} else {
			mLeftContainer.removeViewAt(pIndex);
		}
	}

	/**
	 * 移除右边按钮.
	 * 
	 * @param pIndex
	 *            按钮位置.
	 */
	public void removeRightButton(int pIndex) {
		int count = mRightContainer.getChildCount();
		if (pIndex < 0 || pIndex >= count) {
			LogUtils.debug("index out of container;");
		} else {
			mRightContainer.removeViewAt(pIndex);
		}
	}

	/**
	 * 设置左边按钮.
	 * 
	 * @param pName
	 *            按钮上显示的字.
	 * @param pResId
	 *            图片ID, -1 表示无背景图片.
	 * @param pListener
	 *            Listener可以是null, 为null时点击关闭当前Activity.
	 */
	public void setLeftButton(String pName, int pResId,
			android.view.View.OnClickListener pListener) {
		// Appended last, so its index equals the number of children the container held before the
		// call.
		TitleButton tItem = generatItem(pName, pResId, pListener);
		mLeftContainer.addView(tItem, getLinearLayoutLayoutParams());
	}

	/**
	 * 设置右边按钮.
	 * 
	 * @param pName
	 *            按钮上显示的字.
	 * @param pResId
	 *            图片ID, -1 表示无背景图片.
	 * @param pListener
	 *            Listener可以是null, 为null时点击关闭当前Activity.
	 */
	public void setRightButton(String pName, int pResId,
			android.view.View.OnClickListener pListener) {
		TitleButton tItem = generatItem(pName, pResId, pListener);
		mRightContainer.addView(tItem, getLinearLayoutLayoutParams());
	}

	/**
	 * 控制显示title.
	 * 
	 * @param pTitle
	 *            标题名.
	 */
	public void setTitle(String pTitle) {
		// Size and color are applied again on every call, and a null title still leaves the view
		// visible.
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(pTitle);
		mTitle.setTextSize(fontSize);
		mTitle.setTextColor(fontColor);
	}

	/**
	 * 显示左边按钮.
	 * 
	 * @param pIndex
	 *            按钮位置.
	 */
	public void showLeftButton(int pIndex) {
		int count = mLeftContainer.getChildCount();
		if (pIndex < 0 || pIndex >= count) {
			LogUtils.debug("index out of container;");
		} else {
			mLeftContainer.getChildAt(pIndex).setVisibility(VISIBLE);
		}
	}

	/**
	 * 显示右边按钮.
	 * 
	 * @param pIndex
	 *            按钮位置.
	 */
	public void showRightButton(int pIndex) {
		int count = mRightContainer.getChildCount();
		if (pIndex < 0 || pIndex >= count) {
			LogUtils.debug("index out of container;");
		} else {
			mRightContainer.getChildAt(pIndex).setVisibility(VISIBLE);
		}
	}

	/**
	 * 设置右边按钮.
	 * 
	 * @param pName
	 *            按钮上显示的字.
	 * @param pListener
	 *            Listener可以是null.
	 */
	public void setRightButton(String pName,
			android.view.View.OnClickListener pListener) {
		// Unlike the image-button overload, a null listener is not replaced with one that finishes
		// the Activity.
		TextView tItem = generatItem(pName, pListener);
		mRightContainer.addView(tItem, getTextLinearLayoutLayoutParams());

	}

	/**
	 * 设置标题.
	 * 
	 * @param pTitle
	 *            资源ID.
	 */
	public void setTitle(int pTitle) {
		// Changes only the text and visibility; the size and color set earlier by setTitle(String)
		// stay in place.
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(pTitle);
	}

	private TitleButton generatItem(String pName, int pResId,
			android.view.View.OnClickListener pListener) {
		TitleButton tItem = new TitleButton(mContext);
		tItem.setEllipsize(TextUtils.TruncateAt.END);
		tItem.setTextSize(fontSize);
		tItem.setText(pName);
		tItem.setTextColor(fontColor);
		// Default behavior for image buttons: a click finishes the Activity held in mContext.
		if (null == pListener) {
			pListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					((Activity) mContext).finish();
				}
			};
		}
		tItem.setOnClickListener(pListener);
		// -1 is the sentinel for no image; any other value is treated as a drawable resource id.
		if (pResId != -1) {
			tItem.setBackgroundResource(pResId);
		} else {
			tItem.setBackgroundColor(Color.TRANSPARENT);
		}
		return tItem;
	}

	/**
	 * A Button that tracks its own pressed state from touch events and draws a gray rectangle
	 * while that state is set.
	 */
	private class TitleButton extends Button {
		private Paint paint = new Paint();
		private boolean pressed = false;

		public TitleButton(Context context) {
			super(context);
		}

		// Whether the point lies within the view bounds enlarged by slop on every side.
		private boolean containsPoint(float x, float y, float slop) {
			// Example: on a 100x50 view with slop 30, x is accepted from -30 up to but not
			// including 130.
			return (x >= -slop) && (y >= -slop)
					&& (x < getRight() - getLeft() + slop)
					&& (y < getBottom() - getTop() + slop);
		}

		@Override
		public void draw(Canvas canvas) {
			// The highlight is painted before super.draw, so the background and text are drawn
			// over it.
			if (pressed) {
				paint.setColor(0xFF999999);
				canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			}
			super.draw(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Coordinates are truncated to whole pixels before the bounds check.
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Moving more than 30px outside the view clears the highlight at once, even though
				// the finger is still down.
				if (!containsPoint(x, y, 30)) {
					pressed = false;
					postInvalidateDelayed(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				// The redraw waits 200 ms, so the gray highlight stays on screen briefly after the
				// finger lifts.
				postInvalidateDelayed(200);
				break;
			}
			// Passing the event on keeps the normal Button click handling, so the click listener
			// still fires.
			return super.onTouchEvent(event);
		}
	}
}
