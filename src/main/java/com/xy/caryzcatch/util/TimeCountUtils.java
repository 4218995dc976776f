/*
 * Counts a float value down from a limit to zero, or up from zero to a limit, and reports each
 * step to a listener on the handler's thread. The Builder collects the direction, the limit
 * (modelNumber), the tick period in ms (callbackRate), the listener and the clock flag; the
 * constructor copies them, and InitTimer sets the step and the start value. start() schedules a
 * repeating TimerTask on mTimer; each tick moves current_count by one step and posts a message to
 * doActionHandler, which calls the listener. pause(), start() and restart() only flip the
 * needDoing and isEnd flags that the task checks on each tick, while stop() also cancels the
 * Timer.
 */
package com.xy.caryzcatch.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时工具类
 */
public class TimeCountUtils {

    /**
     * 定时任务类
     */
    private Timer mTimer;

    /**
     * 计数工具类接口
     */
    private TimeCountUtilsListener listener = null;

    /**
     * 定时计数变动方向
     */
    private DirectionType direction_sequential;

    /**
     * 每次增加的
     */
    private float beAdd_everytimes = 0;

    /**
     * 当前计数值
     */
    private float current_count = 0;

    /**
     * 是否需要计数当前状态
     */
    private boolean needDoing = true;

    /**
     * 是否需要结束计时任务
     */
    private boolean isEnd = false;

    /**
     * 结束计时值
     */
    private float modelNumber;

    /**
     * 回调频率
     */
    private int callbackRate;

    /**
     * 是否需要表达时间
     */
    private boolean likeClock;

    /**
     * 构造方法
     */
    private TimeCountUtils() {

    }

    /**
     * Called by Builder.build(); the Timer is created here but nothing ticks until start().
     */
    public TimeCountUtils(Builder builder) {
        this.direction_sequential = builder.direction_sequential;
        this.callbackRate = builder.callbackRate;
        this.listener = builder.listener;
        this.modelNumber = builder.modelNumber;
        this.likeClock = builder.likeClock;
        InitTimer();
    }

    /**
     * 设置计时装置
     */
    private void InitTimer() {
        isEnd = false;
        needDoing = true;
        mTimer = new Timer();
        // The step is the tick period in seconds, so current_count is in seconds: callbackRate
        // 1000 gives 1.0 per tick and 100 gives 0.1, so a 10-second countdown at 100 ms takes 100
        // ticks.
        beAdd_everytimes = 1.0f / (1000.0f / callbackRate);
        // A null direction leaves current_count at 0.
        if (direction_sequential == DirectionType.DECLINE) {
            current_count = modelNumber;
        } else if (direction_sequential == DirectionType.INCREASING) {
            current_count = 0f;
        }
    }

/*****************************************以下为计时器控制API****************************************/
    /**
     * 恢复计时
     */
    public void restart() {
        // Resets the flags and the count without scheduling anything, so counting resumes only
        // while a task from an earlier start() is still on mTimer.
        isEnd = false;
        needDoing = true;
        beAdd_everytimes = 1.0f / (1000.0f / callbackRate);
        if (direction_sequential == DirectionType.DECLINE) {
            // The first tick removes the extra step, so a countdown from 10 at 1 s reports 10
            // first, then 9, and so on.
            current_count = modelNumber + beAdd_everytimes;
        } else if (direction_sequential == DirectionType.INCREASING) {
            current_count = 0f;
        }
    }

    /**
     * 开始计时
     */
    public void start() {
        // A call made while needDoing is true and isEnd is false schedules a task; every such call
        // adds another repeating task to the same mTimer.
        if (needDoing) {
            if (!isEnd) {
                // The first tick comes after callbackRate ms and then one every callbackRate ms,
                // on the Timer's thread; the flags never cancel this task, they only make it skip
                // ticks.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isEnd && needDoing) {
                            if (direction_sequential == DirectionType.DECLINE) {
                                current_count = current_count - beAdd_everytimes;
                                // The end test uses a bound, not equality, so the last value can
                                // overshoot: counting up with callbackRate 300 (step 0.3) and
                                // modelNumber 2 ends on the seventh tick at about 2.1, and that
                                // value is reported with isDone true.
                                if (current_count <= 0f) {
                                    isEnd = true;
                                }
                            } else if (direction_sequential == DirectionType.INCREASING) {
                                current_count = current_count + beAdd_everytimes;
                                if (current_count >= modelNumber) {
                                    isEnd = true;
                                }
                            }

                            // The listener call is handed to doActionHandler so that it runs on
                            // the handler's thread rather than the Timer thread.
                            Message message = new Message();
                            message.what = 1;
                            doActionHandler.sendMessage(message);
                        }


                    }
                }, callbackRate, callbackRate);
            } else {
                // After the count has ended, start() goes through restart() and relies on the task
                // that is already scheduled to pick the count up again.
                LogUtil.e("上次计时已结束对象未销毁,本次是restart,未创建新对象");
                restart();
            }
        } else {
            // After pause() needDoing is false, so start() only sets it back, and the task already
            // scheduled resumes from the paused count.
            needDoing = true;
        }

    }

    /**
     * 暂停计时，可以重新开始
     *
     * @return boolean
     */
    public boolean pause() {
        // Pausing after the end changes nothing and returns false; otherwise ticks are skipped
        // until start().
        boolean res = false;
        if (!isEnd) {
            needDoing = false;
            res = true;
        }
        return res;
    }

    /**
     * 停止计时，此对象如果一次性并每次计时前都new就将会被销毁
     *
     * @return boolean
     */
    public boolean stop() {
        // Returns false only if cancel or purge throws. No method creates a new Timer afterwards,
        // so a stopped instance never ticks again and a new one must be built.
        boolean res = false;
        needDoing = false;
        isEnd = true;
        if (mTimer != null) {
            try {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            } catch (Exception ignored) {
                return res;
            }
        }
        return true;
    }

    /**
     * 设置当前计数值
     *
     * @param current_count 当前计数值
     * @param modelNumber   目标计数值
     * @return boolean
     */
    public boolean setCurrent_count(float current_count, float modelNumber) {
        boolean res = false;
        // Accepts the values only before the end and when modelNumber is above 1 (NaN fails too);
        // DECLINE needs 0 < count ≤ modelNumber, INCREASING needs 0 ≤ count < modelNumber, and a
        // null direction skips the count check. With DECLINE, (5, 10) is taken, while (0, 10) and
        // (12, 10) return false and change nothing.
        if (!(modelNumber <= 1f) && (direction_sequential == DirectionType.DECLINE
                ? !(current_count <= 0.0f) && !(current_count > modelNumber)
                : direction_sequential != DirectionType.INCREASING
                || !(current_count < 0.0f) && !(current_count >= modelNumber)) && !isEnd) {
            this.modelNumber = modelNumber;
            this.current_count = current_count;
            res = true;
        }
        return res;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread needs a Looper, for example the main thread.
     */
    private Handler doActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (listener != null) {
                        // The clock string is built only when likeClock is set; the count in
                        // seconds becomes milliseconds, so 65.5 becomes 65500.
                        listener.call(current_count, likeClock ? formatTimeString((long) ((current_count * 1000))) : "", isEnd);
                    }
                default:
                    break;
            }
        }
    };

/*****************************************以下为时间格式化***********************************************/

    /**
     * 时间格式化
     *
     * @param time long
     * @return String
     */
    private String formatTimeString(long time) {

        //毫秒秒毫秒分毫秒小时毫秒
        long ss = 1000;
        long mi = ss * 60;
        long hh = mi * 60;
        long dd = hh * 24;

        //天
        long day = time / dd;
        //小时
        long hour = (time - day * dd) / hh;
        //分钟
        long minute = (time - day * dd - hour * hh) / mi;
        //秒
        long second = (time - day * dd - hour * hh - minute * mi) / ss;
        //毫秒
        long milliSecond = time - day * dd - hour * hh - minute * mi - second * ss;

        String strDay = day < 10 ? "0" + day : "" + day;
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;
        String strMilliSecond = milliSecond < 10 ? "0" + milliSecond : "" + milliSecond;
        strMilliSecond = milliSecond < 100 ? "0" + strMilliSecond : "" + strMilliSecond;
        // Only hours, minutes and seconds reach the result, each padded to two digits, and whole
        // days are taken out first: 65500 ms gives 00:01.05, and 90061000 ms (1 day, 1 h, 1 min, 1
        // s) gives 01:01.01.
        return strHour + ":" + strMinute + "." + strSecond;
    }


    /**
     * Defaults are DECLINE, a limit of 10, 1000 ms ticks, no listener and no clock string.
     */
    public static class Builder {
        private DirectionType direction_sequential = DirectionType.DECLINE;
        private float modelNumber = 10;
        private int callbackRate = 1000;
        private TimeCountUtilsListener listener = null;
        private boolean likeClock = false;
        private String clockFormat = "dd HH:mm:ss";

        public Builder() {
        }

        public Builder callbackRate(int callbackRate) {
            // Values ≤ 0 are ignored, so the previous rate stays.
            if (callbackRate > 0)
                this.callbackRate = callbackRate;
            return this;
        }

        public Builder modelNumber(float modelNumber) {
            // Values ≤ 1, and NaN, are ignored, which is the same bound setCurrent_count enforces.
            if (!(modelNumber <= 1f))
                this.modelNumber = modelNumber;
            return this;
        }

        public Builder likeClock() {
            likeClock = true;
            return this;
        }

        /**
         * Has the same effect as likeClock().
         */
        public Builder clockFormat() {
            likeClock = true;
            return this;
        }

        public Builder listener(TimeCountUtilsListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder directionSequential(DirectionType direction_sequential) {
            this.direction_sequential = direction_sequential;
            return this;
        }

        public TimeCountUtils build() {
            return new TimeCountUtils(this);
        }
    }

    /**
     * Called on doActionHandler's thread once per tick; isDone is true on the final tick.
     */
    public interface TimeCountUtilsListener {
        /**
         * 返回计时方法：
         *
         * @param count  当前计数
         * @param clock  当前计数对应的时间时钟
         * @param isDone 是否计时结束
         */
        void call(float count, String clock, boolean isDone);
    }

    /**
     * DECLINE counts from modelNumber down to 0, and INCREASING counts from 0 up to modelNumber.
     */
    public enum DirectionType {

        DECLINE(1), INCREASING(2);

        final int nativeInt;

        DirectionType(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }
}
