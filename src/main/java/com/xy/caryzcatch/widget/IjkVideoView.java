/*
 * setVideoPath stores the path and opens a new player, freeing any earlier one, and preparation
 * runs asynchronously. Calls to start() and seekTo() made before preparation finishes are recorded
 * and applied by the prepared callback. The Surface is shared between the TextureView callbacks
 * and openVideo, so whichever side arrives second attaches it. Video size, rotation, aspect mode
 * and view size changes all go through applyLayout, which resizes the TextureView.
 */
package com.xy.caryzcatch.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.xy.caryzcatch.util.LogUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one live camera stream with ijkplayer onto a TextureView. The picture can be rotated and
 * scaled to fit or fill this view. The player is opened as soon as a path is set; the surface is
 * attached whenever the TextureView has one.
 */
public class IjkVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final int AR_ASPECT_FIT_PARENT = 0;
    private static final int AR_ASPECT_FILL_PARENT = 1;

    public interface OnRenderFinishListener {
        /**
         * The first video frame is on screen. Called on the player's thread.
         */
        void OnRenderFinish(IMediaPlayer mp, int msg_code);

        /**
         * The stream could not be opened or broke off.
         */
        void OnRenderStreamError();
    }

    private final TextureView textureView;
    private Surface surface;
    private IMediaPlayer mediaPlayer;
    private OnRenderFinishListener onRenderFinishListener;
    private String path;
    /**
     * prepared is set only by the prepared callback and cleared by release and stopPlayback;
     * playWhenPrepared records a start() request that may come before or after preparation.
     */
    private boolean prepared, playWhenPrepared;
    /**
     * Applied when preparation completes; 0 means no pending seek.
     */
    private long seekWhenPrepared;
    /**
     * videoWidth and videoHeight are written from the player's size callback; rotation is in
     * degrees.
     */
    private int videoWidth, videoHeight, rotation, aspectRatio = AR_ASPECT_FIT_PARENT;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnRenderFinishListener(OnRenderFinishListener onRenderFinishListener) {
        this.onRenderFinishListener = onRenderFinishListener;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // The seek target is cleared so a new stream does not inherit the old position, while
        // playWhenPrepared is kept so an earlier start() carries over to the new stream.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Passing false drops the old player but keeps a pending start().
        release(false);
        if (path == null) {
            return;
        }
        try {
            IjkMediaPlayer player = new IjkMediaPlayer();
            // A live stream: show frames as they arrive instead of buffering ahead.
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            // Applies whatever seekTo() and start() asked for while the player was still
            // preparing.
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (seekWhenPrepared != 0) {
                    mp.seekTo(seekWhenPrepared);
                }
                if (playWhenPrepared) {
                    mp.start();
                }
            });
            player.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
                videoWidth = width;
                videoHeight = height;
                // Posted because the size callback may not run on the UI thread, and layout
                // changes must.
                post(this::applyLayout);
            });
            player.setOnInfoListener((mp, what, extra) -> {
                // Only the rendering-start event is forwarded; returning false leaves other info
                // events to the player.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && onRenderFinishListener != null) {
                    onRenderFinishListener.OnRenderFinish(mp, what);
                }
                return false;
            });
            player.setOnErrorListener((mp, what, extra) -> {
                LogUtil.e("IjkVideoView error " + what + "/" + extra + " on " + path);
                if (onRenderFinishListener != null) {
                    onRenderFinishListener.OnRenderStreamError();
                }
                // Returns true to mark the error as handled.
                return true;
            });
            // Assigned before the surface check: if the TextureView is not ready yet,
            // onSurfaceTextureAvailable later finds this player and attaches the surface.
            mediaPlayer = player;
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.e("IjkVideoView cannot open " + path + ": " + e);
            if (onRenderFinishListener != null) {
                onRenderFinishListener.OnRenderStreamError();
            }
        }
    }

    public void seekTo(int msec) {
        // Before preparation the position is only stored; a stored 0 means no seek at all.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    public void start() {
        playWhenPrepared = true;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    /**
     * Unlike release(), this stops the player before freeing it and always forgets a pending
     * start().
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenPrepared = false;
    }

    /**
     * Frees the player. clearTargetState also forgets a pending start().
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        if (clearTargetState) {
            playWhenPrepared = false;
        }
    }

    /**
     * Rotates the picture clockwise by degrees (a multiple of 90).
     */
    public void setPlayerRotation(int degrees) {
        rotation = degrees;
        applyLayout();
    }

    /**
     * 0 fits the whole picture into the view, 1 fills the view and crops the overflow, any other
     * value stretches the picture to the view.
     */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        applyLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::applyLayout);
    }

    /**
     * Sizes the TextureView so that, after rotation, the picture fits or fills this view with the
     * video's proportions.
     */
    private void applyLayout() {
        int width = getWidth(), height = getHeight();
        // At 90 or 270 degrees the view's width shows the video's height. Example: a 1080x600
        // view, a 1280x720 video at 90 degrees and fit mode gives vw=720, vh=1280; the video is
        // not wider, so shownWidth=600*720/1280=337 and shownHeight=600.
        boolean swap = rotation % 180 != 0;
        int shownWidth = width, shownHeight = height;
        int vw = swap ? videoHeight : videoWidth, vh = swap ? videoWidth : videoHeight;
        if (width > 0 && height > 0 && vw > 0 && vh > 0
                && (aspectRatio == AR_ASPECT_FIT_PARENT || aspectRatio == AR_ASPECT_FILL_PARENT)) {
            boolean wider = (float) vw / vh > (float) width / height;
            // In fit mode a relatively wider video fills the width and is shortened; in fill mode
            // it fills the height and overflows the width. The other branch is the mirror case.
            if (wider == (aspectRatio == AR_ASPECT_FIT_PARENT)) {
                shownHeight = width * vh / vw;
            } else {
                shownWidth = height * vw / vh;
            }
        }
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        // Until this view is laid out, the TextureView keeps its current size (initially
        // MATCH_PARENT).
        if (width > 0 && height > 0) {
            // The size is given unrotated, because setRotation turns the laid-out TextureView
            // about its centre; in the example, width 600 and height 337 show as 337 wide and 600
            // high.
            lp.width = swap ? shownHeight : shownWidth;
            lp.height = swap ? shownWidth : shownHeight;
        }
        lp.gravity = Gravity.CENTER;
        textureView.setLayoutParams(lp);
        textureView.setRotation(rotation);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface wraps the TextureView's SurfaceTexture and is attached to a player that
        // already exists; otherwise openVideo attaches it.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            // Cleared so a later openVideo does not attach a released surface.
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
