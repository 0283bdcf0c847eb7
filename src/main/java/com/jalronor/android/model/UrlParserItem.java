/*
 * Describes one page that video sources are parsed from, with its site, media id, player settings,
 * request token and per-definition sources. parserUrlParser turns a JSON response's "list" into
 * items through parseItem, which reads each entry's fields and builds one WebVideoSource per "vd"
 * value, sorted when there are several. Items from the same site can be merged into one, so their
 * sources are read and judged together. getMergeSameSiteSources joins the lists, and the merged
 * failure check looks at the merged items only once this item's own sources have all failed.
 */
package com.jalronor.android.model;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.token.ApiRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UrlParserItem implements IParseSource
{
	/**
	 * Set only by parserUrlParser, from the response's "ad" object, and only when that value is
	 * non-empty; otherwise it stays null.
	 */
	public String ad_bottom;
	private String siteName = "", siteUrl = "";
	public String mTitle = "";
	private boolean childSourceCanMutable;
	
	private String pageUrl;
	
	private int mediaId;
	public int stereoType;
	public int playerType;
	public int decodeType;

	/**
	 * Items built here, and so every item from parseItem, allow child sources to change, and mVd
	 * stays 0.
	 */
	public UrlParserItem()
	{
		childSourceCanMutable = true;
	}
	
	public UrlParserItem(String title, String url)
	{
		this.mTitle = title;
		pageUrl = url;
		childSourceCanMutable = true;
	}

	public UrlParserItem(String title, String url,String sname,String sUrl, boolean childSourceCanMutable, int mVd)
	{
		this.mTitle = title;
		pageUrl = url;
		siteName = sname;
		siteUrl = sUrl;
		this.childSourceCanMutable = childSourceCanMutable;
		this.mVd = mVd;
	}
	
	/**
	 * Unlike the next constructor, this one leaves mVd at 0 and the title empty.
	 */
	public UrlParserItem(String url,String sname, boolean childSourceCanMutable)
	{
		pageUrl = url;
		siteName = sname;
		this.childSourceCanMutable = childSourceCanMutable;
	}

	public UrlParserItem(String url,String sname, boolean childSourceCanMutable, int mVd)
	{
		pageUrl = url;
		siteName = sname;
		this.childSourceCanMutable = childSourceCanMutable;
		this.mVd = mVd;
	}
	
	public String getTitle() { return mTitle; }

	public int getDecodeType()
	{
		return decodeType;
	}
	
	public void setDecodeType(int type)
	{
		decodeType = type;
	}
	
	public String getSiteUrl()
	{
		return siteUrl;
	}
	
	public void setSiteUrl(String url)
	{
		siteUrl = url;
	}
	
	public int getMediaId() { return mediaId; }
	public void setmMediaId(int mMediaId) { this.mediaId = mMediaId; }


	/**
	 * Always reports standard definition, whatever the sources hold.
	 */
	@Override
	public VideoDefinition getParseResolution() { 
		return VideoDefinition.VideoDefinition_SD; 
	}
	public boolean isChildSourceCanMutable() { return childSourceCanMutable; }
	public void setmChildSourceCanMutable(boolean mChildSourceCanMutable) { this.childSourceCanMutable = mChildSourceCanMutable; }

	@Override
	public String getParseSource() {
		return pageUrl;
	}
	
	public static ArrayList<UrlParserItem> parserUrlParser(JSONObject jsonObject)
	{
		// A null or empty object gives null, while an object with no usable "list" gives an empty
		// list, so callers must handle both.
		if ((jsonObject == null) || (jsonObject.length() == 0))
			return null;
		ArrayList<UrlParserItem> urlParserItems = new ArrayList<UrlParserItem>();
		try
		{
			JSONArray array = null;
			if (jsonObject.has("list"))
			{
				array = jsonObject.getJSONArray("list");
			}
			
			String ad_bottom = null;
			// The ad text found here is copied onto every item parsed from this response.
			if (jsonObject.has("ad"))
			{
				JSONObject jsonAd = JsonUtil.getJsonObject(jsonObject, "ad");
				if (jsonAd != null)
					ad_bottom = JsonUtil.getJsonString(jsonAd, "ad_bottom");
			}
			
			// The response-level token is a fallback for entries that carry no valid token of
			// their own; an invalid one is dropped so it is never handed down.
			ApiRequest theToken = new ApiRequest(JsonUtil.getJsonObject(jsonObject, "token"));
			if (!theToken.isValid())
				theToken = null;
			
			if ((array == null) || (array.length() == 0))
				return urlParserItems;
			int size = array.length();
			for (int i=0; i<size; i++)
			{
				Object obj = array.get(i);
				if (obj == null)
					continue;
				// Entries that are not JSON objects, or that parseItem turns into null, are
				// skipped without notice.
				if (obj instanceof JSONObject)
				{
					JSONObject jsonItem = (JSONObject) obj;
					UrlParserItem urlParserItem = parseItem(jsonItem, theToken);
					if (urlParserItem != null)
					{
						if (!Utility.stringIsEmpty(ad_bottom))
							urlParserItem.ad_bottom = ad_bottom;
						urlParserItems.add(urlParserItem);
					}
				}
			}
		}
		catch(Exception e)
		{
			// A failure partway keeps the items already added, so the caller can get a partial
			// list.
			e.printStackTrace();
		}
		return urlParserItems;
	}

	public static UrlParserItem parserUrlParserItem(JSONObject jsonItem) {
		UrlParserItem urlParserItem = parseItem(jsonItem, null);
		return urlParserItem;
	}
	
	private static UrlParserItem parseItem(JSONObject jsonItem, ApiRequest theToken)
	{
		try
		{
			UrlParserItem item = new UrlParserItem();

			String pageUrl = null;
			if (jsonItem.has("pageUrl"))
			{
				pageUrl = jsonItem.getString("pageUrl");
			}
			String siteName = null;
			if(jsonItem.has("siteName"))
			{
				siteName = jsonItem.getString("siteName");
			}
			String siteUrl = null;
			if (jsonItem.has("siteUrl"))
			{
				siteUrl = jsonItem.getString("siteUrl");
			}
			
			int mediaId = 0;
			if (jsonItem.has("mId"))
			{
				mediaId = Utility.parseInt(jsonItem.get("mId"));
			}
			
			// -1 marks a missing decodeType, while items made by the constructors keep 0.
			int decodeType = -1;
			if (jsonItem.has("decodeType"))
			{
				decodeType = Utility.parseInt(jsonItem.get("decodeType"));
			}
			
			// The entry's own token wins when valid. Otherwise the response token is used, and
			// parserUrlParserItem passes null, so such an entry then has no token.
			ApiRequest theTokenItem = new ApiRequest(JsonUtil.getJsonObject(jsonItem, "token"));
			if (theTokenItem.isValid())
				item.tokenRequest = theTokenItem;
			
			if ((item.tokenRequest == null) && (theToken != null))
				item.tokenRequest = theToken;
			
			// Absent keys leave siteName and siteUrl null, replacing the empty-string defaults
			// from the constructor.
			item.pageUrl = pageUrl;
			item.siteName = siteName;
			item.siteUrl = siteUrl;
			item.mediaId = mediaId;
			item.decodeType = decodeType;
			item.playerType = JsonUtil.getJsonInt(jsonItem, "playerType", 0);
			item.stereoType = JsonUtil.getJsonInt(jsonItem, "stereoType", 0);

			ArrayList<WebVideoSource> webVideoSourceItems = new ArrayList<WebVideoSource>();
			// Each "vd" value becomes a source whose sort id comes from that value, and an empty
			// array leaves the list empty. With no "vd" key a single source with vd 0 is added, so
			// {"pageUrl":"x"} yields one source.
			if (jsonItem.has("vd"))
			{
				JSONArray vdArray = jsonItem.getJSONArray("vd");
				if (vdArray != null && vdArray.length() > 0)
				{
					int vdCount = vdArray.length();
					for(int j = 0; j < vdCount; j ++)
					{
						int vd = Utility.parseInt(vdArray.get(j));
						WebVideoSource wtItem = new WebVideoSource(item, vd);
						int sortId = wtItem.getSortIdByVd();
						wtItem.setSortId(sortId);
						webVideoSourceItems.add(wtItem);
					}
					if (webVideoSourceItems.size() > 1)
					{
						WebVideoSource.sortWebVideoSourceItems(webVideoSourceItems, false);
					}
				}
			}
			else
			{
				webVideoSourceItems.add(new WebVideoSource(item, 0));
			}
			item.webVideoSourceItems = webVideoSourceItems;
			return item;
		}
		catch(Exception e)
		{
			// Any parse error, such as a "vd" value that is not an array, makes the whole entry
			// null.
			e.printStackTrace();
		}
		return null;
	}
	
	public String getPageUrl() { return pageUrl; }
	public void setPageUrl(String mUrl) { this.pageUrl = mUrl; }

	public String getSiteName() { return siteName; }
	public void setSiteName(String mSiteName) { this.siteName = mSiteName; }
	/**
	 * The icon comes from siteUrl, which parseItem can leave null.
	 */
	public int getSourceSiteImgId() {
		return AppHelper.getSiteIcon(siteUrl);
	}

	private ArrayList<WebVideoSource> webVideoSourceItems;
	public ArrayList<WebVideoSource> getWebVideoSourceItems() { return webVideoSourceItems; }
	public void setWebVideoSourceItems(ArrayList<WebVideoSource> mWebVideoSourceItems) { this.webVideoSourceItems = mWebVideoSourceItems; }

	/**
	 * Null or empty input gives null. Otherwise the sources of all non-null items go into one new
	 * list and are sorted together, so sources from different items interleave rather than staying
	 * grouped.
	 */
	public static ArrayList<WebVideoSource> getallWebVideoSourceItems(ArrayList<UrlParserItem> parserItems)
	{
		if ((parserItems == null) || (parserItems.size() == 0))
			return null;
		ArrayList<WebVideoSource> allWVSItems = new ArrayList<WebVideoSource>();
		for(UrlParserItem item : parserItems)
		{
			if ((item == null) || (item.webVideoSourceItems == null) || (item.webVideoSourceItems.size() == 0))
				continue;
			allWVSItems.addAll(item.webVideoSourceItems);
		}
		if (allWVSItems.size() > 1)
			WebVideoSource.sortWebVideoSourceItems(allWVSItems, false);
		return allWVSItems;
	}
	public ApiRequest tokenRequest;
	private ArrayList<UrlParserItem> sameSiteItems;
	public int mVd = 0;
	public boolean hasSameSiteUrlParserItem()
	{
		return ((sameSiteItems != null) && (sameSiteItems.size() > 0));
	}
	
	/**
	 * Null is ignored. The same item can be added twice, and its sources then appear twice in
	 * getMergeSameSiteSources.
	 */
	public void mergeSameSiteUrlParserItem(UrlParserItem item)
	{
		if (item == null)
			return;
		if (sameSiteItems == null)
			sameSiteItems = new ArrayList<UrlParserItem>();
		sameSiteItems.add(item);
	}
	
	/**
	 * When same-site items exist, a new list holds this item's own sources followed by theirs; this
	 * item's own list is left unchanged.
	 */
	public ArrayList<WebVideoSource> getMergeSameSiteSources()
	{
		// Without same-site items the result is this item's own list object, possibly null, so
		// changing it changes the item.
		ArrayList<WebVideoSource> allSelfSources = webVideoSourceItems;
		if ((sameSiteItems != null) && (sameSiteItems.size() > 0))
		{
			allSelfSources = (allSelfSources == null) ? new ArrayList<WebVideoSource>() : new ArrayList<WebVideoSource>(allSelfSources);
			for(UrlParserItem it : sameSiteItems)
			{
				if ((it == null) || (it.webVideoSourceItems == null) || (it.webVideoSourceItems.size() <= 0))
					continue;
				allSelfSources.addAll(it.webVideoSourceItems);
			}
		}
		return allSelfSources;
	}
	
	/**
	 * True for a null or empty list. Null entries count as failed, so one non-null source that has
	 * not failed makes the result false.
	 */
	public boolean isAllSelfWebVideoSourceParserFailed()
	{
		if ((webVideoSourceItems == null) || (webVideoSourceItems.size() <= 0))
			return true;
		for(WebVideoSource wv : webVideoSourceItems)
		{
			if ((wv == null) || (wv.getParserStatus() == WebVideoSource.WebVideoSourceStatus.Failed))
				continue;
			return false;
		}
		return true;
	}
	
	public boolean isAllMergeWebVideoSourceParserFailed()
	{
		boolean ret = isAllSelfWebVideoSourceParserFailed();
		//自己的source全部解析失败才处理sameSiteUrlParserItem
		if (ret && (sameSiteItems != null) && (sameSiteItems.size() > 0))
		{
			for(UrlParserItem it : sameSiteItems)
			{
				if ((it == null) || (it.isAllSelfWebVideoSourceParserFailed()))
					continue;
				return false;
			}
		}
		return ret;
	}

	//若标题和pageUrl的值都相同，判定为相等
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof  UrlParserItem))
			return false;
		UrlParserItem another = (UrlParserItem)o;
		// Both fields compare null-safely: two nulls match, while null against a value does not.
		if (!((mTitle == null && another.getTitle() == null) || (mTitle != null && mTitle.equals(another.getTitle()))))
			return false;
		if (!((pageUrl == null && another.getPageUrl() == null) || (pageUrl != null && pageUrl.equals(another.getPageUrl()))))
			return false;
		return true;
	}
}
