// Stand-in for com.zhy.autolayout.utils.AutoLayoutHelper (AutoLayout): takes the sizes a child
// declares in px in XML (text size, padding, width, height, margins) as design pixels and scales
// them to the screen, widths and left/right by width, heights, top/bottom and text by height.
package com.zhy.autolayout.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.config.AutoLayoutConifg;

public class AutoLayoutHelper {
    /** Layout params of the Auto layouts: hand over the design values once, then forget them. */
    public interface AutoLayoutParams {
        float[] takeAutoLayoutInfo();
    }

    // Ascending attribute ids, as obtainStyledAttributes needs.
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.padding,
            android.R.attr.paddingLeft, android.R.attr.paddingTop, android.R.attr.paddingRight,
            android.R.attr.paddingBottom, android.R.attr.layout_width, android.R.attr.layout_height,
            android.R.attr.layout_margin, android.R.attr.layout_marginLeft, android.R.attr.layout_marginTop,
            android.R.attr.layout_marginRight, android.R.attr.layout_marginBottom};

    /** The px values of ATTRS (NaN where absent or not px), or null when there are none. */
    public static float[] read(Context context, AttributeSet attrs) {
        if (attrs == null) return null;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        float[] d = new float[ATTRS.length];
        boolean any = false;
        for (int i = 0; i < d.length; i++) {
            TypedValue v = a.peekValue(i);
            d[i] = Float.NaN;
            if (v != null && v.type == TypedValue.TYPE_DIMENSION
                    && (v.data >> TypedValue.COMPLEX_UNIT_SHIFT & TypedValue.COMPLEX_UNIT_MASK) == TypedValue.COMPLEX_UNIT_PX) {
                d[i] = TypedValue.complexToFloat(v.data);
                any = true;
            }
        }
        a.recycle();
        return any ? d : null;
    }

    /** Called before measuring: applies each child's pending design values. */
    public static void adjustChildren(ViewGroup group) {
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            View child = group.getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            float[] d = lp instanceof AutoLayoutParams ? ((AutoLayoutParams) lp).takeAutoLayoutInfo() : null;
            if (d == null) continue;
            if (!Float.isNaN(d[0]) && child instanceof TextView)
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(d[0], true));
            child.setPadding(px(d, 2, 1, false, child.getPaddingLeft()), px(d, 3, 1, true, child.getPaddingTop()),
                    px(d, 4, 1, false, child.getPaddingRight()), px(d, 5, 1, true, child.getPaddingBottom()));
            lp.width = px(d, 6, -1, false, lp.width);
            lp.height = px(d, 7, -1, true, lp.height);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                m.leftMargin = px(d, 9, 8, false, m.leftMargin);
                m.topMargin = px(d, 10, 8, true, m.topMargin);
                m.rightMargin = px(d, 11, 8, false, m.rightMargin);
                m.bottomMargin = px(d, 12, 8, true, m.bottomMargin);
            }
        }
    }

    private static int px(float[] d, int i, int all, boolean byHeight, int current) {
        float v = !Float.isNaN(d[i]) ? d[i] : all >= 0 ? d[all] : Float.NaN;
        return Float.isNaN(v) ? current : scale(v, byHeight);
    }

    private static int scale(float v, boolean byHeight) {
        AutoLayoutConifg c = AutoLayoutConifg.getInstance();
        int r = byHeight ? (int) (v * c.getScreenHeight() / c.getDesignHeight())
                : (int) (v * c.getScreenWidth() / c.getDesignWidth());
        return r == 0 && v > 0 ? 1 : r;
    }
}
