/*
 * Holds one parsed home video's relation id, ft values, sh, key and server timestamp, and turns
 * them into a playback URL.
 */
package com.ixraren.epg.video;

import android.util.Log;

import com.ixraren.epg.utils.Key;

public class HomeVideoInfo {

   private String mRelationId;
   private String mItemFt;
   private String mDtFt;
   private String mSh;
   private String mKey;
   public long serverTs;
   final public static String TYPE = "ppbox.launcher";
   final static String tag = "HomeVideoInfo";
   public String getRId() {
      return mRelationId;
   }

   public void setRId(String relationId) {
      this.mRelationId = relationId;
   }

   public String getItemFt() {
      return mItemFt;
   }

   public void setItemFt(String itemFt) {
      this.mItemFt = itemFt;
   }

   public String getDtFt() {
      return mDtFt;
   }

   public void setDtFt(String dtFt) {
      this.mDtFt = dtFt;
   }

   public String getSh() {
      return mSh;
   }

   public void setSh(String sh) {
      this.mSh = sh;
   }

   public String getKey() {
      return mKey;
   }

   public void setKey(String key) {
      this.mKey = key;
   }

   /**
    * Joins sh and the relation id into a /w/ path, then appends the TYPE constant and a key that
    * Key.getKey computes from serverTs. Set sh and rid first, or the text null is concatenated in
    * their place.
    */
   public String getVideoUri() {
      String mVideoUrl = "http://" + mSh + "/w/" + mRelationId;
      String key = Key.getKey(serverTs);
      Log.d(tag, "server ts=" + serverTs);
      String fullUrl = String.format("%s?type=%s&key=%s", mVideoUrl, TYPE, key);
      return fullUrl;
   }

   /**
    * Lists every field except serverTs.
    */
   @Override
   public String toString() {
      return "rid=" + mRelationId + " itemFt=" + mItemFt + " DtFt=" + mDtFt + " sh=" + mSh
               + " key=" + mKey;
   }
}
