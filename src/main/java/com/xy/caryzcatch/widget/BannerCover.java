/*
 * Draws a white outline frame with rounded corners just inside the view's bounds. Stroke width,
 * inset and corner radius all come from TextUtil.getPx; where one value must serve both axes, the
 * code takes the smaller of the width-axis and height-axis results.
 */
package com.xy.caryzcatch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.xy.caryzcatch.util.TextUtil;

public class BannerCover extends View {

    private Paint paint = new Paint();

    public BannerCover(Context context) {
        super(context);
        // Both constructors set up the paint the same way, as stroke only, so the inside of the
        // frame stays transparent.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Math.min(TextUtil.getPx(40,TextUtil.Orientation.Width),TextUtil.getPx(40,TextUtil.Orientation.Height)));
    }

    public BannerCover(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Math.min(TextUtil.getPx(40,TextUtil.Orientation.Width),TextUtil.getPx(40,TextUtil.Orientation.Height)));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (canvas!=null) {

            // The rectangle is inset by getPx(20) on each axis, and because a stroke is centred on
            // the outline, half of the stroke width lies outside that inset rectangle.
            canvas.drawRoundRect(TextUtil.getPx(20,TextUtil.Orientation.Width),TextUtil.getPx(20,TextUtil.Orientation.Height),getWidth()-TextUtil.getPx(20,TextUtil.Orientation.Width),getHeight()- TextUtil.getPx(20,TextUtil.Orientation.Height),Math.min(TextUtil.getPx(50,TextUtil.Orientation.Width),TextUtil.getPx(50,TextUtil.Orientation.Height)), Math.min(TextUtil.getPx(50,TextUtil.Orientation.Width),TextUtil.getPx(50,TextUtil.Orientation.Height)),paint);

        }
        super.onDraw(canvas);
    }

}
