/*
 * Base class for the panels that show URL parsing and the video sources it finds. create inflates
 * one of three layout files chosen by type and stores the ParseCallback in the result. Subclasses
 * implement parsing, source display and selection, and may override the default hooks, which
 * return false or null. Shared state is the container and message view found after inflation, a
 * currentIndex that starts at -1, and a finished flag set by markFinished.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.jalronor.android.R;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebVideoUrlParserManager;

import java.util.ArrayList;
import java.util.List;

public abstract class WebVideoParserLayout extends RelativeLayout {
	
	public WebVideoParserLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WebVideoParserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoParserLayout(Context context) {
		super(context);
	}
	
	protected LinearLayout layoutContainer;
	protected TextView messageView;
	/**
	 * Stays -1 until setCurrentIndex is called.
	 */
	protected int currentIndex = -1;
	/**
	 * Set only by markFinished; nothing in this class clears it.
	 */
	protected boolean finished = false;
	protected ParseCallback callback;
	
	/**
	 * Supplied to create and kept in the callback field for subclasses to use.
	 */
	public interface ParseCallback{
		void scheduleAutoPlay(boolean onFocus, boolean focusChange);
		void playParsedSource(WebVideoSource s);
		void addParserSource(WebVideoSource s);
		void retryParsing();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(!isInEditMode()){
			layoutContainer = (LinearLayout) this.findViewById(R.id.webvideourlparserLayout);
			messageView = (TextView) this.findViewById(R.id.webvideourlparser_message);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the message view is dropped, so setMessage does nothing after detach.
		// layoutContainer stays usable for removeChildViews.
		messageView = null;
	}
	
	public boolean onKeyEvent(KeyEvent event) {
		return false;
	}
	public abstract void startParse(IParseSource parseSource, List<IParseResult> parseResults, WebVideoUrlParserManager manager, WebVideoUrlParserView.UrlParserListener listener);
	public abstract void showSources(ArrayList<UrlParserItem> parserItems, ArrayList<WebVideoSource> webVideoSources, WebVideoUrlParserView.UrlParserListener listener);
	public abstract void parseSource(IParseSource parseSource);
	public boolean hasNextStep() {
		return false;
	}
	public boolean isBusy() {
		return false;
	}
	/**
	 * Returns null rather than an empty list unless a subclass overrides it, so callers must
	 * check.
	 */
	public ArrayList<WebVideoSource> getSources() {
		return null;
	}
	public boolean hasMoreSources() {
		return false;
	}
	public boolean isSourceSelectable() {
		return false;
	}
	/**
	 * Answers a back press; by default the layout's next step does.
	 */
	public boolean isAutoParse() {
		// Returns whatever hasNextStep gives, so false unless a subclass overrides one of the two.
		return hasNextStep();
	}
	public abstract WebVideoSource getSelectedSource();
	public abstract void reset();
	public abstract void release();
	public abstract void onItemClick(View view);
	public abstract void setLoading(boolean show);

	/**
	 * Type 1, 2 or 3 selects webvideourlparser_layout, webvideourlparserchoicesource_layout or
	 * webvideourlparser_single. Any other type, or a null context, returns null with no callback
	 * stored. The cast requires each layout's root to be a WebVideoParserLayout subclass.
	 */
	public static WebVideoParserLayout create(int type, ParseCallback callback, Context context){
		WebVideoParserLayout result = null;
		if(context != null){
			if(type == 1){
				// Inflating with a null parent returns a detached view, so the caller must add it
				// to a parent.
				result = (WebVideoParserLayout) LayoutInflater.from(context).inflate(R.layout.webvideourlparser_layout, null);
			}else if(type == 2){
				result = (WebVideoParserLayout) LayoutInflater.from(context).inflate(R.layout.webvideourlparserchoicesource_layout, null);
			}else if(type == 3){
				result = (WebVideoParserLayout) LayoutInflater.from(context).inflate(R.layout.webvideourlparser_single, null);
			}
			if(result != null) {
				result.callback = callback;
			}
		}
		
		return result;
	}
	
	public void setMessage(String str){
		if(messageView != null)
			messageView.setText(str);
	}
	
	public final void setCurrentIndex(int index){
		currentIndex = index;
	}
	
	public final void removeChildViews() {
		// The child-count check skips removeAllViews when the container was never found or is
		// already empty.
		if(layoutContainer != null && layoutContainer.getChildCount() > 0){
			layoutContainer.removeAllViews();
		}
	}
	
	public final void markFinished() {
		finished = true;
	}
}
