/*
 * Image view whose height follows its width. onMeasure passes the width spec as both width and
 * height spec, and onSizeChanged reports the width as the new height. In a column 120px wide, the
 * view is therefore measured as 120 by 120, whatever height the layout asks for.
 */
package com.privotor.academia.lite.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Custom Image view for the purpose of adjusting the image view from rectangle to square.
 */
public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, w, oldw, oldh);
    }
}
