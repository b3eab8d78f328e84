/*
 * Draws a four-corner selection over the displayed bitmap and lets the user drag its corners.
 * Corners are kept in bitmap pixel coordinates; bitmapToView maps them to view coordinates for
 * drawing and hit-testing, and its inverse maps finger positions back. Until points are set or a
 * drag begins, the selection is the whole bitmap.
 */
package com.mimevan.print.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示图片并叠加可拖动四个角的四边形；坐标为所显示图片的像素坐标
 */
public class QuadrilateralSelectionImageView extends ImageView {

    private Bitmap bitmap;
    /** null 表示整张图片 */
    private List<PointF> points;
    /**
     * Index of the corner being dragged, or -1 when none is.
     */
    private int dragIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuadrilateralSelectionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x3F, 0x9F, 0xFF));
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setPoints(List<PointF> points) {
        // Only the list is copied; a drag first swaps it for fresh PointF copies from getPoints,
        // so the caller's objects are not moved.
        this.points = points == null ? null : new ArrayList<>(points);
        invalidate();
    }

    /**
     * Always returns copies; with no points set it gives the bitmap corners clockwise from
     * top-left, (0,0), (w,0), (w,h), (0,h), and with no bitmap an empty list.
     */
    public List<PointF> getPoints() {
        List<PointF> result = new ArrayList<>();
        if (points != null) {
            for (PointF p : points) result.add(new PointF(p.x, p.y));
        } else if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            result.add(new PointF(0, 0));
            result.add(new PointF(w, 0));
            result.add(new PointF(w, h));
            result.add(new PointF(0, h));
        }
        return result;
    }

    /** 图片像素坐标 -> 控件坐标 */
    private Matrix bitmapToView() {
        Matrix m = new Matrix();
        Drawable d = getDrawable();
        if (bitmap != null && d != null) {
            // The drawable can differ in size from the bitmap, so bitmap pixels are first scaled
            // into drawable units, e.g. a 500 px drawable for a 1000 px bitmap gives 0.5, before
            // the image matrix and then the padding apply.
            m.setScale(d.getIntrinsicWidth() / (float) bitmap.getWidth(), d.getIntrinsicHeight() / (float) bitmap.getHeight());
        }
        m.postConcat(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    private float[] toView(List<PointF> list) {
        float[] xy = new float[list.size() * 2];
        for (int i = 0; i < list.size(); i++) {
            xy[2 * i] = list.get(i).x;
            xy[2 * i + 1] = list.get(i).y;
        }
        bitmapToView().mapPoints(xy);
        return xy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PointF> list = getPoints();
        if (list.size() < 4) return;
        float[] xy = toView(list);
        float r = 10 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < 4; i++) {
            // j wraps to 0 after the last corner, so the outline closes from corner 3 back to
            // corner 0.
            int j = (i + 1) % 4;
            canvas.drawLine(xy[2 * i], xy[2 * i + 1], xy[2 * j], xy[2 * j + 1], paint);
            canvas.drawCircle(xy[2 * i], xy[2 * i + 1], r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] xy = toView(getPoints());
                // The nearest corner within 30 dp of the touch is picked; if none is that close
                // the event is declined and no drag starts.
                float best = 30 * getResources().getDisplayMetrics().density;
                dragIndex = -1;
                for (int i = 0; i < xy.length / 2; i++) {
                    float dist = (float) Math.hypot(xy[2 * i] - event.getX(), xy[2 * i + 1] - event.getY());
                    if (dist < best) {
                        best = dist;
                        dragIndex = i;
                    }
                }
                if (dragIndex < 0) return false;
                // Replaces points with copies, the whole-bitmap corners if none were set, so MOVE
                // can edit one in place.
                points = getPoints();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex < 0) return false;
                Matrix inverse = new Matrix();
                bitmapToView().invert(inverse);
                float[] p = {event.getX(), event.getY()};
                inverse.mapPoints(p);
                // The finger is mapped back to bitmap pixels and clamped to the bitmap, e.g. x of
                // -20 becomes 0 and x of w + 5 becomes w.
                points.get(dragIndex).set(Math.max(0, Math.min(bitmap.getWidth(), p[0])), Math.max(0, Math.min(bitmap.getHeight(), p[1])));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragIndex = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
