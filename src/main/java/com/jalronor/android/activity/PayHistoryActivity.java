/*
 * Shows the user's paid orders and a renew button. loadOrderList picks the view to refocus, shows
 * loading and queries the pay manager; PayHistoryActivity$4 parses the response and
 * PayHistoryActivity$5 fills the views. A notify_paidpay_complete notification sets paidComplete,
 * and the next onResume reloads the list while restoring the focus saved in onPause.
 */
package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.partner.CibnPaidManager;
import com.jalronor.android.view.PayHistoryListView;
import com.jalronor.android.view.TempFocusableView;

public class PayHistoryActivity extends MRBaseActivity implements MRObserver {
	View titleView;
	Button renewButton;
	PayHistoryListView historyList;
	TextView emptyView;
	TempFocusableView tempFocusView;
	/**
	 * Set by notify and consumed by onResume, which resets it before reloading.
	 */
	private boolean paidComplete;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payhistory_activity);
		
		renewButton = (Button) findViewById(R.id.RenewBtn);
		tempFocusView = (TempFocusableView) findViewById(R.id.TempFocusableView);
		historyList = (PayHistoryListView) findViewById(R.id.HistoryListView);
		emptyView = (TextView) findViewById(R.id.EmptyView);
		titleView = findViewById(R.id.ListTitleTextView);
		if (renewButton != null)
			renewButton.setOnClickListener(new PayHistoryActivity$1(this));
	}

	// cuts the time two characters after its last '-'
	static String getShortPayTime(String payTime) {
		if (Utility.stringIsEmpty(payTime))
			return null;
		StringBuilder sb = new StringBuilder();
		// Example: "aa-bb-ccdd" has its last '-' at 5, and 8 < 10, so "aa-bb-cc" is returned.
		// "aa-bb" gives 5 < 5, which is false, so it returns null. With no '-' the index is -1 and
		// only the first two characters are kept.
		int index = payTime.lastIndexOf("-");
		if (index + 3 < payTime.length())
			return sb.append(payTime.substring(0, index + 3)).toString();
		return null;
	}

	/**
	 * With restoreFocus true, focus goes back to the view saved in onPause, or to the list itself
	 * when that view was inside the list, and the saved view is consumed; with false, the list is
	 * the target.
	 */
	static void loadOrderList(PayHistoryActivity activity, boolean restoreFocus) {
		if (activity.isActivityDestroyed())
			return;
		
		if (activity.tempFocusView != null){
			if (restoreFocus){
				if (activity.lastFocusedView != null && AppHelper.isDescendantOf(activity.historyList, activity.lastFocusedView))
					activity.lastFocusedView = activity.historyList;
				activity.tempFocusView.setTarget(activity.lastFocusedView);
				activity.lastFocusedView = null;
			}else
				activity.tempFocusView.setTarget(activity.historyList);
		}
		
		activity.showLoading();
		CibnPaidManager.getInstance().queryOrderList(new PayHistoryActivity$4(activity));
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posting defers the first load until after attachment; the observer registered below
		// makes later pay completions trigger a reload.
		if (handler != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (tempFocusView != null)
						tempFocusView.setTarget(historyList);
					loadOrderList(PayHistoryActivity.this, false);
				}
			});
		ObserverManager.getInstance().addObserver("notify_paidpay_complete", this);
	}
	private View lastFocusedView = null;
	@Override
	protected void onResume() {
		// Checked before super.onResume; the reload is posted, so it runs after resume completes.
		if (paidComplete){
			paidComplete = false;
			if (handler != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (tempFocusView != null)
							tempFocusView.setTarget(historyList);
						loadOrderList(PayHistoryActivity.this, true);
					}
				});
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saved for loadOrderList's restore path when this activity resumes after a pay.
		lastFocusedView = this.getCurrentFocus();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		lastFocusedView = null;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		if (historyList != null && action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP){
			// Only on the very first row, with the renew button visible, does up move focus to the
			// button; the event still goes on to super.
			if (historyList.getListView().getFirstVisiblePosition() == 0 && historyList.getSelectedPos() == 0 && renewButton != null && renewButton.getVisibility() == View.VISIBLE)
				renewButton.requestFocus();
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public void notify(String arg0, Object arg1, Object arg2) {
		if ("notify_paidpay_complete".equals(arg0)){
			// A missing or non-Boolean third argument leaves paidComplete unchanged.
			if (arg2 != null && arg2 instanceof Boolean)
				paidComplete = (Boolean)arg2;
		}
	}
}
