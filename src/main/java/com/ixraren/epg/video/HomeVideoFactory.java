/*
 * Builds one HomeVideoCellInfo from SAX events. Element names are pushed on pathStack so each
 * handler can match its full path. The channel element supplies the server timestamp, each item
 * becomes a HomeVideoInfo stored in both list and map, and each dt writes sh and key into the item
 * with the same ft. A dt can only find items that closed earlier in the stream.
 */
package com.ixraren.epg.video;

import android.util.Log;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.utils.CommonUtils;

import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HomeVideoFactory extends HttpXmlFactoryBase<HomeVideoCellInfo> {

   private HomeVideoCellInfo mHomeVideoCellInfo;
   private HomeVideoInfo mVideoInfo;
   private HomeVideoInfo mTempInfo;
   final private static String tag = "HomeVideoFactory";
   final private static String ITEM_RID = "rid";
   final private static String ITEM_FT = "ft";
   final private static String DT_FT = "ft";
   /**
    * Set from the channel ts attribute and copied into each item as that item starts; it stays 0
    * until a channel element has been seen.
    */
   private long serverTS;

   public HomeVideoFactory(int content_id) {
      mHomeVideoCellInfo = new HomeVideoCellInfo();
      mHomeVideoCellInfo.content_id = content_id;
      serverTS = 0;
   }

   @Override
   protected void xmlStartElement(String uri, HomeVideoCellInfo content, Attributes attributes)
            throws SAXException {
      pathStack.push(uri);
      // The path already includes the element just pushed, so an item matches only when it sits
      // directly under root, channel and file.
      if (uri.equals("item") && checkhead("/root/channel/file/item")) {
         String rid = attributes.getValue(ITEM_RID);
         String itemFt = attributes.getValue(ITEM_FT);
         mVideoInfo = new HomeVideoInfo();
         mVideoInfo.setRId(rid);
         mVideoInfo.setItemFt(itemFt);
         mVideoInfo.serverTs = serverTS;
      } else if (uri.equals("dt") && checkhead ("/root/dt")) {
         String dtFt = attributes.getValue(DT_FT);
         // Null when no earlier item had this ft; the sh, key and dt end handlers then do nothing
         // for this dt.
         mTempInfo = mHomeVideoCellInfo.map.get(dtFt);
         if (mTempInfo != null) {
            mTempInfo.setDtFt(dtFt);
         }
      } else if (uri.equals("channel") && checkhead ("/root/channel")) {
          String ts = attributes.getValue("ts");
          Log.d(tag, "ts=" + ts);
          serverTS = CommonUtils.parseLong(ts, 0);
      }
   }
   
   
   private boolean checkhead (String head)
   {
       String path = parsePath(pathStack);
       return path.equals(head);
   }
   /**
    * Stack.get walks from bottom to top, so the stack [root, channel, file, item] gives
    * /root/channel/file/item.
    */
   private String parsePath (Stack<String> st)
   {
       StringBuilder sb = new StringBuilder();
       for (int i=0; i<st.size(); i++)
       {
           sb.append("/");
           sb.append(st.get(i));
       }
       return sb.toString();
   }
   
   Stack<String> pathStack = new Stack<String>();

   @Override
   protected void xmlEndElement(String uri, String value, HomeVideoCellInfo content)
            throws SAXException {
       
       // The pop comes before the check, so the path is now the parent's, which is why a closing
       // item is matched against /root/channel/file.
       pathStack.pop();
       
      if (uri.equals("item") && checkhead("/root/channel/file")) {
         mHomeVideoCellInfo.list.add(mVideoInfo);
         String itemFt = mVideoInfo.getItemFt();
         // A repeated ft replaces the earlier map entry, while the list keeps both items.
         mHomeVideoCellInfo.map.put(itemFt, mVideoInfo);
      }

      if (mTempInfo != null) {
         if (uri.equals("sh")) {
            mTempInfo.setSh(value);
         } else if (uri.equals("key")) {
            mTempInfo.setKey(value);
         } else if (uri.equals("dt")) {
            mTempInfo = null;
         }
      }
   }

   @Override
   protected HomeVideoCellInfo createContent() {
      return mHomeVideoCellInfo;
   }

   @Override
   protected String createUri(List<String> args) {
      return null;
   }

}
