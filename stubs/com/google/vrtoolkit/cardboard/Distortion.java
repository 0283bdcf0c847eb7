package com.google.vrtoolkit.cardboard;

/*
 * Stand-in for the Cardboard VR toolkit (com.google.vrtoolkit.cardboard), which no registry serves:
 * the lens distortion, r * (1 + k1 r^2 + k2 r^4) for a radius r in tan-angle units.
 */

public class Distortion {

	private float[] mCoefficients = { 0.441f, 0.156f };

	public void setCoefficients(float[] coefficients) {
		mCoefficients = coefficients != null ? coefficients.clone() : new float[0];
	}

	public float distort(float radius) {
		float r2 = radius * radius;
		float factor = 1.0f;
		float rPower = r2;
		for (float k : mCoefficients) {
			factor += k * rPower;
			rPower *= r2;
		}
		return radius * factor;
	}
}
