/*
 * Receives the pay QR-code response from the paid SDK and passes the result to PayActivity$3 on
 * the activity's handler. If the activity is gone or the manager does not report the pay as done,
 * it ends the pay flow instead. On TV it downloads the QR image from the data.QRCodeUrl field, and
 * elsewhere it passes the data.H5Url string.
 */
package com.jalronor.android.activity;

import android.graphics.Bitmap;

import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnPayQRCodeResponseListener;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ad.SplashAdCache;
import com.jalronor.android.partner.CibnPaidManager;

import java.io.IOException;

import org.json.JSONObject;

final class PayActivity$2 implements CIBNPaidOnPayQRCodeResponseListener {
	final PayActivity activity;

	PayActivity$2(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPayQRCodeResponse(JSONObject json) {
		// The abort sequence clears the manager's waiting and pending flags, then fires its close
		// callback before finishing, which releases whoever waits on the pay flow.
		if (activity.isActivityDestroyed() || activity.isFinishing() || !CibnPaidManager.getInstance().getPayDone()) {
			CibnPaidManager.getInstance().clearWaitingPay();
			CibnPaidManager.getInstance().clearPayPending();
			CibnPaidManager.getInstance().runPayCloseCallback();
			activity.finish();
			return;
		}
		// The ad is loaded synchronously before the UI runnable is posted, so this callback blocks
		// until the fetch returns.
		SplashAdCache.fetchAdSync(AdPosition.CIBNPaidLarge);
		if (Utility.isTV()) {
			String qrcodeUrl = JsonUtil.getJsonString(JsonUtil.getJsonObject(json, "data"), "QRCodeUrl");
			Bitmap bitmap = null;
			// A failed download leaves bitmap null, and PayActivity$3 treats that as a failed
			// purchase.
			try {
				bitmap = ImageUtil.readBitmapFromWeb(qrcodeUrl);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			activity.dismissLoadingDelayed();
			if (activity.handler != null)
				activity.handler.post(new PayActivity$3(activity, bitmap));
		} else {
			String cibnPayH5Url = JsonUtil.getJsonString(JsonUtil.getJsonObject(json, "data"), "H5Url");
			activity.dismissLoadingDelayed();
			if (activity.handler != null)
				activity.handler.post(new PayActivity$3(activity, cibnPayH5Url));
		}
	}
}
