/*
 * Wraps a single SplashAd: showSplash creates it in the given container, maps its callbacks onto
 * the three-method SplashAdListener and opens it, and release clears the ad and drops it. Closing
 * the ad releases it automatically, while a click only reports onClosed.
 */
package com.jalronor.android.partner;

import android.app.Activity;
import android.view.ViewGroup;

import com.db.android.api.listener.AdListener;
import com.db.android.api.type.SplashAd;

/**
 * 开屏广告控制器。
 * 封装 SplashAd 的创建、展示和释放。
 */
public final class SplashAdController {

    public interface SplashAdListener {
        void onOpened();
        void onFailed();
        void onClosed();
    }

    /**
     * Null before showSplash and after release, so repeated release calls do nothing.
     */
    private SplashAd splashAd = null;

    /**
     * 显示开屏广告。
     *
     * @param activity      Activity
     * @param adContainer   广告容器 ViewGroup
     * @param listener      广告事件回调
     */
    public void showSplash(Activity activity, ViewGroup adContainer,
                           final SplashAdListener listener) {
        // Each call creates a new ad and overwrites the held reference.
        splashAd = new SplashAd(activity, adContainer);
        splashAd.setmListener(new AdListener() {
            @Override
            public void onAdOpened(boolean success) {
                if (listener != null) {
                    // The success flag alone chooses between onOpened and onFailed.
                    if (success) {
                        listener.onOpened();
                    } else {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onAdCloseed() {
                if (listener != null) listener.onClosed();
                // Runs after the listener, so the ad still exists while onClosed executes.
                release();
            }

            @Override
            public void onAdClick() {
                if (listener != null) {
                    // A click does not release the ad; release happens only through onAdCloseed or
                    // an explicit call.
                    listener.onClosed(); // 点击也算关闭
                }
            }
        });
        splashAd.open();
    }

    /**
     * 释放广告资源。
     */
    public void release() {
        if (splashAd != null) {
            splashAd.onClear();
            splashAd = null;
        }
    }
}
