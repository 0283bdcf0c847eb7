/*
 * Play item that also keeps an ordered list of IParseSource objects alongside BasePlayItem's play
 * sources; both add methods ignore null, and getParseSources returns the live list rather than a
 * copy.
 */
package com.belnovio.android.player;

import com.belnovio.android.plugin.IParseSource;

import java.util.ArrayList;

public class BaseParsePlayItem extends BasePlayItem {
	protected ArrayList<IParseSource> mParseSources = new ArrayList<IParseSource>();
	public ArrayList<IParseSource> getParseSources(){
		return mParseSources;
	}
	public void addParseSource(IParseSource src){
		if(src != null){
			mParseSources.add(src);
		}
	}
	public void addParseSource(ArrayList<IParseSource> src){
		if(src != null){
			mParseSources.addAll(src);
		}
	}
	
}
