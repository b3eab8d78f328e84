/*
 * Pairs a ShapeDrawable with an x/y position that is read and set separately from the drawable,
 * while width, height and resize pass straight through to the drawable's Shape.
 */
package com.mimevan.androidbase.base.view;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class ShapeHolder{
    private ShapeDrawable shape;

    /**
     * The position starts at the origin and lives only in these fields; nothing here applies it to
     * the drawable's bounds.
     */
    private float x=0,y=0;

    public void setPaint(Paint value) {
    }

    public void setX(float value) {
        x = value;
    }

    public void setY(float value) {
        y = value;
    }

    public float getWidth() {
        return shape.getShape().getWidth();
    }

    public void resize(float width,float height) {
        shape.getShape().resize(width, height);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getHeight() {
        return shape.getShape().getHeight();
    }

    public ShapeDrawable getShape() {
        return shape;
    }

    public ShapeHolder(ShapeDrawable s) {
        shape = s;
    }}
