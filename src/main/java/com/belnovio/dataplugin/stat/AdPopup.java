/*
 * Shows a full-screen popup holding one image ad. load stores the context and, on a background
 * thread, either fetches the ad list from a URL or parses a supplied string in its place.
 * handleNetData keeps the first entry of the "ads" array as mAdResource and downloads its
 * resources. It then, on the UI thread, builds the views, configures the window and decodes the
 * local image. The window is shown one second later, only if nothing dismissed it in the meantime.
 * mIsDismiss, mContext and mAdResource are shared between the background and UI threads and are
 * cleared by onDimiss, which the missing-image and missing-context paths call.
 */
package com.belnovio.dataplugin.stat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.extend.ad.AdExtendHelper;
import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdUrlAction;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.AdJsonUtil;
import com.jalronor.android.BitmapRecycler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * An instance can be loaded again after dismissal: load resets the flags, and views built on an
 * earlier load are reused rather than rebuilt.
 */
public class AdPopup extends PopupWindow {
    private RelativeLayout mRelativeLayout = null;
    RelativeLayout mContainer = null;
    private ImageView mImageView = null;
    private TextView mTextView = null;
    Context mContext = null;
    /**
     * Set by onDimiss and checked before fetching, after the response, before building views and
     * before showing, so a dismissal at any of these stages stops the rest.
     */
    boolean mIsDismiss = false;
    /**
     * True once any non-empty response reached handleNetData, even if it then fails to parse or
     * holds no valid ad; load and onDimiss reset it.
     */
    public boolean mIsNetSuccess = false;
    /**
     * The ad built from the first "ads" entry; null when it was not valid or after onDimiss, which
     * the click handler, loadImg and showExitPopup test.
     */
    AdImageResource mAdResource = null;

    public AdPopup() {
    }

    /**
     * Grows the container by a fixed extra height while focus is inside it and shrinks it back
     * otherwise, using one factor for both axes about the centre. Example: a 360 px container with
     * 20 px added scales by 380/360, about 1.056.
     */
    Runnable scaleRunnable = new Runnable() {
        @Override
        public void run() {
            int oldH = mContainer.getHeight();
            int addH = BaseAppContext.getAppContext().getSize(20);
            int newH = oldH + addH;
            final float scaleValue = newH * 1.0f / oldH;

            // hasFocus is true when the container or a descendant, such as the image view, holds
            // focus.
            if (mContainer.hasFocus()) {
                mContainer.bringToFront();
                mContainer.invalidate();

                // The newer path uses ViewPropertyAnimator, which changes the view's real scale;
                // the older path uses a ScaleAnimation with fillAfter so the scaled look stays
                // after the 50 ms run.
                if (Build.VERSION.SDK_INT >= 14) {
                    mContainer.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(50).start();
                } else {
                    mContainer.clearAnimation();
                    ScaleAnimation animation = new ScaleAnimation(1f, scaleValue, 1f, scaleValue, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(50);
                    animation.setFillAfter(true);
                    mContainer.startAnimation(animation);
                }
            } else {
                if (Build.VERSION.SDK_INT >= 14) {
                    mContainer.animate().scaleX(1f).scaleY(1f).setDuration(50).start();
                } else {
                    // The older path starts the reverse animation from the enlarged factor, since
                    // a ScaleAnimation does not read the current visual scale.
                    mContainer.clearAnimation();
                    ScaleAnimation animation = new ScaleAnimation(scaleValue, 1, scaleValue, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(50);
                    animation.setFillAfter(true);
                    mContainer.startAnimation(animation);
                }
                mContainer.refreshDrawableState();
            }
        }
    };

    @SuppressLint("NewApi")
    final void handleNetData(String content) {
        // Empty content, or a dismissal that arrived while the request ran, ends here without
        // touching any view.
        if (mIsDismiss || Utility.stringIsEmpty(content))
            return;
        mIsNetSuccess = true;

        JSONObject json = AdJsonUtil.parseJson(content);
        if (json != null) {
            JSONArray array = AdJsonUtil.getJsonArray(json, "ads");
            if (array != null && array.length() > 0) {
                // Only the first ad in the array is used; any others are ignored.
                final JSONObject jsonObj = AdJsonUtil.getJsonObject(array, 0);
                mAdResource = new AdImageResource(jsonObj);
                if (mAdResource != null && mAdResource.isValid()) {
                    final String imgStr = mAdResource.imageUrl;
                    String logUrl = mAdResource.logUrl;
                    // The download runs on the calling thread, before the UI work is posted.
                    mAdResource.downloadRes();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The popup may have been dismissed or its context cleared while
                            // downloading; onDimiss then clears state and closes any open window
                            // instead of building views.
                            if (mContext == null || mIsDismiss)
                                onDimiss();
                            else {
                                initLayout();
                                initPop();
                                loadImg(imgStr);
                            }
                        }
                    };
                    Utility.runInUIThread(runnable);
                    // The ad's log URL is sent once the ad is accepted, whether or not the image
                    // later loads.
                    if (logUrl != null)
                        AdExtendHelper.sendAdLog(logUrl);
                } else
                    mAdResource = null;
            }
        }
    }

    private void initData() {
        mIsDismiss = false;
        mIsNetSuccess = false;
    }

    @SuppressLint("NewApi")
    final void initLayout() {
        // layout
        if (mRelativeLayout == null) {
            // Each view is built only on the first load and reused afterwards; the styling and
            // listeners below are reapplied on every load.
            mRelativeLayout = new RelativeLayout(mContext);
            mRelativeLayout.setBackgroundColor(Color.parseColor("#E6212223"));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mRelativeLayout.setLayoutParams(lp);
        }

        if (mContainer == null) {
            mContainer = new RelativeLayout(mContext);
            LayoutParams lp = new LayoutParams(Utility.getSize(690), Utility.getSize(360));
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = Utility.getSize(360);
            mContainer.setLayoutParams(lp);
            mRelativeLayout.addView(mContainer);
        }
        mContainer.setBackgroundColor(Color.parseColor("#E6212223"));
        mContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Removing pending runs first means rapid focus changes leave a single queued
                // scale update.
                mContainer.removeCallbacks(scaleRunnable);
                mContainer.post(scaleRunnable);
            }
        });

        if (mImageView == null) {
            mImageView = new ImageView(mContext);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mImageView.setLayoutParams(layoutParams);
            mContainer.addView(mImageView);
        }
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setBackgroundColor(Color.parseColor("#ff373839"));
        mImageView.setFocusable(true);
        mImageView.setFocusableInTouchMode(true);
        mImageView.setClickable(true);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only URL actions are handled; any other action type does nothing on click, not
                // even logging.
                if (mContext != null && mAdResource != null && mAdResource.clickAction != null
                        && mAdResource.clickAction instanceof AdUrlAction) {
                    AdExtendHelper.sendAdLog(mAdResource.clickAction.logUrl);

                    String url = ((AdUrlAction)mAdResource.clickAction).url;
                    // http links are wrapped into an app-internal transfer request that opens a
                    // browser activity; the inner URL is encoded twice so it survives as a nested
                    // argument.
                    if (!Utility.stringIsEmpty(url) && url.startsWith("http")) {
                        url = "app://app.example/transfer?type=15&arg="
                        + URLEncoder.encode("activity=com.jalronor.android.activity.BrowserActivity&type=15&extras="
                                + URLEncoder.encode("url=" + url));
                    }
                    
                    // handleRequest receives the wrapped URL, or the raw one when it did not start
                    // with http.
                    if (!Utility.stringIsEmpty(url))
                        BaseAppContext.getAppContext().handleRequest(mContext, url);
                }
            }
        });
        // Focus is moved to the image so key navigation and the focus-driven scaling start on it.
        mImageView.requestFocus();
        mImageView.requestFocusFromTouch();
        mImageView.setSelected(true);

        // textview
        if (Utility.isTV()) {
            if (mTextView == null) {
                mTextView = new TextView(mContext);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.topMargin = Utility.getSize(750);
                mTextView.setLayoutParams(layoutParams);
                mRelativeLayout.addView(mTextView);
            }
            mTextView.setTextColor(Color.parseColor("#ffffff"));
            mTextView.setTextSize(Utility.getSize(20));
            int resId = mContext.getResources().getIdentifier("press_back_exit", "string", Utility.getContext().getPackageName());
            // getIdentifier returns 0 when the resource is absent, so the text is then left unset.
            if (resId != 0)
                mTextView.setText(resId);
        } else {
            if (mTextView == null) {
                mTextView = new TextView(mContext);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mTextView.setMinWidth(Utility.getSize(72));
                mTextView.setMinHeight(Utility.getSize(36));
                mTextView.setLayoutParams(layoutParams);
                mContainer.addView(mTextView);
            }
            mTextView.setTextColor(Color.parseColor("#cc000000"));
            mTextView.setTextSize(Utility.getSize(12));
            int resId = mContext.getResources().getIdentifier("close", "string", mContext.getPackageName());
            if (resId != 0)
                mTextView.setText(resId);
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss triggers the OnDismissListener set in initPop, which calls onDimiss.
                    dismiss();
                }
            });
        }
    }

    /**
     * Sizes the window to fill the screen and makes it focusable so keys reach the ad; it must run
     * after initLayout, which creates the content view.
     */
    final void initPop() {
        // popupwindow
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A non-null background lets PopupWindow close on the back key and outside touches on
        // older platform versions.
        setBackgroundDrawable(new ColorDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // onDimiss calls dismiss only while the window is showing, so this listener and
                // onDimiss do not call each other endlessly.
                onDimiss();
            }
        });
        setContentView(mRelativeLayout);
        if (mContext != null) {
            int resId = mContext.getResources()
                    .getIdentifier("MenuSetPopupAnimStyle", "style", Utility.getContext().getPackageName());
            if (resId != 0)
                setAnimationStyle(resId);
        }
    }

    /**
     * Decodes the ad image from the resource's local path as RGB_565; a decoding exception, a null
     * bitmap or a missing image view abandons the whole popup through onDimiss.
     */
    final void loadImg(String url) {
        if (mAdResource != null) {
            Bitmap bmp = null;
            try {
                bmp = ImageUtil.readBitmapFromLocal(mAdResource.localPath, 1, Bitmap.Config.RGB_565);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bmp != null && mImageView != null) {
                mImageView.setImageBitmap(bmp);
                // The bitmap is set before the window is shown, and showing itself waits one
                // second.
                showExitPopup();
                // The bitmap is then handed to BitmapRecycler together with the context.
                BitmapRecycler.add(mContext, bmp);
            } else
                onDimiss();
        } else
            onDimiss();
    }

    private void loadNetData(final String url, final String errorString) {
        if (mIsDismiss)
            return;
        // A non-empty errorString takes priority over url and is parsed as if it were the
        // response; with neither set nothing is loaded.
        if (!Utility.stringIsEmpty(errorString)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    handleNetData(errorString);
                }
            };
            Utility.runInBackground(runnable);
            return;
        }
        if (!Utility.stringIsEmpty(url)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    String content = HttpRequest.httpRequestString(url);
                    handleNetData(content);
                }
            };
            Utility.runInBackground(runnable);
        }
    }

    public void load(Context context, String url) {
        load(context, url, null);
    }

    public void load(Context context, String url, String errorString) {
        // The context is needed later on the UI thread and is cleared by onDimiss.
        mContext = context;
        initData();
        loadNetData(url, errorString);
    }

    /**
     * Cancels every stage of the flow: clearing the context and ad and setting mIsDismiss makes
     * later checks in the background and UI runnables stop.
     */
    public void onDimiss() {
        mContext = null;
        initData();
        // initData clears mIsDismiss, so the flag has to be set after calling it.
        mIsDismiss = true;
        mAdResource = null;
        Runnable runnable = new Runnable() {
            public void run() {
                // Exceptions from dismiss are swallowed so the callback removal below still runs.
                try {
                    if (isShowing())
                        dismiss();
                } catch (Exception e) {

                }
                if (mContainer != null) {
                    mContainer.removeCallbacks(scaleRunnable);
                }
            }
        };
        Utility.runInUIThread(runnable);
    }

    /**
     * Posts the show one second later and rechecks context, ad validity and dismissal at that
     * time, since any of them may change during the delay.
     */
    public void showExitPopup() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mContext != null && mAdResource != null && mAdResource.isValid() && !mIsDismiss) {
                        // mContext must be an Activity; otherwise the cast throws and the
                        // exception is only printed.
                        View parent = ((Activity) mContext).findViewById(android.R.id.content);
                        // Gravity.FILL at offset 0,0, together with the MATCH_PARENT size from
                        // initPop, covers the content view.
                        showAtLocation(parent, Gravity.FILL, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Utility.postInUIThread(runnable, 1000);
    }
}
