/*
 * Shows one card per web video source in a horizontal container (layoutContainer), moves focus
 * between cards with D-pad left and right, and moves a clicked card into a centred panel
 * (selectedLayout) with a slide and fade, then back again. Parse results come in through
 * startParse. Each card is found by a tag made of its parse source plus its resolution name, and
 * is then marked Success or Failed; results that match no card are inflated as new cards and
 * inserted in sort order. currentIndex follows the focused card's position. Each card's
 * SelectedViewLayout tag records its slot, so a card leaving the panel goes back there. Most view
 * changes are handed to Utility.runInUIThread or post, so they can run after the calling method
 * returns.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebVideoSourceOrder;
import com.jalronor.android.model.WebVideoUrlParserManager;

import java.util.ArrayList;
import java.util.List;

public class WebVideoParserLayoutNormal extends WebVideoParserLayout {
	/**
	 * Panel that holds the card moved there by onItemClick; while it is VISIBLE, isBusy reports
	 * true, focusBestSource does nothing and D-pad moves are ignored.
	 */
	RelativeLayout selectedLayout;

	public WebVideoParserLayoutNormal(Context context) {
		super(context);
	}

	public WebVideoParserLayoutNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoParserLayoutNormal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor preview the panel lookup is skipped, so selectedLayout stays null
		// and every guard below returns early.
		if (isInEditMode()) {
			return;
		}
		
		selectedLayout = (RelativeLayout) findViewById(R.id.SelectedViewLayout);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// With the reference dropped after detach, the null guards in the other methods stop their
		// work, and isBusy returns false.
		selectedLayout = null;
	}
	
	/**
	 * Set true only when the focused card's source has parsed successfully (applyParseResult,
	 * focusBestSource); focusBestSource clears it before choosing; isSourceSelectable reports it.
	 */
	boolean selectionReady = false;
	/**
	 * Set by the first D-pad move and never cleared here; once set, a card added by startParse
	 * leaves the user's focus alone instead of refocusing the best source.
	 */
	boolean navigatedByKey = false;
	
	@Override public boolean hasMoreSources() { return true; }	
	@Override
	public void setMessage(String message) {
		if (messageView != null && message != null) {
			// The message is passed as the format argument of the webvideourlparser_title string
			// resource; a null message leaves the current text unchanged.
			messageView.setText(String.format(getContext().getString(R.string.webvideourlparser_title), message));
		}
	}

	@Override
	public boolean isBusy() {
		return selectedLayout != null && selectedLayout.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public boolean isSourceSelectable() {
		return selectionReady;
	}	

	
	/**
	 * Walks the children from left to right and returns the index of the first card whose sortId
	 * is less than or equal to the given one, so cards stay in descending sortId order; if there
	 * is none, it returns one past the last card seen, and 0 for an empty container. Example:
	 * sortIds 30, 20, 10 and sortId 25 give 1, making the order 30, 25, 20, 10. Children that are
	 * not cards do not change the result.
	 */
	private int findInsertIndex(int sortId) {
		int ret = 0;		
		if (layoutContainer != null && layoutContainer.getChildCount() > 0) {
			int childsCount = layoutContainer.getChildCount();
			for (int i = 0; i < childsCount; i++) {
				if (layoutContainer == null) {
					break;					
				}
				View view = layoutContainer.getChildAt(i);
				if (view != null && view instanceof WebVideoUrlParserView) {
					WebVideoUrlParserView v = (WebVideoUrlParserView) view;
					if (v.getSource() != null && v.getSource().getSortId() <= sortId) {
						ret = i;
						break;
					}
					// With a single card that sorts higher, or that has no source, this returns 1,
					// the same value the next line would give.
					if (i == 0 && childsCount == 1) {
						ret = 1;
						break;
					}
					ret = i + 1;
				}
			}
		}		
		return ret;
	}
	
	/**
	 * Matches parse results to cards. When child sources are not mutable, each existing card gets
	 * its result or is marked Failed, and the method stops. When they are mutable, a negative
	 * item.mVd removes cards that have no result; otherwise cards are updated as above and matched
	 * results are removed from the caller's list. Every result still left in the list becomes a
	 * new card.
	 */
	@Override
	public void startParse(IParseSource iParseSource, final List<IParseResult> iParseResultList, final WebVideoUrlParserManager mManager, final WebVideoUrlParserView.UrlParserListener listener) {
		
		if (iParseSource == null || !(iParseSource instanceof UrlParserItem)) {
			return;
		}
		
		// With no cards in either container there is nothing to match, so the method returns.
		if (layoutContainer == null || selectedLayout == null || (layoutContainer.getChildCount() == 0 && selectedLayout.getChildCount() == 0)) {
			return;
		}
		
		UrlParserItem item = (UrlParserItem) iParseSource;
		
    	ArrayList<WebVideoSource> parseSourceItems = item.getWebVideoSourceItems();
    	if (!item.isChildSourceCanMutable()) {
    		
    		// child sources are not mutable
    		for (WebVideoSource parseSource : parseSourceItems) {
    			// When mManager is null, this returns on the first source, so no card is updated.
    			if (mManager == null) {
    				return;
    			}
    			
    			if (parseSource != null) {
    				IParseResult iParseResult = mManager.getIParseResult(iParseResultList, parseSource);

    				if (iParseResult == null){
    					// not parsed, mark as failed
    					markSourceFailed(parseSource);
    				} else {
    					applyParseResult(parseSource, iParseResult);
    				}
    			}
    		}
    		return;
    	} else if (parseSourceItems != null && parseSourceItems.size() > 0) {
    		
    		// child sources are mutable
    		for (WebVideoSource parseSource : parseSourceItems) {
    			if (parseSource != null && mManager != null) {    		
    				
    				// In this branch matched results stay in iParseResultList, so each of them
    				// also reaches the card-creating loop below.
    				if (item.mVd < 0) {
    					// Same key that showSources and the card-creating loop below use as the
    					// view tag.
    					String tag = parseSource.getParseSource() + parseSource.getParseResolution().name();
    					
    					WebVideoUrlParserView urlParserView = null;
    					if (layoutContainer != null) {
    						urlParserView = (WebVideoUrlParserView) layoutContainer.findViewWithTag(tag);
    					}
    					
    					if (urlParserView != null) {
    						removeUnparsedView(urlParserView, layoutContainer, iParseResultList, parseSource, mManager);
    					} else {
        					
    						if (urlParserView == null && selectedLayout != null && selectedLayout.getChildCount() > 0) {
    							urlParserView = (WebVideoUrlParserView) selectedLayout.findViewWithTag(tag);
    						}
    						if (urlParserView != null) {
    							// The panel is hidden first so isBusy turns false;
    							// removeUnparsedView then posts the removal only if no result
    							// matches this source.
    							selectedLayout.setVisibility(View.GONE);
	    						removeUnparsedView(urlParserView, selectedLayout, iParseResultList, parseSource, mManager);
    						}
    					}
    					
    				} else {
	    				IParseResult iParseResult = mManager.getIParseResult(iParseResultList, parseSource);
	    				if (iParseResult == null){
	    					// not parsed, mark as failed
	    					markSourceFailed(parseSource);
	    				} else {    				
							applyParseResult(parseSource, iParseResult);
		    				
							// Dropping the consumed result keeps the loop below from creating a
							// second card for it; this changes the caller's list.
							if (iParseResultList != null) {
								iParseResultList.remove(iParseResult);
							}
	    				}
    				}
    			}
    		}

    	}
    	
    	// Each result still in the list is turned into a new card on the UI thread and placed by
    	// its sortId.
    	if (iParseResultList != null && iParseResultList.size() > 0) {
    		// all parsed resolutions add to list here
    		for (final IParseResult iParseResult : iParseResultList)
    		{
    			if (iParseResult == null || iParseResult == null || item == null || layoutContainer == null) {
    				continue;
    			}
        		Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						// A fresh source is built from the item with the result's data, and its
						// sortId comes from getSortIdByVd, so a result's position depends on its
						// resolution.
						WebVideoSource parseSource = new WebVideoSource(item, 0);
						parseSource.setData(iParseResult);
						int sortId = parseSource.getSortIdByVd();
						parseSource.setSortId(sortId);
						int insertIndex = findInsertIndex(sortId);
						
						final WebVideoUrlParserView webVdParserView;
                        if (layoutContainer != null) {
							// LayoutParams take width before height, so each card is dp_262 wide
							// and dp_368 tall, the same size showSources uses.
							float VDparserPopWin_ItemLayout_width = getResources().getDimension(R.dimen.dp_368);
      	                	float VDparserPopWin_ItemLayout_height = getResources().getDimension(R.dimen.dp_262);
      	                	int VDparserPopWin_ItemLayout_Width = (int)VDparserPopWin_ItemLayout_width;
      	                	int VDparserPopWin_ItemLayout_Height = (int)VDparserPopWin_ItemLayout_height;
      	                	
    						LayoutInflater inflater = LayoutInflater.from(getContext());
    						webVdParserView = (WebVideoUrlParserView) inflater.inflate(R.layout.webvideourlparserview_layout, null);
    						webVdParserView.bind(parseSource, listener);
    						
    						String parseSourceStr = parseSource.getParseSource() + parseSource.getParseResolution().name();					
    						webVdParserView.setTag(parseSourceStr);
    						
    						RelativeLayout.LayoutParams parserParams = new RelativeLayout.LayoutParams(
    								VDparserPopWin_ItemLayout_Height, VDparserPopWin_ItemLayout_Width);
    						
    						layoutContainer.addView(webVdParserView, insertIndex, parserParams);
    						// Inserting at or before the focused slot pushes the focused card one
    						// place right. Example: currentIndex 2 and insertIndex 1 make
    						// currentIndex 3.
    						if (insertIndex <= currentIndex) {
    							currentIndex++;
    						}
    						// Marks the new card Success and notifies the callback, looking the
    						// card up by the tag set just above.
    						applyParseResult(parseSource, iParseResult);
    						
    					    // reset tag
    	                    int childCount = layoutContainer.getChildCount();
    	                    // Every card is renumbered so that the SelectedViewLayout tag again
    	                    // matches its slot, which isAutoParse uses to put a panel card back;
    	                    // errors on a child are ignored.
    	                    if (childCount > 0) {
    	                    	for (int i = 0; i < childCount; i++) {
    	                    		if (layoutContainer == null) {
    	                    			break;
    	                    		}
    		                        try {
    			                        View childView = layoutContainer.getChildAt(i);
    			                        childView.setTag(R.id.SelectedViewLayout, i);
    		                        } catch(Exception e)
    		                        {
    		                        }	                        		
    	                    	}
    	                    }
    	                    
    	                    if (selectedLayout != null) {
    	                    	
    	                    	// With the panel empty, a key-chosen focus is kept and scrolled
    	                    	// into view; otherwise focus moves to the best source.
    	                    	if (selectedLayout.getChildCount() == 0) {

    	                    		// Posting lets the insertion be laid out first, so the focused
    	                    		// card's left and right bounds are current when the scroll
    	                    		// rectangle is built.
    	                    		post(new Runnable() {
										@Override
										public void run() {
											if (navigatedByKey) {
			    	                    		HorizontalScrollView scroller = (HorizontalScrollView) findViewById(R.id.webvideourlparserHorizontalScrollView);
			    								View focused = scroller.findFocus();
			    								if (focused != null) {
			    									scroller.requestChildRectangleOnScreen(layoutContainer, new Rect(focused.getLeft(), focused.getTop(), focused.getRight(), focused.getBottom()), true);
			    									return;
			    								}
			    	                    	}														
			    	                    	focusBestSource();
										}});
    	                    	} else if (selectedLayout.getChildCount() > 0) {
    	                    		// While a card is in the panel, its return slot is recomputed
    	                    		// from its sortId against the current list, so it comes back
    	                    		// in sort order.
    	                    		View child = selectedLayout.getChildAt(0);
    	                    		if (child != null && child instanceof WebVideoUrlParserView) {
    	                    			WebVideoSource src = ((WebVideoUrlParserView) child).getSource();
    	                    			if (src != null) {
    	                    				int sort = findInsertIndex(src.getSortId());
    	                    				child.setTag(R.id.SelectedViewLayout, sort);
    	                    			} else {
        	                    			child.setTag(R.id.SelectedViewLayout, 0);
    	                    			}
    	                    		}
    	                    	}
    	                    }
						}
					}});
    	    		
    			}
    		}
    	}
	
	/**
	 * Removes a card only when no parse result matches its source. The removal is posted to the UI
	 * thread and targets layoutContainer; container is checked only for null.
	 */
	private void removeUnparsedView(final View removeView, final ViewGroup container, List<IParseResult> iParseResultList, WebVideoSource parseSource, WebVideoUrlParserManager mManager) {

		if (finished || mManager == null || removeView == null || container == null || parseSource == null) {
			return;
		}
		
		IParseResult iParseResult = mManager.getIParseResult(iParseResultList, parseSource);
		if (iParseResult == null){
			
    		Utility.runInUIThread(new Runnable() {
				@Override
				public void run() {
					if (layoutContainer != null) {
						// remove the unparsed resolution from the list
						layoutContainer.removeView(removeView);
					}
				}});
		}
	}
	
	/**
	 * Finds the card by tag, first in the list and then in the panel. It stores the result, marks
	 * it Success, builds the title, and tells the callback. On the UI thread it refreshes the card
	 * text; then a card in the panel is played straight away, while a focused card in the list
	 * arms auto play and sets selectionReady.
	 */
	final void applyParseResult(final WebVideoSource parseSource, final IParseResult iParseResult) {
		if (parseSource == null || iParseResult == null) {
			return;
		}
		
		if (layoutContainer == null || selectedLayout == null || (layoutContainer.getChildCount() == 0 && selectedLayout.getChildCount() == 0)) {
			return;
		}
				
		String tag = parseSource.getParseSource() + parseSource.getParseResolution().name();
		WebVideoUrlParserView urlParserView = (WebVideoUrlParserView) layoutContainer.findViewWithTag(tag);
		if (urlParserView == null && selectedLayout.getChildCount() > 0 ) {
			urlParserView = (WebVideoUrlParserView) selectedLayout.findViewWithTag(tag);
		}
		if (urlParserView == null) {
			return;
		}
		
		WebVideoSource parserSource = urlParserView.getSource();
		if (parserSource != null && iParseResult != null) {
			parserSource.setData(iParseResult);
			parserSource.setParserStatus(WebVideoSource.WebVideoSourceStatus.Success);
			// Title is the site name followed by the videodefinition string array entry at the
			// ordinal of VideoDefinition.merge(resolution), so the array needs an entry for each
			// merged ordinal.
			parserSource.title = parserSource.getSiteName() + 
					getResources().getStringArray(R.array.videodefinition)[VideoDefinition.merge(parseSource.getParseResolution()).ordinal()];
			if (callback != null) {
				callback.addParserSource(parserSource);
			}
			final WebVideoUrlParserView target = urlParserView;
			Utility.runInUIThread(new Runnable() {

				@Override
				public void run() {
					if (target != null) {
						target.updateMessage();
						if (target.getParent() == selectedLayout) {
							if (callback != null) {
								callback.scheduleAutoPlay(false, true);
								callback.playParsedSource(target.getSource());
							}
						} else if (target.isFocused()) {
							if (callback != null) {
								callback.scheduleAutoPlay(true, true);
								selectionReady = true;
							}
						}
					}
				}});
		}
	}
	
	/**
	 * Starts no parse: each non-null child source of the item has its card marked Failed.
	 */
	@Override
	public void parseSource(IParseSource iParseSource) {
		
		if (iParseSource == null) {
			return;
		}
		
		if (layoutContainer == null || selectedLayout == null || (layoutContainer.getChildCount() == 0 && selectedLayout.getChildCount() == 0)) {
			return;
		}
		
		UrlParserItem item;
		if (iParseSource instanceof UrlParserItem) {
			item = (UrlParserItem) iParseSource;
		} else {
			return;
		}
		
    	ArrayList<WebVideoSource> parseSourceItems = item.getWebVideoSourceItems();
    	if (parseSourceItems != null && parseSourceItems.size() > 0) {
    		for (WebVideoSource parseSource : parseSourceItems) {
    			if (parseSource != null) {
    				markSourceFailed(parseSource);
    			}
    		}
    	}
	}
	
	/**
	 * Uses the same tag lookup as applyParseResult and sets the card's status to Failed. On the UI
	 * thread, a card in the panel is slid back into the list through isAutoParse, and a focused
	 * card in the list hands focus to the best remaining source.
	 */
	private void markSourceFailed(final WebVideoSource parseSource) {
		if (parseSource == null) {
			return;
		}
		
		if (layoutContainer == null || selectedLayout == null || (layoutContainer.getChildCount() == 0 && selectedLayout.getChildCount() == 0)) {
			return;
		}		
		
		String tag = parseSource.getParseSource() + parseSource.getParseResolution().name();
		
		WebVideoUrlParserView urlParserView = (WebVideoUrlParserView) layoutContainer.findViewWithTag(tag);
		if (urlParserView == null && selectedLayout != null && selectedLayout.getChildCount() > 0) {
			urlParserView = (WebVideoUrlParserView) selectedLayout.findViewWithTag(tag);
		}
		
		if (urlParserView == null) {
			return;
		}
		
		WebVideoSource parserSource = urlParserView.getSource();
		if (parserSource != null) {
			parserSource.setParserStatus(WebVideoSource.WebVideoSourceStatus.Failed);
		}
		
		final WebVideoUrlParserView target = urlParserView;
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				target.updateMessage();
				if (target.getParent() == selectedLayout) {					
	        		isAutoParse();
				} else if (target.isFocused()) {
					focusBestSource();
				}
			}});
					
	}
	
	@Override
	public void onItemClick(View view) {
		// Acts only while the panel is hidden; a null panel makes the click do nothing.
		if (selectedLayout == null || selectedLayout.getVisibility() == View.GONE) {
			if (selectedLayout != null) {
				selectedLayout.setVisibility(View.VISIBLE);
				AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
				fadeIn.setDuration(200);
				fadeIn.setFillAfter(true);
				selectedLayout.clearAnimation();
				selectedLayout.startAnimation(fadeIn);
				
				// The card's own layout params are saved for its return and their width and height
				// are reused to centre it in the panel.
				savedLayoutParams = view.getLayoutParams();
				RelativeLayout.LayoutParams mv_rl_mediacontroller_layoutParams = new RelativeLayout.LayoutParams(
						savedLayoutParams.width, savedLayoutParams.height);
				mv_rl_mediacontroller_layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				// The card's left edge is measured in the coordinates of the container's parent,
				// so centerX can be compared with the centre of the panel's parent. Example: left
				// 100 and width 200 give centerX 200; a panel parent 1000 wide gives centerDesX
				// 500, so translateX is -300.
				int left = view.getLeft() + ((View) layoutContainer.getParent()).getLeft();
				int centerX = left + view.getWidth() / 2;
				int centerDesX = ((View) selectedLayout.getParent()).getWidth() / 2;

				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null) {
					// A view can have only one parent, so it must leave the list before addView
					// into the panel.
					parent.removeView(view);
				}
				selectedLayout.addView(view, mv_rl_mediacontroller_layoutParams);
				view.requestFocus();

				translateX = centerX - centerDesX;
				// Starts the card translateX away from centre, at its old horizontal place, and
				// slides it to the centred position.
				TranslateAnimation anim = new TranslateAnimation(translateX , 0, 0, 0);
				anim.setDuration(200);
				anim.setFillAfter(true);
				view.startAnimation(anim);
			}
		}
	}

	/**
	 * Kept so isAutoParse can play the reverse slide back toward the list.
	 */
	private int translateX = 0;
	/**
	 * Non-null only while a card is in the panel; isAutoParse requires it and clears it once the
	 * card is back.
	 */
	private ViewGroup.LayoutParams savedLayoutParams = null;
	
	@Override
	public void reset() {
	}
	
	@Override
	public void setLoading(boolean loading) {
		// The loading flag is not read; each call goes to AppHelper.pauseActivity.
		AppHelper.pauseActivity(getContext());
	}
	
	@Override
	public void release() {
		AppHelper.refreshActivity(getContext());
	}
	
	@Override
	public void showSources(ArrayList<UrlParserItem> sites, ArrayList<WebVideoSource> list, final WebVideoUrlParserView.UrlParserListener listener) {
		// Builds one card per non-null source, in list order, and then focuses the best one after
		// the container has laid them out.
		if (layoutContainer == null || list == null) {
			return;
		}
		
		int itemCount = list.size();
		if (itemCount == 0) {
			return;
		}
		
      	float VDparserPopWin_ItemLayout_width = getResources().getDimension(R.dimen.dp_368);
      	float VDparserPopWin_ItemLayout_height = getResources().getDimension(R.dimen.dp_262);
      	int VDparserPopWin_ItemLayout_Width = (int)VDparserPopWin_ItemLayout_width;
      	int VDparserPopWin_ItemLayout_Height = (int)VDparserPopWin_ItemLayout_height;
      	
      	WebVideoUrlParserView webVdParserView;
      	Context context = getContext();
      	
		for (int i = 0; i < itemCount; i++) {
			
			final WebVideoSource source = list.get(i);
			if (source == null) {
				continue;
			}
			
			try {
				LayoutInflater inflater = LayoutInflater.from(context);
				webVdParserView = (WebVideoUrlParserView) inflater.inflate(R.layout.webvideourlparserview_layout, null);
				if (webVdParserView != null) {
										
					webVdParserView.bind(source, listener);
					
					String parseSource = source.getParseSource() + source.getParseResolution().name();					
					webVdParserView.setTag(parseSource);
					
					LinearLayout.LayoutParams parserParams = new LinearLayout.LayoutParams(
							VDparserPopWin_ItemLayout_Height, VDparserPopWin_ItemLayout_Width);
					// The slot tag is the list index, so skipped null entries leave gaps;
					// isAutoParse limits the index to the child count.
					webVdParserView.setTag(R.id.SelectedViewLayout, i);
					
					layoutContainer.addView(webVdParserView, parserParams);

				}
			} catch (OutOfMemoryError e) {
				// A card that fails to inflate is skipped and the loop goes on with the next
				// source.
				System.gc();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		currentIndex = 0;
		if (layoutContainer != null) {
			layoutContainer.post(new Runnable() {
				@Override
				public void run() {
					focusBestSource();
				}});
		}
	}
	
	private void focusBestSource() {
		if (callback != null) {
			// Auto play is disarmed first and armed again below only if the chosen card has
			// already parsed successfully.
			callback.scheduleAutoPlay(false, true);
		}
		if (finished || layoutContainer == null || (selectedLayout != null && selectedLayout.getVisibility() == View.VISIBLE)) {
			return;
		}

		// Cards marked Failed are left out; WebVideoSourceOrder.getPlaySource picks from the rest.
		int childCount = layoutContainer.getChildCount();
		ArrayList<PlaySource> sources = new ArrayList<PlaySource>();
		for (int i = 0; i < childCount; i++) {
			View view = layoutContainer.getChildAt(i);
			if (view instanceof WebVideoUrlParserView) {
				WebVideoSource playSource = ((WebVideoUrlParserView) view).getSource();
				if (playSource.getParserStatus() != WebVideoSource.WebVideoSourceStatus.Failed) {
					sources.add(playSource);
				}
			}
		}
		
		PlaySource bestSource = WebVideoSourceOrder.getPlaySource(sources, null, 0);
		if (bestSource == null) {
			return;
		}
		WebVideoUrlParserView bestView = null;
		// The chosen source is matched by identity, so it must be one of the objects taken from
		// the cards; if none matches, the first card is used.
		for (int i = 0; i < childCount; i++) {
			View view = layoutContainer.getChildAt(i);
			if (view instanceof WebVideoUrlParserView) {
				WebVideoUrlParserView parserView = (WebVideoUrlParserView) view;
				if (parserView.getSource() == bestSource) {
					bestView = parserView;
					this.currentIndex = i;
					break;
				}
			}
		}
		
		if (bestView == null) {
			for (int i = 0; i < childCount; i++) {
				View view = layoutContainer.getChildAt(i);
				if (view != null && view instanceof WebVideoUrlParserView) {
					bestView = (WebVideoUrlParserView) view;
					this.currentIndex = i;
					break;
				}
			}
		}
		
		selectionReady = false;
		if (bestView != null && !finished) {
			// Focusing an already focused card changes nothing, so the scroll view is asked
			// directly to bring it into view.
			if (bestView.isFocused()) {
				HorizontalScrollView scroller = (HorizontalScrollView) findViewById(R.id.webvideourlparserHorizontalScrollView);
				scroller.requestChildRectangleOnScreen(layoutContainer, new Rect(bestView.getLeft(), bestView.getTop(), bestView.getRight(), bestView.getBottom()), true);
			} else {
				bestView.requestFocus();
			}
			
			WebVideoSource bestEanble = bestView.getSource();
			if (!finished && bestEanble != null && bestEanble.getParserStatus() == WebVideoSource.WebVideoSourceStatus.Success) {
				if (callback != null) {
					callback.scheduleAutoPlay(true, true);
				}
				selectionReady = true;
			}
		}
	}
	
	@Override public boolean hasNextStep() { return true; }

	@Override
	public boolean onKeyEvent(KeyEvent event) {
		if (finished || event == null) {
			return false;
		}
		
		if (layoutContainer == null) {
			return false;
		}		
		
		// Left and right key-down events are consumed even at either end or while the panel is
		// shown, so focus never leaves through default handling; currentIndex stays between 0 and
		// the last child.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (currentIndex > 0 && (selectedLayout == null || selectedLayout.getVisibility() != View.VISIBLE)) {
					navigatedByKey = true;
					currentIndex--;
					layoutContainer.getChildAt(currentIndex).requestFocus();
				}
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (currentIndex < layoutContainer.getChildCount() - 1 && (selectedLayout == null || selectedLayout.getVisibility() != View.VISIBLE)) {
					navigatedByKey = true;
					currentIndex++;
					layoutContainer.getChildAt(currentIndex).requestFocus();
				}
				return true;
			}				
		}
		return false;
	}

	@Override
	public WebVideoSource getSelectedSource() {
		if (layoutContainer != null) {
			// findFocus searches only inside the list, so a card moved to the panel is never
			// returned here.
			View view = layoutContainer.findFocus();
			if (view != null && view instanceof WebVideoUrlParserView) {
				return ((WebVideoUrlParserView) view).getSource();
			}
			return null;
		}
		return null;
	}

	@Override
	public boolean isAutoParse() {
		// hide selection panel
		if (selectedLayout != null && selectedLayout.getVisibility() == View.VISIBLE && selectedLayout.getChildCount() > 0 && savedLayoutParams != null) {
			// Despite its name, this method hides the panel. It fades the panel out and slides the
			// card back by translateX. When the slide ends, the card is put back in its recorded
			// slot and the panel is hidden. It returns true only when this animation starts.
			final View selected = selectedLayout.getChildAt(0);
			selectedLayout.clearAnimation();
			selected.clearAnimation();

			AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setDuration(200);

			// X轴平移
			TranslateAnimation anim = new TranslateAnimation(0, translateX, 0, 0);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) { }

				@Override
				public void onAnimationRepeat(Animation animation) { }

				@Override
				public void onAnimationEnd(Animation animation) {
					if (selectedLayout == null || layoutContainer == null) {
						return;
					}
					
					try {
						// A missing slot tag sends the card to the first position.
						Integer realIndex = (Integer) selected.getTag(R.id.SelectedViewLayout);
						if (realIndex == null) {
							realIndex = 0;
						}
						
						ViewGroup parent = (ViewGroup) selected.getParent();
						if (parent != null) {
							parent.removeView(selected);
						}
						// Cards may have been removed while this one sat in the panel. Example:
						// slot 5 with 3 children left appends the card at index 3.
						if (realIndex > layoutContainer.getChildCount()) {
							realIndex = layoutContainer.getChildCount();
						}
						layoutContainer.addView(selected, realIndex, savedLayoutParams);
						if (currentIndex != realIndex) {
							currentIndex = realIndex;
							if (layoutContainer != null && layoutContainer.getChildCount() > currentIndex) {

			                    int childCount = layoutContainer.getChildCount();
			                    // Only the cards after the reinserted one shifted, so only their
			                    // slot tags are renumbered.
			                    for (int i = currentIndex + 1; i < childCount; i++) {
			                    	if (layoutContainer == null) {
			                    		break;
			                    	}
				                    try {
					                    View childView = layoutContainer.getChildAt(i);
					                    childView.setTag(R.id.SelectedViewLayout, i);
				                    } catch (Exception ex) {
				                    }
			                    }
							}
						}
						selected.requestFocus();
						// Clearing the saved params marks the panel as empty, so a later call does
						// nothing until the next click.
						savedLayoutParams = null;
						selectedLayout.setVisibility(View.GONE);
					} catch (Exception e) {
					}
				}
			});
			selected.startAnimation(anim);
	
			selectedLayout.startAnimation(fadeOut);
			return true;
		}
		
		return false;
	}
}
