/*
 * Adds one public videoUrl string to the fields inherited from HomeInfo.
 */
package com.ixraren.epg.video;

import com.ixraren.epg.cms.home.HomeInfo;

public class HomeVideoItem extends HomeInfo{
   public String videoUrl;

   public HomeVideoItem() {
   }
}
