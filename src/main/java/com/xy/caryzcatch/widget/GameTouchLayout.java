/*
 * Turns a layout into a game control button whose action name comes from an XML attribute. A press
 * shrinks it to 90% scale and a release restores it, each over 50 ms. While touches are enabled,
 * pressing LEFT, RIGHT, FORWARD or BACKWARD sends "<name>_START" to GameController and releasing
 * it sends "<name>_STOP". The listener hears the matching TouchAction, with up false on press and
 * true on release. The pressed flag pairs each release with one press, and callOnTouch and
 * callActionUp drive the same path from code.
 */
package com.xy.caryzcatch.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.game.GameController;
import com.xy.caryzcatch.util.OggMusicUtil;
import com.zhy.autolayout.AutoRelativeLayout;

public class GameTouchLayout extends AutoRelativeLayout {


    /**
     * These suffixes are appended to the action name, so LEFT becomes "LEFT_START" on press and
     * "LEFT_STOP" on release.
     */
    private String start = "_START";
    private String stop = "_STOP";
    private boolean touchEnable;

    /**
     * Must be set in XML, because it is used as a switch selector and in matches, and both throw
     * NullPointerException on null.
     */
    private String touchActions;
    private TouchAction[] actions;

    /**
     * 控制按钮状态
     */
    public enum TouchAction {

        /**
         * Each numeric value equals the constant's declaration position, from 0 to 15, and each
         * action string equals the constant's name.
         */
        LEFT(0, "LEFT"),
        RIGHT(1, "RIGHT"),
        FORWARD(2, "FORWARD"),
        BACKWARD(3, "BACKWARD"),
        CATCH(4, "CATCH"),
        FIX(5, "FIX"),
        CHANGECAMERA(6, "CHANGECAMERA"),
        BACK(7, "BACK"),
        GAMESTART(8, "GAMESTART"),
        DETAIL(9, "DETAIL"),
        CATCHRESULTCONTINUE(10, "CATCHRESULTCONTINUE"),
        CATCHRESULTSHARE(11, "CATCHRESULTSHARE"),
        RECHARGE(12, "RECHARGE"),
        CHAT(13, "CHAT"),
        FASTRECHARGE(14, "FASTRECHARGE"),
        FASTSELECT(15, "FASTSELECT");

        private int value;
        private String action;

        TouchAction(int value, String action) {
            this.value = value;
            this.action = action;
        }

        public int getValue() {
            return value;
        }

        public String getAction() {
            return action;
        }
    }

    /**
     * True from a press that ran with touches enabled until the release that consumes it.
     */
    private boolean pressed;

    public GameTouchLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GameTouchLayout);
        // first attribute of the GameTouchLayout styleable: the button's action name
        touchActions = typedArray.getString(0);
        typedArray.recycle();

        actions = new TouchAction[]{TouchAction.LEFT, TouchAction.RIGHT, TouchAction.FORWARD, TouchAction.BACKWARD, TouchAction.CATCH, TouchAction.FIX, TouchAction.CHANGECAMERA,
                TouchAction.BACK, TouchAction.GAMESTART, TouchAction.DETAIL, TouchAction.CATCHRESULTCONTINUE, TouchAction.CATCHRESULTSHARE,TouchAction.RECHARGE,TouchAction.CHAT,TouchAction.FASTRECHARGE,TouchAction.FASTSELECT};

        touchEnable = true;
    }



    public GameTouchLayout(Context context) {
        this(context, null);
    }

    public GameTouchLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN presses, UP releases. A cancelled gesture springs the button back too, and only a
        // direction acts on it, so that its stop command is sent. Returning true consumes the
        // stream, so UP and CANCEL are delivered here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown();
                break;
            case MotionEvent.ACTION_UP:
                actionUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Non-direction buttons clear the pressed flag first, so the actionUp that follows
                // only animates and neither sends a command nor notifies the listener.
                if (!touchActions.matches("LEFT|RIGHT|FORWARD|BACKWARD")) {
                    pressed = false;
                }
                actionUp();
                break;

        }
        return true;
    }

    private void actionDown() {
        // The shrink animation runs even when touches are disabled, so the button still reacts
        // visually.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "ScaleX", 1f, 0.90f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "ScaleY", 1f, 0.90f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(50);
        animSet.play(animatorX).with(animatorY);
        animSet.start();
        if (touchEnable) {
            pressed = true;
            // CATCH only plays a sound here and sends no GameController command; any other name
            // reaches only the listener.
            switch (touchActions) {
                case "LEFT":
                    GameController.getInstance().gameAction(touchActions + start);
                    OggMusicUtil.getInstance().moveAction();
                    break;
                case "RIGHT":
                    GameController.getInstance().gameAction(touchActions + start);
                    OggMusicUtil.getInstance().moveAction();
                    break;
                case "FORWARD":
                    GameController.getInstance().gameAction(touchActions + start);
                    OggMusicUtil.getInstance().moveAction();
                    break;
                case "BACKWARD":
                    GameController.getInstance().gameAction(touchActions + start);
                    OggMusicUtil.getInstance().moveAction();
                    break;
                case "CATCH":
                    OggMusicUtil.getInstance().catchAction();
                    break;

            }
            // Action strings are unique, so at most one constant matches and the listener is
            // called once. It is called without a null check, so it must be set before the first
            // enabled press of a recognised button.
            for (TouchAction action : actions) {
                if (action.getAction().equals(touchActions)) {
                    onActionListener.onAction(action, false);
                }
            }
        }
    }

    /**
     * Disabling touches between a press and its release makes actionUp skip the stop command, and
     * pressed stays true until a release happens while touches are enabled.
     */
    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    /**
     * 模拟按下
     */
    public void callOnTouch() {
        actionDown();
        // The release comes 50 ms later, the same as the shrink duration, so the scale-up starts
        // when the shrink ends.
        postDelayed(() -> actionUp(),50);
    }

    /**
     * 调用抬起
     */
    public void callActionUp() {
        // With no press outstanding, this skips both the bounce animation and the notifications.
        if (pressed) {
            actionUp();
        }
    }

    private void actionUp() {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "ScaleX", 0.90f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "ScaleY", 0.90f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(50);
        animSet.play(animatorX).with(animatorY);
        animSet.start();
        // Clearing pressed first means a second release, such as callActionUp after a real UP,
        // sends nothing.
        if (touchEnable && pressed) {
            pressed = false;
            switch (touchActions) {
                case "LEFT":
                    GameController.getInstance().gameAction(touchActions + stop);
                    break;
                case "RIGHT":
                    GameController.getInstance().gameAction(touchActions + stop);

                    break;
                case "FORWARD":
                    GameController.getInstance().gameAction(touchActions + stop);
                    break;
                case "BACKWARD":
                    GameController.getInstance().gameAction(touchActions + stop);
                    break;

            }
            for (TouchAction action : actions) {
                if (action.getAction().equals(touchActions)) {
                    onActionListener.onAction(action, true);
                }
            }
        }
    }

    private OnActionListener onActionListener;

    public interface OnActionListener {
        /**
         * @param action 对应的按钮
         * @param up     按下或抬起
         */
        void onAction(TouchAction action, boolean up);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }
}
