/*
 * Gives UI plugins no-op defaults for activity lifecycle, key, focus and data hooks, so subclasses
 * override only what they need. The context is kept from onActivityCreate until onActivityDestory.
 * By default no key, back or menu event is consumed, focus is refused, the activity may finish,
 * and getData returns null.
 */
package com.belnovio.android.plugin;

import android.content.Context;
import android.view.KeyEvent;

public class BaseUIPlugin {
	protected Context mContext = null;
	public void onActivityCreate(Context context){
		mContext = context;
	}
	public void onActivityStart(){}
	public void onActivityPause(){}
	public void onActivityResume(){}
	public void onActivityStop(){}
	public void onActivityRestart(){}
	public void onActivityDestory(){
		mContext = null;
	}
	public void init(){}
	public void destory(){}
	public boolean handleKeyEvent(KeyEvent keyEvent){
		return false;
	}
	public boolean onBackPressed(){
		return false;
	}
	public boolean onMenuPressed(){
		return false;
	}
	
	/**
	 * @return true if can be focused
	 */
	public boolean canFocused(){
		return false;
	}
	public void focused(){}
	public void lostFocused(){}
	public boolean canActivityFinish(){
		return true;
	}
	
	public boolean willActivityFinish(){
		return false;
	}
	
	/**
	 * @return true if plugin is working
	 */
	public boolean isWorking(){
		return false;
	}
	public Object getData(int what, Object param){
		return null;
	}
}
