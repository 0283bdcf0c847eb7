/*
 * Turns the manager's order-list response into rows for the history list and hands them to the UI
 * thread. A non-zero or missing status shows a failure toast instead. Both paths check that the
 * activity is alive before posting and check again when the runnable runs.
 */
package com.jalronor.android.activity;

import android.annotation.SuppressLint;
import android.view.Gravity;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.partner.CibnPaidManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class PayHistoryActivity$4 implements CibnPaidManager.OrderListListener {
	final PayHistoryActivity owner;

	PayHistoryActivity$4(PayHistoryActivity activity) {
		this.owner = activity;
	}

	@Override
	public final void onOrderList(JSONObject orderList) {
		// A missing status defaults to -1, so an absent field counts as a failure.
		int status = JsonUtil.getJsonInt(orderList, "status", -1);
		if (status != 0){
			if (!owner.isActivityDestroyed())
				Utility.runInUIThread(new Runnable() {
					public void run() {
						if (!owner.isActivityDestroyed()){
							owner.dismissLoadingDelayed();
							owner.showToast(owner.getString(R.string.toast_getorderlist_failed), Gravity.BOTTOM);
						}
					}
				});
		} else {
			JSONArray dataList = JsonUtil.getJsonArray(orderList, "data");
			final ArrayList<ArrayList<String>> orderArray = new ArrayList<ArrayList<String>>();
			if (dataList != null) {
				for (int i = 0; i < dataList.length(); i++) {
					JSONObject data = JsonUtil.getJsonObject(dataList, i);
					if (data != null) {
						ArrayList<String> item = new ArrayList<String>();
						int payAmount = JsonUtil.getJsonInt(data, "paymentAmount", 0);
						// paymentAmount is in hundredths, so 1990 becomes 19.90 followed by the
						// fixed suffix character; a missing amount shows 0.00.
						@SuppressLint("DefaultLocale") String amount = String.format("%.2f\u5143", Float.valueOf((float)payAmount / 100F));
						String productName = Utility.checkNullString(JsonUtil.getJsonString(data, "productName"));
						String payTime = Utility.checkNullString(PayHistoryActivity.getShortPayTime(JsonUtil.getJsonString(data, "payTime")));
						String expTime = Utility.checkNullString(PayHistoryActivity.getShortPayTime(JsonUtil.getJsonString(data, "expTime")));
						// Each row's column order is fixed here: pay time, product name, expiry
						// time, amount.
						item.add(payTime);
						item.add(productName);
						item.add(expTime);
						item.add(amount);
						orderArray.add(item);
					}
				}

			}
			// An empty or missing data array still posts an empty list, which makes the empty view
			// show.
			if (!owner.isActivityDestroyed())
				Utility.runInUIThread(new PayHistoryActivity$5(owner,orderArray));
		}
	}
}
