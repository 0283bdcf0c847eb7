package com.yunos.tv.common.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.internal.DebugOptionReader;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Any interface of this class have to call in mainThread;
 * <p>
 * This class can be used as  before do any image operation, you should call 'setDefaultContext' method first, and may be
 * call 'pauseImageLoading' when some activity destry.
 */
public class ImageLoadManager {
    static final String TAG = "ImageLoadManager";

    public static long sCurrentTime = System.currentTimeMillis();

    public interface SimpleLoadTarget<T> {
        void onResourceReady(T resource);
    }

    private static final boolean TIME_PROFILE = false;
    private static DebugOptionReader debugReader;
    private static volatile Object glideInstance;
    private static Context sApplicationContext = null;
    public static boolean isPauseGlide = false;

    /**
     * Sets the reader of the debug option; a null reader is ignored.
     *
     * @param debugger debug option reader
     */
    public static void setDebug(DebugOptionReader debugger) {
        if (debugger != null) {
            debugReader = debugger;
        }
    }

    public static boolean isDebug() {
        return debugReader != null && debugReader.isDebug();
    }

    /**
     * before do any image operation, you should call this method first, and you can use this sApplicationContext to call
     * image function whenever you need, as long as your app has not quited.
     *
     * @param context applicationContext whatever, but don't use a activity as context will be has memory leak problems,
     */
    public static void setDefaultContext(Context context) {
        if (context instanceof Activity) {
            throw new IllegalArgumentException(" you can not use activity as default context, that will be lead to leak");
        }

        sApplicationContext = context;

        // Creates the Glide singleton early; the field is not read in this class.
        glideInstance = Glide.get(sApplicationContext);

    }

    /**
     * call this method when activity destroy.
     *
     * @param ctx the context of context which will be pause images request.
     */
    public static void pauseImageLoading(Context ctx) {
        if (!isPauseGlide) {
            Log.d(TAG, "pauseImageLoading");
            if (ctx instanceof Activity && Build.VERSION.SDK_INT >= 17 && ((Activity) ctx).isDestroyed()) {
                Log.d(TAG, "pauseImageLoading skip, activity destroyed");
                return;
            }
            Glide.with(ctx).pauseRequests();
            isPauseGlide = true;
        } else {
            Log.d(TAG, "pauseImageLoading skip");
        }
    }

    /**
     * Only an Activity context can be rejected; application and service contexts always pass.
     */
    private static boolean assertActivityNotGone(Context ctx) {
        boolean forbidenRequest = false;
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (isActivityFinishOrDestroyed(activity)) {
                forbidenRequest = true;
            }
        }
        // Logs, or throws in strict debug mode, and returns false so the caller skips the request.
        if (forbidenRequest) {
            warnOrCrashWhenActivityIsGone();
            return false;
        } else {
            return true;
        }
    }

    /**
     * call this method when a activity resume if this activity will show images.
     *
     * @param ctx the context of context which will be resume images request.
     */
    public static void resumeImageLoading(Context ctx) {
        // The flag is cleared even when the activity is gone and resume is skipped, so paused
        // requests on that context stay paused.
        if (isPauseGlide) {
            Log.d(TAG, "resumeImageLoading");
            if (assertActivityNotGone(ctx)) {
                Glide.with(ctx).resumeRequests();
            }
            isPauseGlide = false;
        } else {
            Log.d(TAG, "resumeImageLoading skip");
        }
    }

    private static void warnOrCrashWhenActivityIsGone() {
        String warn_txt = "Don't resume image load when activity already destroy, app have some thing wrong, please check stack carefully,  throw exception because it was in Debug mode.";
        if (isDebug() && isStrict()) {
            throw new RuntimeException(warn_txt);
        }
        Log.e(TAG, warn_txt);
        new Exception().printStackTrace();


    }

    /**
     * cancel a request
     *
     * @param target the return targe of glide request, from showImageAsync.
     */
    public static void cancelImageLoadRequest(Target<?> target) {
        Glide.clear(target);
    }

    /**
     * clear memory cache
     *
     * @param ctx Context
     */
    public static void clearMemoryWithContext(final Context ctx) {
        YLog.i(TAG, "clear memory with context: " + ctx);
        Glide.get(ctx).clearMemory();
    }

    /**
     * trim memory cache
     *
     * @param ctx   Context
     * @param level trim level
     */
    public static void trimMemoryWithContext(final Context ctx, final int level) {
        Glide.get(ctx).trimMemory(level);
    }

    /**
     * May return null when no pooled bitmap matches the size and config.
     */
    public static Bitmap getBitmapFromPool(Context context, int width, int height, Bitmap.Config config) {
        return Glide.get(context).getBitmapPool().get(width, height, config);
    }

    /**
     * Returns false when the pool refuses the bitmap; the caller then still owns it.
     */
    public static boolean pushBitmapToPool(Context context, Bitmap bitmap) {
        return Glide.get(context).getBitmapPool().put(bitmap);
    }
    /////////////////////////////////////////////  the interface should be called in UI-Thread  only here//////////

    public static BitmapRequestBuilder<String, Bitmap> buildBlurBackgroundImageRequest(Context ctx, String imgUrl) {
        return Glide.with(ctx).load(imgUrl)
                .asBitmap()
                .sizeMultiplier(0.75f);
    }

    /**
     * load image into the view without the transition animation.
     */
    public static void showImageAsyncInvisible(Context ctx, String imgUrl, ImageView imgView) {

        // Off the main thread this returns without loading, unlike the other entry points which
        // load regardless.
        if (assertActivityNotGone(ctx) && assertUIThread(ctx)) {
            try {
                Glide.with(ctx).load(imgUrl)
                        .into(new GlideDrawableImageViewTarget(imgView) {
                            @Override
                            public void onResourceReady(GlideDrawable resource,
                                                        GlideAnimation<? super GlideDrawable> animation) {
                                super.onResourceReady(resource, null);

                            }
                        });
            } catch (Exception e) {
                // load failures are ignored
            }
        }

    }

    /**
     * load image with placeholder, not support gif, gif images will be display without aimation on first frame
     *
     * @param ctx                context
     * @param imgUrl             image url
     * @param width              load to view size
     * @param height             load to view size
     * @param imgView            to show image
     * @param isWithAlphaChannel
     * @param placeHolderRes     the placeHolder resource id
     * @param listener           callback for load fail or succ
     */
    public static Target<?> showImageAsync(final Context ctx, final String imgUrl, final int width, final int height, final ImageView imgView, boolean isWithAlphaChannel, int placeHolderRes, RequestListener<String, GlideDrawable> listener) {
        return showImageAsync(ctx, imgUrl, width, height, imgView, isWithAlphaChannel, true, placeHolderRes, listener);
    }


    /**
     * load image with placeholder, not support gif, gif images will be display without aimation on first frame
     *
     * @param ctx                context
     * @param imgUrl             image url
     * @param imgView            to show image
     * @param isWithAlphaChannel
     * @param placeHolderRes     the placeHolder resource id
     * @param listener           callback for load fail or succ
     */
    public static Target<?> showImageAsync(final Context ctx, final String imgUrl, final ImageView imgView, boolean isWithAlphaChannel, int placeHolderRes, RequestListener<String, GlideDrawable> listener) {
        return showImageAsync(ctx, imgUrl, imgView, isWithAlphaChannel, true, placeHolderRes, listener);

    }

    /**
     * load image with placeholder, not support gif, gif images will be display without aimation on first frame
     *
     * @param ctx                context
     * @param imgUrl             image url
     * @param imgView            to show image
     * @param isWithAlphaChannel
     * @param placeHolderRes     the placeHolder resource id
     */
    public static Target<?> showImageAsync(final Context ctx, final String imgUrl, final ImageView imgView, boolean isWithAlphaChannel, int placeHolderRes) {
        return showImageAsync(ctx, imgUrl, imgView, isWithAlphaChannel, true, placeHolderRes, null);
    }


    /**
     * load image without placeholder
     *
     * @param ctx                context
     * @param imgUrl             image url
     * @param imgView            to show image
     * @param isWithAlphaChannel set true if the image has transparent part
     */
    public static Target<?> showImageAsync(final Context ctx, final String imgUrl, final ImageView imgView, boolean isWithAlphaChannel) {
        return showImageAsync(ctx, imgUrl, imgView, isWithAlphaChannel, false, 0, null);

    }

    /**
     * Below API 17 a destroyed but not finishing activity counts as alive, since isDestroyed is
     * unavailable there.
     */
    private static boolean isActivityFinishOrDestroyed(Activity activity) {
        if (activity.isFinishing()) {
            // activity已经finish
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= 17) {
                return activity.isDestroyed();
            } else {// isDestroyed() needs API 17
                return false;
            }
        }
    }

    /**
     * Width and height of 0 mean no size override; the request then sizes to the view.
     */
    private static Target<?> showImageAsync(final Context ctx, final String imgUrl, final ImageView imgView, boolean isWithAlphaChannel, boolean havePlaceHolder, int placeHolderRes, RequestListener<String, GlideDrawable> listener) {
        return showImageAsync(ctx, imgUrl, 0, 0, imgView, isWithAlphaChannel, havePlaceHolder, placeHolderRes, listener);
    }

    /**
     * load image to imageview with placeholder
     *
     * @param ctx             context
     * @param imgUrl          image url
     * @param width           expection width, set 0 if any size fit
     * @param height          same as width param
     * @param imgView         target image view
     * @param havePlaceHolder whether to show the placeholder
     * @param placeHolderRes  placeholder drawabel resource id
     * @param listener        callback for success or failed
     * @return Target of glide
     */
    private static Target<?> showImageAsync(final Context ctx, final String imgUrl, final int width, final int height, final ImageView imgView, boolean isWithAlphaChannel, boolean havePlaceHolder, int placeHolderRes, RequestListener<String, GlideDrawable> listener) {
        Target<?> target = null;
        // Each failed precheck returns null, so callers must null-check before passing the result
        // to cancelImageLoadRequest.
        if (!assertActivityNotGone(ctx)) {
            if (listener != null) {
                listener.onException(null, imgUrl + " because activity is finished!", null, true);
            }
            return target;
        }

        if (imgView == null) {
            if (listener != null) {
                listener.onException(null, imgUrl + " because taget view is null!", null, true);
            }
            return target;
        }

        // An empty url still reports failure to the listener and, when asked, loads the
        // placeholder resource directly, yet returns null rather than a cancellable target.
        if (null == imgUrl || TextUtils.isEmpty(imgUrl)) {
            if (listener != null) {
                listener.onException(null, "imgUrl is null!", null, true);
            }
            if (havePlaceHolder) {
                if (width > 0 && height > 0) {
                    // Both sizes must be positive to override; a zero or negative value in either
                    // leaves the view's own measured size in charge.
                    Glide.with(ctx).load(placeHolderRes).override(width, height).into(imgView);
                } else {
                    Glide.with(ctx).load(placeHolderRes).into(imgView);
                }
            }
            return target;
        }

        // Only urls whose text ends in ".gif" take this path; a gif served under another extension
        // goes through the drawable path and shows without animation.
        if (!TextUtils.isEmpty(imgUrl) && imgUrl.endsWith(".gif")) {
            Log.d(TAG, "gif url : " + imgUrl);
            if (listener != null) {
                // The listener is told of a failure before the gif request is even started, so a
                // listener must not treat this call as final for gif urls.
                listener.onException(null, imgUrl + " because gif with listener!", null, true);
            }
            if (width > 0 && height > 0) {
                target = buildGeneralImageRequest(ctx, imgUrl).asGif().
                        diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .override(width, height).into(imgView);
            } else {
                target = buildGeneralImageRequest(ctx, imgUrl).asGif().
                        diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .into(imgView);
            }
        } else {
            GenericRequestBuilder<String, ?, ?, GlideDrawable> req = buildGeneralImageRequest(ctx, imgUrl);
            if (havePlaceHolder) {
                req.placeholder(placeHolderRes);
            }
            if (listener != null) {
                req.listener(listener);
            }
            if (width > 0 && height > 0) {
                req.override(width, height);
            }
            target = req.into(imgView);
        }
        return target;
    }


    public static DrawableTypeRequest<String> buildGeneralImageRequest(Context ctx, String uri) {
        return Glide.with(ctx).load(uri);
    }


    /**
     * Same request as buildBlurBackgroundImageRequest.
     */
    public static BitmapRequestBuilder<String, Bitmap> buildBlueBackgroundImageRequest(Context ctx, String imgUrl) {
        return Glide.with(ctx).load(imgUrl)
                .asBitmap()
                .sizeMultiplier(0.75f);
    }

    public static Target<?> showTipImageAsync(Context ctx, String imgUrl, final ImageView imgView, boolean isWithAlphaChannel) {
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (isActivityFinishOrDestroyed(activity)) {
                Log.w(TAG, "show image is ignored because activity is finished.");
                return null;
            }
        }
        if ((null == imgView)) {
            Log.e(TAG, "show Image target view is null");
            return null;
        }
        DrawableTypeRequest<String> req = Glide.with(ctx).load(imgUrl);
        // Original size skips view measurement, so large images decode at full resolution.
        req.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        if (isWithAlphaChannel) {
            // The result of asBitmap is not used for the request below, so this line does not make
            // the load bitmap-typed.
            req.asBitmap().format(DecodeFormat.PREFER_ARGB_8888);
        }
        return req.into(new ViewTarget<ImageView, GlideDrawable>(imgView) {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                imgView.setImageDrawable(resource);
            }
        });
    }

    /**
     * 获取背景图片，处理模糊
     *
     * @param ctx     context
     * @param imgUrl  image url
     * @param imgView target image view
     * @param blurRate 模糊处理的比例
     * @return Target of glide
     */
    public static Target<?> showImageAsyncWithBlur(final Context ctx, String imgUrl, final ImageView imgView, int blurRate) {
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (isActivityFinishOrDestroyed(activity)) {
                Log.w(TAG, "show image is ignored because activity is finished.");
                return null;
            }
        }
        if (null == imgView) {
            Log.e(TAG, "show Image target view is null");
            return null;
        }
        // blurRate is passed straight to the transformation as its radius.
        return Glide.with(ctx).load(imgUrl).bitmapTransform(new BlurTransformation(ctx, blurRate)).into(imgView);
    }

    /**
     * 获取海报
     *
     * @param ctx
     * @param imgUrl
     * @param imgView
     * @return
     */
    public static Target<?> showPosterImageAsync(final Context ctx, String imgUrl, final ImageView imgView) {
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (isActivityFinishOrDestroyed(activity)) {
                Log.w(TAG, "show image is ignored because activity is finished.");
                return null;
            }
        }
        if (null == imgView) {
            Log.e(TAG, "show Image target view is null");
            return null;
        }
        Target<?> target = Glide.with(ctx).load(imgUrl)
                .into(new GlideDrawableImageViewTarget(imgView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                                GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, null);
                    }
                });
        return target;
    }

    /**
     * Show image async
     *
     * @param context  context
     * @param imageUrl Image url
     */
    public static Target<?> showImageAsync(Context context, String imageUrl, View targetView, final BitmapLoadTarget target) {
        DrawableTypeRequest<String> req = Glide.with(context).load(imageUrl);
        return req.asBitmap().into(new ViewTarget<View, Bitmap>(targetView) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (target != null) {
                    target.onResourceReady(resource, getView());
                }
            }
        });
    }

    /**
     * 显示图片
     *
     * @param imgUrl
     * @param view
     * @param target
     * @return
     */
    public static Target<?> showImageAsync(final String imgUrl, View view, final BitmapLoadTarget target) {
        assertUIThread(sApplicationContext);//code flow different in none-ui-thread, so you should not call any method in none-ui-thread
        // A null view falls back to a SimpleTarget on the application context, and the callback
        // then receives a null view.
        if (view == null) {
            return showImageAsync(imgUrl, target);
        }
        return showImageAsync(sApplicationContext, imgUrl, view, target);
    }


    /**
     * Show image async
     *
     * @param imgUrl Image url
     */
    private static Target<?> showImageAsync(final String imgUrl, final BitmapLoadTarget target) {
        DrawableTypeRequest<String> req = Glide.with(sApplicationContext).load(imgUrl);
        return req.asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (target != null) {
                    target.onResourceReady(resource, null);
                }
            }
        });
    }

    /**
     * 显示图片带默认图
     *
     * @param ctx
     * @param imageUrl
     * @param defaultResId
     * @param view
     * @param target
     * @return
     */
    public static Target<?> showImageAsync(Context ctx, String imageUrl, int defaultResId, View view, final BitmapLoadTarget target) {
        Drawable defaultDrawable = ctx.getResources().getDrawable(defaultResId);
        return showImageAsync(ctx, imageUrl, defaultDrawable, view, target);
    }

    /**
     * 显示图片带默认图
     *
     * @param ctx
     * @param imageUrl
     * @param defaultDrawable
     * @param view
     * @param target
     * @return
     */
    public static Target<?> showImageAsync(Context ctx, String imageUrl, Drawable defaultDrawable, View view, final BitmapLoadTarget target) {
        if (!assertActivityNotGone(ctx)) {
            return null;
        }
        if (target != null) {
            // Loading at original size means the callback gets the full decoded bitmap, however
            // small the view is.
            BitmapTypeRequest<String> req = Glide.with(ctx).load(imageUrl).asBitmap();
            req.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            if (defaultDrawable != null) {
                req.placeholder(defaultDrawable);
            }
            return req.into(new ViewTarget<View, Bitmap>(view) {

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    if (target != null) {
                        target.onStartLoad(placeholder, getView());
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The time shown is measured from sCurrentTime, which is set once when the
                    // class loads, so it grows across all loads rather than per request.
                    Log.i("SimpleImageLoader", " consume time == 00== " + (System.currentTimeMillis() - sCurrentTime));
                    if (target != null) {
                        target.onResourceReady(resource, getView());
                    }
                }
            });
        } else {
            DrawableTypeRequest<String> req = Glide.with(ctx).load(imageUrl);
            req.placeholder(defaultDrawable);
            return req.asBitmap().into((ImageView) view);
        }

    }

    /**
     * Returns false off the main thread instead of throwing, unless both debug and strict are on;
     * a null context always throws.
     */
    private static boolean assertUIThread(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException(" please use valide context");
        }

        if (isNotInUIThread()) {
            if (isDebug() && isStrict()) {
                throw new IllegalArgumentException(" you should invoke this method in UI thread");
            }
            Log.w(TAG, "ImageLoader is called in not UI Thread!!!");
            new Exception().printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Always false, so the strict throws in this class never fire and misuse is only logged.
     */
    private static boolean isStrict() {
        return false;
    }

    /**
     * Compares threads directly, which works before any Looper is prepared on the calling thread.
     */
    private static boolean isNotInUIThread() {
        return Thread.currentThread() != Looper.getMainLooper().getThread();
    }
}
