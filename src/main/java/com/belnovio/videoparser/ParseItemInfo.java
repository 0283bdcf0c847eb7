/*
 * Mutable record for one item parsed by DjhuoVideoParser. Title and URL start empty rather than
 * null, items starts as an empty list, both flags start false and retryCount starts at 1.
 */
package com.belnovio.videoparser;

import java.util.ArrayList;
import java.util.List;

final class ParseItemInfo
{
	    
	public String title;
    public String url;
    public List items;
    public boolean hasError;
    public boolean isSecret;
    public int retryCount;
    final DjhuoVideoParser owner;
    
    ParseItemInfo(DjhuoVideoParser djhuovideoparser)
    {
        super();
    	owner = djhuovideoparser;
        title = "";
        url = "";
        items = new ArrayList();
        hasError = false;
        isSecret = false;
        retryCount = 1;
    }
}
