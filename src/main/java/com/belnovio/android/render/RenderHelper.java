package com.belnovio.android.render;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

/**
 * Head tracking for the VR renderer: while registered, the device's rotation-vector sensor keeps
 * the latest head view, a 4x4 OpenGL matrix (column-major) that getLastHeadView copies out. With no
 * reading yet the head view is the identity.
 */
public final class RenderHelper implements SensorEventListener {
	private static RenderHelper instance = null;

	private final SensorManager sensorManager;
	private final float[] headView = new float[16];
	private boolean registered = false;

	public static synchronized RenderHelper getInstance(Context context) {
		if (instance == null)
			instance = new RenderHelper(context);
		return instance;
	}

	private RenderHelper(Context context) {
		sensorManager = context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Matrix.setIdentityM(headView, 0);
	}

	private Sensor getSensor() {
		if (sensorManager == null)
			return null;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
		if (sensor == null)
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		return sensor;
	}

	public synchronized void registerSensors() {
		Sensor sensor = getSensor();
		if (registered || sensor == null)
			return;
		registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public synchronized void unregisterSensors() {
		if (!registered)
			return;
		sensorManager.unregisterListener(this);
		registered = false;
		Matrix.setIdentityM(headView, 0);
	}

	public synchronized boolean isHeadTrackingEnabled() {
		return registered;
	}

	public synchronized void getLastHeadView(float[] matrix) {
		System.arraycopy(headView, 0, matrix, 0, 16);
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		SensorManager.getRotationMatrixFromVector(headView, event.values);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
