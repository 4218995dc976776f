// Stand-in for es.dmoral.toasty.Toasty (Toasty 1.x): toasts with a rounded background in the
// type's colour, white text and an optional icon.
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    private static final int ERROR_COLOR = 0xFFD50000;
    private static final int INFO_COLOR = 0xFF3F51B5;
    private static final int SUCCESS_COLOR = 0xFF388E3C;
    private static final int WARNING_COLOR = 0xFFFFA900;
    private static final int NORMAL_COLOR = 0xFF353A3E;

    public static Toast normal(Context context, CharSequence message, int duration) {
        return custom(context, message, 0, Color.WHITE, NORMAL_COLOR, duration, false, true);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, android.R.drawable.ic_delete, Color.WHITE, ERROR_COLOR, duration, withIcon, true);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, android.R.drawable.checkbox_on_background, Color.WHITE, SUCCESS_COLOR, duration, withIcon, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, android.R.drawable.ic_dialog_info, Color.WHITE, INFO_COLOR, duration, withIcon, true);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, android.R.drawable.ic_dialog_alert, Color.WHITE, WARNING_COLOR, duration, withIcon, true);
    }

    /** Without shouldTint the background takes the normal toast colour. */
    @SuppressWarnings("deprecation")
    public static Toast custom(Context context, CharSequence message, int iconRes, int textColor, int tintColor,
                               int duration, boolean withIcon, boolean shouldTint) {
        Toast toast = Toast.makeText(context, message, duration);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(24 * dp);
        background.setColor(shouldTint ? tintColor : NORMAL_COLOR);
        layout.setBackground(background);
        if (withIcon && iconRes != 0) {
            ImageView icon = new ImageView(context);
            // The icons here are platform drawables shown in their own colours; Toasty draws its
            // own icons, tinted with the text colour.
            icon.setImageResource(iconRes);
            layout.addView(icon, new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(textColor);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setPadding(withIcon ? (int) (8 * dp) : 0, 0, 0, 0);
        layout.addView(text);
        toast.setView(layout);
        return toast;
    }
}
