/*
 * Counts down on the main thread by posting one delayed message to itself every interval seconds;
 * subclasses override onTimerChange, called with the count on each tick, and onTimerFinish, called
 * once when the count reaches zero. cancel, pause and the setters only change the fields the
 * handler reads on each message, and release must be the last call.
 */
package com.xy.caryzcatch.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 按间隔秒数递减的数字计时器
 */
public class NumberDownTimer {

    private final static int MSG = 1;

    private int interval, millis;
    private int count;
    private boolean infinite;
    private boolean canceled;
    private boolean pause;

    /**
     * For any positive interval millis becomes interval*1000, so start() sets count to 999 and,
     * since count never decreases here, every tick reports 999 until cancel.
     */
    protected NumberDownTimer(int interval) {
        if (interval < 0) {
            throw new IllegalArgumentException();
        }
        this.interval = interval;
        this.millis = interval * 1000;
        this.infinite = true;
    }

    protected NumberDownTimer(int millis, int interval) {
        if (millis <= interval && interval < 0) {
            throw new IllegalArgumentException();
        }
        this.millis = millis;
        this.interval = interval;
        this.infinite = false;
    }

    /**
     * Example: millis 10, interval 2 gives count 4; ticks every 2 s report 4, 3, 2, 1, and the
     * fifth tick, 10 s after start, finishes. With millis 7 the count is 3 and finish comes at 8
     * s.
     */
    public void start() {
        if (millis % interval == 0) {
            count = millis / interval - 1;
        } else {
            count = millis / interval;
        }
        canceled = false;
        timerHandler.sendMessageDelayed(timerHandler.obtainMessage(MSG), interval * 1000);
    }

    public void cancel() {
        canceled = true;
        timerHandler.removeMessages(MSG);
    }

    /**
     * Runs the finish hook without cancelling, so scheduled ticks keep coming.
     */
    public void finish() {
        onTimerFinish();
    }

    public void release() {
        if (!canceled) {
            cancel();
        }
        timerHandler = null;
    }

    /**
     * While paused, messages keep being rescheduled, so reStart takes effect on the next tick with
     * the count unchanged.
     */
    public void pause() {
        if (!canceled) {
            pause = true;
        }
    }

    public void reStart() {
        if (!canceled) {
            pause = false;
        }
    }

    public void onTimerChange(long timerChange) {
    }

    public void onTimerFinish() {
    }

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!canceled) {
                if (!pause) {
                    if (count == 0) {
                        canceled = true;
                        onTimerFinish();
                        return;
                    } else {
                        onTimerChange(count);
                        if (!infinite)
                            count--;
                    }
                }
                sendMessageDelayed(obtainMessage(MSG), interval * 1000);
            }
        }
    };

    public void setInterval(int interval) {
        cancel();
        this.interval = interval;
    }

    public void setMillis(int millis) {
        cancel();
        this.millis = millis;
    }

    public boolean isRuning() {
        return !canceled && !pause;
    }

    public int getMillis() {
        return millis;
    }

    public int getCount() {
        return count;
    }
}
