/*
 * Hosts the player's settings panel, filling a function container with item views whose data comes
 * from a PlayerController. refreshItems picks a list of item keys depending on whether the playing
 * item is a LiveChannel, and getFunctionItemData maps each key to the matching controller getter
 * before the view with the data's tag is updated. refreshItem does the same for a single key.
 * Everything depends on controller and functionContainer, which onDetachedFromWindow clears along
 * with the child views.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalronor.android.R;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.view.FunctionContainerView;
import com.jalronor.android.view.FunctionItemView;
import com.jalronor.android.view.widget.BounceListView;

/**
 * 播放器设置界面
 *
 */
public class SettingView extends RelativeLayout {

    public SettingView(Context context) {
        super(context);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        if (!isInEditMode()) {
            View layout = findViewById(R.id.SettingviewLayout);
            if ( layout != null) {
                // A zero-length alpha animation from 1 to 0 with fill-after makes the settings
                // layout fully transparent at once while it keeps its size and place in the
                // layout.
                AlphaAnimation aa = new AlphaAnimation (1.0f, 0.0f);
                aa.setDuration(0);
                aa.setRepeatCount(0);
                aa.setFillAfter(true);
                layout.startAnimation(aa);
            }
            functionContainer = (FunctionContainerView)findViewById(R.id.FunctionContainerView);
        }
        super.onFinishInflate();
    }
    
    private PlayerController controller = null;
    
    public final void refreshItems(PlayItem item) {
        boolean isLiveItem = item instanceof LiveChannel;
        // Without a controller or the function container nothing is refreshed, and no item views
        // are touched.
        if (controller != null && functionContainer != null) {
            int[] items = null;
            // Live channels and other items get different key lists; each key must be one that
            // getFunctionItemData handles, or its lookup returns null and is skipped.
            if (isLiveItem) {
                items = new int[] {1034, 1032, 1015, 1009, 1033};
            } else {
                items = new int[] {1012, 1032, 1015, 1009, 1016, 1022, 1018, 1017};
            }

            for (int key : items) {
                FunctionItemData itemData = getFunctionItemData(key);
                if (itemData != null) {
                    // Item views are found by the tag on the returned data, not by the key used to
                    // request it.
                    FunctionItemView itemView = (FunctionItemView)functionContainer.findViewWithTag(itemData.tag);
                    if (itemView != null) {
                        itemView.setItemData(itemData);
                    }
                }
            }
        }
    }
    
    public final void refreshItem(int itemKey) {

        // Here the key itself is the tag, boxed to an Integer, so the item view's tag must equal
        // that Integer.
        FunctionItemView itemView = (FunctionItemView)functionContainer.findViewWithTag(itemKey);
        if (itemView != null) {
            FunctionItemData itemData = getFunctionItemData(itemKey);
            if (itemData != null) {
                itemView.setItemData(itemData);
            }
        }
    }
    
    private FunctionItemData getFunctionItemData(int itemKey) {
        FunctionItemData itemData = null;
        if (controller != null) {
            // Unknown keys, and any call while controller is null, fall through and return null.
            switch (itemKey) {
            case 1015:
                itemData = controller.getFrameItems();
                break;
            case 1012:
                itemData = controller.getEpisodeItems();
                break;
            case 1034:
                itemData = controller.getFavoriteItem();
                break;
            case 1032:
                itemData = controller.getSourceItems();
                break;
            case 1033:
                itemData = controller.getProvinceItems();
                break;
            case 1022:
                itemData = controller.getSubtitleItems();
                break;
            case 1016:
                itemData = controller.getSpeedItems();
                break;
            case 1018:
                itemData = controller.getAudioChannelItems();
                break;
            case 1009:
                itemData = controller.getDecodeItems();
                break;
            case 1017:
                itemData = controller.getAudioTrackItems();
                break;
            default:
                break;
            }
        }
        return itemData;
    }

    public final LinearLayout getSettingLayout() {
        // Looked up on every call rather than cached, so after onDetachedFromWindow removes the
        // children this returns null.
        return (LinearLayout)findViewById(R.id.SettingviewLayout);
    }

    private BounceListView leftList = null;
    private BounceListView rightList = null;
    private FunctionContainerView functionContainer;
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the focus request until after attachment has completed on the UI
                // thread.
                requestFocus();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        View layout = findViewById(R.id.SettingviewLayout);
        if (layout != null) {
            // Clearing the animation drops the fill-after transparency applied at inflation.
            layout.clearAnimation();
        }
        if (leftList != null) {
            leftList.setAdapter(null);
            leftList = null;
        }
        if (rightList != null) {
            rightList.setAdapter(null);
            rightList = null;
        }
        if (functionContainer != null) {
            functionContainer.removeAllViews();
            functionContainer = null;
        }
        // The controller and child views are released, so refreshItems does nothing until the
        // panel is set up again.
        controller = null;
        this.removeAllViews();
        super.onDetachedFromWindow();
    }
    
}
