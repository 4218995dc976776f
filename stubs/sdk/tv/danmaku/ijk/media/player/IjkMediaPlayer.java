// Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer (ijkplayer): the device-side player.
// Nothing is decoded here: it takes a data source, prepares, and on the first start() reports
// that rendering has started. Its listeners are called on the main looper, never after
// reset()/release().
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, STOPPED = 5, END = 6;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Long> options = new HashMap<>();
    private int state = IDLE;
    private int session; // bumped by reset/release so pending reports are dropped
    private boolean renderingStarted;
    private String dataSource;
    private Surface surface;
    private long position;
    private OnPreparedListener onPreparedListener;
    /**
     * The size-changed and error listeners are stored but never called here, whereas ijkplayer
     * reports decoded sizes and failures through them.
     */
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;

    /** The native libraries are part of the device; there is nothing to load. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    /**
     * Options are only stored here and change nothing, whereas ijkplayer hands them to its native
     * player.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + "/" + name, value);
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != IDLE) throw new IllegalStateException("setDataSource in state " + state);
        if (path == null || path.isEmpty()) throw new IOException("no data source");
        dataSource = path;
        state = INITIALIZED;
    }

    @Override
    public void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) throw new IllegalStateException("prepareAsync in state " + state);
        state = PREPARING;
        report(() -> {
            if (state != PREPARING) return;
            state = PREPARED;
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        });
    }

    @Override
    public void start() {
        if (state != PREPARED && state != STARTED) throw new IllegalStateException("start in state " + state);
        state = STARTED;
        if (!renderingStarted) {
            renderingStarted = true;
            report(() -> {
                if (state == STARTED && onInfoListener != null)
                    onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
    }

    @Override
    public void stop() {
        if (state == PREPARED || state == STARTED || state == STOPPED) state = STOPPED;
    }

    @Override
    public void seekTo(long msec) {
        // Only records the position here, whereas ijkplayer moves playback there.
        position = msec;
    }

    @Override
    public void reset() {
        session++;
        state = IDLE;
        dataSource = null;
        renderingStarted = false;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        state = END;
        surface = null;
        onPreparedListener = null;
        onVideoSizeChangedListener = null;
        onInfoListener = null;
        onErrorListener = null;
    }

    private void report(Runnable r) {
        int s = session;
        main.post(() -> {
            if (s == session) r.run();
        });
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
