/*
 * Shows one selectable entry per distinct site for a video, tracks the parse state of every source
 * of those sites, and picks a source to auto-play without user input. showSources builds the
 * entries and fills the shared sources list. startParse and parseSource then report success or
 * failure per site, and each posts updateSourceSelection to the UI thread to re-rank the
 * non-failed sources and drive the loading indicator and the callback's auto-play. The finished,
 * cancelled and selectedSource fields are shared across these calls: once hasNextStep sets
 * finished and cancelled, selection stops and getSelectedSource returns null. When every source
 * has failed, parseSource closes the hosting Activity.
 */
package com.jalronor.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovio.android.model.LockArrayList;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseResult;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.VideoParserPluginManager;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.AppHelper;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebVideoSource.WebVideoSourceStatus;
import com.jalronor.android.model.WebVideoSourceOrder;
import com.jalronor.android.model.WebVideoUrlParserManager;
import com.jalronor.android.partner.PartnerRouter;
import com.jalronor.android.view.WebVideoUrlParserView.UrlParserListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebVideoParserLayoutSwitchSource extends WebVideoParserLayout {
	
	public WebVideoParserLayoutSwitchSource(Context context) {
		super(context);
	}

	public WebVideoParserLayoutSwitchSource(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoParserLayoutSwitchSource(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Spinner image and caption of the loading indicator. Both stay null in edit mode and are
	 * cleared on detach, and from then on setLoadingVisible and setLoadingTitle do nothing.
	 */
	private ImageView loadingImage;
	private TextView loadingTitle;
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Edit mode is the layout preview, where the loading views are not looked up.
		if (!isInEditMode()) {
			loadingImage = (ImageView)findViewById(R.id.parserLoading);
			loadingTitle = (TextView)findViewById(R.id.parserLoadingTitle);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (loadingImage != null) {
			// Stops the endless spinner animation before the reference is dropped, so it does not
			// keep running on a detached view.
			loadingImage.clearAnimation();
			loadingImage = null;
		}
		loadingTitle = null;
	}
	
	/**
	 * Shows or hides the parent of the spinner together with its rotation animation.
	 */
	private void setLoadingVisible(boolean visible) {
		if (loadingImage != null && loadingTitle != null) {
			View view = (View) loadingImage.getParent();
			// Acts only when the parent is not already in the requested state, or when there is no
			// parent, so repeated calls from updateSourceSelection do not restart the animation.
			// For example, calling with true while the parent is VISIBLE does nothing.
			if (view == null || (!(visible && view.getVisibility() == View.VISIBLE) && !(!visible && view.getVisibility() == View.GONE))) {
				loadingImage.clearAnimation();
				if (visible) {
					// The animation repeats forever at constant speed until it is hidden,
					// restarted or cleared on detach.
					Animation animation = AnimationUtils.loadAnimation(getContext(), R.animator.popup_loading);
					animation.setInterpolator(new LinearInterpolator());
					animation.setRepeatCount(Animation.INFINITE);
					loadingImage.startAnimation(animation);
					if (view != null)
						view.setVisibility(View.VISIBLE);
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Fills the caption with the given site name through a format string resource; null clears it.
	 */
	private void setLoadingTitle(String title) {
		if (loadingTitle != null) {
			if (title != null) {
				loadingTitle.setText(String.format(getContext().getString(R.string.webvideourlparser_parsering_title), title));
			} else {
				loadingTitle.setText("");
			}
		}
	}
	
	/**
	 * Matches the parse results in list to the sources of a UrlParserItem and marks each source
	 * Success or Failed. When the item allows mutable child sources, results left over after
	 * matching become new sources inserted in sort order; otherwise unmatched results are ignored.
	 * Afterwards a selection update is posted and the site's entry may be highlighted or disabled.
	 * Nothing happens unless entries already exist, so showSources must run first.
	 */
	@Override
	public final void startParse(final IParseSource parseSource, List<IParseResult> list, WebVideoUrlParserManager manager, UrlParserListener callback) {
		// Set once at least one source of this item gets a result. Below, it decides between
		// highlighting and disabling the entry.
		boolean hasAlive = false;
		if (layoutContainer != null && layoutContainer.getChildCount() != 0) {
			if (parseSource != null && parseSource instanceof UrlParserItem) {
				UrlParserItem item = (UrlParserItem)parseSource;
				ArrayList<WebVideoSource> itemSources = item.getWebVideoSourceItems();
				if (item.isChildSourceCanMutable()) {
					if (itemSources != null && itemSources.size() > 0) {
						for (WebVideoSource it : itemSources) {
							if (manager == null)
								break;
							if (it != null) {
								// A negative vd marks the source Failed without consulting the
								// manager.
								if (it.vd < 0) {
									it.setParserStatus(WebVideoSourceStatus.Failed);
									continue;
								}
								IParseResult iParseResult = manager.getIParseResult(list, it);
								if (iParseResult == null) {
									it.setParserStatus(WebVideoSourceStatus.Failed);
									continue;
								}
								applyParseResult(it, iParseResult);
								// Removing the matched result leaves in list only results that
								// belong to no existing source, and the next loop turns these into
								// new sources.
								if (list != null) {
									list.remove(iParseResult);
								}
								hasAlive = true;
							}
						}
					}
					if (list != null && list.size() > 0) {
						for (final IParseResult it : list) {
							if (it != null) {
								if (it != null && item != null && layoutContainer != null) {
									// New source for an extra result. Its sort id is derived from
									// its definition so it can be ranked among the others.
									final WebVideoSource webVideoSource = new WebVideoSource(item, 0);
									webVideoSource.setData(it);
									final int sortIdByVd = webVideoSource.getSortIdByVd();
									webVideoSource.setSortId(sortIdByVd);
									// Insertion into sources is posted to the UI thread, where
									// updateSourceSelection also reads the list. The result is
									// applied and reported to the callback right away, so the
									// callback can see the source before it is in sources.
									post(new Runnable() {
										
										@Override
										public void run() {
											if (sources != null) {
												int index = findInsertIndex(sortIdByVd);
												sources.add(index, webVideoSource);
											}
										}
									});
									applyParseResult(webVideoSource, it);
									hasAlive = true;
								}
								hasAlive = true;
							}
						}
					}
				} else {
					// Fixed child sources: results are only matched, and list is left unchanged.
					if (itemSources != null && itemSources.size() > 0) {
						for (WebVideoSource it : itemSources) {
							if (manager == null)
								break;
							if (it != null) {
								IParseResult iParseResult = manager.getIParseResult(list, it);
								if (iParseResult == null) {
									it.setParserStatus(WebVideoSourceStatus.Failed);
									continue;
								}
								applyParseResult(it, iParseResult);
								hasAlive = true;
							}
						}
					}
				}
				// Posted after the source loop, so it runs after any insertions queued above.
				if (!this.finished)
					post(new Runnable() {
						
						@Override
						public void run() {
							updateSourceSelection();
						}
					});
				// Entries are tagged with their site URL in showSources.
				final UrlParserItemView urlParserItemView = (UrlParserItemView) layoutContainer.findViewWithTag(item.getSiteUrl());
				if (urlParserItemView != null) {
					UrlParserItem urlParserItem = urlParserItemView.getItem();
					if (urlParserItem != null) {
						boolean allError = true;
						// For an entry merged from several items, the current selection being one
						// of its sources counts as alive. Otherwise any merged source that has not
						// failed clears allError, and the entry is left untouched.
						if (urlParserItem.hasSameSiteUrlParserItem()) {
							try {
								List<WebVideoSource> webVideoSources = urlParserItem.getMergeSameSiteSources();
								if (webVideoSources != null && webVideoSources.size() > 0) {
									for (WebVideoSource s : webVideoSources) {
										if (itemSources != null && s == selectedSource) {
											hasAlive = true;
											break;
										}
									}
									if (!hasAlive) {
										for (WebVideoSource s : webVideoSources) {
											if (s != null && s.getParserStatus() != WebVideoSourceStatus.Failed) {
												allError = false;
												break;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
						// Without merged items allError stays true, so the entry is always updated
						// on the UI thread: highlighted if a source succeeded or holds the
						// selection, disabled otherwise.
						if (allError && !this.finished) {
							final boolean canNameSelected = hasAlive;
							Utility.runInUIThread(new Runnable() {
								
								@Override
								public void run() {
									if (canNameSelected) {
										urlParserItemView.setNameSelected(true);
									} else {
										urlParserItemView.setNameEnabled(false);
									}
								}
							});
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stores the result on the source, marks it Success, builds its title from the site name plus
	 * the label for its merged resolution, and reports it to the callback.
	 */
	private void applyParseResult(WebVideoSource it, IParseResult iParseResult) {
		if (it == null || iParseResult == null)
			return;
		it.setData(iParseResult);
		it.setParserStatus(WebVideoSourceStatus.Success);
		// The label is taken from the videodefinition string array by the ordinal of the merged
		// definition, so the array entries must follow the enum order.
		it.title = it.getSiteName() + getResources().getStringArray(R.array.videodefinition)[VideoDefinition.merge(it.getParseResolution()).ordinal()];
		if (callback != null) {
			callback.addParserSource(it);
		}
	}
	
	// Position in the source list at which a source with the given sort id is inserted.
	private int findInsertIndex(int sortId) {
		// Sources are kept in descending sort id order. For ids 30, 20, 10, a sort id of 25
		// returns 1 and a sort id of 5 returns 3; an empty list returns 0. On equal ids the new
		// source goes before the existing one.
		int ret = 0;
		try {
			if (sources != null && sources.size() > 0) {
				int size = sources.size();
				for (int i = 0; i < size; ++i) {
					WebVideoSource s = sources.get(i);
					if (s == null)
						continue;
					ret = i;
					if (s.getSortId() <= sortId)
						break;
					// Past the last entry, whose id is larger, insertion goes after it instead of
					// before.
					if (i == size - 1) {
						++ret;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Handles a site whose parse produced nothing: every source of the item is marked Failed and a
	 * selection update is posted. The site's entry is disabled once all its merged sources have
	 * failed. A further posted check ends the screen when no source in sources is left unfailed.
	 */
	@Override
	public final void parseSource(final IParseSource parseSource) {
		if (layoutContainer != null && layoutContainer.getChildCount() != 0) {
			if (parseSource != null && parseSource instanceof UrlParserItem) {
				UrlParserItem parserItem = (UrlParserItem)parseSource;
				final String tag = parserItem.getSiteUrl();
				final UrlParserItemView urlParserItemView = (UrlParserItemView) layoutContainer.findViewWithTag(tag);
				if (urlParserItemView != null) {
				    ArrayList<WebVideoSource> webVideoSources = parserItem.getWebVideoSourceItems();
				    if (webVideoSources != null && webVideoSources.size() > 0) {
				        for (WebVideoSource s : webVideoSources) {
				            if (s != null) {
                                s.setParserStatus(WebVideoSourceStatus.Failed);
                            }
				        }
				    }
				    if (!this.finished)
	                    post(new Runnable() {
	                        
	                        @Override
	                        public void run() {
	                            updateSourceSelection();
	                        }
	                    });
				    UrlParserItem urlParserItem = urlParserItemView.getItem();
				    if (!this.finished && urlParserItem != null && urlParserItem.isAllMergeWebVideoSourceParserFailed())
                        Utility.runInUIThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                urlParserItemView.setNameEnabled(false);
                            }
                        });
				    try {
                        post(new Runnable() {

                            @Override
                            public void run() {
                                // An empty sources list never closes the screen; otherwise every
                                // entry must be null or Failed.
                                if (sources != null && sources.size() > 0) {
                                    boolean canClose = true;
                                    for (WebVideoSource s : sources) {
                                        if (s != null && s.getParserStatus() != WebVideoSourceStatus.Failed) {
                                            canClose = false;
                                            break;
                                        }
                                    }
                                    if (canClose) {
                                        Context context = getContext();
                                        if (context != null && context instanceof Activity) {
                                            VideoParserPluginManager parserManager = PluginFactory.single().getParserPlugin();
                                            String msg;
                                            // The analytics reason is chosen in this order: no
                                            // parser plugin loaded, then no network, then a parse
                                            // failure.
                                            if ((parserManager != null ? parserManager.getParser() : null) == null)
                                                msg = "plugin_error";
                                            else if (!Utility.checkRealNetwork())
                                                msg = "network_error";
                                            else
                                                msg = "parse_error";
                                            AnalyticsHelper.onEvent(context, "ParseNoSource", msg);
                                            ((Activity) context).finish();
                                            // The network is checked again after finishing, so the
                                            // toast tells a connection problem apart from a parse
                                            // failure.
                                            if (Utility.checkRealNetwork())
                                                AppHelper.showToast(R.string.webvideourlparser_allerror_tip);
                                            else
                                                AppHelper.showToast(R.string.network_connecterror);
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
				}
			}
		}
	}
	
	@Override
	public final void onItemClick(View view) {
		
	}
	
	/**
	 * All sources shown by this layout. startParse inserts into it only through posted runnables,
	 * and updateSourceSelection reads it from posted runnables.
	 */
	LockArrayList<WebVideoSource> sources = new LockArrayList<WebVideoSource>();
	/**
	 * Set by hasNextStep. Once it is true, getSelectedSource returns null and
	 * updateSourceSelection only turns auto-play off.
	 */
	private boolean cancelled = false;
	/**
	 * Source chosen for playback by updateSourceSelection or reset.
	 */
	private WebVideoSource selectedSource = null;
	
	/**
	 * Builds one entry per distinct site URL, merging later items with the same URL into the
	 * first, and adds the sources to the shared list. It then posts a scroll and the first
	 * selection update.
	 */
	@Override
	public final void showSources(ArrayList<UrlParserItem> parserItems, ArrayList<WebVideoSource> list, UrlParserListener callback) {
		if (layoutContainer != null && parserItems != null && parserItems.size() != 0) {
			ArrayList<UrlParserItem> items = new ArrayList<UrlParserItem>();
			HashMap<String, UrlParserItem> map_uid_items = new HashMap<String, UrlParserItem>();
			for (UrlParserItem one_item : parserItems) {
				if (one_item != null) {
					UrlParserItem t_item = map_uid_items.get(one_item.getSiteUrl());
					if (t_item == null) {
						map_uid_items.put(one_item.getSiteUrl(), one_item);
						items.add(one_item);
					} else t_item.mergeSameSiteUrlParserItem(one_item);
				}
			}
			if (sources != null) {
				// When the caller passes no sources, those of every original item are used,
				// including items merged away above.
				if (list == null || list.size() == 0)
					list = UrlParserItem.getallWebVideoSourceItems(parserItems);
				if (list != null && list.size() > 0)
					sources.addAll(list);
			}
			int totalWidth = 0;
			final int itemMargin = (int) getResources().getDimension(R.dimen.dp_20);
			int itemWidth = (int) getResources().getDimension(R.dimen.dp_92);
			// Each entry takes its width plus a margin, and the last one's margin is taken off.
			// For example, 3 entries of 92 with margin 20 give 3 × 112 − 20 = 316 pixels.
			totalWidth += items.size() * (itemMargin + itemWidth);
			totalWidth -= itemMargin;
			int length = items.size();
			Context context = getContext();
			for (int i = 0; i < length; ++i) {
				UrlParserItem item = items.get(i);
				if (item != null) {
					try {
						LayoutInflater layoutIn = LayoutInflater.from(context);
						UrlParserItemView view = (UrlParserItemView) layoutIn.inflate(R.layout.webvideourlparserchoicesource_item_layout, null);
						if (view != null) {
							view.bindItem(item);
							view.setTag(item.getSiteUrl());
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
							// Only the last entry has no right margin, matching the subtraction
							// above.
							if (i != length - 1)
								layoutParams.rightMargin = itemMargin;
							if (layoutContainer != null)
								layoutContainer.addView(view, layoutParams);
						}
					} catch (OutOfMemoryError e) {
						// An entry that cannot be inflated for lack of memory is skipped, and a
						// collection is requested before the next one.
						System.gc();
					} catch (Exception e) {
					}
				}
			}
			try {
				if (loadingImage != null) {
					// Smooths the spinner bitmap while it rotates. A drawable that is not a
					// BitmapDrawable throws ClassCastException, which is swallowed.
					BitmapDrawable bitmapDrawable = (BitmapDrawable) loadingImage.getDrawable();
					if (bitmapDrawable != null)
						bitmapDrawable.setAntiAlias(true);
				}
			} catch (Exception e) {
			}
			final int f_totalWidth = totalWidth;
			final int f_itemMargin = itemMargin;
			final int f_itemWidth = itemWidth;
			if (layoutContainer != null)
				layoutContainer.post(new Runnable() {
					@Override
					public void run() {
						// Runs after the entries are laid out. When the row is wider than the
						// screen, the scroll view is asked to bring a point near the screen's
						// right edge into view; then the first selection is made.
						int maxWidth = AppHelper.getScreenWidth();
						if (layoutContainer != null && f_totalWidth > maxWidth) {
							HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.webvideourlparserHorizontalScrollView);
							int left = maxWidth - f_itemWidth + f_itemMargin;
							horizontalScrollView.requestChildRectangleOnScreen(layoutContainer, new Rect(left, 0, left, 0), true);
						}
						updateSourceSelection();
					}
				});
		}
	}
	
	@Override
	public final WebVideoSource getSelectedSource() {
		// Returns null once hasNextStep has cancelled selection.
		return cancelled ? null : selectedSource;
	}

	@Override
	public final boolean hasNextStep() {
		// Stops this layout for good: selection is cancelled and cleared. If a callback exists,
		// the spinner is hidden and the callback is asked to retry parsing. Always returns true.
		finished = true;
		cancelled = true;
		selectedSource = null;
		if (callback != null) {
			setLoadingVisible(false);
			callback.retryParsing();
		}
		return true;
	}
	
	@Override
	public final ArrayList<WebVideoSource> getSources() {
		return sources != null && sources.size() > 0 ? new ArrayList<WebVideoSource>(sources) : null;
	}
	
	@Override
	public final boolean onKeyEvent(android.view.KeyEvent event) {
		if (finished || event == null)
			return false;
		// Left and right D-pad keys are consumed while not finished, so focus cannot move between
		// entries. Once finished, every key returns false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
			return true;
		return super.onKeyEvent(event);
	}
	
	@Override
	public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
		// Intercepts every touch, so no child entry receives it.
		return true;
	};
	
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		// Reports every touch as unhandled, so the layout takes no touch input at all.
		return false;
	};
	
	/**
	 * Re-ranks the sources and updates the loading indicator, selectedSource and the callback's
	 * auto-play. The top non-failed source by WebVideoSourceOrder is the current one. While it is
	 * still parsing, the spinner shows its site name, and once it succeeds it is selected.
	 * Otherwise the best successful source is taken as a fallback, but only if it is not a partner
	 * source, and when a current source exists its definition must match the current one or the
	 * preferred one.
	 */
	private void updateSourceSelection() {
		// A cancelled layout turns auto-play off each time it is asked to update.
		if (cancelled && callback != null)
			callback.scheduleAutoPlay(false, false);
		if (cancelled || finished || layoutContainer == null || sources == null || sources.size() == 0)
			return;
		ArrayList<PlaySource> allSources = new ArrayList<PlaySource>();
		ArrayList<PlaySource> successSources = new ArrayList<PlaySource>();
		try {
			for (WebVideoSource s : sources) {
				// Sources still in progress stay candidates, so the current source can be one that
				// has not finished yet.
				if (s != null && s.getParserStatus() != WebVideoSourceStatus.Failed) {
					allSources.add(s);
					if (s.getParserStatus() == WebVideoSourceStatus.Success)
						successSources.add(s);
				}
			}
		} catch (Exception e) {
		}
		// Remembers whether a source was already chosen before this pass, because the fallback
		// paths schedule auto-play only for the first choice.
		boolean isSelected = selectedSource != null;
		WebVideoSource currentSource = (WebVideoSource) WebVideoSourceOrder.getPlaySource(allSources, null, 0);
		if (currentSource != null) {
			WebVideoSourceStatus sourceStatus = currentSource.getParserStatus();
			if (sourceStatus != WebVideoSourceStatus.Success && sourceStatus != WebVideoSourceStatus.Failed) {
				setLoadingVisible(true);
				setLoadingTitle(currentSource.getSiteName());
			} else {
				setLoadingVisible(false);
				setLoadingTitle(null);
			}
			if (!finished && callback != null) {
				// A successful top source is selected every time and auto-play is scheduled with
				// its second flag false; the fallback paths pass true.
				if (sourceStatus == WebVideoSourceStatus.Success) {
					selectedSource = currentSource;
					if (!cancelled && callback != null) {
						callback.scheduleAutoPlay(true, false);
					}
				} else {
					if (successSources.size() > 0) {
						WebVideoSource source = (WebVideoSource) WebVideoSourceOrder.getPlaySource(successSources, null, 0);
						// The preferred definition comes from the config value, or from the app
						// setting when that value is None.
						int video_definition = AppSettings.getConfigInt("config_videodefinition", VideoDefinition.VideoDefinition_None.ordinal());
						if (video_definition == VideoDefinition.VideoDefinition_None.ordinal())
							video_definition = AppSettings.getVideoDefinition().ordinal();
						if (source != null && (VideoDefinition.merge(source.getVd()) == VideoDefinition.merge(currentSource.getVd()) || VideoDefinition.merge(source.getVd()) == video_definition)) {
							if (!PartnerRouter.isPartnerSource(source))
								selectedSource = source;
						}
					}
					if (isSelected == false && !cancelled && selectedSource != null && callback != null)
						callback.scheduleAutoPlay(true, true);
				}
			}
		} else {
			// With no current source, the best successful one is taken if it is not a partner
			// source.
			setLoadingVisible(false);
			if (!finished && callback != null) {
				if (successSources.size() > 0) {
					WebVideoSource source = (WebVideoSource) WebVideoSourceOrder.getPlaySource(successSources, null, 0);
					if (source != null) {
						if (!PartnerRouter.isPartnerSource(source))
							selectedSource = source;
					}
				}
				if (isSelected == false && !cancelled && selectedSource != null && callback != null)
					callback.scheduleAutoPlay(true, true);
			}
		}
	}
	
	@Override
	public final void release() {
		// Leaves the spinner showing with an empty caption.
		setLoadingVisible(true);
		setLoadingTitle(null);
	}
	
	@Override
	public final void setLoading(boolean isLoading) {
		// Only true has an effect, and it hides the spinner.
		if (isLoading)
			setLoadingVisible(false);
	}
	
	@Override
	public final void reset() {
		// Unlike updateSourceSelection, only Success sources are ranked here, and neither the
		// callback nor the loading indicator is touched.
		ArrayList<PlaySource> allSources = new ArrayList<PlaySource>();
		try {
			for (WebVideoSource s : sources) {
				if (s != null && s.getParserStatus() != WebVideoSourceStatus.Failed) {
					if (s.getParserStatus() == WebVideoSourceStatus.Success)
						allSources.add(s);
				}
			}
		} catch (Exception e) {
		}
		selectedSource = (WebVideoSource) WebVideoSourceOrder.getPlaySource(allSources, null, 0);
	}

}
