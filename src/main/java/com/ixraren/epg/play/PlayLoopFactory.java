/*
 * Parses a JSON object whose "items" array becomes VodChannelInfo entries wrapped in a
 * PlaySimilarListObj. downloaDatas cancels any running task, then reads the cache file when it is
 * under 24 hours old and otherwise starts an HttpDownloadTask; isNeedDownload applies the same age
 * test. getCacheFile ignores its argument and names the file after the MD5 of one fixed recommend
 * URL, so every request shares one cache file.
 */
package com.ixraren.epg.play;

import android.util.JsonReader;

import com.ixraren.epg.HttpJsonFactoryBase;
import com.ixraren.epg.epg.list.VodChannelInfo;
import com.ixraren.epg.utils.MD5Utils;
import com.ixraren.epg.utils.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayLoopFactory extends HttpJsonFactoryBase<PlaySimilarListObj>{

	/**
	 * The list and result object belong to the instance; each parse starts with a fresh list and
	 * result object.
	 */
	private ArrayList<VodChannelInfo> list = new ArrayList<VodChannelInfo>();
	private PlaySimilarListObj vodObj = new PlaySimilarListObj();

	public PlayLoopFactory(String cacheDir) {
		super(cacheDir);
	}

	@Override
	protected PlaySimilarListObj analysisData(JsonReader reader)
			throws IOException {
		list = new ArrayList<VodChannelInfo>();
		vodObj = new PlaySimilarListObj();
		reader.beginObject();
		while (reader.hasNext()) {
			// Keys other than "items" are skipped so the reader stays aligned. skipValue consumes
			// a whole nested value; without it the next nextName call would meet a value instead
			// of a name.
			String listName = reader.nextName();
			if (listName.equals("items")) {
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginObject();
					VodChannelInfo info = new VodChannelInfo();
					while (reader.hasNext()) {
						String key = reader.nextName();
						if (key.equals("id")) {
							info.vid = reader.nextInt();
						}else if(key.equals("title")){
							info.title = reader.nextString();
						}else if(key.equals("extraData")){
							reader.beginObject();
							while(reader.hasNext()){
								String extrakey = reader.nextName();
								if(extrakey.equals("coverPic")){
									// A coverPic of "a.jpg" is stored as Img24Url + "sp180/a.jpg".
									// A nonzero isVip counts as true.
									info.imgurl = UriUtils.Img24Url + "sp180/"+ reader.nextString();
								}else if(extrakey.equals("isVip")){
									info.isVip = reader.nextInt() != 0;
								}else{
									reader.skipValue();
								}
							}
							reader.endObject();
						}else{
							reader.skipValue();
						}
					}
					reader.endObject();
					// Every item object is added, even one carrying none of the keys above.
					list.add(info);
				}
				reader.endArray();
			}else{
				reader.skipValue();
			}
		}
		reader.endObject();
		vodObj.setList(list);
		return vodObj;
	}
	
	@Override
	protected String createUri(List<String> param) {
		return null;
	}

	@Override
	public String getAssertFileName() {
		return "_loop_play.json";
	}
	
	public static void main(String[]args){
		System.out.println("test");
	}
	
	public boolean isNeedDownload(List<String> param) {
		boolean isneed = true;
		String uri = createUri(param);
		File file = getCacheFile(uri);
		if (file.exists()) {
			long lastmodify = file.lastModified();
			long nowTime = System.currentTimeMillis();

			// Age in whole hours, rounded down. An age of 86,399,999 ms gives 23 and keeps the
			// cache, while 86,400,000 ms gives 24 and downloads. A modification time in the future
			// gives a negative age and also keeps the cache.
			long date = (nowTime - lastmodify) / 1000 / 3600;
			if (date < 24) // 24小时内
			{
				isneed = false;

			}
		}
		return isneed;
	}
	
	@Override
	public void downloaDatas(List<String> param) {
		cancel();
		// createUri returns null here, so readFromCache is passed a null uri; getCacheFile does
		// not use it.
		String uri = createUri(param);
		File file = getCacheFile(uri);
		if (file.exists()) {
			long lastmodify = file.lastModified();
			long nowTime = System.currentTimeMillis();

			long date = (nowTime - lastmodify) / 1000 / 3600;
			if (date < 24) // 24小时内
			{
				readFromCache(uri);
			} else {
				task = new HttpDownloadTask();
				task.execute(param);
			}

		} else {
			task = new HttpDownloadTask();
			task.execute(param);
		}
	}

	@Override
	protected File getCacheFile(String uri) {
		String newuri = UriUtils.RecommendHost + "recommend?appplt=launcher&appid=pptvLauncher&appver=&src=34"
				+ "&video=&uid=pptv&num=8&fb=P&extraFields=coverPic,isVip&userLevel=1&vipUser=0&format=json&savetype=same";
		String md5 = MD5Utils.MD5_32(newuri);
		return new File(mCacheDir, md5 + ".http.tmp");
	}
}
