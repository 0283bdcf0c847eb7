/*
 * Builds the partner pay screen on the UI thread once the QR-code request has returned. It first
 * attaches the inflated pay view to the root layout. On TV it then shows the downloaded QR bitmap;
 * on a phone it shows a button that opens the H5 pay url through an ACTION_VIEW intent. Both
 * layouts use AppHelper.scaleByWidth sizes and set the cached ad image as the screen background. A
 * finishing activity, missing content or missing views ends the pay flow through the manager's
 * clear-and-close sequence followed by finish().
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.ad.SplashAdCache;
import com.jalronor.android.partner.CibnPaidManager;

import java.io.IOException;

final class PayActivity$3 implements Runnable {
	final PayActivity activity;

	// a Bitmap with the QR code on TV, the H5 pay url otherwise
	final Object content;

	PayActivity$3(PayActivity activity, Object obj) {
		this.activity = activity;
		this.content = obj;
	}

	@Override
	public final void run() {
		// Only the partner tag builds anything; for any other tag this runnable does nothing.
		if (!Utility.stringIsEmpty(activity.tag) && activity.tag.equals("tag_CIBNPaidPartner")) {
			if (activity.rootLayout != null && activity.payView != null) {
				// The view was inflated without a parent, so adding it to the RelativeLayout root
				// gives it generated RelativeLayout params, and the casts below rely on those.
				activity.rootLayout.addView(activity.payView);
				if (Utility.isTV()) {
					Bitmap bitmap = (Bitmap)content;
					// The activity may have started finishing while the QR image downloaded; the
					// bitmap will not be shown, so it is recycled here.
					if (activity.isActivityDestroyed() || activity.isFinishing()) {
						if (bitmap != null)
							bitmap.recycle();
						CibnPaidManager.getInstance().clearWaitingPay();
						CibnPaidManager.getInstance().clearPayPending();
						CibnPaidManager.getInstance().runPayCloseCallback();
						activity.finish();
						return;
					}
					// A null bitmap means the download failed or threw, so the user sees the
					// buy-failed toast and the flow closes.
					if (bitmap == null) {
						activity.showToast(activity.getString(R.string.toast_buy_failed), Gravity.BOTTOM);
						CibnPaidManager.getInstance().clearWaitingPay();
						CibnPaidManager.getInstance().clearPayPending();
						CibnPaidManager.getInstance().runPayCloseCallback();
						activity.finish();
						return;
					}
					ImageView qrcodeImg = (ImageView)activity.payView.findViewById(R.id.CIBNPay_QRCodeImage);
					if (qrcodeImg != null) {
						qrcodeImg.setImageBitmap(bitmap);
						android.widget.RelativeLayout.LayoutParams qrcodeParams = (android.widget.RelativeLayout.LayoutParams)qrcodeImg.getLayoutParams();
						// Width and height use the same scaled value, so the QR code stays square.
						qrcodeParams.width = AppHelper.scaleByWidth(600);
						qrcodeParams.height = AppHelper.scaleByWidth(600);
						qrcodeImg.setLayoutParams(qrcodeParams);
					}
					android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)activity.payView.getLayoutParams();
					// -2 is WRAP_CONTENT and rule 15 is RelativeLayout.CENTER_VERTICAL, so the pay
					// view wraps its content and is centred vertically at a scaled left margin.
					layoutParams.width = -2;
					layoutParams.height = -2;
					layoutParams.leftMargin = AppHelper.scaleByWidth(180);
					layoutParams.addRule(15);
					activity.payView.setLayoutParams(layoutParams);
					TextView tipView = (TextView)activity.payView.findViewById(R.id.CIBNPay_Tip);
					if (tipView != null && qrcodeImg != null) {
						tipView.setText(activity.getString(R.string.tip_scan_qrcode));
						android.widget.RelativeLayout.LayoutParams tipParams = (android.widget.RelativeLayout.LayoutParams)tipView.getLayoutParams();
						// 630 is 30 more than the 600 QR size in the same scaled units, which
						// places the tip below the image when both are measured from the same top.
						tipParams.topMargin = AppHelper.scaleByWidth(630);
						tipView.setLayoutParams(tipParams);
					}
					if (activity.rootLayout != null) {
						// When activateAd yields no image, or the local file cannot be read, the
						// background is left unchanged.
						AdImageResource image = SplashAdCache.activateAd(AdPosition.CIBNPaidLarge);
						if (image != null) {
							Bitmap bmp = null;
							try {
								bmp = ImageUtil.readBitmapFromLocal(image.localPath, 1, android.graphics.Bitmap.Config.RGB_565);
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							if (bmp != null)
								ImageUtil.setBackground(activity.rootLayout, bmp);
						}
					}
					activity.payView.findViewById(R.id.CIBNPay_TV).setVisibility(View.VISIBLE);
				} else {
					if (activity.isActivityDestroyed() || activity.isFinishing()) {
						CibnPaidManager.getInstance().clearWaitingPay();
						CibnPaidManager.getInstance().clearPayPending();
						CibnPaidManager.getInstance().runPayCloseCallback();
						activity.finish();
						return;
					}
					// A null or empty H5 url is treated like a failed purchase.
					if (content == null || Utility.stringIsEmpty(content.toString())) {
						activity.showToast(activity.getString(R.string.toast_buy_failed), Gravity.BOTTOM);
						CibnPaidManager.getInstance().clearWaitingPay();
						CibnPaidManager.getInstance().clearPayPending();
						CibnPaidManager.getInstance().runPayCloseCallback();
						activity.finish();
						return;
					}
					RelativeLayout phone = (RelativeLayout)activity.payView.findViewById(R.id.CIBNPay_Phone);
					android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)activity.payView.getLayoutParams();
					layoutParams.width = -2;
					layoutParams.height = -2;
					// The phone container's left padding is subtracted so that its visible content
					// starts at the scaled 282 offset; the tip below adds the top padding for the
					// same reason.
					layoutParams.leftMargin = AppHelper.scaleByWidth(282) - phone.getPaddingLeft();
					layoutParams.addRule(15);
					activity.payView.setLayoutParams(layoutParams);
					TextView tipView = (TextView)activity.payView.findViewById(R.id.CIBNPay_Tip);
					Button payBtn = (Button)activity.payView.findViewById(R.id.CIBNPay_Button);
					if (tipView != null) {
						tipView.setText(activity.getString(R.string.tip_selected_package));
						android.widget.RelativeLayout.LayoutParams tipParams = (android.widget.RelativeLayout.LayoutParams)tipView.getLayoutParams();
						tipParams.topMargin = AppHelper.scaleByWidth(180) + phone.getPaddingTop();
						tipView.setLayoutParams(tipParams);
					}
					String buttonTitle = "";
					// A buyType of "0" labels the button open_supermember and "1" labels it
					// supermember; any other or missing value leaves the label empty.
					String buyType = activity.getIntent().getStringExtra("buyType");
					if (!Utility.stringIsEmpty(buyType) && buyType.equals("0"))
						buttonTitle = activity.getString(R.string.open_supermember);
					else
					if (!Utility.stringIsEmpty(buyType) && buyType.equals("1"))
						buttonTitle = activity.getString(R.string.supermember);
					if (payBtn != null) {
						payBtn.setText(buttonTitle);
						android.widget.RelativeLayout.LayoutParams btnParams = (android.widget.RelativeLayout.LayoutParams)payBtn.getLayoutParams();
						btnParams.width = AppHelper.scaleByWidth(402);
						btnParams.height = AppHelper.scaleByWidth(120);
						payBtn.setLayoutParams(btnParams);
						payBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public final void onClick(View view) {
								String url = content.toString();
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								// 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK; needAuth is passed
								// as an extra to whatever activity handles the url.
								intent.setFlags(0x10000000);
								intent.putExtra("needAuth", true);
								activity.startActivity(intent);
							}
						});
					}
					if (activity.rootLayout != null) {
						AdImageResource image = SplashAdCache.activateAd(AdPosition.CIBNPaidLarge);
						if (image != null) {
							Bitmap bmp = null;
							try {
								bmp = ImageUtil.readBitmapFromLocal(image.localPath, 1, android.graphics.Bitmap.Config.RGB_565);
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							if (bmp != null)
								ImageUtil.setBackground(activity.rootLayout, bmp);
						}
					}
					phone.setVisibility(View.VISIBLE);
				}
			} else {
				// A missing root layout or pay view ends the flow the same way as a failure.
				CibnPaidManager.getInstance().clearWaitingPay();
				CibnPaidManager.getInstance().clearPayPending();
				CibnPaidManager.getInstance().runPayCloseCallback();
				activity.finish();
				return;
			}
		}
	}
}
