/*
 * A SurfaceView that registers itself as its own holder's callback. It forwards surface created,
 * changed and destroyed events to the CIBNBasePlayer that owns it. On destroy it also releases the
 * Surface, and destory() detaches the player so later callbacks are ignored.
 */
package com.evvidor.paidsdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VoutSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

    public SurfaceHolder holder;
    private CIBNBasePlayer _owner_player = null;

    public VoutSurfaceView(Context context, CIBNBasePlayer player){
        super(context);
        holder = getHolder();
        // Without this registration the three surface methods below would never be called.
        holder.addCallback(this);
        _owner_player = player;
    }

    public void surfaceChanged(SurfaceHolder sh, int format, int width, int height){
        if (null != _owner_player) _owner_player.onSurfaceChanged(sh, format, width, height);
    }


    public void surfaceCreated(SurfaceHolder sh) {
        if (null != _owner_player) _owner_player.onSurfaceCreated(sh);
    }

    @SuppressLint("NewApi")
    public void surfaceDestroyed(SurfaceHolder sh) {
        if (null != _owner_player) _owner_player.onSurfaceDestroyed(sh);
        // The player is notified before the Surface is released, so it can stop drawing first. The
        // release runs only on API level ICE_CREAM_SANDWICH and above.
        if (null != sh) {
            Surface surface = sh.getSurface();
            if (null != surface && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                surface.release();
            }
        }
    }

    public void destory(){
        _owner_player = null;
    }
}
