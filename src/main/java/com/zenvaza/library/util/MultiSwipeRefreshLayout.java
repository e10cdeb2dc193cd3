/*
 * SwipeRefreshLayout that can paint an optional foreground drawable, read from the
 * MultiSwipeRefreshLayout_foreground attribute, over its content. When that attribute is set, draw
 * paints the drawable after everything else and onSizeChanged stretches it to the full view.
 */
package com.zenvaza.library.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private Drawable drawable;

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, jallara.sermons.R.styleable.MultiSwipeRefreshLayout, 0, 0);
        drawable = attributes.getDrawable(jallara.sermons.R.styleable.MultiSwipeRefreshLayout_foreground);
        if (drawable != null) {
            // setCallback lets the drawable invalidate this view. Clearing willNotDraw matters
            // because a ViewGroup skips its own drawing by default, and the foreground would never
            // appear.
            drawable.setCallback(this);
            setWillNotDraw(false);
        }
        // TypedArrays are pooled, so this returns it once the drawable has been read.
        attributes.recycle();
    }

    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (drawable != null) {
            // Painted after super.draw so it lies on top of everything the layout drew.
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
        }
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback canChildScrollUpCallback) {
    }

    public interface CanChildScrollUpCallback {
    }
}
