/*
 * Builds a pause-screen ad overlay: a translucent layout holding the ad image and, pinned top
 * right, a strip with a close hint and an optional detail hint, each with an icon. Each hint uses
 * a short text when its icon has width and a longer backup text when it does not.
 * setPauseAdvertImage sizes the image and this view from the first source it finds: an explicit
 * size from setPauseAdvertParams, a fraction of the size from setContainerViewWH, or the ad size
 * reported by AdvertManager with a 600x430 fallback. A "true"/"false" tag on the image view
 * records whether a bitmap is shown, and hint visibility changes only while AdvertDetailVipSwitch
 * is enabled.
 */
package com.youku.player.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.ViewUtils;
import com.youku.player.entity.PauseAdvertShowParams;
import com.youku.player.statis.advert.AdvertManager;

public class PauseAdvertView extends RelativeLayout {
    private static final String TAG = "PauseAdvertView";

    private Context mContext;
    public final static String PAUSE_AD_SHOW = "show";
    public final static String PAUSE_AD_HIDE = "hide";
    private ImageView mPauseAdvertImageView;

    /**
     * Explicit image size; 0 means unset, so setPauseAdvertImage falls back to the container or
     * the server size.
     */
    private int mImageViewWidth = 0, mImageViewHeight = 0;
    /**
     * Both values must be non-zero for the container-based sizing to apply.
     */
    private int containerViewWidth = 0, containerViewHeight = 0;

    private PauseAdvertShowParams mPauseAdvertShowParams;
    
    /**
     * The short texts rely on the icon drawn beside them; the _BACKUP variants add the key name as
     * a leading character for when the icon has no width.
     */
    public final static String PAUSE_CLOSE_TIPS = "键关闭广告";
    public final static String PAUSE_DETAIL_TIPS = "键查看详情";
    public final static String PAUSE_CLOSE_TIPS_BACKUP = "下键关闭广告";
    public final static String PAUSE_DETAIL_TIPS_BACKUP = "上键查看详情";

    private TextView pauseAdvertDetailTextView,pauseAdvertCloseTextView;
    /**
     * Used when adding the two hints to the horizontal strip.
     */
    private LinearLayout.LayoutParams mAdvertDetailLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams mAdvertCloseLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    
    /**
     * Asset names passed to AdvertDetailVipSwitch.loadBitmap when the icons are first needed.
     */
    private static String AD_SEE_DETAIL_NAME = "youku_player_sdk_ad_up.png";
    private static String AD_CLOSE_NAME = "youku_player_sdk_ad_close.png";
    
    public interface PauseAdvertListener {
        public void onVisibilityChanged(boolean visible);
    }

    public PauseAdvertView(Context context) {
        super(context);
        init(context);
    }

    public PauseAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PauseAdvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Black at alpha 0xB2 (178 of 255, about 70% opaque).
        setBackgroundColor(0xB2000000);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mPauseAdvertImageView = new ImageView(mContext);
        mPauseAdvertImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        pauseAdvertCloseTextView = new TextView(context);
        pauseAdvertCloseTextView.setLayoutParams(AdvertDetailVipSwitch.createTextLayoutParams(pauseAdvertCloseTextView));
        pauseAdvertCloseTextView.setTextColor(0xFFFF5417);
        pauseAdvertCloseTextView.setPadding(15, 8, 15, 8);
        pauseAdvertCloseTextView.setTextSize(15.0f);
        pauseAdvertCloseTextView.setSingleLine();
        pauseAdvertCloseTextView.setTag(null);
        // A zero width selects the backup wording below; the same value is added to the total
        // width.
        int iconWidth = AdvertDetailVipSwitch.getTextWidthWithDrawable(pauseAdvertCloseTextView, getPauseAdvertCloseBitmap());
        int baseWidth = AdvertDetailVipSwitch.getTextWidth(pauseAdvertCloseTextView);
        int realWidth = AdvertDetailVipSwitch.measureText(pauseAdvertCloseTextView, iconWidth == 0 ? PAUSE_CLOSE_TIPS_BACKUP : PAUSE_CLOSE_TIPS);
        // The stored width is the text width plus the base width plus the icon width.
        AdvertDetailVipSwitch.setMeasuredTextWidth(pauseAdvertCloseTextView, realWidth + baseWidth + iconWidth);
        
        ViewUtils.setCompoundDrawablePadding(pauseAdvertCloseTextView, 5);
        // The icon goes in the first drawable position and the other three are null; the getter
        // returns the cached drawable on this second call.
        ViewUtils.setCompoundDrawables(pauseAdvertCloseTextView, getPauseAdvertCloseBitmap(), null, null, null);
        ViewUtils.setViewText(pauseAdvertCloseTextView, iconWidth == 0 ? PAUSE_CLOSE_TIPS_BACKUP : PAUSE_CLOSE_TIPS);



        pauseAdvertDetailTextView = new TextView(context);
        pauseAdvertDetailTextView.setLayoutParams(AdvertDetailVipSwitch.createTextLayoutParams(pauseAdvertDetailTextView));
        pauseAdvertDetailTextView.setTextColor(0xFFFF5417);
        pauseAdvertDetailTextView.setPadding(15, 8, 8, 8);
        pauseAdvertDetailTextView.setTextSize(15.0f);
        pauseAdvertDetailTextView.setSingleLine();
        pauseAdvertDetailTextView.setTag(null);
        // Hidden at first; showPauseAdvertDetail reveals it only when AdvertManager allows detail.
        pauseAdvertDetailTextView.setVisibility(View.GONE);


        iconWidth = AdvertDetailVipSwitch.getTextWidthWithDrawable(pauseAdvertDetailTextView, getPauseAdvertDetailBitmap());
        baseWidth = AdvertDetailVipSwitch.getTextWidth(pauseAdvertDetailTextView);

        realWidth = AdvertDetailVipSwitch.measureText(pauseAdvertDetailTextView, iconWidth == 0 ? PAUSE_DETAIL_TIPS_BACKUP : PAUSE_DETAIL_TIPS);
        AdvertDetailVipSwitch.setMeasuredTextWidth(pauseAdvertDetailTextView, realWidth + baseWidth + iconWidth);
        
        ViewUtils.setCompoundDrawablePadding(pauseAdvertDetailTextView, 5);
        ViewUtils.setCompoundDrawables(pauseAdvertDetailTextView, getPauseAdvertDetailBitmap(), null, null, null);
        ViewUtils.setViewText(pauseAdvertDetailTextView, iconWidth == 0 ? PAUSE_DETAIL_TIPS_BACKUP : PAUSE_DETAIL_TIPS);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setBackgroundColor(0xB2000000);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams layoutParamsLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsLayout.rightMargin = 7;
        layoutParamsLayout.topMargin = 7;
        // Pins the hint strip to the right edge with 7 px right and top margins.
        layoutParamsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsLayout.addRule(RelativeLayout.ALIGN_RIGHT, mPauseAdvertImageView.getId());

        ViewUtils.addView(layout, pauseAdvertCloseTextView, mAdvertCloseLP);
        ViewUtils.addView(layout, pauseAdvertDetailTextView, mAdvertDetailLP);

        // The image is added before the strip, so the strip draws over it.
        addView(mPauseAdvertImageView, layoutParams);
        addView(layout, layoutParamsLayout);
    }

    public void setContainerViewWH(int containerViewWidth, int containerViewHeight) {
        LG.d(TAG, "setContainerViewWH width : " + containerViewWidth + " ,height : " + containerViewHeight);
        this.containerViewWidth = containerViewWidth;
        this.containerViewHeight = containerViewHeight;
    }

    /**
     * Shows the close hint, and shows the detail hint only if AdvertManager permits; when the
     * switch is off, nothing changes.
     */
    public void showPauseAdvertDetail() {
        if (AdvertDetailVipSwitch.isEnabled()) {
            LG.d(TAG, "showPauseAdvertDetail");
            int bVisibility = AdvertManager.getInstance().isShowDetailPauseAdvert() ? View.VISIBLE : View.GONE;
            ViewUtils.setViewVisibility(pauseAdvertDetailTextView, bVisibility);

            ViewUtils.setViewVisibility(pauseAdvertCloseTextView, View.VISIBLE);

        }
    }

    /**
     * Applies one visibility to both hints, and does nothing while the switch is disabled.
     */
    public void setDetailWithViPVisibility(int visibility){
        if (AdvertDetailVipSwitch.isEnabled()) {
            ViewUtils.setViewVisibility(pauseAdvertDetailTextView , visibility);

            ViewUtils.setViewVisibility(pauseAdvertCloseTextView, visibility);
        }
    }

    public void setPauseAdvertImage(Bitmap bitmap) {
        LG.d(TAG, "setPauseAdvertImage");
        // A null bitmap only hides the hints; the current image and its tag stay as they were.
        if (bitmap == null || mPauseAdvertImageView == null) {
            LG.e(TAG, "bitmap is null");

            setDetailWithViPVisibility(View.GONE);

        } else {
            showPauseAdvertDetail();
            // An explicit size from setPauseAdvertParams takes priority when both values are
            // non-zero.
            if (mImageViewWidth != 0 && mImageViewHeight != 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPauseAdvertImageView.getLayoutParams();
                layoutParams.width = mImageViewWidth;
                layoutParams.height = mImageViewHeight;
                mPauseAdvertImageView.setLayoutParams(layoutParams);

                setPauseAdvertViewParam(mImageViewWidth, mImageViewHeight);

                LG.d(TAG, "mImageViewWidth : " + mImageViewWidth + " ,mImageViewHeight : " + mImageViewHeight);

            } else if (containerViewWidth != 0 && containerViewHeight != 0) {
                // Scales a 600x430 reference on a 1920x1080 screen: a 1280x720 container gives
                // 400x286 (716.67... 720*430/1080 = 286.67, truncated to 286).
                int width = (int) (containerViewWidth * 600f / 1920f);
                int height = (int) (containerViewHeight * 430f / 1080f);

                LG.d(TAG, "containerViewWidth : " + width + " ,containerViewWidth : " + height);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPauseAdvertImageView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                mPauseAdvertImageView.setLayoutParams(layoutParams);

                setPauseAdvertViewParam(width, height);
            } else {
                int responseWidth = AdvertManager.getInstance().getPauseADWidth();
                int responseHeight = AdvertManager.getInstance().getPauseADHeight();

                LG.d(TAG, "responseWidth : " + responseWidth + " ,responseHeight : " + responseHeight);

                // Width and height fall back independently, so a server size of 0x300 becomes
                // 600x300.
                if (responseWidth <= 0) {
                    responseWidth = 600;
                }
                if (responseHeight <= 0) {
                    responseHeight = 430;
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPauseAdvertImageView.getLayoutParams();
                layoutParams.width = responseWidth;
                layoutParams.height = responseHeight;
                mPauseAdvertImageView.setLayoutParams(layoutParams);

                setPauseAdvertViewParam(responseWidth, responseHeight);
            }

            // The tag is set after sizing; getPauseAdvertImageViewHasBitmap checks it for "true".
            mPauseAdvertImageView.setTag("true");
            mPauseAdvertImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Only stores the values; they take effect on the next setPauseAdvertImage call.
     */
    public void setPauseAdvertParams(PauseAdvertShowParams response, int width, int height) {
        this.mPauseAdvertShowParams = response;
        mImageViewWidth = width;
        mImageViewHeight = height;
    }

    /**
     * Resizes this view itself; the cast expects RelativeLayout.LayoutParams from the parent, and
     * new params are created when none are set.
     */
    public void setPauseAdvertViewParam(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
        }

        layoutParams.width = width;
        layoutParams.height = height;

        setLayoutParams(layoutParams);
    }

    /**
     * Hides the whole overlay and both hints, then clears the bitmap and marks the tag "false".
     */
    public void closePauseAdvert() {
        setVisibility(View.GONE);
        setDetailWithViPVisibility(View.GONE);

        if (mPauseAdvertImageView != null) {
            mPauseAdvertImageView.setTag("false");
            mPauseAdvertImageView.setImageBitmap(null);
        }
    }

    public boolean getPauseAdvertImageViewHasBitmap() {
        // A null tag, meaning no image has been set yet, yields false.
        if (mPauseAdvertImageView != null && "true".equalsIgnoreCase((String) mPauseAdvertImageView.getTag())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops the context and the cached icons; the getters reload the icons if called again.
     */
    public void release() {
        mContext = null;
        closeAdvertDrawable = null;
        advertDetailDrawable = null;
    }
    
    public Drawable closeAdvertDrawable;
    public Drawable advertDetailDrawable;

    /**
     * Loads the icon once and caches it; if loading throws, the field stays null and null is
     * returned.
     */
    private Drawable getPauseAdvertCloseBitmap() {
        try {
            if(closeAdvertDrawable == null) {
                Bitmap bitmap = AdvertDetailVipSwitch.loadBitmap(getContext(), AD_CLOSE_NAME);
                closeAdvertDrawable = new BitmapDrawable(bitmap); 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return closeAdvertDrawable;
    }
    

    /**
     * Same lazy caching as the close icon, using the detail asset.
     */
    private Drawable getPauseAdvertDetailBitmap() {
        try {
            if(advertDetailDrawable  == null) {
                Bitmap bitmap = AdvertDetailVipSwitch.loadBitmap(getContext(), AD_SEE_DETAIL_NAME);
                advertDetailDrawable = new BitmapDrawable(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return advertDetailDrawable;
    }
    
}
