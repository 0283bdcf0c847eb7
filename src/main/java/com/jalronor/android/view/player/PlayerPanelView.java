/*
 * Builds the player's on-screen overlay out of a top bar, a bottom bar, a live-channel tip, an
 * optional VR side layout and two menu managers for the playlist and settings side panels, and
 * times their auto-hide. setController creates the two menu managers. updatePlayItem and
 * showPlayItem fill in the bars for the current item, and updatePlayItem rebuilds the bottom bar
 * whenever the item switches between live and non-live. showPlayItem arms a shared dismiss
 * runnable that resetDismissTimer re-posts and that release disarms. Every hide path ends in
 * onClear, which sets the panel GONE only when no bar and no side panel is left showing.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.plugin.BaseUIPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.UIPluginManager;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.AppHelper;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.ChannelChangeTipView;
import com.jalronor.android.view.BoxClearListener;

/**
 * Player overlay: top bar, bottom bar, live-channel tip, and the playlist and settings side
 * panels. It stays VISIBLE only while at least one of those is showing (see onClear) and
 * hides itself after a timeout.
 */
public class PlayerPanelView  extends RelativeLayout implements MRObserver,BoxClearListener {

    /**
     * Set by setController and handed to the bottom bar and both menu managers. It is null after
     * detach, and the paused checks in hideControls and hideSidePanels treat null as not paused.
     */
    private PlayerController controller;
    /**
     * Created lazily in showPlayItem and set to null in release. While it is null,
     * resetDismissTimer and cancelAutoHide do nothing, so auto-hide only runs between showPlayItem
     * and release.
     */
    private Runnable dismissRunnable;
    private TextView debugFrameText = null;
    private TopView topView;
    private BottomView bottomView;
    private ChannelChangeTipView channelChangeTip;
    /**
     * True when the current bottom bar was inflated for a LiveChannel. updatePlayItem compares it
     * with the item type to decide on a rebuild, and showBottomBar and showPanelForState branch on
     * it.
     */
    private boolean liveMode = false;
    /**
     * Serves the live-channel menu through showLiveChannelMenu, while settingsPanel serves
     * showSettingsMenu. Each is bound to its own container in the layout.
     */
    private  PlayerMenuManager playListPanel = null;
    private PlayerMenuManager settingsPanel = null;
    private PlayerVRLayout vrLayout = null;

    public PlayerPanelView(Context context) {
        super(context);
    }

    public PlayerPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In a layout editor preview it returns right away, so no views are looked up and no debug log
     * view is added.
     */
    protected void onFinishInflate() {
        if (isInEditMode()) {
            super.onFinishInflate();
            return;
        }

        topView = (TopView)findViewById(R.id.TopView);
        if (topView != null) {
            // Giving the top bar click and long-click listeners makes it consume touches, so taps
            // on the bar do not reach the views behind the overlay.
            topView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Do nothing
                }
            });
            topView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        if (Utility.DEBUG) {
            PlayerLogView logview = new PlayerLogView(getContext());
            logview.setBackgroundColor(getContext().getResources().getColor(R.color.color_black_80));
            // The debug log view is half the screen width and full height, centred horizontally.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppHelper.getScreenWidth() / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(logview, lp);
        }

        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        // Only the dismiss key is registered for the whole time the view is attached; the reset
        // and cancel keys are added in showPlayItem.
        ObserverManager.getInstance().addObserver("notify_playerpanelview_dismiss", this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ObserverManager.getInstance().removeObserver(this);
        // Child references are set to null here, which is why the animation-end listeners in
        // hideTopBar and hideBottomBar check for null before touching the bars.
        controller = null;
        if (bottomView != null) {
            bottomView.clearAnimation();
            bottomView = null;
        }
        if (topView != null) {
            topView.clearAnimation();
            topView = null;
        }
        if (playListPanel != null) {
            playListPanel.hideMenus(this,false);
            playListPanel = null;
        }
        if(settingsPanel != null) {
            // Because controller was already cleared above, hideSidePanels only closes the
            // settings menu here and does not bring the top bar back.
            hideSidePanels(false);
            settingsPanel = null;
        }
        channelChangeTip = null;
        removeAllViews();
        super.onDetachedFromWindow();
    }

    /**
     * Each menu manager is created only on the first call. A later call updates the bottom bar's
     * control, but the existing managers keep the controller they were built with.
     */
    public final void setController(PlayerController controller) {
        this.controller = controller;
        if (bottomView != null) {
        	bottomView.setPlaybackControl(controller);
        }
        if(playListPanel == null){
           playListPanel = new PlayerMenuManager(controller,(RelativeLayout)findViewById(R.id.FunctionViewPlayListContainer));
        }
        if(settingsPanel == null) {
           settingsPanel = new PlayerMenuManager(controller,(RelativeLayout)findViewById(R.id.FunctionViewSettingsContainer));
        }
    }
    
    public final void updatePlayItem(PlayItem item){
        // Non-live items get their title and description on the top bar; for a LiveChannel the
        // title and description are cleared instead.
        if (topView != null && !(item instanceof LiveChannel)) {
            topView.setTitle(item.getTitle());
            // The return value is ignored; the decode info shown comes from
            // TopView.doNothing().
            item.isSoftDecode();
            TopView.doNothing();
            if (item instanceof WebVideoPlayItem) {
                // The description joins the episode text and the source page URL with three spaces
                // between them.
                String url = ((WebVideoPlayItem) item).getEpisodeDesc() +  "   " + ((WebVideoPlayItem) item).getCurrenSourcePageUrl();
                topView.setDesc(url);
            } else {
                topView.setDesc("");
            }
        } else if (topView != null) {
            topView.setTitle("");
            topView.setDesc("");
        }

        // Builds the bottom bar when none exists and none is being built, or when the item type no
        // longer matches liveMode. For example, with liveMode false and a LiveChannel item, the
        // bar is rebuilt from a live layout and liveMode becomes true.
        if ((bottomView == null && !bottomBuilding) || (!liveMode && item instanceof LiveChannel) || (liveMode && !(item instanceof LiveChannel))) {
            bottomBuilding = true;
            liveMode = false;
            int layout = R.layout.playerbottomview_layout;
            if (bottomView != null) {
                // The old bar is removed first, so only one bottom bar child is ever attached.
                removeView(bottomView);
            }
            if(item != null && item instanceof LiveChannel){
                liveMode = true;
                layout = Utility.isTV()? R.layout.playerbottomview_live_layout : R.layout.playerbottomview_live_m_layout;
                bottomView = (BottomView)LayoutInflater.from(getContext()).inflate(layout, null);
                // The live bar has a fixed size from dimension resources and is aligned to the
                // bottom with left and bottom margins. Index 1 places it directly after the first
                // child in drawing order.
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.dp_562), getContext().getResources().getDimensionPixelSize(R.dimen.dp_120));
                rl.addRule(ALIGN_PARENT_BOTTOM);
                rl.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_686);
                rl.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_32);
                addView((View)bottomView,1,rl);
                // Opens the live-channel menu in playlist mode and shows both bars.
                showPanels(true);
            } else{
                // VR mode takes priority. Otherwise non-TV devices get the mobile layout, and TV
                // keeps the default layout chosen above.
                if(AppSettings.isVrMode()) {
                    layout = R.layout.playerbottomview_vr_layout;
                } else if(!Utility.isTV()) {
                    layout = R.layout.playerbottomview_m_layout;
                }

                bottomView = (BottomView)LayoutInflater.from(getContext()).inflate(layout, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.dp_160));
                lp.addRule(ALIGN_PARENT_BOTTOM);
                addView((View)bottomView, 1 ,lp);
                // A web video playlist skips the plugin check. Plugin data key 20003 returning
                // Boolean true opens the settings panel at once, with -1 as its state.
                if (controller == null || !(controller.getPlayListProvider() instanceof WebVideoPlayList)) {
                    BaseUIPlugin pluginUI = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
                    if (pluginUI != null) {
                        Object obj = pluginUI.getData(20003, null);
                        if (obj != null && obj instanceof Boolean && (Boolean)obj == true) {
                            showPanelForState(-1);
                        }
                    }
                }

            }

        	// A new bar instance is created on every rebuild, so the playback control has to be
        	// set again.
        	bottomView.setPlaybackControl(controller);
            if (bottomView != null) {
                bottomView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //do nothing
                    }
                });
                bottomView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
        }
        // The item is passed to the bar on every call, whether or not the bar was rebuilt.
        if (bottomView != null) {
            bottomView.setPlayItem(item);
        }

        if (channelChangeTip == null) {
            // The channel-change tip is inflated once, starts GONE and is placed near the top
            // left.
            channelChangeTip = (ChannelChangeTipView)LayoutInflater.from(getContext()).inflate(R.layout.player_livechannel_change_tip, null);
            channelChangeTip.setVisibility(GONE);
            RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rll.addRule(ALIGN_PARENT_TOP);
            rll.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_400);
            rll.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_42);
            addView(channelChangeTip, 1 , rll);
        }

        // Any open settings menu is closed without animation whenever the item changes.
        if (settingsPanel != null && settingsPanel.isShowing()) {
            settingsPanel.hideMenus(this, false);
        }
    }
    
    public final void showPlayItem(PlayItem item) {
        // Unlike updatePlayItem, this leaves the top bar's description unchanged for items that
        // are not web videos.
        if (bottomView != null) {
            bottomView.showControls();
        }

        if (topView != null && !(item instanceof LiveChannel)) {
            topView.setTitle(item.getTitle());

            if (item instanceof WebVideoPlayItem) {
                String url = ((WebVideoPlayItem) item).getEpisodeDesc() + "   " + ((WebVideoPlayItem) item).getCurrenSourcePageUrl();
                topView.setDesc(url);
            }

            item.isSoftDecode();
            TopView.doNothing();

        }
        
        if (dismissRunnable == null) {
        	// A single instance is reused so that removeCallbacks can find the pending post.
        	dismissRunnable = new Runnable() {
                @Override
                public void run() {
                	autoHide();
                }
            };
        }
        resetDismissTimer();
        // These two keys are registered on each call and removed again in release.
        ObserverManager.getInstance().addObserver("notify_playerpanelview_resetdismiss", this);
        ObserverManager.getInstance().addObserver("notify_playerpanelview_canceldismiss", this);

        if (settingsPanel != null&& settingsPanel.isShowing()) {
            settingsPanel.hideMenus(this, false);
        }

        // The VR side layout is shown only when stereo output is ready and VR mode is not already
        // on. It is inflated once, with a width-scaled left margin of 42.
        if(StereoController.getInstance().isVrReady() && !AppSettings.isVrMode()) {
            if(vrLayout == null) {
                vrLayout = (PlayerVRLayout)LayoutInflater.from(getContext()).inflate(R.layout.playerleftview_vr_layout, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(CENTER_VERTICAL);
                lp.leftMargin = AppHelper.scaleByWidth(42);
                addView(vrLayout,lp);
            }
            vrLayout.setVisibility(VISIBLE);
            vrLayout.refresh();
        } else if(vrLayout != null) {
            vrLayout.setVisibility(GONE);
        }
    }
    /**
     * Undoes showPlayItem. It removes the reset and cancel observers, cancels the pending
     * auto-hide and clears the runnable, so later timer resets post nothing until showPlayItem
     * runs again.
     */
    public final void release() {
        ObserverManager.getInstance().removeObserver("notify_playerpanelview_resetdismiss", this);
        ObserverManager.getInstance().removeObserver("notify_playerpanelview_canceldismiss", this);
        if (bottomView != null) {
            bottomView.hideControls();
        }

        if (dismissRunnable != null) {
            cancelAutoHide();
            dismissRunnable = null;
        }

        if (debugFrameText != null) {
            debugFrameText.setText("");
        }

        if(vrLayout != null) {
            PlayerVRLayout.reset();
            vrLayout.setVisibility(GONE);
        }
    }

    public final boolean isAnyPanelShowing() {
        return ((playListPanel != null && playListPanel.isShowing()) || (settingsPanel != null && settingsPanel.isShowing()));
    }

    /**
     * True only when the settings menu is showing and one of its children has focus.
     */
    public final boolean isSettingsFullyShown() {
        boolean f = false;
        if (settingsPanel != null) {
            f = settingsPanel.isShowing() && settingsPanel.hasFocusedChild();
        }
        return f;
    }
    public final boolean isSettingsPanelShowing() {
        boolean f = false;
        if (settingsPanel != null) {
            f = settingsPanel.isShowing();
        }
        return f;
    }
    /**
     * Returns the settings panel's total width, or 0 when no panel exists.
     */
    public final int getSettingsPanelState() {
        int s = 0;
        if (settingsPanel != null) {
            s = settingsPanel.getTotalWidth();
        }
        return s;
    }
    
    public final PlayerProgressView getProgressView() {
        PlayerProgressView pv = null;
        if (bottomView != null) {
        	pv = bottomView.getProgressView();
        }
        return pv;
    }

    public final boolean isPanelVisible() {
        return (getVisibility() == View.VISIBLE);
    }
    /**
     * True when the top bar is visible, the bottom bar is gone and neither side panel is showing.
     * This is the state hideControls leaves behind while the controller is paused and not loading.
     */
    public final boolean isControlsHidden() {
        return (topView != null &&
        		topView.getVisibility() == View.VISIBLE &&
                (bottomView == null || bottomView.getVisibility() == GONE) &&
                (playListPanel == null || !playListPanel.isShowing()) &&
                (settingsPanel == null || !settingsPanel.isShowing()));
    }

    public final boolean isTopVisible() {
        return (getVisibility() == View.VISIBLE && topView != null && topView.getVisibility() == View.VISIBLE);
    }

    public final void showControls() {
        // When the panel is visible but the top bar is not, for example after showPanelForState
        // hid it, the bars are left alone and only the timer restarts.
        if (!isPanelVisible() || isTopVisible()){
            setVisibility(View.VISIBLE);
            showTopBar(true);
            showBottomBar();
        }
        resetDismissTimer();
    }
    public final void autoHide() {
        hideControls(true);
    }

    public final void hideControls(final boolean animate) {
        if (!isPanelVisible()) return;
        cancelAutoHide();
        // While the bottom bar reports its progress as visible, hiding is put off by restarting
        // the timer instead.
        if (bottomView != null && bottomView.isProgressVisible()) {
            resetDismissTimer();
            return;
        }
        
        // Runs before and after the bars are hidden; with animations the bars are still up at the
        // end, so their listeners call it again and the panel goes GONE once nothing is left showing.
        onClear();
        if (playListPanel != null && playListPanel.isShowing()) {
            playListPanel.hideMenus(this, animate);
        }
        hideSidePanels(animate);
        // The top bar stays up while playback is paused and not loading.
        if (controller == null || !controller.isPaused() || controller.isLoading()) {
        	hideTopBar(animate);
        }
        hideBottomBar(animate);
        onClear();
    }

    private void showTopBar(boolean animate) {
        if (topView == null) return;
        if (topView.getVisibility() != View.VISIBLE) {
        	topView.clearAnimation();
        	topView.show();
            topView.setVisibility(View.VISIBLE);

            if (animate) {
                // Slides the bar down from one bar height above its place over 100 ms; getHeight
                // is 0 before the first layout, which gives no visible slide.
                TranslateAnimation atop = new TranslateAnimation(0, 0, -topView.getHeight(), 0);
                atop.setDuration(100);
                topView.startAnimation(atop);
            }
        }
    }

    /**
     * Takes effect only while the top bar is visible.
     */
    public final void setTopBarFocus(boolean set){
        if (topView != null && topView.getVisibility() == View.VISIBLE){
            topView.setStatusVisible(set);
            return;
        }
    }

    public final void hideTopBar(boolean animate) {
        if (topView == null) return;
        if (topView.getVisibility() != View.GONE) {
        	topView.clearAnimation();
            if (animate) {
                TranslateAnimation atop = new TranslateAnimation(0, 0, 0, -topView.getHeight());
                atop.setDuration(100);
                atop.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
						// The null check covers an animation that ends after onDetachedFromWindow
						// has cleared the reference.
						if (topView != null) {
                        	topView.setVisibility(View.GONE);
                        }
                        onClear();
                    }
                });
                topView.startAnimation(atop);
            } else {
            	topView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set in updatePlayItem while the bottom bar is being built; it stops the "no bar yet" clause
     * there from starting another build.
     */
    private boolean bottomBuilding = false;
    private void showBottomBar() {
        if (bottomView != null) {
            bottomView.clearAnimation();
            if(liveMode){
                // In live mode the left margin follows whichever side panel is open: dp_32 for
                // settings, dp_686 for the playlist, and dp_360 when neither is open.
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)bottomView.getLayoutParams();
                if(settingsPanel != null && settingsPanel.isShowing()){
                    rl.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_32);
                } else if(playListPanel != null && playListPanel.isShowing()) {
                    rl.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_686);
                } else {
                    rl.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp_360);
                }
                bottomView.setLayoutParams(rl);
            }

        	// Only a GONE bar slides in; a bar that is already visible just takes the new margins.
        	if (bottomView.getVisibility() == View.GONE) {
        		bottomView.setVisibility(View.VISIBLE);
                TranslateAnimation abottom = new TranslateAnimation(0, 0, bottomView.getHeight(), 0);
                abottom.setDuration(100);
                bottomView.startAnimation(abottom);
            }
        }
    }
    /**
     * Mirrors hideTopBar. With animation, the bar becomes GONE and onClear runs only when the
     * slide ends; without animation, it becomes GONE at once.
     */
    public final void hideBottomBar(boolean animate) {
    	if (bottomView == null) return;
    	if (bottomView.getVisibility() != View.GONE) {
    		bottomView.clearAnimation();
    		if (animate) {
                TranslateAnimation abottom = new TranslateAnimation(0, 0, 0, bottomView.getHeight());
                abottom.setDuration(100);
                abottom.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
						if (bottomView != null) {
	                        bottomView.setVisibility(View.GONE);
	                    }
                        onClear();
                    }
                });
                bottomView.startAnimation(abottom);
            } else {
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes only the settings menu, and brings the top bar back when the controller is paused and
     * not loading.
     */
    public final void hideSidePanels(boolean animate){
        if(settingsPanel != null && settingsPanel.isShowing()){
            settingsPanel.hideMenus(this,animate);
        }

        if(controller != null && controller.isPaused() && !controller.isLoading()){
            showTopBar(animate);
        }
    }

    private void cancelAutoHide() {
        if (dismissRunnable != null) {
            removeCallbacks(dismissRunnable);
        }
    }

    public final void resetDismissTimer() {
        if (dismissRunnable != null) {
            removeCallbacks(dismissRunnable);

            // The delay is 10000 ms by default and 2000 ms on TV when no side panel is open. For
            // example, on TV with the playlist open, it stays at 10000 ms.
            int time = 10000;
            if (Utility.isTV() && !isAnyPanelShowing())
                time = 2000;
            postDelayed(dismissRunnable, time);
        }
    }

    @Override
    public void notify(String key, Object object, Object info) {
        if (key.equals("notify_playerpanelview_resetdismiss")) {
            resetDismissTimer();
        } else if (key.equals("notify_playerpanelview_canceldismiss")) {
            cancelAutoHide();
        } else if (key.equals("notify_playerpanelview_dismiss")) {
            post(new Runnable() {
                @Override
                public void run() {
                    autoHide();
                }
            });
        }
    }

    public final void setBottomProgress(int progress, int duration) {
    	if (bottomView != null) {
    		bottomView.setProgress(progress, duration);
    	}
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event passing through the overlay restarts the auto-hide countdown.
        resetDismissTimer();
        return super.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch event passing through the overlay restarts the auto-hide countdown.
        resetDismissTimer();
        return super.dispatchTouchEvent(event);
    }

    /**
     * Works only in debug builds. The text view is created once with an 80 px top margin and
     * updated on each call.
     */
    public final void showFrameSize(int width, int height) {
        if (!Utility.DEBUG) return;
        if (debugFrameText == null) {
        	debugFrameText = new TextView(getContext());
        	debugFrameText.setTextColor(Color.WHITE);
        	debugFrameText.setTextSize(24);
        	LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	lp.topMargin = 80;
        	
        	addView(debugFrameText, lp);
        }
        debugFrameText.setText("Frame Size: " + width + "x" + height);
    }

    public static void doNothing() {
        //doNothing
    }

    /**
     * Web video playlists open the settings menu with the web-video playlist tag; every other
     * provider uses the plain playlist tag.
     */
    public final void showPlaybackPanel() {
        if (controller != null && controller.getPlayListProvider() instanceof WebVideoPlayList)
            showPanelForState(PlayerConst.TAG_WEBVIDEOPLAYLIST);
        else
            showPanelForState(PlayerConst.TAG_PLAYLIST);
    }

    /**
     * Makes the panel visible, closes the playlist, hides the top bar and opens the settings menu
     * with the given state. It then shows the bottom bar in live mode or hides it otherwise, and
     * restarts the timer.
     */
    private void showPanelForState(int state){
        setVisibility(VISIBLE);
        if (playListPanel != null && playListPanel.isShowing()) {
            playListPanel.hideMenus(this,true);
        }
        hideTopBar(true);
        if (settingsPanel != null) {
            settingsPanel.showSettingsMenu(state);
        }
        if (controller != null)
            controller.adjustTopLoadingPosition(true);

        if(liveMode) {
            showBottomBar();
        }else {
            hideBottomBar(true);
        }
        resetDismissTimer();
    }

    public final void hideSettingsPanel(){
        if (settingsPanel != null && settingsPanel.isShowing()) {
            settingsPanel.hideMenus(this, false);
        }
    }
    public final void selectSettingsItem(int position){
        if(settingsPanel != null && settingsPanel.isShowing()) {
            settingsPanel.refreshSettingItem(position);
        }
    }
    /**
     * Settings is closed first through hideSidePanels, so the live-channel menu opens on its own.
     * Both bars come up only in live mode.
     */
    public final void showPanels(boolean playlist) {
        setVisibility(View.VISIBLE);
        hideSidePanels(true);
        if (playListPanel != null)
            playListPanel.showLiveChannelMenu(playlist);
        if(liveMode){
            showTopBar(true);
            showBottomBar();
        }

        resetDismissTimer();
    }

    @Override
    public final void onClear() {
        if ((topView != null && topView.getVisibility() != View.GONE) ||
                (bottomView != null && bottomView.getVisibility() != View.GONE) ||
                (playListPanel != null && playListPanel.isShowing()) ||
                (settingsPanel != null && settingsPanel.isShowing()))
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.GONE);
    }
}
