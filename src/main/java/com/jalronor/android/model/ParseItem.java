/*
 * Pairs one parse source with the results pushed for it, indexed in the order they arrive. The
 * list is synchronized so results can be added while others are read. The index getters throw for
 * an index outside 0..resultCount()-1, and getUrl gives an empty string when there is no source.
 */
package com.jalronor.android.model;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParseItem {

	private IParseSource source = null;
	
	private List<IParseResult> results = null;
	
	public ParseItem(IParseSource source)
	{
		results = Collections.synchronizedList(new ArrayList<IParseResult>());
		this.source = source;
	}
	
	public IParseSource getSource()
	{
		return source;
	}
	
	public String getUrl()
	{
		if (source != null)
		{
			return source.getParseSource();
		}
		return "";
		
	}
	
	public void pushResult(IParseResult result)
	{
		results.add(result);
	}
	
	public String getVideoUrl(int atIndex)
	{
		return results.get(atIndex).getVideoUrl();
	}
	
	public int getVd(int atIndex)
	{
		return VideoDefinition.intValue(results.get(atIndex).getDefine());
	}
	
	public Object getExtraInfoByIndex(int atIndex,String key)
	{
		return results.get(atIndex).getExtraInfo().get(key);
	}
	
	public int resultCount()
	{
		return results.size();
	}
}
