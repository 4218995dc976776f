/*
 * Shows connection quality as the view's background image, refreshed every second. A Timer thread
 * reads the level from BaseApp, forces it to 0 while disconnected, and posts it as the message
 * code. A main-looper Handler maps that code through the signal table and sets the background on
 * the UI thread.
 */
package com.xy.caryzcatch.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.xy.caryzcatch.R;
import com.xy.caryzcatch.base.BaseApp;

import java.util.Timer;
import java.util.TimerTask;

public class SignalView extends AppCompatImageView {

    /**
     * Indexed by signal level: 0 and 1 show the bad icon, 2 normal and 3 good. Any other level
     * throws ArrayIndexOutOfBoundsException in handleMessage.
     */
    private int[] signal = new int[]{
            R.mipmap.signal_bad_btn,
            R.mipmap.signal_bad_btn,
            R.mipmap.signal_normal_btn,
            R.mipmap.signal_good_btn,
    };
    private Timer timer;

    private boolean isDisConnection;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            setBackgroundResource(signal[msg.what]);
        }
    };

    public SignalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        timer = new Timer();
        // The first run is immediate, then one every 1000 ms until destroy.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                int signalLevel = BaseApp.getBaseApp().getSignalLevel();
                if (isDisConnection) {
                    signalLevel = 0;
                }
                handler.sendEmptyMessage(signalLevel);
            }
        }, 0, 1000);

    }

    public SignalView(Context context) {
        this(context, null);
    }

    public SignalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void destroy() {
        timer.cancel();
        timer = null;
    }

    public void setDisConnection(boolean disConnection) {
        isDisConnection = disConnection;
        // Shows the bad icon at once, even when passing false, until the next tick sets the real
        // level.
        setBackgroundResource(signal[0]);
    }
}
