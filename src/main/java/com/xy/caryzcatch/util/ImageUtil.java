package com.xy.caryzcatch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Image loading through Glide. Server images may come as bare storage keys (an uploaded avatar,
 * a prize image); those are served from the image host, or from the app.server setting when it is set.
 */
public class ImageUtil {

    private static final String IMAGE_HOST = "http://images.example/";

    public interface OnGifPlayListener {
        /**
         * Called on the main thread when the GIF starts, with the time in ms that the requested
         * loops take.
         */
        void onPlay(boolean isFirstResource, int duration);
    }

    /**
     * Full URLs and local paths pass unchanged, a bare key gets the image host in front.
     */
    private static String fullUrl(String url) {
        if (TextUtil.isEmpty(url) || url.contains("://") || url.startsWith("/")) {
            return url;
        }
        String server = System.getProperty("app.server");
        return (server == null ? IMAGE_HOST : server + "/") + url;
    }

    /**
     * Glide refuses loads for a destroyed activity, so those are skipped.
     */
    private static boolean usable(Context context, ImageView imageView) {
        return context != null && imageView != null
                && !(context instanceof Activity && ((Activity) context).isDestroyed());
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        if (usable(context, imageView)) {
            // No cross-fade: CircleImageView cannot draw Glide's transition drawable.
            Glide.with(context).load(fullUrl(url)).dontAnimate().into(imageView);
        }
    }

    public static void displayImage(Context context, @DrawableRes int res, ImageView imageView) {
        if (usable(context, imageView)) {
            Glide.with(context).load(res).dontAnimate().into(imageView);
        }
    }

    /**
     * Cropped to the view and drawn with rounded corners (banners).
     */
    public static void displayRoundImage(Context context, String url, ImageView imageView) {
        if (usable(context, imageView)) {
            Glide.with(context).load(fullUrl(url)).transform(new CenterCrop(context), new RoundCorner(context)).dontAnimate().into(imageView);
        }
    }

    /**
     * Detail pictures keep their proportions: full width, the height follows the image (the view
     * is meant to be match_parent wide and wrap_content high).
     */
    public static void displayImageInDetail(Context context, String url, ImageView imageView) {
        if (usable(context, imageView)) {
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context).load(fullUrl(url)).fitCenter().dontAnimate().into(imageView);
        }
    }

    /**
     * Plays an animated GIF resource loopCount times (0 or less: forever) and reports when it
     * starts and how long it plays.
     */
    public static void displayGifImage(Context context, @DrawableRes int res, ImageView imageView, final int loopCount, final OnGifPlayListener listener) {
        if (!usable(context, imageView)) {
            return;
        }
        Glide.with(context).load(res).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate()
                .listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
                        LogUtil.e("displayGifImage failed: " + e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        int duration = 0;
                        if (resource instanceof GifDrawable) {
                            GifDrawable gif = (GifDrawable) resource;
                            for (int i = 0; i < gif.getFrameCount(); i++) {
                                duration += gif.getDecoder().getDelay(i);
                            }
                        }
                        if (loopCount > 0) {
                            duration *= loopCount;
                        }
                        if (listener != null) {
                            listener.onPlay(isFirstResource, duration);
                        }
                        return false;
                    }
                })
                .into(new GlideDrawableImageViewTarget(imageView, loopCount > 0 ? loopCount : GlideDrawable.LOOP_FOREVER));
    }

    /**
     * Rounds the corners of the (already cropped) bitmap with an 8 dp radius.
     */
    private static class RoundCorner extends BitmapTransformation {
        private final float radius;

        RoundCorner(Context context) {
            super(context);
            radius = 8 * context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return "ImageUtil.RoundCorner" + radius;
        }
    }
}
