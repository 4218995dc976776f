/*
 * Draws text with a dark stroked outline under the normal fill and, unless the style already sets
 * one, a drop shadow. onDraw strokes the same Layout at the place where TextView puts its own
 * text, then puts the shared paint's style, width and colour back before super.onDraw fills the
 * text over the outline. verticalOffset follows TextView's vertical gravity so that the outline
 * and the fill line up.
 */
package com.xy.caryzcatch.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A TextView whose text carries a dark outline and a drop shadow, so light text stays readable
 * over pictures and coloured buttons.
 */
public class ShadowTextView extends AppCompatTextView {

    private static final int OUTLINE_COLOR = 0x99000000;
    private final float outlineWidth;

    public ShadowTextView(Context context) {
        this(context, null);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ShadowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        outlineWidth = 2 * density;
        // A shadow radius that comes from XML or a style is kept. Only a view with none gets the
        // default shadow: a radius of one density unit, shifted down by the same amount.
        if (getShadowRadius() == 0) {
            setShadowLayer(density, 0, density, OUTLINE_COLOR);
        }
    }

    /**
     * Sets the shown text; null shows nothing.
     */
    public void setRealText(String text) {
        setText(text == null ? "" : text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            // The outline: the same layout stroked under the normal (filled) text.
            TextPaint paint = getPaint();
            // The text colour is saved first because the same TextPaint is reused for the fill and
            // must get this colour back after the stroke.
            int textColor = getCurrentTextColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(OUTLINE_COLOR);
            canvas.save();
            // Moves the canvas to the text box: the left compound padding across, and the top
            // padding plus the gravity offset down.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + verticalOffset(layout));
            layout.draw(canvas);
            canvas.restore();
            // Puts the shared paint back. Without this, super.onDraw would draw the text stroked
            // and in the outline colour.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
        }
        super.onDraw(canvas);
    }

    private int verticalOffset(Layout layout) {
        // Example: measured height 100, paddings 10 and 10, layout height 40 gives box 80 and
        // space 40. BOTTOM returns 40, CENTER_VERTICAL 20, and top or no gravity 0. Text taller
        // than its box returns 0.
        int box = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int space = box - layout.getHeight();
        if (space <= 0) return 0;
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.BOTTOM:
                return space;
            case Gravity.CENTER_VERTICAL:
                return space / 2;
            default:
                return 0;
        }
    }
}
