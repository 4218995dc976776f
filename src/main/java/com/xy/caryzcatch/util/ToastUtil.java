/*
 * Shows messages as toasts or as a two-button dialog. Plain text goes through MyToast behind a
 * shared 2-second gate: the gated methods record the text in toastContent and start one Timer
 * whose task clears it later, and calls that arrive while text is recorded are dropped. Typed
 * toasts go through the Toasty library, centered, with an ERROR, NORMAL, SUCCESS, INFO or WARNING
 * code choosing the style and -100 standing for a short duration. The dialog reports its button
 * taps and its dismissal to a ToastUtilsListener using the Button_ codes.
 */
package com.xy.caryzcatch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.widget.Toast;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.widget.MyToast;

import es.dmoral.toasty.Toasty;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 消息弹窗工具类
 */
public class ToastUtil {

    /**
     * Type codes for the mType parameter; in the switch-based overloads, a value outside -1..3
     * shows nothing.
     */
    public static final int ToastUtils_ERROR = -1;
    public static final int ToastUtils_NORMAL = 0;
    public static final int ToastUtils_SUCCESS = 1;
    public static final int ToastUtils_INFO = 2;
    public static final int ToastUtils_WARNING = 3;
    /**
     * Codes passed to ToastUtilsListener.call for the dialog's positive and negative buttons and
     * for its dismissal.
     */
    public static final int Button_Positive = 1;
    public static final int Button_Negative = 3;
    public static final int Button_Neutral = 2;
    public static final int Button_Dismiss = 4;
    /**
     * Non-empty while the gate is closed; the Timer task writes null from the Timer's thread,
     * which is why the field is volatile.
     */
    private static volatile String toastContent;//Toast显示内容
    /**
     * Milliseconds the gate stays closed, counted from the toast that started the timer, not from
     * the latest one.
     */
    private static int timeLimit = 2000;//Toast防重复弹出间隔
    private static volatile Timer timer;//Toast计时器

    /**
     * Resolves the text through the application's Resources and then uses the gated method; an
     * unknown id makes getString throw Resources.NotFoundException.
     */
    public static void showToast(int res) {
        showToast(BaseApp.getBaseApp().getResources().getString(res));
    }

    public static void showDebugToast(String str) {
        // Shows only when Contact.isShLog() returns true, and the message still goes through the
        // gate.
        if (Contact.isShLog()) {
            showToast(str);
        }
    }

    public static void showToast(String str) {
        LogUtil.e("showToast:" + str);
        // Calls made while the gate is closed are dropped, not queued, whatever their text: "A" at
        // 0 ms is shown, "B" at 500 ms is lost, and "C" at 2100 ms is shown.
        if (TextUtil.isEmpty(toastContent)) {
            LogUtil.e("toastHasShown:" + str);
            // 已经没toast弹出
            if (timer == null) {
                timer = new Timer();//打开计时器
                // Only the first show creates the timer. After timeLimit ms (2000), its task
                // cancels itself, nulls the field and last clears toastContent, which reopens the
                // gate: a show that finds the gate open also finds no timer, so it starts one.
                // The task runs on the Timer's thread.
                timer.schedule(new TimerTask() {//两秒结束开放资源
                    @Override
                    public void run() {
                        timer.cancel();
                        timer = null;
                        toastContent = null;
                    }
                }, timeLimit);
            }
            //更改记录
            toastContent = str;
            // The application context lets this be called without an Activity.
            MyToast.makeText(BaseApp.getBaseApp(), str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares toastContent and timer with the other gated methods, so a toast from any of them
     * blocks all of them; only the Context differs.
     */
    public static void showToast(Context context, String str) {
        LogUtil.e("showToast:" + str);
        if (TextUtil.isEmpty(toastContent)) {
            LogUtil.e("toastHasShown:" + str);
            // 已经没toast弹出
            if (timer == null) {
                timer = new Timer();//打开计时器
                timer.schedule(new TimerTask() {//两秒结束开放资源
                    @Override
                    public void run() {
                        timer.cancel();
                        timer = null;
                        toastContent = null;
                    }
                }, timeLimit);
            }
            //更改记录
            toastContent = str;
            MyToast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a long toast, but the gate still opens after timeLimit ms, whatever the duration.
     */
    public static void showToastLong(String str) {
        LogUtil.e("showToast:" + str);
        if (TextUtil.isEmpty(toastContent)) {
            LogUtil.e("toastHasShown:" + str);
            // 已经没toast弹出
            if (timer == null) {
                timer = new Timer();//打开计时器
                timer.schedule(new TimerTask() {//两秒结束开放资源
                    @Override
                    public void run() {
                        timer.cancel();
                        timer = null;
                        toastContent = null;
                    }
                }, timeLimit);
            }
            //更改记录
            toastContent = str;
            MyToast.makeText(BaseApp.getBaseApp(), str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Skips the gate and ignores mType; the result is always a short plain toast.
     */
    public static void showToast(int mType, String str) {
        MyToast.makeText(BaseApp.getBaseApp(), str, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int mType, int duration, String str) {
        // This skips the gate. -100 selects LENGTH_SHORT and any other duration goes to Toasty
        // unchanged; icons are turned off (NORMAL's call takes no icon flag), and each toast is
        // centered with zero offsets.
        switch (mType) {
            case ToastUtils_ERROR://非0
                if (duration == -100) {
                    Toast toasty = Toasty.error(BaseApp.getBaseApp(), str, Toast.LENGTH_SHORT, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                } else {
                    Toast toasty = Toasty.error(BaseApp.getBaseApp(), str, duration, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                }
                break;
            case ToastUtils_NORMAL:
                if (duration == -100) {
                    Toast toasty = Toasty.normal(BaseApp.getBaseApp(), str, Toast.LENGTH_SHORT);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                } else {
                    Toast toasty = Toasty.normal(BaseApp.getBaseApp(), str, duration);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                }
                break;
            case ToastUtils_SUCCESS:
                if (duration == -100) {
                    Toast toasty = Toasty.success(BaseApp.getBaseApp(), str, Toast.LENGTH_SHORT, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                } else {
                    Toast toasty = Toasty.success(BaseApp.getBaseApp(), str, duration, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                }
                break;
            case ToastUtils_INFO:
                if (duration == -100) {
                    Toast toasty = Toasty.info(BaseApp.getBaseApp(), str, Toast.LENGTH_SHORT, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                } else {
                    Toast toasty = Toasty.info(BaseApp.getBaseApp(), str, duration, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                }
                break;
            case ToastUtils_WARNING:
                if (duration == -100) {
                    Toast toasty = Toasty.warning(BaseApp.getBaseApp(), str, Toast.LENGTH_SHORT, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                } else {
                    Toast toasty = Toasty.warning(BaseApp.getBaseApp(), str, duration, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                }
                break;
        }
    }

    public static void showToast(Context context, int mType, String str) {
        // -100 makes the overload below use LENGTH_SHORT.
        showToast(context, mType, -100, str);
    }

    /**
     * Uses the same switch as showToast(int, int, String), but with the caller's Context.
     */
    public static void showToast(Context context, int mType, int duration, String str) {
        switch (mType) {
            case ToastUtils_ERROR://非0
                if (duration == -100) {
                    Toast toasty = Toasty.error(context, str, Toast.LENGTH_SHORT, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                } else {
                    Toast toasty = Toasty.error(context, str, duration, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                }
                break;
            case ToastUtils_NORMAL:
                if (duration == -100) {
                    Toast toasty = Toasty.normal(context, str, Toast.LENGTH_SHORT);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                } else {
                    Toast toasty = Toasty.normal(context, str, duration);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                }
                break;
            case ToastUtils_SUCCESS:
                if (duration == -100) {
                    Toast toasty = Toasty.success(context, str, Toast.LENGTH_SHORT, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                } else {
                    Toast toasty = Toasty.success(context, str, duration, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                }
                break;
            case ToastUtils_INFO:
                if (duration == -100) {
                    Toast toasty = Toasty.info(context, str, Toast.LENGTH_SHORT, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                } else {
                    Toast toasty = Toasty.info(context, str, duration, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                }
                break;
            case ToastUtils_WARNING:
                if (duration == -100) {
                    Toast toasty = Toasty.warning(context, str, Toast.LENGTH_SHORT, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                } else {
                    Toast toasty = Toasty.warning(context, str, duration, false);
                    toasty.setGravity(Gravity.CENTER, 0, 0);//居中
                    toasty.show();
                }
                break;
        }
    }

    public static void showCustom(String str) {
        // Uses the app's round icon resource, blue text and red tint, with the icon and the tint
        // both off, shown short.
        Toasty.custom(BaseApp.getBaseApp(), str.toString(), R.mipmap.app_icon_round, Color.BLUE, Color.RED, Toast.LENGTH_SHORT, false, false).show();
    }

    public static void showCustom(String str, @DrawableRes int drawableRes, @ColorInt int textColor, @ColorInt int tintColor, int duration, boolean withIcon, boolean shouldTint) {
        // Every look-and-feel argument goes straight to Toasty.custom, with the application
        // context.
        Toasty.custom(BaseApp.getBaseApp(), str.toString(), drawableRes, textColor, tintColor, duration, withIcon, shouldTint).show();
    }

    public static void showIcon(String str) {
        // Shows white text with the app icon, untinted, short.
        Toasty.custom(BaseApp.getBaseApp(), str, R.mipmap.app_icon_round, Color.WHITE, Color.WHITE, Toast.LENGTH_SHORT, true, false).show();
    }

    public static void showIcon(String str, @DrawableRes int drawableRes) {
        // Like showIcon(String), but with the caller's drawable.
        Toasty.custom(BaseApp.getBaseApp(), str, drawableRes, Color.WHITE, Color.WHITE, Toast.LENGTH_SHORT, true, false).show();
    }

    public static void showSweetDialog(Activity activity, final String title) {

    }

    public static void showSweetDialog(Activity activity, final String title, final String content) {

    }

    public static void showSweetDialog(Activity activity, final String title, final String content, String sure_btn, String cancel_btn, int mType, ToastUtilsListener mlistener) {
        // The dialog isn't cancelable, so the back key and outside touches don't close it. A tap
        // gives two listener calls, the button's code with its label and then, through dismiss(),
        // Button_Dismiss with "关闭": a positive tap yields call(1, sure_btn) and then call(4,
        // "关闭"). Every path calls mlistener, so it must not be null.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(sure_btn, (dialog, which) -> {
                    mlistener.call(Button_Positive, sure_btn);
                    dialog.dismiss();
                })
                .setNegativeButton(cancel_btn, (dialog, which) -> {
                    mlistener.call(Button_Negative, cancel_btn);
                    dialog.dismiss();
                })
                .create();
        // Fires on every dismissal, including the ones the button handlers trigger.
        alertDialog.setOnDismissListener(dialog -> {
            mlistener.call(Button_Dismiss, "关闭");
        });
        alertDialog.show();
    }

    /**
     * Receives one of the Button_ codes together with the matching text.
     */
    public interface ToastUtilsListener {
        /**
         * 方法回调
         *
         * @param type 对应按键
         * @param text 对应文字
         */
        void call(int type, String text);
    }
}
