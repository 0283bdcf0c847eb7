/*
 * Builds a view tree from an XML string and forwards activity events to its root creator. The
 * constructor parses the XML, opens up the shared image loader, copies key="value" settings from
 * "moli" processing instructions into its own ViewCreaterContext, then creates the root from the
 * document element. Other methods forward back, key and lifecycle events to the root or read
 * settings from the context. If the XML does not parse, the root stays null and these methods
 * return false or null or do nothing.
 */
package com.jalronor.android.viewcreater;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

public class ViewCreaterWrapper {
	
	private ViewCreater mViewCreater;
	/**
	 * Created with the wrapper, so it is non-null even when parsing fails; it holds the settings
	 * and is cleared by destroy.
	 */
	private ViewCreaterContext mViewCreaterContext = new ViewCreaterContext();
	
    public ViewCreaterWrapper(Context context, String xmlString) {
		Document document = Utility.getDocument(xmlString);
		if (document != null) {
			initImgLoader();
			// Settings are stored before the tree is created, so they are already in the context
			// while creators are built.
			parseInstruction(document);
			mViewCreater = ViewCreaterHelper.create(context, mViewCreaterContext, document.getDocumentElement(), null);
		}
	}

    public ViewCreater getViewCreater() {
    	return mViewCreater;
    }
    
	public View getView() {
		return mViewCreater == null ? null : mViewCreater.getView();
	}
	
	public View getFirstFocusView() {
		return mViewCreaterContext == null ? null : mViewCreaterContext.getFirstFocusView();
	}
	
	public Object getContextValue(String contextKey) {
		return mViewCreaterContext.getContextValue(contextKey);
	}

	
	public boolean getKeepScreenOn() {
		return mViewCreaterContext == null ? false :mViewCreaterContext.getKeepScreenOn();
	}
	
	public boolean canCache() {
		// A missing "cache" value defaults to 1, so caching is on unless another number is set,
		// e.g. cache="0" gives false.
		return Utility.parseInt(getContextValue("cache"), 1) == 1;
	}
	
	public boolean onBackPressed() {
		return mViewCreater == null ? false : mViewCreater.onBackPressed();
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		return mViewCreater == null ? false : mViewCreater.dispatchKeyEvent(event);
	}

	public void onActivityResume(Activity context) {
		if (mViewCreater != null) {
			mViewCreater.onActivityResume(context);
		}
	}

	public void onActivityStart(Activity context) {
		if (mViewCreater != null) {
			mViewCreater.onActivityStart(context);
		}
	}
	
	public void onActivityPause(Activity context) {
		if (mViewCreater != null) {
			mViewCreater.onActivityPause(context);
		}
	}

	public void destroy() {
		if (mViewCreater != null) {
			mViewCreater.destroy();
			// Clearing the root makes later calls such as getView and onBackPressed return null or
			// false.
			mViewCreater = null;
		}
		mViewCreaterContext.clear();
	}

	private void initImgLoader() {
		MRImageLoader.getImageLoader().setMaxLoadQueueSize(Integer.MAX_VALUE);
		// The limit is keyed by the context's simple class name and spans 0 to Integer.MAX_VALUE.
		MRImageLoader.getImageLoader().setLoadLimit(mViewCreaterContext.getClass().getSimpleName(), 0, Integer.MAX_VALUE);
		MRImageLoader.getImageLoader().unlock();
		MRImageLoader.getImageLoader().start();
	}
	
	
	/**
	 * Reads only top-level "moli" instructions, splits their data on whitespace, and stores each
	 * name=value token with the value's first and last characters removed; for example, <?moli
	 * cache="0"?> stores cache as 0. Only the text between the first and second "=" is used as the
	 * value.
	 */
	private void parseInstruction(Document doc) {
		if (doc != null) {
			NodeList nodeList = doc.getChildNodes();
			if (nodeList != null && nodeList.getLength() > 0) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node != null && node instanceof ProcessingInstruction) {
						ProcessingInstruction pi = (ProcessingInstruction) node;
						String target = pi.getTarget();
						if (!Utility.stringIsEmpty(target) && target.equals("moli")) {
							String data = pi.getData();
							if (!Utility.stringIsEmpty(data)) {
								data = data.trim();
								String commands[] = data.split("[\\s]+");
								for (String cmd : commands) {
									if (!Utility.stringIsEmpty(cmd)) {
										if (cmd.contains("=")) {
											String values[] = cmd.split("=");
											mViewCreaterContext.setContextValue(values[0], values[1].substring(1, values[1].length() - 1));
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
