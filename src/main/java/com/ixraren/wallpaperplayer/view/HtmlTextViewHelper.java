/*
 * Turns HTML strings into styled text for a TextView. Images can come from drawable resources,
 * assets, files or HTTP, and the text inside custom tags goes to a callback. StringFormHtml hands
 * the string to Html.fromHtml, with MyTagHandler wrapping the caller's HtmlTagHandler when one is
 * given. An HTTP image is returned at once as an empty URIDrawable placeholder;
 * ImageGetterAsyncTask downloads it, stores it in the shared ImageCache, fills the placeholder on
 * the UI thread and invalidates the TextView. For custom tags, MyTagHandler swaps the SAX reader's
 * content handler for a CharContentHandler until the outermost tag closes.
 */
package com.ixraren.wallpaperplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixraren.player.debug.Log;

import java.io.File;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HtmlTextViewHelper {

    /**
     * A null string throws IllegalArgumentException. A null tag handler means no MyTagHandler is
     * created, so unknown tags produce no callback.
     */
    public static CharSequence StringFormHtml(String str, Html.ImageGetter imgGetter, HtmlTagHandler htmlTagHandler) {
        Log.d(TAG, "StringFormHtml str: " + str);
        if(str == null) {
            throw new IllegalArgumentException("string can't be null !");
        }

        return Html.fromHtml(str, imgGetter, (htmlTagHandler == null) ? null : new MyTagHandler(htmlTagHandler));
    }

    /**
     * Called once per closed outermost custom tag, with its name and the text collected inside it.
     */
    public interface HtmlTagHandler {
        public void handleTag(String tagName, String value);
    }

    /**
     * The ImageCache passed in may be null; one is then created on the first HTTP image and kept
     * in this getter for later images.
     */
    public static class HtmlImageGetter implements Html.ImageGetter {
        private Context mContext;
        private TextView mTv;
        private ImageCache mImageCache;

        public HtmlImageGetter(Context context, TextView textView, ImageCache imageCache) {
            mContext = context;
            mTv = textView;
            mImageCache = imageCache;
        }

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            // With a text size of 30.0 px the bound is 40, so every image is drawn as a 40x40
            // square whatever its own shape.
            int bound = (int) (mTv.getTextSize() + 10); //图片边长为文字大小+10
            try {
                if (source.startsWith("@drawable")) {
                    // "@drawable/icon" splits into ["@drawable", "icon"], and substring(1) drops
                    // the "@", giving resource type "drawable" and name "icon". An unknown name
                    // gives id 0, getDrawable throws, and the catch below leaves the result null.
                    String[] strings = source.split("/");
                    int id = mContext.getResources().getIdentifier(strings[1], strings[0].substring(1), mContext.getPackageName());
                    drawable = mContext.getResources().getDrawable(id);
                } else if (source.startsWith("http")) {
                    // The placeholder goes back to Html right away with bounds set below; the
                    // downloaded image is drawn inside it later.
                    drawable = new URIDrawable();
                    if (mImageCache == null) {
                        mImageCache = new HtmlTextViewHelper.ImageCache(ImageCache.CACHE_SIZE);
                    }

                    // A cached bitmap is wrapped at once, so a repeated URL skips the network.
                    // Otherwise the download runs on the shared pool with the URL and the bound as
                    // width and height.
                    if (mImageCache.get(source) == null) {
                        ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(mContext, mTv, (URIDrawable) drawable, mImageCache);
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source, bound, bound);
                    } else {
                        ((URIDrawable) drawable).drawable = new BitmapDrawable(mContext.getResources(), mImageCache.get(source));
                        ((URIDrawable) drawable).drawable.setBounds(0, 0, bound, bound);
                    }
                } else if (source.startsWith("file:///android_asset/")) {
                    drawable = Drawable.createFromStream(mContext.getAssets().open(source.substring(22)), "");
                } else if (source.startsWith("file://")) {
                    File file = new File(source.substring(7));
                    drawable = Drawable.createFromPath(file.getAbsolutePath());
                }
            } catch (Exception e) {
                // Any failure is printed and the result stays null; a source matching no prefix
                // also returns null.
                e.printStackTrace();
            }

            if (drawable != null) {
                drawable.setBounds(0, 0, bound, bound);
            }
            return drawable;
        }
    }

    @Deprecated
    class ImageListener extends SimpleImageLoadingListener {
        private Context mContext;
        private URIDrawable mD;
        private TextView mTv;
        private int mWidth, mHeight;

        public ImageListener(Context context, URIDrawable d, TextView tv, int w, int h) {
            mContext = context;
            mD = d;
            mTv = tv;
            mWidth = w;
            mHeight = h;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Drawable drawable = new BitmapDrawable(mContext.getResources(), loadedImage);
            drawable.setBounds(0, 0, mWidth, mHeight);
            mD.drawable = drawable;
            mTv.invalidate();
        }
    }

    /**
     * Placeholder given to Html before its image exists. draw uses the inner drawable once one is
     * assigned, and the bitmap-less BitmapDrawable drawing until then.
     */
    static class URIDrawable extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            } else {
                super.draw(canvas);
            }
        }
    }

    /**
     * Params must be the URL string, then width and height as Integers, in that order;
     * doInBackground casts them by position.
     */
    static class ImageGetterAsyncTask extends AsyncTask<Object, Void, Drawable> {
        private Context mContext;
        private TextView mTv;
        private URIDrawable mD;
        private ImageCache mImageCache;

        public ImageGetterAsyncTask(Context context, TextView tv, URIDrawable d, ImageCache imageCache) {
            mContext = context;
            mTv = tv;
            mD = d;
            mImageCache = imageCache;
        }

        @Override
        protected Drawable doInBackground(Object... params) {
            Drawable drawable = null;
            try {
                // Runs off the UI thread. If the stream does not decode, the bitmap is null and
                // LruCache.put throws on the null value. The catch then returns null, and the
                // placeholder stays empty.
                Bitmap bitmap = BitmapFactory.decodeStream(new URL((String) params[0]).openStream());
                mImageCache.put((String) params[0], bitmap);
                drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                // bounds come from the width and height passed to execute
                drawable.setBounds(0, 0, (Integer) params[1], (Integer) params[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (drawable != null) {
                // change the reference of the current drawable to the result
                // from the HTTP call
                mD.drawable = drawable;
                // redraw the image by invalidating the container
                mTv.invalidate();
            }
        }
    }

    /**
     * Bounded by total bitmap bytes, not entry count. CACHE_SIZE is 1 MiB, so it holds about 26
     * ARGB_8888 bitmaps of 100x100 (40,000 bytes each).
     */
    public static class ImageCache extends LruCache<String, Bitmap> {
        public static final int CACHE_SIZE = 1024 * 1024;

        public ImageCache(int cacheSize) {
            super(cacheSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are counted in bytes to match the byte-based limit; before KITKAT, row bytes
            // times height is used.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? value.getByteCount() : value.getRowBytes() * value.getHeight();
        }

        public void putBitmapToCache(String key, Bitmap value) {
            // The first bitmap stored for a key is kept and later puts for it are ignored, though
            // the lookup marks the entry as recently used.
            if (getBitmapFromCache(key) == null) {
                put(key, value);
            }
        }

        public Bitmap getBitmapFromCache(String key) {
            return get(key);
        }
    }

    /**
     * Html calls handleTag only for tags it does not handle itself. The nesting level decides when
     * capture starts and ends. mOrigXMLReader lets calls coming from the collector reach the
     * reader.
     */
    private static class MyTagHandler implements Html.TagHandler {
        private XMLReader mOrigXMLReader = null;
        private ContentHandler mOrigHandler = null;
        private int mLevel = 0;
        private HtmlTagHandler mHtmlTagHandler;
        /**
         * Installed on the reader during capture. Its start and end callbacks route back into
         * handleTag, so nested tags move the level and the outermost closing tag ends capture.
         */
        private ContentHandler mCharContentHandler = new CharContentHandler() {
            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                handleTag(false, localName, null, mOrigXMLReader);
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                // Opening tags nested inside a custom tag also arrive here and are counted too.
                handleTag(true, localName, null, mOrigXMLReader);
            }
        };

        public MyTagHandler(HtmlTagHandler htmlTagHandler) {
            mHtmlTagHandler = htmlTagHandler;
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Skipping the html element keeps capture from starting at the document root.
            if ("html".equals(tag)) {
                return;
            }

            if (opening) {
                // Each opening tag raises the nesting depth; the outermost one hands SAX events to the
                // character collector, so nested tags stay captured until the outermost one closes.
                if (mLevel == 0) {
                    mOrigXMLReader = xmlReader;
                    mOrigHandler = xmlReader.getContentHandler();
                    xmlReader.setContentHandler(mCharContentHandler);
                }
                mLevel += 1;
            } else {
                // During capture, closing tags arrive from the collector, so the original handler
                // is put back before the callback runs. For <my>a<b>c</b></my> the level goes 1,
                // 2, 1, 0, and the callback gets "my" with the collector's latest text.
                mLevel -= 1;
                if (mLevel == 0) {
                    String value = mCharContentHandler.toString();
                    xmlReader.setContentHandler(mOrigHandler);
                    mHtmlTagHandler.handleTag(tag, value);
                }
            }
        }
    }

    /**
     * Ignores every SAX event except characters; toString returns the text of the most recent
     * characters call, or null if there was none.
     */
    private static class CharContentHandler implements ContentHandler {
        private String mCharacters;

        public String toString() {
            return mCharacters;
        }

        @Override
        public void setDocumentLocator(Locator locator) {
        }

        @Override
        public void startDocument() throws SAXException {
        }

        @Override
        public void endDocument() throws SAXException {
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) throws SAXException {
        }

        @Override
        public void endPrefixMapping(String prefix) throws SAXException {
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Each call replaces the previous text rather than appending to it.
            mCharacters = new String(ch, start, length);
            Log.d(TAG, "characters： " + mCharacters);
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        }

        @Override
        public void processingInstruction(String target, String data) throws SAXException {
        }

        @Override
        public void skippedEntity(String name) throws SAXException {
        }
    }

    protected final static String TAG = "HtmlTextViewHelper";
}
