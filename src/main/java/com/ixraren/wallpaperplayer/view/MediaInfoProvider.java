/*
 * Looks up one audio file's metadata row in the Android media store and copies it into a MediaInfo
 * holder. getMediaInfo picks the query target from the path, reads the first matching row through
 * getInfoFromCursor, logs it with printInfo and closes the cursor. getInfoFromCursor reads columns
 * by their position in mCursorCols, so the two must change together.
 */
package com.ixraren.wallpaperplayer.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixraren.player.debug.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class MediaInfoProvider {
	private final String TAG = "mediaInfo";
	/**
	 * Projection for the media store query. getInfoFromCursor reads columns by these positions, so
	 * reordering or inserting an entry shifts every read after it.
	 */
	private static final String[] mCursorCols = new String[] { 
		MediaStore.Audio.Media._ID,						//0 
		MediaStore.Audio.Media.DISPLAY_NAME,			//1 
		MediaStore.Audio.Media.TITLE,					//2 
		MediaStore.Audio.Media.DURATION,				//3 
		MediaStore.Audio.Media.ARTIST,					//4 
		MediaStore.Audio.Media.ALBUM,					//5 
		MediaStore.Audio.Media.YEAR,					//6 
		MediaStore.Audio.Media.MIME_TYPE,				//7 
		MediaStore.Audio.Media.SIZE,					//8
		MediaStore.Audio.Media.DATA,					//9
	};
	
	private Context mContext = null;
	public MediaInfoProvider(Context c)
	{
		mContext = c;
	}
	
	/**
	 * 获取媒体信息
	 * @param path 本地文件路径
	 * @return MediaInfo
	 */
	public MediaInfo getMediaInfo(String path)
	{
		// The existence check only logs. The query still runs when the file is missing, so a
		// content URI or a path the media store still lists can return a row.
		File f = new File(path);
		if(!f.exists())
		{
			Log.d("MediaInfoProvider","no file");
		}
		
		String selectionStatement = null;
		String[] selectionArgs = null;
		
		Uri Media_URI = null;
		
		// A media content URI already names the row, so it is queried directly with no selection.
		// Any other string must match the stored file path in the external audio table exactly.
		if(path.startsWith("content://media/"))
		{
			Media_URI = Uri.parse(path);
		}
		else
		{
			Media_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			selectionStatement = "" + MediaStore.Audio.Media.DATA + "=?";
			selectionArgs = new String[] {path};
		}
	
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = resolver.query(Media_URI, mCursorCols, selectionStatement, selectionArgs, null);
		
		MediaInfo mi = null;
		
		// Returns null when the query yields no row or the cursor is null; callers must handle
		// null. The cursor is closed before returning.
		if(cursor == null || cursor.getCount() == 0)
		{
			Log.d("mediaInfo","cursor is null or count is 0");
		}
		else
		{
			// Only the first row is used when several rows match.
			cursor.moveToFirst();
			mi = getInfoFromCursor(cursor);
			printInfo(mi);
		}
		if(cursor != null)
		{
			cursor.close();
		}
		return mi;
	}
	
	private MediaInfo getInfoFromCursor(Cursor cursor)
	{
		MediaInfo mInfo = new MediaInfo();
		
		// Each column is tested with getString before its typed read. A null column leaves the
		// MediaInfo default ("" or 0) in place, except year and size, which fall back to
		// "undefine".
		if(cursor.getString(1) != null)//DISPLAY_NAME
		{
			mInfo.setmFileName(cursor.getString(1));
		}
		if(cursor.getString(2) != null)//TITLE
		{
			mInfo.setMediaName(cursor.getString(2));
		}
		if(cursor.getString(3) != null)//DURATION
		{
			mInfo.setPlayDuration(cursor.getInt(3));
		}
		if(cursor.getString(4) != null)//ARTIST
		{
			mInfo.setMediaArtist(cursor.getString(4));
		}
		if(cursor.getString(5) != null)//ALBUM
		{
			mInfo.setMediaAlbum(cursor.getString(5));
		}
		if(cursor.getString(6) != null)//YEAR
		{
			mInfo.setMediaYear(cursor.getString(6));
		}
		else
			mInfo.setMediaYear("undefine");
		if(cursor.getString(7) != null)//MIME_TYPE
		{
			mInfo.setmFileType(cursor.getString(7).trim());
		}
		if(cursor.getString(8) != null)//SIZE
		{
			// Bytes are shown as megabytes, cut to the first four characters of the float's text.
			// For example, 3500000 bytes gives 3.3378... and becomes "3.33M", and 5242880 bytes
			// gives "5.0" and becomes "5.0M".
			float size = cursor.getInt(8)/1024.0f/1024.0f;
			String temp = "";
			temp = temp + size;
			temp = temp.substring(0, Math.min(4, temp.length()));
			mInfo.setmFileSize(temp + "M");
		}
		else
			mInfo.setmFileSize("undefine");
		if(cursor.getString(9) != null)//DATA
		{
			mInfo.setmFilePath(cursor.getString(9));
		}
		
		return mInfo;
	}
	
	private void printInfo(MediaInfo mi)
	{
		Log.i(TAG,"playDuration" + mi.getPlayDuration());
		Log.i(TAG,"mediaName" + mi.getMediaName());
		Log.i(TAG,"mediaAlbum" + mi.getMediaAlbum());
		Log.i(TAG,"mediaArtist" + mi.getMediaArtist());
		Log.i(TAG,"mediaYear" + mi.getMediaYear());
		Log.i(TAG,"fileName" + mi.getmFileName());
		Log.i(TAG,"fileType" + mi.getmFileType());
		Log.i(TAG,"fileSize" + mi.getmFileSize());
		Log.i(TAG,"filePath" + mi.getmFilePath());
	}
		
	/**
	 * Inner (non-static) class, so each instance belongs to a MediaInfoProvider and logs with that
	 * provider's TAG. Fields start empty or 0, and the provider never fills mBitmap.
	 */
	public class MediaInfo
	{
		
		private int playDuration = 0;
		private String mediaName = "";
		private String mediaAlbum ="";
		private String mediaArtist="";
		private String mediaYear = "";
		
		private String mFileName= "";
		private String mFileType = "";
		private String mFileSize = "";
		private String mFilePath = "";
		
		private Bitmap mBitmap = null;
		
		public MediaInfo()
		{
		}
		
		public Bitmap getmBitmap() {
			return mBitmap;
		}
		
		public void setmBitmap(Bitmap b) {
			mBitmap = b;
		}

		public int getPlayDuration() {
			return playDuration;
		}
		
		public void setPlayDuration(int playDuration) {
			this.playDuration = playDuration;
		}
		
		public String getMediaName() {
			return mediaName;
		}
		public void setMediaName(String mediaName) {
		
			// The title's characters are turned back into bytes, one per character, with
			// ISO-8859-1, and those bytes are then decoded as GBK. If either charset is
			// unsupported, a warning is logged and the title is stored unchanged.
			// getInfoFromCursor passes only non-null titles here.
			String charset = "ISO-8859-1";
			try {
				mediaName = new String(mediaName.getBytes(charset),"GBK"); 
			} 
			catch (UnsupportedEncodingException e){
				Log.w(TAG,"setMediaName",e);
			}
			this.mediaName = mediaName;
		}
		public String getMediaAlbum() {
			return mediaAlbum;
		}
		public void setMediaAlbum(String mediaAlbum) {
			this.mediaAlbum = mediaAlbum;
		}
		public String getMediaArtist() {
			return mediaArtist;
		}
		public void setMediaArtist(String mediaArtist) {
			this.mediaArtist = mediaArtist;
		}
		public String getMediaYear() {
			return mediaYear;
		}
		public void setMediaYear(String mediaYear) {
			this.mediaYear = mediaYear;
		}
		public String getmFileName() {
			return mFileName;
		}
		public void setmFileName(String mFileName) {
			this.mFileName = mFileName;
		}
		public String getmFileType() {
			return mFileType;
		}
		public void setmFileType(String mFileType) {
			this.mFileType = mFileType;
		}
		public String getmFileSize() {
			return mFileSize;
		}
		public void setmFileSize(String mFileSize) {
			this.mFileSize = mFileSize;
		}
		public String getmFilePath() {
			return mFilePath;
		}
		public void setmFilePath(String mFilePath) {
			this.mFilePath = mFilePath;
		}
	}
}
