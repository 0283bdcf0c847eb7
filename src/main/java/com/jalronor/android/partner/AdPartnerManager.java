/*
 * Holds one ad partner plugin that it gets by class name from the plugin factory, and forwards
 * init, release and ad-load requests to it. The constructor keeps the first instance the factory
 * returns. Each later call asks the factory again and compares the result with that kept instance
 * by reference. loadAd reuses the context saved by initAdPartner when it switches to a replacement
 * plugin, so initAdPartner should run first. Ads load only for partner names in the supported
 * list.
 */
package com.jalronor.android.partner;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belnovio.android.extend.ad.AdLoadListener;
import com.belnovio.android.extend.ad.AdStatusListener;
import com.belnovio.android.extend.ad.BaseAdPartner;
import com.belnovio.android.plugin.IPartnerPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;

final public class AdPartnerManager extends PartnerBase{
	private static AdPartnerManager instance = null;
	private static String adPartnerClassName = "com.belnovio.android.adpartner.AdPartnerPlugin";
	private String logTag = "adPartner-jalronor";
	/**
	 * Last plugin instance this manager knows of. Fresh lookups are compared with it by reference
	 * to detect a replaced plugin.
	 */
	private IPartnerPlugin partnerPlugin = null;
	/**
	 * Set by initAdPartner and passed to a replacement plugin's init in loadAd. It stays null
	 * until initAdPartner runs.
	 */
	private Context context = null;
	/**
	 * Partner names that loadAd accepts. Any other name sends loadAd to its failure branch.
	 */
	ArrayList<String> supportedPartners = new ArrayList<String>();
	
	private AdPartnerManager(){
		supportedPartners.add("autopartner");
		partnerPlugin = (IPartnerPlugin)PluginFactory.single().getAdPartnerPluginManager().createPartner(adPartnerClassName);
	}
	
	public static AdPartnerManager getInstance(){
		if(instance == null){
			instance = new AdPartnerManager();
		}
		return instance;
	}
	
	public void initAdPartner(Context context){
		this.context = context;
		// Initializes whatever instance the factory returns now, which need not be the one stored
		// in partnerPlugin.
		IPartnerPlugin partner = (IPartnerPlugin)PluginFactory.single().getAdPartnerPluginManager().createPartner(adPartnerClassName);
		Utility.LogE(logTag, "&&-->initAdPartner:"+(partner == null?" partner plugin is null":" partener plugin is not null"));
		if(partner == null) return;
		partner.init(new Object[]{this.context});
	}
	
	public void releaseAdPartner(){
		IPartnerPlugin partner = (IPartnerPlugin)PluginFactory.single().getAdPartnerPluginManager().createPartner(adPartnerClassName);
		if(partner == null) return;
		// Uninitializes only when the current lookup returns the stored instance. Otherwise
		// nothing is released.
		if(partnerPlugin==partner){
			partner.unInit();
		}
	}
	
	public BaseAdPartner loadAd(String partnerName, Context context, String prefix, ViewGroup adContainer, AdLoadListener adLoadListener, AdStatusListener adStatusListener){
		IPartnerPlugin partner = (IPartnerPlugin)PluginFactory.single().getAdPartnerPluginManager().createPartner(adPartnerClassName);
		// A fresh lookup that differs from the stored instance means the plugin was replaced. The
		// old one is uninitialized, and the new one is stored and initialized with the saved
		// context.
		if(partnerPlugin!=partner&&partner!=null&&partnerPlugin != null){
			IPartnerPlugin _partner = (IPartnerPlugin)PluginFactory.single().getAdPartnerPluginManager().createPartner(adPartnerClassName);
			if(partnerPlugin!=_partner&&_partner!=null){
				partnerPlugin.unInit();
				partnerPlugin = _partner;
				_partner.init(new Object[]{this.context});
			}
		}
		
		BaseAdPartner result = null;
		// Example: "autopartner" with a non-null plugin calls the plugin's loadAd with "startup"
		// as the first argument. Any other name falls to the failure branch.
		if(partner != null&&supportedPartners.contains(partnerName)){
			result = (BaseAdPartner)partner.callMethod("loadAd", new Object[]{"startup",
					context, prefix, adLoadListener, adStatusListener, adContainer});
		}else{
			Log.w(logTag, "--loadAd--partnerPlugin is null");
			// Failure is reported with null, 0 and null, and the method returns null.
			if(adLoadListener!=null)adLoadListener.onAdFailed(null, 0, null);
		}
		return result;
	}
	
}
