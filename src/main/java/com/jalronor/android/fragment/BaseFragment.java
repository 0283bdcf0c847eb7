package com.jalronor.android.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;

import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.ListenerHandler;

import java.lang.ref.WeakReference;

/**
 * Base for app fragments: creates a message handler once the activity exists and reports each
 * fragment's class name to analytics.
 */
public abstract class BaseFragment extends Fragment {
    private PopupWindow popupWindow;
    public FragmentHandler handler = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created here, not in the constructor, so it exists only while the view is
        // alive; onDestroyView nulls it again.
        handler = new FragmentHandler(this);
        String fragmentName = this.getClass().getSimpleName();
        AnalyticsHelper.onEvent(getActivity(), "Fragment", fragmentName);
    }

    @Override
    public void onDestroyView() {
        if (popupWindow != null) {
            try {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            } catch (Exception e) {

            }
        }
        // Drops any pending refresh messages before the handler is released, so none reach
        // refreshData after the view is gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public static boolean isPreloadEnabled() {
        return false;
    }

    public static boolean isLazyLoadEnabled() {
        return false;
    }

    /**
     * The back key, handed on while a menu fragment is shown; its only caller, the tile home screen, never shows
     * one (its menuController stays null), so no fragment has anything to close.
     */
    public static void handleBackPressed() {
    }

    /**
     * Refreshes the fragment's content; called by {@link FragmentHandler} while the fragment is attached.
     */
    public abstract void refreshData();

    /**
     * Holds the fragment weakly so that queued messages do not keep a destroyed fragment in
     * memory.
     */
    public static final class FragmentHandler extends ListenerHandler {
        WeakReference<BaseFragment> fragmentRef;

        public FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            BaseFragment fragment = fragmentRef.get();
            // Skips the refresh when the fragment was collected, detached, being removed or has no
            // activity, since refreshData may touch views.
            if (fragment == null || fragment.isDetached() || fragment.isRemoving() || fragment.getActivity() == null)
                return;
            if (fragment != null)
                fragment.refreshData();
        }
    }
}
