/*
 * Shows a danmaku overlay above a player and keeps it fresh by polling a server. show() posts a
 * runnable that builds a URL from the play item and requests data. A current response is used to
 * rebuild up to two bands on the UI thread, and the runnable is then reposted after a delay that
 * the server supplies. The fields active and updateRunnable link show(), hide() and any request
 * still in flight, so a late response can see that it is stale. The band fields are filled lazily
 * per response and cleared by clearContainers() or removeContainer().
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.ScrollSubtitleData;
import com.jalronor.android.model.WebVideoPlayItem;

/**
 * 弹幕view类
**/
public class ScrollSubtitleView extends RelativeLayout {
    /**
     * Danmaku overlay. It polls a server for subtitle data, and builds top and bottom bands from
     * each response.
     */
    private boolean active;
    /**
     * The single poll task, or null after hide(). Responses compare their own runnable with this
     * field by identity, so replacing it or nulling it makes older responses drop out.
     */
    private Runnable updateRunnable= null;
    /**
     * Each band stays null until a response holds at least one item for its position. It goes back
     * to null when cleared or removed.
     */
    ScrollSubtitleContainerView topContainer;
    ScrollSubtitleContainerView bottomContainer;

    /**
     * The three constructors only pass through to RelativeLayout. Nothing starts until show() is
     * called.
     */
    public ScrollSubtitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollSubtitleView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Takes every touch event and dispatches none, so the overlay never takes input from the
     * player beneath it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super reports every event as unhandled. The parent can
        // then route the gesture to views lying beneath this overlay.
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Calling hide() here means a view leaving its window keeps no pending poll and drops its
        // bands before the detach finishes.
        hide();
        super.onDetachedFromWindow();
    }

    public final void show(final PlayItem item) {
        // Runs only when the item is neither a LiveChannel nor a WebVideoPlayItem with a non-empty
        // ad_bottom. Null items pass, and any other call does nothing.
        if ((item == null || !(item instanceof LiveChannel) || Utility.stringIsEmpty(((LiveChannel)item).ad_bottom)) && (item == null || !(item instanceof WebVideoPlayItem) || Utility.stringIsEmpty(((WebVideoPlayItem)item).ad_bottom))) {
            // Bands left over from an earlier item are removed first, so a reshown overlay starts
            // empty.
            clearContainers();
            setVisibility(View.VISIBLE);
            // The overlay is made neither focusable nor clickable, so it does not take focus from
            // the player controls.
            setFocusable(false);
            setFocusableInTouchMode(false);
            setClickable(false);
            // active is set before the first post so that the first response passes the active
            // check in RequestComplete.
            active = true;
            // Removing the old runnable stops a second poll loop from running alongside the new
            // one. Its in-flight response then fails the identity check.
            if (updateRunnable != null) {
                removeCallbacks(updateRunnable);
                updateRunnable = null;
            }
            // The runnable is built again on every show() with the new item.
            if (updateRunnable == null) {
                updateRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // Inside the anonymous AsyncRequest, "this" would mean the request, so the
                        // runnable is captured here for the staleness check.
                        final Runnable self = this;
                        // The URL is rebuilt from the captured item on every poll, so it can
                        // change between polls.
                        String danmuUrl = AppSettings.buildDanmakuUrl(item);
                        if (Utility.stringIsEmpty(danmuUrl)) {
                            
                            // The runnable is only queued through post or postDelayed. Returning
                            // without reposting ends polling, and removeCallbacks also drops any
                            // copy already queued.
                            if (updateRunnable != null) {
                                removeCallbacks(updateRunnable);
                            }
                            
                        } else {
                            WebDataApi.requestDanmaku(danmuUrl, new AsyncRequest() {

                                @Override
                                public void RequestError(Object req, int requestCode, String msg) {
                                    // An error ends polling. updateRunnable keeps its value, so a
                                    // later show() removes it and builds a new one.
                                    if (updateRunnable != null) {
                                        removeCallbacks(updateRunnable);
                                    }
                                }

                                @Override
                                public void RequestComplete(Object req, final Object Data) {
                                    
                                    // A response for a runnable that has since been replaced is dropped.
                                    if (self != updateRunnable) {
                                        return;
                                    }
                                    // Polling stops when hide() has run or the activity is gone.
                                    // This assumes the context is an MRBaseActivity.
                                    if (!active
                                            || ((MRBaseActivity)getContext()).isDestroyed()) {
                                        if (updateRunnable != null) {
                                            removeCallbacks(updateRunnable);
                                        }
                                        return;
                                    }
                                    // A missing or unexpected payload returns before the repost
                                    // below, so polling stops here too.
                                    if (Data == null || !(Data instanceof ScrollSubtitleData)) {
                                        return;
                                    }
                                    final ScrollSubtitleData data = (ScrollSubtitleData)Data;
                                    if (data != null && data.mScrollSubtitles != null && data.mScrollSubtitles.size() > 0) {
                                        // The callback thread is not assumed to be the UI thread,
                                        // so views are rebuilt on the UI thread.
                                        Utility.runInUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Each response replaces the whole overlay rather
                                                // than adding to the previous bands.
                                                clearContainers();
                                                for (ScrollSubtitleData.ScrollSubtitleItemData itemData : data.mScrollSubtitles) {
                                                    if (itemData == null) {
                                                        continue;
                                                    }
                                                    // Items whose position is neither top nor bottom are
                                                    // skipped.
                                                    if ("top".equalsIgnoreCase(itemData.mPosition)) {
                                                        // The band is created on the first item for its
                                                        // position. Later items in the same response are
                                                        // added to that same band.
                                                        if (topContainer == null) {
                                                            final RelativeLayout.LayoutParams params = this.getLayoutParams("top");
                                                            this.createContainer(params, "top");
                                                        }
                                                        topContainer.addItem(itemData);
                                                    } else if ("bottom".equalsIgnoreCase(itemData.mPosition)) {
                                                        if (bottomContainer == null) {
                                                            final RelativeLayout.LayoutParams params = this.getLayoutParams("bottom");
                                                            this.createContainer(params, "bottom");
                                                        }
                                                        bottomContainer.addItem(itemData);
                                                    }
                                                }
                                                // Both calls are made whatever the response held. A
                                                // position with no items left its band null, and
                                                // startScroll skips it.
                                                startScroll(topContainer);
                                                startScroll(bottomContainer);
                                            }
                                                
                                            // Speed and repeat count come from the response and
                                            // are applied to every band alike. startScroll() is
                                            // called last, after all the settings and after the
                                            // items were added.
                                            final void startScroll(ScrollSubtitleContainerView container) {
                                                if (container != null) {
                                                    int speed = data.mSpeed;
                                                    int repeat = data.mRepeat;
                                                    // The type is fixed, so bands always start one
                                                    // screen width to the right and scroll in from
                                                    // outside.
                                                    ScrollSubtitleData.ScrollerType type = ScrollSubtitleData.ScrollerType.ScrollFromRightToLeft_FromOut;
                                                    // With the fixed type, the offset is the screen
                                                    // width, for example 1920 on a 1920 px wide screen.
                                                    // Text therefore starts fully off the right edge.
                                                    int offset = type == ScrollSubtitleData.ScrollerType.ScrollFromRightToLeft_FromOut ? AppHelper.getScreenWidth() : 0;
                                                    container.resetContentWidth();
                                                    container.setSpeed(speed);
                                                    container.startRepeat();
                                                    container.setRepeatCount(repeat);
                                                    container.setScrollerType(type);
                                                    container.setScrollOffset(offset);
                                                    container.startScroll();
                                                }
                                            }

                                            // The layout is inflated with no parent, so its size
                                            // and position come only from params. Assigning the
                                            // band field before addView lets the caller call
                                            // addItem at once.
                                            public void createContainer(final RelativeLayout.LayoutParams params, String position) {
                                                ScrollSubtitleContainerView containerView = (ScrollSubtitleContainerView)LayoutInflater.from(ScrollSubtitleView.this.getContext()).inflate(
                                                        R.layout.scrollsubtitlecontainer_layout, null);
                                                // This height has already been scaled by
                                                // getHeight(), so the clamps below work in real
                                                // pixels.
                                                int height = params.height;
                                                int screenHeight = AppHelper.getScreenHeight();
                                                int topPos = 0;
                                                if ("top".equalsIgnoreCase(position)) {
                                                    topPos = 0;
                                                    topContainer = containerView;
                                                } else if ("bottom".equalsIgnoreCase(position)) {
                                                    // Bottom bands are anchored to the screen bottom
                                                    // before the offset is added.
                                                    topPos = screenHeight - height;
                                                    bottomContainer = containerView;
                                                }
                                                // the offset is scaled to the screen height the same way as the height
                                                topPos += (int)(data.mOffset * ((float)AppHelper.getScreenHeight() * 1.0F / 720F));
                                                // The clamp keeps the band fully on screen. With
                                                // mOffset 30 on a 1080 px screen, 990 + 45 = 1035,
                                                // which is pulled back to 990. A negative offset on
                                                // a top band is held at 0.
                                                if (topPos < 0) {
                                                    topPos = 0;
                                                } else if (topPos > screenHeight - height) {
                                                    topPos = screenHeight - height;
                                                }
                                                // The band background is built from the response's
                                                // start and end colours and its orientation.
                                                AppHelper.setViewBackground(data.mStartColor, data.mEndColor, data.mColorOrientation, containerView);
                                                // The top band also carries ALIGN_PARENT_TOP. The
                                                // bottom band carries no rule, so topMargin alone
                                                // places it, measured from the top edge.
                                                params.topMargin = topPos;
                                                ScrollSubtitleView.this.addView(containerView, params);
                                            }
                                            
                                            protected RelativeLayout.LayoutParams getLayoutParams(String position) {
                                                // rule stays 0 for any position other than top, and
                                                // the check below then adds no rule.
                                                int rule = 0;
                                                int height = 0;
                                                if ("top".equalsIgnoreCase(position)) {
                                                    rule = RelativeLayout.ALIGN_PARENT_TOP;
                                                }
                                                if (data != null) {
                                                    height = getHeight(data.mHeight);
                                                }
                                                // The width always fills the parent. Only the height
                                                // depends on the response.
                                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height); 
                                                if (rule > 0) {
                                                    params.addRule(rule);
                                                }
                                                return params;
                                            }

                                            // Heights are given against a 720 px tall screen. Zero
                                            // or negative becomes 60, so 60 on a 1080 px screen
                                            // gives 90 px.
                                            protected int getHeight(int height) {
                                                if (height <= 0) {
                                                    height = 60;
                                                } else if (height > AppHelper.getScreenHeight()) {
                                                    height = AppHelper.getScreenHeight();
                                                }
                                                float scale = (float)AppHelper.getScreenHeight() * 1.0F / 720F;
                                                height = (int)(height * scale);
                                                return height;
                                            }
                                        });
                                    }
                                    // mNext is the poll delay in seconds; a negative value stops
                                    // polling. This line runs even when the item list was empty.
                                    if (data.mNext >= 0) {
                                        // The reposted runnable is the same one that ran, because
                                        // of the identity check above. An mNext of 5 waits 5000
                                        // ms, and 0 polls again at once.
                                        postDelayed(updateRunnable, data.mNext * 1000);
                                    } else {
                                        // Any negative mNext ends polling. updateRunnable keeps
                                        // its value until the next show() or hide().
                                        if (updateRunnable != null) {
                                            removeCallbacks(updateRunnable);
                                        }
                                    }

                                }
                            }, 0);
                        }
                    }

                };
            }
            post(updateRunnable);
        }
    }

    /**
     * Each band is reset before it is removed, and its field is then nulled so the next response
     * creates a fresh one. A band that is already null is skipped.
     */
    final void clearContainers() {
        if (topContainer != null) {
            topContainer.reset();
            this.removeView(topContainer);
            topContainer = null;
        }
        if (bottomContainer != null) {
            bottomContainer.reset();
            this.removeView(bottomContainer);
            bottomContainer = null;
        }
    }

    /**
     * 从弹幕视图中将指定的container移除
     */
    public final void removeContainer(ScrollSubtitleContainerView container) {
        // A container that is neither band, or null, is ignored. Unlike clearContainers(), this
        // path does not call reset().
        if (container == null) {
            return;
        }
        if (topContainer == container) {
            this.removeView(topContainer);
            topContainer = null;
        } else if (bottomContainer == container) {
        	this.removeView(bottomContainer);
        	bottomContainer = null;
        }
    }

    /**
     * Stops polling and drops the runnable, so the next show() builds a fresh one.
     */
    public final void hide() {
        
        // Clearing active makes any late response that still matches stop polling instead of
        // rebuilding bands.
        active = false;
        
        if (updateRunnable != null) {
            removeCallbacks(updateRunnable);
            // Nulling the field makes every response still in flight fail the identity check and
            // return without reposting.
            updateRunnable = null;
        }
        // GONE hides the overlay without reserving layout space. show() makes it visible again.
        setVisibility(View.GONE);
        
        // The bands are removed last, after polling has stopped, so no response can add new ones
        // afterwards.
        clearContainers();
    }
}
