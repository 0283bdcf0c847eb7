/*
 * Click handler for the renew button set up in PayHistoryActivity.onCreate; it starts a pay
 * through the manager, passing the activity and the string "1".
 */
package com.jalronor.android.activity;

import android.view.View;

import com.jalronor.android.partner.CibnPaidManager;

final class PayHistoryActivity$1 implements View.OnClickListener {
	final PayHistoryActivity activity;

	PayHistoryActivity$1(PayHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		CibnPaidManager.getInstance().payForVideo(activity, "1");
	}
}
