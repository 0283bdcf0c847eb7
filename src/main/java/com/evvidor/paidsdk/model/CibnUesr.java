/*
 * Process-wide holder for the current user's identity: oem, app, user, partner, client and virtual
 * ids, plus the user type and VIP flag. Every string starts empty and VIP starts false. clear
 * drops the instance, so the next getInst returns fresh defaults while any reference held earlier
 * keeps the old values.
 */
package com.evvidor.paidsdk.model;

public class CibnUesr {
	
	private static CibnUesr mInstance = null ;
	
	private String mOemId = "" ;
	
	private String mAppId = "" ;
	
	private String mCibnUserId = "" ;
	
	private String mPartnerId = "" ;
	
	private String mClientId = "" ;
	
	private String mVirtualSequenceId = "" ;
	
	private String mUserType = "" ;
	
	private String mVirtualPartnerId = "" ;
	
	private boolean mVIP = false;
	
	/**
	 * Lazily creates the shared instance on the first call, or on the first call after clear.
	 */
	public static CibnUesr getInst(){
		if(mInstance == null){
			mInstance = new CibnUesr() ;
		}
		return mInstance ;
	}
	
    private CibnUesr(){
		
	}
	
	public static void clear(){
		mInstance = null ;
	}

	public String getOemId() {
		return mOemId;
	}

	public void setOemId(String mOemId) {
		this.mOemId = mOemId;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String mAppId) {
		this.mAppId = mAppId;
	}

	public String getCibnUserId() {
		return mCibnUserId;
	}

	public void setCibnUserId(String mCibnUserId) {
		this.mCibnUserId = mCibnUserId;
	}

	public String getPartnerId() {
		return mPartnerId;
	}

	public void setPartnerId(String mPartnerId) {
		this.mPartnerId = mPartnerId;
	}

	public String getClientId() {
		return mClientId;
	}

	public void setClientId(String mClientId) {
		this.mClientId = mClientId;
	}

	public String getVirtualSequenceId() {
		return mVirtualSequenceId;
	}

	public void setVirtualSequenceId(String mVirtualSequenceId) {
		this.mVirtualSequenceId = mVirtualSequenceId;
	}
	
	public String getUserType() {
		return mUserType;
	}

	public void setUserType(String mUserType) {
		this.mUserType = mUserType;
	}

	public void setVirtualPartnerId(String id)
	{
	    this.mVirtualPartnerId = id;
	}
	
	public String getVirtualPartnerId()
	{
	    return this.mVirtualPartnerId;
	}

	public void setVIP(boolean VIP){
		this.mVIP = VIP;
	}
	
	public boolean VIP(){
		return this.mVIP;
	}
}
