/*
 * Hosts the partner pay flow. onCreate records the tag_PayActivity extra and, for the partner tag,
 * inflates the pay layout. onAttachedToWindow registers a finish callback with the pay manager and
 * requests a pay QR code for the manager's current item, and PayActivity$2 and PayActivity$3 then
 * complete the screen. A back press releases the manager's pay state, and destroy reports the end
 * of the ad slot.
 */
package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvidor.paidsdk.sdk.CIBNPaidPackage;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.ad.SplashAdCache;
import com.jalronor.android.partner.CibnPaidItem;
import com.jalronor.android.partner.CibnPaidManager;

public class PayActivity extends MRBaseActivity{
	/**
	 * tag, rootLayout and payView are package-private because PayActivity$3 reads them; they hold
	 * values only between onCreate and onDestroy, which nulls them.
	 */
	String tag = null;
	RelativeLayout rootLayout = null;
	View payView = null;
	public static interface OnFinishListener{
		public void onFinish();
	}
	public static interface PayCallback{
		public void onComplete();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payactivity_layout);
		
		rootLayout = (RelativeLayout) findViewById(R.id.RootPayLayout);
		String intent_tag = getIntent().getStringExtra("tag_PayActivity");
		if (!Utility.stringIsEmpty(intent_tag))
			tag = intent_tag;
		if ("tag_CIBNPaidPartner".equals(intent_tag)){
			payView = LayoutInflater.from(this).inflate(R.layout.cibn_paylayout, null);
		}
	}
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!Utility.stringIsEmpty(tag) && tag.equals("tag_CIBNPaidPartner")){
			CibnPaidManager.getInstance().setPayFinishCallback(new PayActivity$1(this));
			
			if (!Utility.stringIsEmpty(tag) && tag.equals("tag_CIBNPaidPartner")){
				CibnPaidItem item = CibnPaidManager.getInstance().getCurrentItem();
				// With no current item there is nothing to request, so the flow closes at once.
				if (item == null){
					CibnPaidManager.getInstance().clearWaitingPay();
					CibnPaidManager.getInstance().clearPayPending();
					CibnPaidManager.getInstance().runPayCloseCallback();
					finish();
				}else{
					this.showLoading();
					// The return link's value parameter is the videoId extra, or 0 if it is
					// absent; for example, videoId 42 ends the link with value=42.
					CIBNPaidPackage.getInstance().requestPayQRCode(item.getPackageId(), item.getProductId(), getIntent().getStringExtra("buyType"), "app://video.example?type=1&value=" + getIntent().getIntExtra("videoId",0), new PayActivity$2(this));
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SplashAdCache.reportAdEnd(AdPosition.CIBNPaidLarge);
		tag = null;
		rootLayout = null;
		payView = null;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override  
	public void onBackPressed() {  
		// super finishes the activity, and the manager state is then cleared so the caller's close
		// callback still runs on back.
		super.onBackPressed();
		if (!Utility.stringIsEmpty(tag) && tag.equals("tag_CIBNPaidPartner") ){
			CibnPaidManager.getInstance().clearWaitingPay();
			CibnPaidManager.getInstance().clearPayPending();
			CibnPaidManager.getInstance().runPayCloseCallback();
		}
	}
}
