/*
 * Manages a horizontal stack of OptListView panels inside a RelativeLayout for the player. There
 * are two kinds of stack: a live-channel stack (categories, channels, per-channel options) that
 * grows from the left edge, and a settings stack (functions, their options, and an optional third
 * panel) that grows from the right. showLiveChannelMenu or showSettingsMenu opens a stack, and the
 * OptListCallback methods onNext, onPrevious, onSelectionSettled, onConfirm and onItemPicked grow
 * or shrink it. Data comes from the PlayerController, LiveChannelManager and the play list
 * provider, and confirmed choices go back through controller.sendCommand. menuViews, totalOffset
 * and expandRight are shared by every method: the container is slid sideways as panels are pushed
 * or removed so the newest panels stay on screen, and clearMenus empties the stack and resets the
 * offset.
 */
package com.jalronor.android.view.player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.adapter.CategoryAdapter;
import com.jalronor.android.adapter.FunctionItemDataAdapter;
import com.jalronor.android.adapter.FunctionOptionAdapter;
import com.jalronor.android.adapter.LiveChannelAdapter;
import com.jalronor.android.adapter.LiveChannelOptionAdapter;
import com.jalronor.android.adapter.ListBaseAdapter;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.BoxClearListener;
import com.jalronor.android.view.OptListView;
import com.jalronor.android.view.OptListView.OptListCallback;
import com.jalronor.android.view.OptListView.OptListType;

import java.util.ArrayList;

/**
 * Implements OptListCallback so that each panel built by createMenuView reports navigation back
 * here through view.bind(this, ...).
 */
public final class PlayerMenuManager implements OptListCallback {
    private PlayerController controller = null;
    private RelativeLayout container = null;
    /**
     * True for the settings stack, whose first wrapper is anchored to the container's right edge
     * and whose later wrappers are placed LEFT_OF their predecessor; false for the live-channel
     * stack, which anchors left and uses RIGHT_OF. It also sets the sign of every container shift.
     */
    private boolean expandRight = false;

    /**
     * Set by both show methods and cleared only in clearMenus or the empty-stack branch of
     * hideMenus; while it is true, further show calls return at once.
     */
    private boolean menuShowing = false;
    /**
     * Open panels ordered from the root panel to the newest one. Many methods index from the end,
     * so this order must match the order in which wrappers were added to the container.
     */
    private ArrayList<OptListView> menuViews = new ArrayList<OptListView>();
    /**
     * Keyed by OptListType ordinal; createMenuView reads it before inflating a new panel.
     */
    private SparseArray<OptListView> viewCache = new SparseArray<OptListView>();
    /**
     * -1 means not yet computed. initMaxHeight sets it once, to 0 or to a row-aligned pixel
     * height, and pushMenu treats 0 as no limit and uses dp_648 instead.
     */
    private int maxHeight = -1;
    /**
     * Current horizontal shift of the container in pixels, kept as a positive magnitude; it is
     * applied as +totalOffset when expandRight is true and as -totalOffset otherwise.
     */
    private int totalOffset = 0;

    /**
     * Category whose channels the channel panel shows; onConfirm writes it into the confirmed
     * LiveChannel's cid.
     */
    private int categoryId;

    public PlayerMenuManager(PlayerController controller, RelativeLayout container) {
        this.controller = controller;
        this.container = container;
    }

    /**
     * Runs once per manager: any value other than -1 stops it, and it sets 0 before any exit so
     * that a failed screen-height read is not retried.
     */
    private void initMaxHeight() {
        if (maxHeight >= 0 || container == null) return;
        maxHeight = 0;

        int screenHeight = AppHelper.getScreenHeight();
        if (screenHeight <= 0) return;

        // Fit an odd number of rows into the screen height
        int itemHeight = container.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_72);
        // Example with an item height of 100 px: a 1280 px screen gives 12 - 1 = 11 rows, which is
        // odd, so maxHeight becomes 1100; a 900 px screen gives 8, reduced to 7, so maxHeight
        // becomes 700.
        int itemCount = (screenHeight / itemHeight) - 1;
        if (itemCount % 2 == 0) itemCount--;
        // A count of exactly 9 leaves maxHeight at 0, so pushMenu falls back to its fixed dp_648
        // height; with 100 px rows a 1000 px screen lands here (10 - 1 = 9).
        if (itemCount == 9) return;
        maxHeight = itemCount * itemHeight;
    }

    public final boolean isShowing() {
        return menuShowing;
    }

    /**
     * Opens the category panel and the channel panel for the channel now playing; without
     * animation, a third panel with that channel's options is opened straight away.
     */
    public final void showLiveChannelMenu(boolean withAnim) {
        if (menuShowing) return;
        menuShowing = true;
        expandRight = false;

        if (container == null || this.controller == null) return;
        initMaxHeight();

        PlayItem playItem = controller.getPlayItem();
        // Only a LiveChannel play item builds panels.
        if (playItem != null && (playItem == null || playItem instanceof LiveChannel)) {
            LiveChannel liveChannel = (LiveChannel) playItem;
            PlayList list = LiveChannelManager.getInstance().getPlayList(liveChannel);
            // categoryId starts as the playing channel's category and from then on follows the
            // category panel.
            categoryId = liveChannel.cid;
            OptListView view = createMenuView(OptListType.LiveChannelCategory);
            view.setCustomState(true);
            view.setTitle(container.getContext().getString(R.string.play_channel));
            // Panels are pushed without animation here. The category panel goes first, so it
            // becomes menuViews index 0 and anchors at the left edge.
            pushMenu(view, measureMenuWidth(OptListType.LiveChannelCategory, 0, null), false);

            CategoryAdapter adapter = (CategoryAdapter) view.getAdapter();
            // The category row is found from the channel's cid and selected, and focus stays in
            // this first panel.
            int position = adapter.findPosition(liveChannel.cid);
            Category category = (Category) adapter.getItem(position);
            view.requestFocus();
            view.setSelectedPosition(position);

            OptListView channelView = createMenuView(OptListType.LiveChannel);
            channelView.setTitle(category == null ? "" : category.name);
            pushMenu(channelView, measureMenuWidth(OptListType.LiveChannel, 0, null), false);
            channelView.addData(list);
            // The channel panel's cursor starts at the adapter's initial position for the loaded
            // list.
            channelView.setSelectedPosition(((LiveChannelAdapter) channelView.getAdapter()).getInitialPosition());

            // pushSubMenu receives the category panel, which is not the newest panel. It therefore
            // expands the channel panel's selected channel into a LiveChannelOpts panel and moves
            // focus into the channel panel.
            if (!withAnim) {
                pushSubMenu(view, false);
            }
        }
    }

    /**
     * Opens the function panel and the option panel for the function whose tag equals the given
     * tag, or for the first function if none matches; the stack grows leftward from the
     * container's right edge.
     */
    public final void showSettingsMenu(int tag) {
        if (menuShowing || container == null || this.controller == null) return;
        menuShowing = true;
        expandRight = true;
        initMaxHeight();

        PlayItem playItem = controller.getPlayItem();
        if (playItem != null) {
            PlayListProvider playListProvider = controller.getPlayListProvider();
            int[] functionIds = getSettingIds(playItem instanceof LiveChannel);
            ArrayList<FunctionItemData> datas = new ArrayList<FunctionItemData>();

            FunctionItemData func;
            for (int i = 0; i < functionIds.length; i++) {
                // The tag served by getEpisodeItems is left out unless the play list provider
                // holds more than one item. Null results from getFunctionItem are dropped, so
                // datas may be shorter than functionIds.
                if (functionIds[i] == 1012 && (playListProvider == null || playListProvider.getPlayCount() <= 1)) continue;
                func = getFunctionItem(functionIds[i]);
                if (func != null) {
                    datas.add(func);
                }
            }

            int pos;
            // Linear search for the requested tag; an unmatched tag ends with pos equal to
            // datas.size() and is reset to 0.
            for (pos = 0; pos < datas.size(); pos++) {
                func = datas.get(pos);
                if (func.tag == tag) {
                    break;
                }
            }
            if (pos >= datas.size()) {
                pos = 0;
            }

            OptListView view = createMenuView(OptListType.Settings);
            view.setCustomState(true);
            view.setTitle(container.getContext().getString(R.string.play_setting));
            // The function panel is pushed before its data is added, and its width comes from the
            // fixed Settings entry in measureMenuWidth.
            pushMenu(view, measureMenuWidth(OptListType.Settings, 0, null), false);
            view.addData(datas);
            view.requestFocus();
            view.setSelectedPosition(pos);

            // The option panel's width is measured from the longest option name of the chosen
            // function. datas.get(pos) needs at least one function to have been collected.
            view = createMenuView(OptListType.SettingOpts);
            func = datas.get(pos);
            view.setTitle(getOptionTitle(func));
            pushMenu(view, measureMenuWidth(OptListType.SettingOpts, func.tag, func.getMaxLengthName()), false);
            view.addData(func);
            // The option cursor starts at the function's stored index.
            view.setSelectedPosition(func.index);
        }
    }

    /**
     * For tag 1041 the controller's VOD playlist title is preferred, and an empty one falls back
     * to the item's own title. The result, including the null from a null item, goes through
     * Utility.checkNullString.
     */
    private String getOptionTitle(FunctionItemData item) {
        String title = null;
        if (item != null) {
            if (item.tag == 1041 && controller != null) {
                title = controller.getVodPlaylistTitle();
            }
            if (Utility.stringIsEmpty(title)) {
                title = item.title;
            }
        }
        return Utility.checkNullString(title);
    }

    /**
     * Only the root panel, menuViews index 0, is checked for a focused child.
     */
    public final boolean hasFocusedChild() {
        if (menuViews != null && menuViews.size() > 0) {
            return menuViews.get(0).getFocusedChild() != null;
        }

        return false;
    }

    /**
     * Rebuilds the settings stack in place and keeps cursors where it can; it does nothing unless
     * a settings stack with at least two panels is showing.
     */
    public final void refreshSettingsMenu() {
        if (!menuShowing || menuViews.size() < 2 || !expandRight || container == null || controller == null) return;
        PlayItem playItem = controller.getPlayItem();
        if (playItem != null) {
            // The function list is rebuilt with the same filtering as showSettingsMenu, so the two
            // must stay in step.
            int[] functionIds = getSettingIds(playItem instanceof LiveChannel);
            ArrayList<FunctionItemData> datas = new ArrayList<FunctionItemData>();

            FunctionItemData func;
            for (int i = 0; i < functionIds.length; i++) {
                if (functionIds[i] == 1012) {
                    PlayListProvider playListProvider = controller.getPlayListProvider();
                    if (playListProvider == null || playListProvider.getPlayCount() <= 1)
                        continue;
                }
                func = getFunctionItem(functionIds[i]);
                if (func != null) {
                    datas.add(func);
                }
            }

            boolean sameOpt = false;

            OptListView view = menuViews.get(0);
            int pos1 = view.getSelectedPosition();
            // The old function-panel row is kept if it still exists in the new list; otherwise the
            // cursor goes to 0. Example: with row 6 selected and the episode entry now dropped, 10
            // rows remain, so row 6 is kept even though it may now name a different function.
            if (pos1 < 0 || pos1 >= datas.size()) {
                pos1 = 0;
            }
            view.addData(datas);
            view.setSelectedPosition(pos1);

            view = menuViews.get(1);
            FunctionItemData oldFunc = view.getData() == null || !(view.getData() instanceof FunctionItemData) ? null : (FunctionItemData) view.getData();
            int pos2 = view.getSelectedPosition();

            func = datas.get(pos1);
            // The option row is kept only when the option panel still shows the same tag with the
            // same number of options; otherwise the cursor jumps to the function's stored index.
            if (oldFunc.tag == func.tag && oldFunc.getCount() == func.getCount()) {
                sameOpt = true;
            }

            view.setTitle(getOptionTitle(func));
            view.addData(func);
            view.setSelectedPosition(sameOpt ? pos2 : func.index);

            // A third panel is refreshed only when the selected function is tag 1041 and the
            // provider is a WebVideoPlayList; its content comes from
            // controller.getPlaylistEpisodes with the function's index.
            if (menuViews.size() <= 2 || func.tag != 1041 || controller == null) return;
            PlayListProvider playListProvider = controller.getPlayListProvider();
            if (playListProvider == null || !(playListProvider instanceof WebVideoPlayList)) return;
            FunctionItemData playlistFunc = controller.getPlaylistEpisodes(func.index);
            if (playlistFunc != null) {
                view = menuViews.get(2);
                view.setTitle(getOptionTitle(playlistFunc));
                view.addData(playlistFunc);
                view.setSelectedPosition(playlistFunc.index);
            }
        }
    }

    /**
     * Replaces one function, found by tag, in the list the function panel already holds, and
     * refreshes the option panel only when that function is the one under the cursor.
     */
    public final void refreshSettingItem(int tag) {
        if ((tag > 0 && container == null) || controller == null || !menuShowing || menuViews.size() < 2 || !expandRight
                || controller.getPlayItem() == null) return;
        OptListView view = menuViews.get(0);
        Object value = view.getData();
        // The function panel's data must be a list; anything else ends the call, and so does an
        // empty list.
        if (value == null || !(value instanceof ArrayList)) return;
        ArrayList<FunctionItemData> datas = null;
        try {
            datas = (ArrayList<FunctionItemData>) value;
        } catch (Exception e) {
        }
        if (value == null || datas.size() == 0) return;

        int pos = -1;
        FunctionItemData oldFunc = null;
        // The first row with a matching tag is used; if no row matches, nothing changes.
        for (int i = 0; i < datas.size(); i++) {
            FunctionItemData item = datas.get(i);
            if (item != null && item.tag == tag) {
                pos = i;
                oldFunc = item;
                break;
            }
        }
        if (pos < 0) return;

        FunctionItemData func = getFunctionItem(tag);
        if (func == null || oldFunc == null) return;
        // The list taken from the panel is changed in place and then set again so that the adapter
        // redraws it.
        datas.set(pos, func);
        view.addData(datas);
        // If another function is under the cursor, the option panel belongs to that function and
        // is left alone.
        if (pos != view.getSelectedPosition()) return;

        OptListView optView = menuViews.get(1);
        Object data = optView.getData();
        int selected = optView.getSelectedPosition();
        FunctionItemData currentFunc = data == null || !(data instanceof FunctionItemData) ? null : (FunctionItemData) data;
        // Same rule as in refreshSettingsMenu: the option cursor survives only when the tag and
        // the option count are unchanged.
        boolean sameOpt = currentFunc.tag == func.tag && currentFunc.getCount() == func.getCount();
        optView.addData(func);
        optView.setSelectedPosition(sameOpt ? selected : func.index);

        // For 1042, when the option under the cursor names a plugin, the cursor is set again on
        // that option and the plugin panel is rebuilt through onSelectionSettled.
        if (tag == 1042 && menuViews.size() > 2) {
            Object optValue = ((FunctionOptionAdapter) optView.getAdapter()).getValueAt(optView.getSelectedPosition());
            if (!Utility.stringIsEmpty(optValue == null || !(optValue instanceof String) ? null : (String) optValue)) {
                optView.setSelectedPosition(optView.getSelectedPosition());
                onSelectionSettled(optView);
            }
        }
    }

    /**
     * Sum of getLayoutWidth over all open panels, including any shifted off screen; 0 when no
     * panel is open.
     */
    public final int getTotalWidth() {
        int width = 0;
        if (menuViews != null && menuViews.size() != 0) {
            for (OptListView view : menuViews) {
                if (view != null) {
                    width += view.getLayoutWidth();
                }
            }
        }

        return width;
    }

    /**
     * Closes every panel, either at once or by sliding the container out over 100 ms and clearing
     * when the slide stops; the listener's onClear is called from clearMenus in both cases.
     */
    public final void hideMenus(final BoxClearListener listener, boolean withAnim) {
        if (!menuShowing || container == null) return;
        if (!withAnim) {
            clearMenus(listener);
        } else {
            if (menuViews.size() == 0) {
                container.removeAllViews();
                menuShowing = false;
            } else {
                // The container is pushed further by the widths of the last two panels plus the
                // visible edge of the third-from-last, which moves everything still on screen out
                // of view. Example: two panels 188 and 160 px wide at offset 0 slide by 348 px;
                // three panels at offset w0 - e0 slide to w0 + w1 + w2.
                int nextOffset = totalOffset;
                for (int i = menuViews.size() - 1; i >= 0; i--) {
                    if (i == menuViews.size() - 1 || i == menuViews.size() - 2) {
                        nextOffset += menuViews.get(i).getLayoutWidth();
                    }
                    else if (i == menuViews.size() - 3) {
                        nextOffset += menuViews.get(i).getEdgeOffset();
                    }
                }
                // From platform level 14 the container's x property is animated. Both the end and
                // cancel callbacks clear, so an interrupted slide still removes the panels.
                if (Build.VERSION.SDK_INT >= 14) {
                    ViewPropertyAnimator animator = container.animate();
                    animator.setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {}

                        @Override
                        public void onAnimationRepeat(Animator animation) {}

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clearMenus(listener);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            clearMenus(listener);
                        }
                    });
                    animator.setDuration(100);
                    animator.x(expandRight ? (float) nextOffset : (float) -nextOffset);
                    animator.start();
                } else {
                    // Older platforms use a TranslateAnimation from the current offset with
                    // fillAfter, so the container stays drawn at the end position until clearMenus
                    // clears the animation.
                    container.clearAnimation();
                    TranslateAnimation anim = new TranslateAnimation(totalOffset, expandRight ? (float) nextOffset : (float) -nextOffset, 0, 0);
                    anim.setFillAfter(true);
                    anim.setDuration(100);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            clearMenus(listener);
                        }
                    });
                    container.startAnimation(anim);
                }
                // totalOffset is updated as soon as the slide starts; clearMenus later resets it
                // to 0.
                totalOffset = nextOffset;
            }
        }
    }

    /**
     * Tears the stack down and resets the shared state; it runs either directly or from an
     * animation callback.
     */
    private void clearMenus(BoxClearListener listener) {
        // The newest panel is captured before the list is cleared so that its type can be checked
        // at the end.
        OptListView last = null;
        if (menuViews != null && menuViews.size() > 0) {
            last = menuViews.get(menuViews.size() - 1);
        }
        // Each wrapper is emptied so that no OptListView is left attached to a wrapper.
        for (OptListView optListView : menuViews) {
            if (optListView.getParent() != null) {
                ((ViewGroup) optListView.getParent()).removeAllViews();
            }
        }
        // Dropping the listener keeps a running slide from calling clearMenus again when it ends
        // or is cancelled, and x is reset so the next stack starts unshifted. The
        // NoSuchMethodError catch covers platform levels without these View methods.
        try {
            container.animate().setListener(null);
            container.setX(0);
        } catch (NoSuchMethodError e) {
        } catch (Exception e) {
        }
        container.removeAllViews();
        menuViews.clear();
        container.clearAnimation();
        totalOffset = 0;
        menuShowing = false;

        if (listener != null) {
            listener.onClear();
        }

        // When a settings option panel was on top, the controller's adjustTopLoadingPosition(true)
        // is called after the panels are gone.
        if (last != null && last.getOptType() == OptListType.SettingOpts && controller != null) {
            controller.adjustTopLoadingPosition(true);
        }
    }

    /**
     * Wraps a panel in its own RelativeLayout, chains the wrapper next to the previous one,
     * appends the panel to menuViews and shifts the container so the newest panels stay visible.
     */
    private void pushMenu(OptListView view, int width, boolean withAnim) {
        if (controller == null) return;
        OptListView lastView = null;
        if (menuViews.size() > 0) {
            lastView = menuViews.get(menuViews.size() - 1);
        }

        RelativeLayout child = new RelativeLayout(controller.getContext());
        // On tablet screens the panel is centred vertically, with a height of maxHeight (or dp_648
        // when maxHeight is 0) plus dp_80; on other screens it fills the wrapper's height.
        if (AppHelper.isTabletScreen()) {
            int menuHeight = (maxHeight > 0 ? maxHeight : container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_648));
            LayoutParams params = new LayoutParams(width,
                    menuHeight + container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_80));
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            child.addView(view, params);
        }
        else {
            child.addView(view, new LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // Wrapper ids start at 100 and rise by one per panel, based on the previous panel's
        // wrapper. The LEFT_OF or RIGHT_OF rule below refers to that id, so the previous panel
        // must still sit inside its wrapper.
        if (lastView == null) {
            child.setId(100);
        }
        else {
            child.setId(((View) lastView.getParent()).getId() + 1);
        }
        LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        if (lastView != null) {
            // Settings wrappers sit to the left of the previous wrapper and live-channel wrappers
            // to its right, so each stack grows inward from its anchored edge.
            params.addRule(expandRight ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF, ((View) lastView.getParent()).getId());
        }
        else {
            // The first wrapper is anchored to the right edge for settings and to the left edge
            // for live channels.
            params.addRule(expandRight ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
            if (AppHelper.isTabletScreen() && expandRight) {
                params.rightMargin = -1;
            }
        }
        container.addView(child, params);

        menuViews.add(view);

        // The newest wrapper gets color_function_bg2 and the one before it returns to
        // color_function_bg1; removeMenu gives bg2 back to the new last wrapper.
        if (lastView != null) {
            ((View) lastView.getParent()).setBackgroundColor(
                    container.getContext().getResources().getColor(R.color.color_function_bg1));
        }
        ((View) view.getParent()).setBackgroundColor(
                container.getContext().getResources().getColor(R.color.color_function_bg2));

        // Only the third-from-last panel adds its width minus its edge offset, and the
        // fourth-from-last adds back its edge offset. After each push, the container therefore
        // hides all but the last two panels and an edge of the third. Example: a third push with
        // w0 = 200 and e0 = 30 sets the offset to 170; a fourth push adds w1 - e1 + e0, giving w0
        // + w1 - e1.
        int nextOffset = totalOffset;
        for (int i = menuViews.size() - 3; i >= 0; i--) {
            if (i == menuViews.size() - 3) {
                nextOffset += menuViews.get(i).getLayoutWidth() - menuViews.get(i).getEdgeOffset();
                if (menuViews.get(i).getNextImage() != null) {
                    // The partly hidden panel's next image points in the direction of growth;
                    // removeMenu sets the opposite drawable when that panel is fully shown again.
                    menuViews.get(i).getNextImage().setImageResource(expandRight ? R.drawable.icon_arrow_right : R.drawable.icon_arrow_left);
                }
            }
            else if (i == menuViews.size() - 4) {
                nextOffset += menuViews.get(i).getEdgeOffset();
            }
        }
        // With one or two panels, nextOffset equals totalOffset and the container does not move.
        if (nextOffset != totalOffset)
        {
            if (Build.VERSION.SDK_INT >= 14) {
                if (withAnim) {
                    ViewPropertyAnimator animator = container.animate();
                    animator.setDuration(100);
                    animator.x(expandRight ? (float) nextOffset : (float) -nextOffset);
                    animator.start();
                }
                else {
                    container.setX(expandRight ? (float) nextOffset : (float) -nextOffset);
                }
            }
            else {
                container.clearAnimation();
                TranslateAnimation anim = new TranslateAnimation(totalOffset, expandRight ? (float) nextOffset : (float) -nextOffset, 0, 0);
                anim.setFillAfter(true);
                // Without animation, the older-platform path runs a zero-length TranslateAnimation
                // with fillAfter to move the container at once.
                anim.setDuration(withAnim ? 100 : 0);
                container.startAnimation(anim);
            }
            totalOffset = nextOffset;
        }
    }

    /**
     * Undoes one pushMenu: it removes the panel's wrapper, gives the new last wrapper the bg2
     * colour and shifts the container back. At least one panel must remain after the removal.
     */
    private void removeMenu(OptListView view) {
        if (container == null) return;
        view.clearAnimation();
        ((ViewGroup) view.getParent()).removeAllViews();
        container.removeView((View) view.getParent());
        menuViews.remove(view);
        ((View) menuViews.get(menuViews.size() - 1).getParent()).setBackgroundColor(
                container.getContext().getResources().getColor(R.color.color_function_bg2));

        int nextOffset = totalOffset;
        // Mirror of pushMenu's loop: it subtracts what the removed panel's push added. Example:
        // with four panels at w0 + w1 - e1, removing the last subtracts w1 - e1 and then e0,
        // returning to w0 - e0.
        for (int i = menuViews.size() - 2; i >= 0; i--) {
            if (i == menuViews.size() - 2) {
                nextOffset -= menuViews.get(i).getLayoutWidth() - menuViews.get(i).getEdgeOffset();
                if (menuViews.get(i).getNextImage() != null) {
                    menuViews.get(i).getNextImage().setImageResource(expandRight ? R.drawable.icon_arrow_left : R.drawable.icon_arrow_right);
                }
            }
            else if (i == menuViews.size() - 3) {
                nextOffset -= menuViews.get(i).getEdgeOffset();
            }
        }
        if (nextOffset != totalOffset)
        {
            if (Build.VERSION.SDK_INT >= 14) {
                ViewPropertyAnimator animator = container.animate();
                animator.setDuration(100);
                animator.x(expandRight ? (float) nextOffset : (float) -nextOffset);
                animator.start();
            }
            else {
                container.clearAnimation();
                TranslateAnimation anim = new TranslateAnimation(totalOffset, expandRight ? (float) nextOffset : (float) -nextOffset, 0, 0);
                anim.setFillAfter(true);
                anim.setDuration(100);
                container.startAnimation(anim);
            }
            totalOffset = nextOffset;
        }
    }

    /**
     * Returns a panel for the type, reading viewCache by ordinal first. A hit only has its adapter
     * notified; a miss inflates a layout, binds it to this callback with the current expandRight
     * and maxHeight, and attaches the adapter for that type. It returns null when there is no
     * container or the type has no branch.
     */
    private OptListView createMenuView(OptListType type) {
        OptListView view = null;
        if (container == null) return view;
        view = viewCache.get(type.ordinal());
        if (view == null) {
            // Live-channel types use opt_listview, or its mipad variant on tablet screens, and the
            // settings types use the opt_listview_right pair; ternaries written in either order
            // pick the same layout.
            if (type == OptListType.LiveChannelCategory) {
                view = (OptListView) LayoutInflater.from(container.getContext()).inflate(
                        AppHelper.isTabletScreen() ? R.layout.opt_listview_mipad : R.layout.opt_listview, null);
                view.bind(this, type, expandRight, maxHeight);

                CategoryAdapter adapter = new CategoryAdapter();
                view.setAdapter(adapter);
            }
            else if (type == OptListType.LiveChannel) {
                view = (OptListView) LayoutInflater.from(container.getContext()).inflate(
                        !AppHelper.isTabletScreen() ? R.layout.opt_listview : R.layout.opt_listview_mipad, null);
                view.bind(this, type, expandRight, maxHeight);

                LiveChannelAdapter adapter = new LiveChannelAdapter();
                view.setAdapter(adapter);
            }
            else if (type == OptListType.LiveChannelOpts) {
                view = (OptListView) LayoutInflater.from(container.getContext()).inflate(
                        !AppHelper.isTabletScreen() ? R.layout.opt_listview : R.layout.opt_listview_mipad, null);
                view.bind(this, type, expandRight, maxHeight);

                LiveChannelOptionAdapter adapter = new LiveChannelOptionAdapter();
                view.setAdapter(adapter);
            }
            else if (type == OptListType.Settings) {
                view = (OptListView) LayoutInflater.from(container.getContext()).inflate(
                        AppHelper.isTabletScreen() ? R.layout.opt_listview_right_mipad : R.layout.opt_listview_right, null);
                view.bind(this, type, expandRight, maxHeight);

                FunctionItemDataAdapter adapter = new FunctionItemDataAdapter();
                view.setAdapter(adapter);
            }
            else if (type == OptListType.SettingOpts) {
                view = (OptListView) LayoutInflater.from(container.getContext()).inflate(
                        !AppHelper.isTabletScreen() ? R.layout.opt_listview_right : R.layout.opt_listview_right_mipad, null);
                view.bind(this, type, expandRight, maxHeight);

                FunctionOptionAdapter adapter = new FunctionOptionAdapter();
                view.setAdapter(adapter);
            }
        }
        else {
            view.getAdapter().notifyDataSetChanged();
        }
        return view;
    }

    /**
     * Function tags for the settings panel, in display order; getFunctionItem resolves each one
     * through the controller.
     */
    private static int[] getSettingIds(boolean isLiveChannel) {
        if (isLiveChannel) {
            return new int[]{1032, 1015, 1009, 1033};
        }
        else {
            return new int[]{1042, 1012, 1038, 1039, 1015, 1009, 1016, 1022, 1018, 1017, 1043};
        }
    }

    /**
     * Maps a tag to the controller method that builds its item. Unlisted tags, and every tag when
     * there is no controller, give null, and showSettingsMenu and refreshSettingsMenu skip nulls.
     */
    private FunctionItemData getFunctionItem(int tag) {
        FunctionItemData item = null;
        if (controller == null) return item;
        switch (tag) {
            case 1009:
                item = controller.getSourceItems();
                break;
            case 1012:
                item = controller.getEpisodeItems();
                break;
            case 1015:
                item = controller.getFrameItems();
                break;
            case 1016:
                item = controller.getDecodeItems();
                break;
            case 1017:
                item = controller.getSpeedItems();
                break;
            case 1018:
                item = controller.getSubtitleItems();
                break;
            case 1022:
                item = controller.getAudioChannelItems();
                break;
            case 1032:
                item = controller.getAudioTrackItems();
                break;
            case 1033:
                item = controller.getProvinceItems();
                break;
            case 1034:
                item = controller.getFavoriteItem();
                break;
            case 1038:
                item = controller.getDefinitionItems();
                break;
            case 1039:
                item = controller.getSiteItems();
                break;
            case 1040:
                // Tag 1040 here builds a plugin function with no name; pushSubMenu and
                // onSelectionSettled build it with a plugin name instead.
                item = PlayerController.createPluginFunction((String) null);
                break;
            case 1042:
                item = controller.getLightExerciseItems();
                break;
            case 1043:
                item = controller.getStereoItems();
                break;
            default:
        }

        return item;
    }

    /**
     * Width in pixels for a panel: fixed for the 1040 option panel, measured from text when a name
     * is given, and taken from a per-type table otherwise.
     */
    private int measureMenuWidth(OptListType type, int tag, String dynamicName) {
        int width = 0;
        if (container == null) return width;

        if (type == OptListType.SettingOpts && tag == 1040) {
            width = container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_260);
        }
        else if (!Utility.stringIsEmpty(dynamicName)) {
            Paint textPaint = new Paint();
            textPaint.setTextSize(container.getContext().getResources().getDimension(R.dimen.sp_26));
            // The width is the text width at sp_26 plus dp_80, raised to at least dp_160 for tag
            // 1042 and capped at dp_260 for option panels or dp_350 for others. Example: a name
            // measuring 120 px, with dp_80 at 60 px, gives 180 px, which stands unless the cap is
            // lower.
            width = (int) textPaint.measureText(dynamicName) + container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_80);
            int minWidth = tag == 1042
                    ? container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_160) : 0;
            width = Math.max(width, minWidth);
            int maxWidth = type == OptListType.SettingOpts ?
                    container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_260) :
                    container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_350);
            width = Math.min(maxWidth, width);
        }
        else {
            // Without a name, each type has a fixed width; settings option panels for tags 1032
            // and 1012 use dp_260, and other option panels use dp_160.
            if (type == OptListType.LiveChannelCategory) {
                    width = container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_170);
            }
            else if (type == OptListType.LiveChannel) {
                width = container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_350);
            }
            else if (type == OptListType.LiveChannelOpts) {
                width = container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_160);
            }
            else if (type == OptListType.Settings) {
                width = container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_188);
            }
            else if (type == OptListType.SettingOpts && tag == 1032) {
                width = container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_260);
            }
            else if (type == OptListType.SettingOpts && tag == 1012) {
                width = container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_260);
            }
            else if (type == OptListType.SettingOpts) {
                width = container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_160);
            }
            else {
                width = container.getContext().getResources().getDimensionPixelSize(R.dimen.dp_160);
            }
        }
        return width;
    }

    @Override
    public void onNext(OptListView view) {
        pushSubMenu(view, true);
    }

    /**
     * Expands the selected row of the newest panel into one more panel. The call does nothing when
     * view is itself the newest panel or the newest panel is empty, so a request from any other
     * panel opens a child of the newest.
     */
    private void pushSubMenu(OptListView view, boolean withAnim) {
        if (container == null || this.controller == null || menuViews.size() <= 0) return;
        OptListView lastView = menuViews.get(menuViews.size() - 1);
        if (lastView == view || lastView.getAdapter().getCount() == 0) return;
        lastView.requestFocus();
        lastView.setCustomState(true);

        Object value = null;
        OptListType type = OptListType.None;
        FunctionItemData func = null;
        String dynamicName = null;
        OptListView subView = null;
        int tag = 0;

        // The next panel depends on the newest panel's type: a category opens its channels, a
        // channel opens its options, a function opens its options, and an option list for tag 1041
        // or 1042 opens a third panel.
        if (lastView.getOptType() == OptListType.LiveChannelCategory) {
            type = OptListType.LiveChannel;
            subView = createMenuView(OptListType.LiveChannel);
            Category category = (Category) lastView.getSelectedItem();
            // categoryId follows the category whose channels are opened, for use when a channel is
            // confirmed.
            categoryId = category.value;
            subView.setTitle(category.name);
            subView.addData(LiveChannelManager.getInstance().getPlayList(category.value, (LiveChannel) controller.getPlayItem()));
            subView.setSelectedPosition(((LiveChannelAdapter) subView.getAdapter()).getInitialPosition());
        }
        else if (lastView.getOptType() == OptListType.LiveChannel) {
            type = OptListType.LiveChannelOpts;
            value = lastView.getSelectedItem();
            if (value != null) {
                subView = createMenuView(OptListType.LiveChannelOpts);
                subView.addData((LiveChannel) value);
                subView.setSelectedPosition(0);
            }
        }
        else if (lastView.getOptType() == OptListType.Settings) {
            type = OptListType.SettingOpts;
            value = lastView.getSelectedItem();
            func = (FunctionItemData) value;

            subView = createMenuView(OptListType.SettingOpts);
            subView.setTitle(getOptionTitle(func));
            subView.addData(func);
            subView.setSelectedPosition(func.index);
            tag = func.tag;
        }
        else if (lastView.getOptType() == OptListType.SettingOpts) {
            FunctionOptionAdapter adapter = (FunctionOptionAdapter) lastView.getAdapter();
            // For 1041 with a WebVideoPlayList provider, the selected row's position picks the
            // episode list from the controller, and the panel is sized by the tag 1012 rules.
            if (adapter != null && adapter.getFunctionData() != null && adapter.getFunctionData().tag == 1041 && controller != null) {
                PlayListProvider playListProvider = controller.getPlayListProvider();
                if (playListProvider != null && playListProvider instanceof WebVideoPlayList) {
                    int pos = lastView.getSelectedPosition();
                    func = controller.getPlaylistEpisodes(pos);

                    type = OptListType.SettingOpts;
                    subView = createMenuView(OptListType.SettingOpts);
                    // Clearing with null first means a missing episode list shows as an empty
                    // panel with an empty title.
                    subView.addData((Object) null);
                    if (func != null) {
                        subView.setTitle(getOptionTitle(func));
                        subView.addData(func);
                        subView.setSelectedPosition(func.index);
                        dynamicName = func.getMaxLengthName();
                    }
                    else {
                        subView.setTitle("");
                        subView.addData((Object) null);
                    }
                    tag = 1012;
                }
            }
            else if (adapter != null && adapter.getFunctionData() != null
                    && adapter.getFunctionData().tag == 1042 && controller != null) {
                // For 1042, a non-empty String value on the selected row names a plugin whose
                // function fills the panel; tag 1040 then fixes the width at dp_260.
                value = adapter.getValueAt(lastView.getSelectedPosition());
                String pluginName = (value == null || !(value instanceof String)) ? null : (String) value;

                func = !(Utility.stringIsEmpty(pluginName)) ? PlayerController.createPluginFunction(pluginName) : null;

                type = OptListType.SettingOpts;
                subView = createMenuView(OptListType.SettingOpts);
                subView.addData((Object) null);
                if (func != null) {
                    subView.setTitle(getOptionTitle(func));
                    subView.addData(func);
                    subView.setSelectedPosition(func.index);
                    dynamicName = func.getMaxLengthName();
                }
                else {
                    subView.setTitle("");
                    subView.addData((Object) null);
                }
                tag = 1040;
            }
        }

        // A panel with no selected item is pushed with width 0 and no slide-in, but it still joins
        // menuViews.
        int width = subView != null && subView.getAdapter() != null && subView.getAdapter().getSelectedItem() != null ?
                measureMenuWidth(type, tag, dynamicName) : 0;
        if (subView != null) {
            pushMenu(subView, width, withAnim);

            if (withAnim && width > 0) {
                // The new panel slides in over 100 ms from one panel width outward to its place.
                TranslateAnimation anim = new TranslateAnimation(expandRight ? (float) width : (float) -width, 0, 0, 0);
                anim.setDuration(100);
                subView.startAnimation(anim);
                subView.postInvalidate();
            }
        }
    }

    @Override
    public void onPrevious(OptListView view) {
        if (menuViews.size() <= 1 || view == menuViews.get(0)) return;
        if (view == menuViews.get(menuViews.size() - 1)) {
            menuViews.get(menuViews.size() - 2).requestFocus();
            menuViews.get(menuViews.size() - 1).setCustomState(false);
        }
        else {
            // This branch needs at least three panels, since it focuses the third-from-last.
            menuViews.get(menuViews.size() - 3).requestFocus();
            menuViews.get(menuViews.size() - 2).setCustomState(false);

            final OptListView last = menuViews.get(menuViews.size() - 1);
            last.clearAnimation();

            // A panel not yet laid out has width 0 and is removed at once; otherwise it slides out
            // over 100 ms and removeMenu runs when the slide ends.
            int width = last.getWidth();
            if (width <= 0) {
                removeMenu(last);
            }
            else {
                TranslateAnimation anim = new TranslateAnimation(0, expandRight ? (float) width : (float) -width, 0, 0);
                anim.setDuration(100);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        removeMenu(last);
                    }
                });
                last.startAnimation(anim);
                last.postInvalidate();
            }
        }
    }

    @Override
    public void onConfirm(OptListView view) {
        // Confirming a category or function row does nothing here. Any IndexOutOfBoundsException
        // raised in the body ends the call, leaving in place whatever already ran.
        try {
            if (container == null || controller == null) return;
            if (view.getOptType() == OptListType.LiveChannelCategory) {
            } else if (view.getOptType() == OptListType.LiveChannel) {
                LiveChannelAdapter adapter = (LiveChannelAdapter) view.getAdapter();
                if (adapter.getItemCount() <= 0) return;
                PlayList list = adapter.getPlayList();
                if (list == null || list.isEmpty()) return;
                // The selected position is folded into the item count with modulo, and a negative
                // result becomes 0. Example: with 50 channels, position 123 plays channel 23.
                int pos = view.getSelectedPosition() % adapter.getItemCount();
                if (pos < 0) {
                    pos = 0;
                }
                list.setCurrentPos(pos);

                PlayItem playItem = list.getCurrentItem();
                // The confirmed channel records the category it was chosen from.
                if (playItem != null && playItem instanceof LiveChannel) {
                    ((LiveChannel) playItem).cid = categoryId;
                }
                // The whole list goes to the controller as command 1012, with its current position
                // set just above.
                controller.sendCommand(1012, list);
                view.getAdapter().notifyDataSetChanged();
            } else if (view.getOptType() == OptListType.LiveChannelOpts) {
                LiveChannelOptionAdapter adapter = (LiveChannelOptionAdapter) view.getAdapter();
                Object value = adapter.getChannel();
                // The channel held by the options adapter is sent as command 1034.
                controller.sendCommand(1034, value);

                // The favourites category is rebuilt after the option command. A non-empty list
                // moves the cursor to its initial channel. An empty list closes the channel panel
                // too.
                if (categoryId == Category.LIVEFAVORITES && menuViews.size() > 1) {
                    // catView is the channel panel, the parent of this options panel.
                    OptListView catView = menuViews.get(menuViews.size() - 2);
                    PlayList list = LiveChannelManager.getInstance().getPlayList(categoryId, (LiveChannel) controller.getPlayItem());
                    if (list.size() > 0) {
                        catView.addData(list);
                        catView.setSelectedPosition(((LiveChannelAdapter) catView.getAdapter()).getInitialPosition());
                        LiveChannel newChannel = (LiveChannel) catView.getSelectedItem();
                        adapter.setSelectedItem(newChannel);
                        view.setSelectedPosition(0);
                        onPrevious(view);
                    } else {
                        catView.addData(list);
                        onPrevious(catView);
                    }
                } else {
                    view.getAdapter().notifyDataSetChanged();
                }
            } else if (view.getOptType() == OptListType.Settings) {
            } else if (view.getOptType() == OptListType.SettingOpts) {
                FunctionOptionAdapter adapter = (FunctionOptionAdapter) view.getAdapter();
                FunctionItemData func = adapter.getFunctionData();

                int pos = view.getSelectedPosition();
                // Only a move to a new, non-negative row acts. The stored index changes only when
                // canSelected allows it, but the command with the row's value is sent either way,
                // and the function panel is redrawn.
                if (func.index != pos && pos >= 0) {
                    if (func.canSelected(pos)) {
                        func.index = pos;
                    }
                    controller.sendCommand(func.tag, adapter.getValueAt(pos));
                    menuViews.get(menuViews.size() - 2).getAdapter().notifyDataSetChanged();
                }
                view.getAdapter().notifyDataSetChanged();
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    @Override
    public boolean canShowNext(ListBaseAdapter adapter, int pos) {
        if (adapter != null) {
            if (adapter instanceof LiveChannelOptionAdapter) {
                return false;
            }
            else if (adapter instanceof FunctionOptionAdapter) {
                if (((FunctionOptionAdapter) adapter).getFunctionData() != null
                    && ((FunctionOptionAdapter) adapter).getFunctionData().tag == 1041 && controller != null) {
                    PlayListProvider playListProvider = controller.getPlayListProvider();
                    if (playListProvider != null && playListProvider instanceof WebVideoPlayList) {
                        PlayList playList = ((WebVideoPlayList) playListProvider).getPlayList(pos);
                        if (playList != null && playList.size() > 1) return true;
                    }
                }
                else if (((FunctionOptionAdapter) adapter).getFunctionData() != null
                        && ((FunctionOptionAdapter) adapter).getFunctionData().tag == 1042 && controller != null) {
                    Object value = ((FunctionOptionAdapter) adapter).getValueAt(pos);
                    return value != null && value instanceof String;
                }
                return false;
            }
        }

        return true;
    }

    @Override
    public void onSelectionSettled(OptListView source) {
        if (source == null || controller == null || menuViews == null || menuViews.size() <= 1 || source != menuViews.get(menuViews.size() - 2)) return;
        final OptListView last = menuViews.get(menuViews.size() - 1);
        if (last == null) return;

        Object value;
        FunctionItemData func;
        boolean clearAnim = false;

        if (last.getOptType() == OptListType.LiveChannelOpts) {
            last.addData((LiveChannel) source.getSelectedItem());
            last.setSelectedPosition(0);
            // clearAnim makes the reloaded panel slide in again from its outer side.
            clearAnim = true;
        }
        else if (last.getOptType() == OptListType.LiveChannel) {
            Category category = (Category) source.getSelectedItem();
            if (category == null) return;
            categoryId = category.value;
            last.setTitle(category.name);
            last.addData(LiveChannelManager.getInstance().getPlayList(category.value, (LiveChannel) controller.getPlayItem()));
            last.setSelectedPosition(((LiveChannelAdapter) last.getAdapter()).getInitialPosition());
            clearAnim = true;
        }
        else if (last.getOptType() == OptListType.SettingOpts) {
            // An option list as parent means the third settings panel, where 1041 rows give
            // episode lists and 1042 rows give plugin functions, as in pushSubMenu. A function
            // list as parent gives the selected function directly.
            if (source.getOptType() == OptListType.SettingOpts) {
                FunctionOptionAdapter adapter = (FunctionOptionAdapter) source.getAdapter();
                if (adapter != null && adapter.getFunctionData() != null
                    && adapter.getFunctionData().tag == 1041 && controller != null) {
                    PlayListProvider playListProvider = controller.getPlayListProvider();
                    if (playListProvider != null && playListProvider instanceof WebVideoPlayList) {
                        int pos = source.getSelectedPosition();
                        func = controller.getPlaylistEpisodes(pos);
                    }
                    else {
                        func = null;
                    }
                }
                else if (adapter != null && adapter.getFunctionData() != null
                        && adapter.getFunctionData().tag == 1042 && controller != null) {
                    value = adapter.getValueAt(source.getSelectedPosition());
                    String dynamicName = (value == null || !(value instanceof String)) ? null : (String) value;

                    func = !(Utility.stringIsEmpty(dynamicName)) ? PlayerController.createPluginFunction(dynamicName) : null;
                }
                else {
                    func = null;
                }
            }
            else {
                func = (FunctionItemData) source.getSelectedItem();
            }

            int width = 0;
            if (func == null) {
                last.setTitle("");
                last.addData((Object) null);
            }
            else {
                last.setTitle(getOptionTitle(func));
                last.addData(func);
                last.setSelectedPosition(func.index);
                // Below platform level 11, the cursor is set again in a posted Runnable, reading
                // the function the panel holds by then.
                if (Build.VERSION.SDK_INT < 11) {
                    last.post(new Runnable() {
                        @Override
                        public void run() {
                            FunctionItemData func = (FunctionItemData) last.getData();
                            if (func != null) {
                                last.setSelectedPosition(func.index);
                            }
                        }
                    });
                }

                // Widths follow the same measureMenuWidth rules as the first push, so moving the
                // cursor can widen or narrow the panel; an empty panel gets width 0.
                width = measureMenuWidth(OptListType.SettingOpts, func.tag, func.getMaxLengthName());
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) last.getLayoutParams();
            // From level 11 the width animates over 100 ms from the old layout width to the new
            // one, and adjustTopLoadingPosition runs when the animation ends; older platforms set
            // the width at once and call it straight away.
            if (params.width != width) {
                if (Build.VERSION.SDK_INT >= 11) {
                    ValueAnimator animator = ValueAnimator.ofInt(params.width, width);
                    animator.setDuration(100);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int newWidth = (Integer) valueAnimator.getAnimatedValue();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) last.getLayoutParams();
                            Utility.LogD("my", String.valueOf(newWidth));
                            // The layout params are replaced only when the animated value differs
                            // from the current width.
                            if (params.width != newWidth) {
                                params.width = newWidth;
                                last.setLayoutParams(params);
                            }
                        }
                    });
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (controller != null) {
                                controller.adjustTopLoadingPosition(true);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    animator.start();
                } else {
                    params.width = width;
                    last.setLayoutParams(params);
                    if (controller != null) {
                        controller.adjustTopLoadingPosition(true);
                    }
                }
            }

            // A settings panel slides in again only when it has content and so a non-zero width.
            clearAnim = width > 0;
        }

        if (clearAnim) {
            last.clearAnimation();

            // getWidth is read here, before any width change above has been laid out.
            int width = last.getWidth();
            TranslateAnimation anim = new TranslateAnimation(expandRight ? (float) width : (float) -width, 0, 0, 0);
            anim.setDuration(100);
            last.startAnimation(anim);
            last.postInvalidate();
        }
    }

    @Override
    public void onItemPicked(OptListView view) {
        if (view.getOptType() == OptListType.LiveChannelCategory && menuViews.size() > 2) {
            onPrevious(menuViews.get(1));
        }
        else if (view.getOptType() == OptListType.LiveChannel && menuViews.size() < 3) {
            pushSubMenu(menuViews.get(0), true);
        }
    }
}
