package com.xy.caryzcatch.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: white text on a rounded dark card in the middle of the screen. It may be
 * requested from any thread; the Toast itself is built and shown on the main thread.
 */
public class MyToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String text;
    private final int duration;

    private MyToast(Context context, String text, int duration) {
        this.context = context.getApplicationContext();
        this.text = text;
        this.duration = duration;
    }

    public static MyToast makeText(Context context, String text, int duration) {
        return new MyToast(context, text, duration);
    }

    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            build().show();
        } else {
            MAIN.post(() -> build().show());
        }
    }

    private Toast build() {
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        int h = (int) (20 * density), v = (int) (12 * density);
        view.setPadding(h, v, h, v);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        view.setBackground(background);
        // makeText keeps the text on the Toast; the custom view replaces the system look.
        Toast toast = Toast.makeText(context, text, duration);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
