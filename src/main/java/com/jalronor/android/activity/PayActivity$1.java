/*
 * Finish callback handed to the pay manager in PayActivity.onAttachedToWindow; when it is invoked
 * it closes the owning activity.
 */
package com.jalronor.android.activity;

final class PayActivity$1 implements PayActivity.OnFinishListener {
	final PayActivity activity;

	PayActivity$1(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFinish() {
		activity.finish();
	}
}
