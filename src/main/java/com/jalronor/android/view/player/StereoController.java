/*
 * Drives VR/stereo rendering of the current play source through the VoutGLSurfaceWrap singleton,
 * together with the motion sensors it uses. start() reads the source's stereo type and, when the
 * renderer is ready, switches it to input mode 1 with sensors on and locks the activity to its
 * current orientation. stop() turns sensors off and sets sensor landscape orientation. Every
 * renderer call is gated by isVrReady(), which needs both an active session and a native handle.
 */
package com.jalronor.android.view.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.WindowManager;

import com.belnovio.android.player.VoutGLSurfaceWrap;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.model.PlaySource;

public final class StereoController implements SensorEventListener
{

    /**
     * Created eagerly; getInstance() returns this instance, though the public constructor can make
     * others.
     */
    private static StereoController instance = new StereoController();
    private int displayMode;
    /**
     * 0 or 1; 1 means the renderer was put in input mode 1 and the sensors may run.
     */
    private int stereoToggled;
    private boolean sensorRunning;
    private boolean active;
    /**
     * Stereo type from the source, -1 when stopped; 0 to 2 count as supported.
     */
    private int stereoType;

    public static StereoController getInstance()
    {
        return instance;
    }
    
    public StereoController()
    {
        displayMode = 1;
        stereoToggled = 0;
        sensorRunning = false;
        active = false;
        stereoType = -1;
    }

    /**
     * Does nothing if already active, or without a live player and current source. The context
     * must be an Activity, since it is cast when the renderer is ready.
     */
    public final void start(Context activity)
    {
        if(active) 
            return;
        PlayerManager player = PlayerManager.getInstance();
        if(player == null || player.isReleased())
            return;
        PlaySource source = player.getCurrentSource();
        if(source == null)
            return;
        stereoType = source.getStereoType();
        displayMode = 1;
        stereoToggled = 0;
        active = true;        
        // Called with stereoToggled at 0, so a ready renderer moves to input mode 1 here.
        toggleStereo();
        if(isVrReady() && activity != null && Build.VERSION.SDK_INT > 8){
            Activity ac = (Activity)activity;
            if (Build.VERSION.SDK_INT > 8) {
                int r = ((WindowManager) ac.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // Locks the current orientation, choosing the reverse variant from the display
                // rotation; e.g. landscape at ROTATION_270 requests reverse landscape.
                switch (ac.getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        r = ((r == android.view.Surface.ROTATION_0) || (r == android.view.Surface.ROTATION_90)) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        ac.setRequestedOrientation(r);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        r = ((r == android.view.Surface.ROTATION_0) || (r == android.view.Surface.ROTATION_270)) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        ac.setRequestedOrientation(r);
                        break;
                    default:
                        ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
            }
        }
    }

    /**
     * Unlike start(), this casts and sets the orientation whenever a context is given.
     * disableSensor runs even if sensors were never registered.
     */
    public final void stop(Context activity)
    {
        active = false;
        stereoType = -1;
        disableSensor();
        if(activity != null && Build.VERSION.SDK_INT > 8){
            Activity ac = (Activity)activity;
            ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
    
    public final void resumeSensor()
    {
        enableSensor();
    }
    public final void pauseSensor()
    {
        disableSensor();
    }
    /**
     * Compares displayMode with 1, the value start() sets; refreshStereo() replaces it with the
     * renderer's render mode.
     */
    public final boolean isPortraitMode()
    {
        return displayMode == 1;
    }

    public final boolean isStereoSupported()
    {
        return stereoType >= 0 && stereoType < 3;
    }

    public final boolean isStereoEnabled()
    {
        // True only while not toggled, so after start() toggles to input mode 1 this reports
        // false.
        return stereoToggled == 0 && isStereoSupported();
    }

    public final boolean isVrReady()
    {
        return active && VoutGLSurfaceWrap.getInstance().hasNativeHandle();
    }

    public final void refreshStereo()
    {
        if(isVrReady())
        {
            VoutGLSurfaceWrap.getInstance().toggleRenderMode();
            displayMode = VoutGLSurfaceWrap.getInstance().getRenderMode();
        }
    }

    /**
     * Order matters: stereoToggled is set to 1 before enableSensor(), because shouldUseSensor()
     * requires isStereoEnabled() to be false. When turning off, sensors stop before the input mode
     * returns to 0.
     */
    public final void toggleStereo()
    {
        if(isVrReady())
            if(stereoToggled == 0)
            {
                stereoToggled = 1;
                VoutGLSurfaceWrap.getInstance().setInputMode(1);
                enableSensor();
            } else
            {
                stereoToggled = 0;
                disableSensor();
                VoutGLSurfaceWrap.getInstance().setInputMode(0);
            }
    }

    /**
     * This and the next two methods pass mouse-down, move and up events to the renderer, only
     * while VR is ready.
     */
    public final void setSize(int x, int y)
    {
        if(isVrReady())
            VoutGLSurfaceWrap.getInstance().sendMouseDown(x, y);
    }

    public final void setOffset(int x, int y)
    {
        if(isVrReady())
            VoutGLSurfaceWrap.getInstance().sendMouseMove(x, y);
    }

    public final void resetView()
    {
        if(isVrReady())
            VoutGLSurfaceWrap.getInstance().sendMouseUp();
    }

    /**
     * Ignored unless VR is ready; listeners are notified only after the renderer has the new type.
     */
    public final void setStereoType(int stereoType)
    {
        if(isVrReady())
        {
            this.stereoType = stereoType;
            VoutGLSurfaceWrap.getInstance().setImageType(stereoType);
            ObserverManager.getInstance().notify("notify_player_vrstereo_changed", null, null);
        }
    }

    public final int getStereoType()
    {
        return stereoType;
    }

    /**
     * Given the checks it makes, true exactly when VR is ready, stereoToggled is 1 and the type is
     * 0 to 2.
     */
    private boolean shouldUseSensor()
    {
        return isVrReady() && !isStereoEnabled() && isStereoSupported();
    }

    private void enableSensor()
    {
        // sensorRunning prevents registering twice, e.g. when resumeSensor() follows
        // toggleStereo().
        if(sensorRunning || !shouldUseSensor())
            return;
        VoutGLSurfaceWrap.getInstance().getRenderHelper().registerSensors();
        sensorRunning = true;
    }

    /**
     * Unregisters without checking sensorRunning.
     */
    private void disableSensor(){
        VoutGLSurfaceWrap.getInstance().getRenderHelper().unregisterSensors();
        sensorRunning = false;
    }

    @Override
    public final void onSensorChanged(SensorEvent event)
    {
        // Readings are passed on only while shouldUseSensor() holds, so events arriving after
        // toggling off are dropped.
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            if(shouldUseSensor())
                VoutGLSurfaceWrap.getInstance().sendAccelerometer(event.values[0], event.values[1], event.values[2], event.timestamp);
        } else
        if(event.sensor.getType() == Sensor.TYPE_GYROSCOPE && shouldUseSensor())
            VoutGLSurfaceWrap.getInstance().sendGyroscope(event.values[0], event.values[1], event.values[2], event.timestamp);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
