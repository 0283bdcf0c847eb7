/*
 * Plays paid-SDK video described by a play-source URL with scheme moli and host cibn.paid, and
 * passes the SDK player's events on as the app's play events. The constructor reads package,
 * product and episode ids, vid and the paid and preview flags from the query. It then starts full
 * playback, a preview, or, if neither is allowed, the pay page. When a preview ends,
 * requestPayPage subscribes this player to notify_paidstate_changed and opens the pay page. A
 * matching broadcast then restarts full playback. Close releases the SDK player and the
 * subscription.
 */
package com.jalronor.android.partner;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvidor.paidsdk.player.CIBNPlayer;
import com.evvidor.paidsdk.player.OnPlayerEventListener;
import com.evvidor.paidsdk.sdk.CIBNPaidPackage;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.StatReporter;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.activity.PayActivity;

import java.util.Map;

public final class CibnPaidPlayer extends BasePlayer implements OnPlayerEventListener, MRObserver {

    /**
     * Null until the SDK returns a player and again after Close; every control method checks it
     * first.
     */
    private CIBNPlayer player = null;
    private boolean playerReady = false;
    /**
     * Play before onPrepared only sets this flag, and onPrepared starts playback when it sees it.
     */
    private boolean playWhenReady = false;
    /**
     * Makes onCompletion act once per playback; it is reset when a purchase restarts full
     * playback.
     */
    private boolean completed = false;
    private String packageId = null;
    private String productId = null;
    private String episodeId = null;
    /**
     * Taken from the play source context, not the URL, and passed unchanged to the SDK and to the
     * product.
     */
    private Map<String, String> params = null;
    private boolean paid = false;
    private boolean preview = true;
    private int vid = 0;
    /**
     * Set when playback starts so that onPrepared sends event 317 only once.
     */
    private boolean pendingStart = false;
    private int position = 0;
    /**
     * Captured at completion; after a purchase it becomes the start position of full playback.
     */
    private int duration = 0;


    static final String PAID_URL_SCHEME = "moli";
    static final String CIBN_PAID_URL_HOST = "cibn.paid";
    static final String PAID_URL_PACKAGE_ID = "packageId";
    static final String PAID_URL_PRODUCT_ID = "productId";
    static final String PAID_URL_EPISODE_ID = "episodeId";
    static final String PAID_URL_PARAMS = "params";
    static final String PAID_URL_VID = "vid";
    static final String PAID_URL_PAID = "paid";
    static final String PAID_URL_PREVIEW = "preview";


    /**
     * A URL with any other scheme or host is ignored. No SDK player is created, so the control
     * methods fall back to their null-player defaults.
     */
    public CibnPaidPlayer(Context context, BasePlaySource playSource, int startPosition, com.belnovio.android.player.OnPlayerEventListener listener) {
        super(context, playSource, listener);

        if (!Utility.stringIsEmpty(playSource.url)) {
            Uri uri = Uri.parse(playSource.url);
            if (PAID_URL_SCHEME.equalsIgnoreCase(uri.getScheme())
                    && CIBN_PAID_URL_HOST.equalsIgnoreCase(uri.getHost())) {
                packageId = uri.getQueryParameter(PAID_URL_PACKAGE_ID);
                productId = uri.getQueryParameter(PAID_URL_PRODUCT_ID);
                episodeId = uri.getQueryParameter(PAID_URL_EPISODE_ID);
                params = (Map<String, String>)playSource.getContextValue(PAID_URL_PARAMS);
                vid = Utility.parseInt(uri.getQueryParameter(PAID_URL_VID));
                paid = Utility.parseInt(uri.getQueryParameter(PAID_URL_PAID)) == 1;
                preview = Utility.parseInt(uri.getQueryParameter(PAID_URL_PREVIEW)) == 1;

                pendingStart = true;

                // Event 315 is sent through the UI thread with no delay, independent of whether
                // the SDK later prepares a player.
                Utility.postInUIThread(new Runnable() {

                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.arg1 = 315;
                        msg.arg2 = 0;
                        sendEvent("notify_playevent", null, msg);
                    }
                }, 0L);

                // Cases: paid=1 plays fully from startPosition; paid unset but preview=1 plays a
                // preview with no start position; otherwise no player is made and the pay page
                // opens.
                if (paid || preview) {
                    if (paid) {
                        player = CIBNPaidPackage.getInstance().playVideoM2(packageId, productId, episodeId,
                                startPosition, params, this);
                    } else {
                        player = CIBNPaidPackage.getInstance().previewVideoM2(packageId, productId, episodeId,
                                params, this);
                    }
                } else {
                    requestPayPage();
                }
            }
        }
    }

    public void Play() {
        if (playerReady && player != null) {
            player.Play();
        } else {
            playWhenReady = true;
        }
    }

    public void Pause() {
        if (player != null) {
            player.Pause();
        }

    }

    /**
     * Sends event 301 after the base close and before releasing the SDK player. It then
     * unsubscribes from paid-state broadcasts so a later purchase cannot restart a closed player.
     */
    public void Close() {
        super.Close();

        Message msg = new Message();
        msg.arg1 = 301;
        sendEvent("notify_playevent", null, msg);

        if (player != null) {
            player.Close();
            player = null;
        }

        ObserverManager.getInstance().removeObserver(this);
        this._videosurface = null;
    }

    public void Seek(int pos) {
        if (player != null) {
            player.Seek(pos);
        }
    }

    public int GetPos() {
        return player != null ? player.GetPos() : 0;
    }

    public int GetDuration() {
        return player != null ? player.GetDuration() : 0;
    }

    public int GetPlayerType() {

        return 4;
    }

    public int GetPlayerState() {
        return 0;
    }

    public boolean isMusic() {
        return false;
    }

    public String getMInfo() {
        return null;
    }

    public String getMState() {
        return null;
    }

    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void onSurfaceCreated(SurfaceHolder holder) {

    }

    public void onSurfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Prepared state is recorded even if the player was closed meanwhile; playback and the play
     * callback need a live player.
     */
    public void onPrepared(CIBNPlayer player) {
        playerReady = true;
        if (this.player != null && playWhenReady) {
            this.player.Play();
        }

        if (this.player != null && this._playerEventListener != null && this._playSource != null) {
            _playerEventListener.onPlayerPlay(this, _playSource.url);
        }

        if (pendingStart) {
            Message msg = new Message();
            msg.arg1 = 317;
            msg.arg2 = 0;
            sendEvent("notify_playevent", null, msg);
            pendingStart = false;
        }
    }

    public void onSeekComplete(CIBNPlayer player) {
        Message msg = new Message();
        msg.arg1 = 310;
        msg.arg2 = 0;
        sendEvent("notify_playevent", this, msg);
    }

    /**
     * The SDK's code and detail are dropped, and the listener always gets -1.
     */
    public void onPlayerError(CIBNPlayer player, int code, String detail) {
        if (this._playerEventListener != null) {
            _playerEventListener.onPlayerError(-1);
        }
    }

    public void onBuffering(CIBNPlayer player, int percent) {
        Message msg = new Message();
        msg.arg1 = 308;
        msg.arg2 = percent;
        sendEvent("notify_playevent", null, msg);
    }

    public void onPlayStateChanged(CIBNPlayer player, int state) {

    }

    public void onPositionChanged(CIBNPlayer player, int pos) {

    }

    public void onVideoSizeChanged(CIBNPlayer player, int width, int height) {
        _videoWidth = width;
        _videoHeight = height;
        // Non-positive sizes are stored but do not ask the listener to update the aspect.
        if (this._videoWidth <= 0 || this._videoHeight <= 0) {
            return;
        }
        if (this._playerEventListener != null && this._playerEventListener != null) {
            this._playerEventListener.onSetVideoAspect(this);
        }

    }

    /**
     * A preview ending leads to the pay page, while a paid playback ending sends event 304 with
     * the duration. Repeats and calls after Close are ignored.
     */
    public void onCompletion(CIBNPlayer player) {
        if (completed || this.player == null) {
            return;
        }

        completed = true;

        // If either SDK call throws, position and duration keep their earlier values, which start
        // at 0.
        try {
            position = this.player.GetPos();
            duration = this.player.GetDuration();
        } catch (Exception e) {

        }

        if (paid) {

            Message msg = new Message();
            msg.arg1 = 304;
            msg.arg2 = duration;
            sendEvent("notify_playevent", null, msg);

        } else {

            requestPayPage();

        }

    }

    public void onSurfaceViewCreated(CIBNPlayer player, SurfaceView sv) {
        this._videosurface = sv;
        if (_playerEventListener != null) {
            _playerEventListener.onCreateSurfaceView(sv);
        }
    }

    /**
     * Acts only on a paid-state broadcast whose seriesCode equals this productId while still
     * unpaid. It then replaces the preview player with full playback.
     */
    public void notify(String key, Object object, Object arg2) {
        if ("notify_paidstate_changed".equals(key)) {
            String seriesCode = (String)arg2;
            if (!Utility.stringIsEmpty(seriesCode) && seriesCode.equals(productId)
                    && !paid) {
                // Event 308 goes out with 0 before the switch, the same event onBuffering sends
                // with its percent.
                Message msg = new Message();
                msg.arg1 = 308;
                msg.arg2 = 0;
                sendEvent("notify_playevent", null, msg);

                paid = true;

                if (player != null) {
                    player.Close();
                    player = null;
                }

                completed = false;

                // Restarts from the duration captured when the preview completed, or from 0 if it
                // never completed.
                player = CIBNPaidPackage.getInstance().playVideoM2(packageId, productId, episodeId,
                        duration, params, this);
            }
        }
    }

    /**
     * Opens the pay page for this video's product after reporting the preview completion with its
     * vid.
     */
    private void requestPayPage() {

        CibnPaidItem product = new CibnPaidItem(packageId, productId, episodeId, params);
        product.setPaid(paid);

        // The subscription is made before the pay page opens, so a purchase completed there
        // reaches notify.
        ObserverManager.getInstance().addObserver("notify_paidstate_changed", this);

        Map<String, String> statParams = product.toTrackingMap();
        StatReporter.reportAction(StatReporter.cibnPaidPreviewCompletedEvent, new String[] {
                "vid"
        }, new String[] {
                String.valueOf(vid)
        }, statParams);

        CibnPaidManager.getInstance().openPayPage((MRBaseActivity)Utility.getCurrentContext(), product, "0", vid, new PayActivity.PayCallback() {

            @Override
            public void onComplete() {
                // Only while still unpaid: the playback is marked completed and event 304 is sent
                // with the duration and 1 as its object.
                if (!paid) {
                    completed = true;

                    Message msg = new Message();
                    msg.arg1 = 304;
                    msg.arg2 = duration;
                    sendEvent("notify_playevent", 1, msg);
                }
            }

            });

    }
}
