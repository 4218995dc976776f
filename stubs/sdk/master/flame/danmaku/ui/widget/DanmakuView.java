// Stand-in for master.flame.danmaku.ui.widget.DanmakuView (DanmakuFlameMaster): a view that keeps
// the danmaku it is given and, once started, draws their text scrolling from right to left, one
// row per danmaku in turn; a danmaku is dropped when it has crossed the view. Its clock runs from
// start(); callbacks arrive on the main thread.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {
    private static final class Item {
        final BaseDanmaku danmaku;
        final int serial;
        boolean shown;

        Item(BaseDanmaku danmaku, int serial) {
            this.danmaku = danmaku;
            this.serial = serial;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private DanmakuContext config = DanmakuContext.create();
    private int serial;
    private boolean started;
    private long startUptime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Takes the parser's danmaku and reports prepared() on the main thread. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        config = context;
        synchronized (items) {
            for (BaseDanmaku d : parser.getDanmakus().getCollection()) items.add(new Item(d, serial++));
        }
        post(() -> {
            if (callback != null) callback.prepared();
        });
    }

    public void start() {
        if (!started) startUptime = SystemClock.uptimeMillis();
        started = true;
        postInvalidateOnAnimation();
    }

    public long getCurrentTime() {
        return started ? SystemClock.uptimeMillis() - startUptime : 0;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (items) {
            items.add(new Item(danmaku, serial++));
        }
        postInvalidateOnAnimation();
    }

    public void stop() {
        started = false;
        synchronized (items) {
            items.clear();
        }
        postInvalidate();
    }

    public void release() {
        stop();
        callback = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) return;
        timer.currMillisecond = getCurrentTime();
        List<BaseDanmaku> shown = new ArrayList<>();
        boolean finished = false;
        synchronized (items) {
            if (items.isEmpty()) return;
            paint.setFakeBoldText(config.isBold);
            for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
                Item item = it.next();
                BaseDanmaku d = item.danmaku;
                long elapsed = timer.currMillisecond - d.getTime();
                if (elapsed < 0) continue;
                if (elapsed > config.scrollDurationMs) {
                    it.remove();
                    continue;
                }
                String text = String.valueOf(d.text);
                paint.setTextSize(d.textSize > 0 ? d.textSize : 25);
                paint.setColor(d.textColor);
                paint.setShadowLayer(1.5f, 0, 0, d.textShadowColor);
                float width = paint.measureText(text);
                float lineHeight = paint.getFontSpacing() + 2 * d.padding;
                int rows = Math.max(1, (int) (getHeight() / lineHeight));
                // Rows cycle by arrival order whether or not danmaku overlap, whereas the library
                // places each one to avoid collisions.
                float y = (item.serial % rows) * lineHeight + d.padding - paint.ascent();
                float x = getWidth() - (getWidth() + width) * elapsed / config.scrollDurationMs;
                canvas.drawText(text, x, y, paint);
                if (!item.shown) {
                    item.shown = true;
                    shown.add(d);
                }
            }
            finished = items.isEmpty();
        }
        if (callback != null) {
            callback.updateTimer(timer);
            for (BaseDanmaku d : shown) callback.danmakuShown(d);
            if (finished) callback.drawingFinished();
        }
        if (!finished) postInvalidateOnAnimation();
    }
}
