/*
 * Shows the detail screen for one web video. It works out the video id from the intent or the
 * shared WebVideoContext, then, once the window is attached, loads the video details in the
 * background and fills in the thumbnail, text fields, favorite button and play button. The fields
 * webVideo, webVideoId, fromUserCommand and argument are shared between the UI thread and
 * background callbacks, and each callback checks them again before acting. A
 * "notify_webvideoview_click" observer event switches the screen to another video in place by
 * rerunning the same load sequence. The play button's label and tag come from
 * playNext/updatePlayButton, and onClick hands the tagged item to WebVideoUrlParserActivity.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.util.BitmapUtils;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoContext.OnLoadContextListener;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.view.WebVideoEpisodeView;
import com.jalronor.android.view.WebVideoRelatedView;
import com.jalronor.android.view.widget.BottomPopup;
import com.jalronor.android.view.widget.BottomPopup.PopupPosition;
import com.jalronor.android.view.widget.EllipsizingTextView;

import java.io.File;

/**
 * Acts as the click listener for the play, episode and favorite buttons, and as the observer that
 * receives clicks on related videos.
 */
public class WebVideoInfoActivity extends MRBaseActivity implements OnClickListener, MRObserver 
{
	public final int requestCodeFirst = 1001;
	public final int requestCodeSecond = 1002;

	/**
	 * The label names what will be played, and the tag holds the WebVideoItem that onClick
	 * launches (null when none is chosen yet). The field is null before setup and after onDestroy,
	 * so every use checks it.
	 */
	private Button playButton = null;

	/**
	 * Set whenever the favorite button adds or removes this video, so onDestroy can send one
	 * "notify_myfavorite_changed" however many toggles happened.
	 */
	private boolean favoriteChanged = false;
	/**
	 * Starts true so the first onResume after onCreate does nothing, because the attach step does
	 * the initial load. Later resumes re-read the current video and refresh the play label.
	 */
	private boolean skipNextResume = true;
	

	/**
	 * The id currently being shown. Load results whose id no longer matches this field are
	 * dropped, so a response for a video the user has already left cannot overwrite the screen.
	 */
	int webVideoId = 0;
	/**
	 * Optional "arg" intent extra that is handed to TileNavigator once the details load. onPause,
	 * onResume and onDestroy clear it, so the navigation is dropped if the screen is left before
	 * loading finishes.
	 */
	String argument = null;
	
	/**
	 * -1 means nothing is saved. When the episode popup opens, this holds the image loader's
	 * status for the related grid, and refreshRelatedImages consumes it.
	 */
	private int thumbLoadStatus = -1;
	/**
	 * Can be null until details load. In that case the success callback builds it from the loaded
	 * info.
	 */
	WebVideo webVideo = null;
	WebVideoRelatedView relatedView = null;
	/**
	 * True when the intent carries "fromusercmd". It clears videoInfo.mInfo after loading and
	 * flips the last argument of getWebVideoInfo/getEpisodeList. notify resets it to false for
	 * videos picked from the related list.
	 */
	boolean fromUserCommand = false;
	
	/**
	 * Picks the tablet or phone layout, then reconciles the intent id with the shared current
	 * video. For example, with intent id 42 and a context video of id 7, the context is cleared
	 * and 42 is shown. With no extra and a context video of 7, the id becomes 7. With neither, the
	 * id stays 0 and the activity finishes.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppHelper.isTabletScreen() ? R.layout.webvideoinfo_activity_mipad : R.layout.webvideoinfo_activity);
        
        webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
        webVideoId = 0;
        if (getIntent().hasExtra("webVideoId")) {
        	webVideoId = getIntent().getIntExtra("webVideoId", 0);
        }
        // The shared video belongs to another id, so it is discarded, both locally and in the
        // context, and the details load will rebuild it for the requested id.
        if (webVideoId > 0 && webVideo != null && webVideo.id != webVideoId) {
        	webVideo = null;
        	WebVideoContext.shareInstance.setCurrentWebVideo(webVideo);
        }
        else if (webVideoId <= 0 && webVideo != null) {
        	webVideoId = webVideo.id;
        }
        // With no id from either source there is nothing to show.
        if (webVideoId <= 0) {
        	finish();
        }
    }
	
	/**
	 * All view setup and loading is posted through the handler, so it runs in a later turn of the
	 * message loop after the window is attached rather than inside this callback.
	 */
	@Override
	public void onAttachedToWindow() {
		argument = null;
		super.onAttachedToWindow();
		if(handler != null) {
			handler.post(new Runnable(){
				public void run() {
					// Matches the check in onCreate, so nothing is wired up or loaded when no
					// valid id was resolved.
					if (webVideoId > 0) {

						// Lets WebVideoRelatedView clicks reach notify. onDestroy removes this
						// registration.
						ObserverManager.getInstance().addObserver("notify_webvideoview_click", WebVideoInfoActivity.this);

						relatedView = (WebVideoRelatedView)findViewById(R.id.info_relatedview);

						playButton = ((Button) findViewById(R.id.info_play));

						Intent intent = getIntent();
						if (intent.hasExtra("arg")) {
							argument = intent.getStringExtra("arg");
						}

						if (intent.hasExtra("fromusercmd")) {
							fromUserCommand = true;
						}	
						
						// A final copy for the inner classes. The stale-result checks below
						// compare against the field webVideoId instead, so a later switch to
						// another video is still detected.
						final int id = webVideoId;
						StatHelper.countKeys("ViewVideo", new String[] { "video" }, new String[] { String.valueOf(id) } );
						// Shows the default reflected image first. The real icon loads here only
						// if webVideo is already known; otherwise it loads after the details
						// arrive.
						loadThumbnail(true);
						if (playButton != null) {
							playButton.setOnClickListener(WebVideoInfoActivity.this);
							playButton.requestFocus();
							setPlayButtonSelected(true);
						}

						findViewById(R.id.info_Episode).setOnClickListener(WebVideoInfoActivity.this);

						final Button btn = (Button) findViewById(R.id.info_attention);
						btn.setOnClickListener(WebVideoInfoActivity.this);						
						// The button text is the favorite state that onClick reads. It shows "add"
						// when the database has no favorite row for this id and "cancel" when it
						// does.
						btn.setText(MyFavorite.getFavoriteByWebVideoId(id, VideoDataType.WebVideo) == null ? R.string.webvideoinfo_add_attention : R.string.webvideoinfo_cancel_attention);

						// Before any info is loaded, this sets the play label to the loading text
						// and clears the tag.
						updatePlayButton(null);
						if (id > 0) {
							showLoading();
							Utility.runInBackground(new Runnable() {
								@Override
								public void run() {
									WebVideoContext.shareInstance.getWebVideoInfo(id, new OnLoadContextListener() {
										@Override
										public void OnLoadSuccess(Object param) {
											// Ignores results that are not WebVideoInfo, leaving
											// the loading indicator as it is.
											if (param == null || !(param instanceof WebVideoInfo)) {
												return;
											}
											final WebVideoInfo info = (WebVideoInfo)param;
											// Stale-result guard. If the load started for id 5 and
											// the user has since clicked related video 9,
											// webVideoId is 9 and the result for 5 is dropped.
											if (info.id != webVideoId) {
												return;
											}
											if (isLoading()) {
												dismissLoadingDelayed();
											}
											// Entered with only an id, so a WebVideo is built from
											// the info. The icon URL falls back to
											// AppSettings.buildImageUrl when imgUrl is empty. The
											// new object is published to the context and the
											// thumbnail is reloaded without the default image.
											if (webVideo == null) {
												webVideo = new WebVideo();
												webVideo.id = info.id;
												webVideo.icon = Utility.stringIsEmpty(info.imgUrl) ? AppSettings.buildImageUrl(webVideo.id) : info.imgUrl;
												webVideo.label = info.label;
												webVideo.name = info.title;
												webVideo.videoDefinition = info.vd;
												WebVideoContext.shareInstance.setCurrentWebVideo(webVideo);
												Utility.runInUIThread(new Runnable() {
													@Override
													public void run() {
														loadThumbnail(false);
													}
												});
											}
											if (webVideo != null) {
												webVideo.setVideoInfo(info);
											}

											if (webVideo != null) {
												final WebVideoInfo videoInfo = webVideo.getVideoInfo();
												if (videoInfo != null) {
													// The title falls back to the video name, and the
													// label is always replaced with webVideo's label, so
													// the stored label below is compared against that
													// value.
													if (Utility.stringIsEmpty(videoInfo.title))
														videoInfo.title = webVideo.name;
													videoInfo.label = webVideo.label;
													if (fromUserCommand) {
														videoInfo.mInfo = null;
													}
												}
												// In the background, copies a changed label into the
												// stored WebVideo row, then notifies exactly the
												// lists that show it. If the id matches the recent
												// record, the play-position event is sent; if it
												// matches the favorite record, the favorite event is
												// sent. Only when neither matches is
												// "notify_singlewebvideo_changed" sent with the
												// updated row.
												Utility.runInBackground(new Runnable() {
													@Override
													public void run() {
														if (webVideo != null && videoInfo != null && !Utility.stringIsEmpty(videoInfo.label)) {
															WebVideo webVideoInDb = WebVideo.getWebVideoById(webVideo.id);
															if (webVideoInDb != null && !videoInfo.label.equals(webVideoInDb.label)) {
																boolean needNotify = true;
																webVideoInDb.label = videoInfo.label;
																WebVideo.update(webVideoInDb);
																WebVideo localRecord = WebVideo.getLocalRecordWebVideoInfo(Category.WEBVIDEORECENT);
																WebVideo favorite = WebVideo.getLocalRecordWebVideoInfo(Category.MYFAV);
																if (localRecord != null && localRecord.id == videoInfo.id) {
																	ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", null, null);
																	needNotify = false;
																}
																if (favorite != null && favorite.id == videoInfo.id) {
																	ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
																	needNotify = false;
																}
																if (needNotify) {
																	ObserverManager.getInstance().notify("notify_singlewebvideo_changed", null, webVideoInDb);
																}	
															}
														}
													}
												});

												// Fills the detail fields on the UI thread, using
												// empty text for missing values. The intro is capped
												// at 5 lines on tablets and 3 on phones. The episode
												// button is hidden for single videos. Related videos
												// load, and playNext(true) then sets the play label.
												Utility.runInUIThread(new Runnable() {
													@Override
													public void run() { 
														TextView rate = (TextView)findViewById(R.id.info_rate);
														TextView area = (TextView)findViewById(R.id.info_area);
														EllipsizingTextView intro = (EllipsizingTextView)findViewById(R.id.info_intro);
														TextView label = (TextView)findViewById(R.id.info_label);

														rate.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.type) ? "" : getResources().getString(R.string.webvideoinfo_category_text, videoInfo.type));		
														area.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.area) ? "" : getResources().getString(R.string.webvideoinfo_area_text, videoInfo.area));
														label.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.label) ? "" : videoInfo.label);
														intro.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.intro) ? "" : videoInfo.intro);
														intro.setMaxLines(AppHelper.isTabletScreen() ? 5 : 3);

														if (videoInfo != null) {
															if (videoInfo.isSingle()) {
																findViewById(R.id.info_Episode).setVisibility(View.GONE);
															}
															else {
																findViewById(R.id.info_Episode).setVisibility(View.VISIBLE);
															}
															if (webVideo != null && relatedView != null) {
																relatedView.loadRelated(webVideo.id);
															}
														}
														playNext(true);
													}
												});
												// Warns at the bottom of the screen when the video
												// is offline, while the fields are still filled in.
												if (videoInfo != null) {
													if (videoInfo.isVideoOffline()) {
														showToast(videoInfo.getVideoOfflineMessage(), Gravity.BOTTOM);
													}
												}
											}
											// The pending navigation runs at most once and only
											// after a matching result, then argument is cleared.
											if (Utility.stringIsEmpty(argument) == false) {
												TileNavigator.open(WebVideoInfoActivity.this, new TransferData(argument));
												argument = null;
											}										

										}
										@Override
										public void OnLoadError(int errorCode, String errorMessage) {
											if (isLoading()) {
												dismissLoadingDelayed();
											}
											if (webVideo != null) {
												final WebVideoInfo videoInfo = webVideo.getVideoInfo();
												if (videoInfo != null) {
													if (Utility.stringIsEmpty(videoInfo.title))
														videoInfo.title = webVideo.name;
													videoInfo.label = webVideo.label;
													if (fromUserCommand) {
														videoInfo.mInfo = null;
													}
												}
												Utility.runInBackground(new Runnable() {
													@Override
													public void run() {
														if (webVideo != null && videoInfo != null && !Utility.stringIsEmpty(videoInfo.label)) {
															WebVideo webVideoInDb = WebVideo.getWebVideoById(webVideo.id);
															if (webVideoInDb != null && !videoInfo.label.equals(webVideoInDb.label)) {
																boolean needNotify = true;
																webVideoInDb.label = videoInfo.label;
																WebVideo.update(webVideoInDb);
																WebVideo localRecord = WebVideo.getLocalRecordWebVideoInfo(Category.WEBVIDEORECENT);
																WebVideo favorite = WebVideo.getLocalRecordWebVideoInfo(Category.MYFAV);
																if (localRecord != null && localRecord.id == videoInfo.id) {
																	ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", null, null);
																	needNotify = false;
																}
																if (favorite != null && favorite.id == videoInfo.id) {
																	ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
																	needNotify = false;
																}
																if (needNotify) {
																	ObserverManager.getInstance().notify("notify_singlewebvideo_changed", null, webVideoInDb);
																}	
															}
														}
													}
												});
												Utility.runInUIThread(new Runnable() {
													@Override
													public void run() { 
														TextView rate = (TextView)findViewById(R.id.info_rate);
														TextView area = (TextView)findViewById(R.id.info_area);
														EllipsizingTextView intro = (EllipsizingTextView)findViewById(R.id.info_intro);
														TextView label = (TextView)findViewById(R.id.info_label);

														rate.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.type) ? "" : getResources().getString(R.string.webvideoinfo_category_text, videoInfo.type));		
														area.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.area) ? "" : getResources().getString(R.string.webvideoinfo_area_text, videoInfo.area));
														label.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.label) ? "" : videoInfo.label);
														intro.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.intro) ? "" : videoInfo.intro);
														intro.setMaxLines(AppHelper.isTabletScreen() ? 5 : 3);

														if (videoInfo != null) {
															if (videoInfo.isSingle()) {
																findViewById(R.id.info_Episode).setVisibility(View.GONE);
															}
															else {
																findViewById(R.id.info_Episode).setVisibility(View.VISIBLE);
															}
															if (webVideo != null && relatedView != null) {
																relatedView.loadRelated(webVideo.id);
															}
														}
														playNext(true);
													}
												});
												if (videoInfo != null) {
													if (videoInfo.isVideoOffline()) {
														showToast(videoInfo.getVideoOfflineMessage(), Gravity.BOTTOM);
													}
												}	
											}
											AppHelper.handleErrorCode(errorCode);											
										}										
									}, fromUserCommand ? false : true);
								}
							});
						}
					}
				}
			});
		}
	}	
	
	/**
	 * Clearing argument here stops a load that finishes in the background from navigating away
	 * after the user has left.
	 */
	@Override
	protected void onPause() {
		argument = null;
		super.onPause();
	}
	
	/**
	 * The first resume is skipped, as set up by skipNextResume. Later resumes pick up the
	 * context's current video and recompute the play label with prep false.
	 */
	@Override
	protected void onResume() {
		argument = null;
		super.onResume();
		if (skipNextResume == true) {
			skipNextResume = false;
			return;
		}
		webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();							
		playNext(false);
	}

	/**
	 * Unregisters first so no click event arrives mid-teardown, sends the favorite change if there
	 * was one, and nulls the fields so late background callbacks fail their null checks and skip
	 * UI work.
	 */
	@Override
	protected void onDestroy() {
		argument = null;
		ObserverManager.getInstance().removeObserver(this);
		if (favoriteChanged) {
			ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
		}
		dismissLoading();
		super.onDestroy();
		relatedView = null;
		webVideo = null;
		playButton = null;
	}
	
	/**
	 * Shows a reflected thumbnail. With loadDefault true it first shows the bundled default image,
	 * then sets the title and tries the real icon. The icon comes from the local file when it
	 * exists; otherwise it is downloaded on a background task and shown on the UI thread.
	 * Out-of-memory errors are caught, and a collection is requested instead of crashing.
	 */
	private void loadThumbnail(boolean loadDefault)
	{
		final ImageView thumb = (ImageView)findViewById(R.id.info_thumbnail);
		if (thumb == null) {
			return;
		}
		if (loadDefault) {
			try
			{
				BitmapDrawable thumbDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.video_info_thumb_default);		
				if (thumbDrawable != null)
				{
					thumbDrawable.setAntiAlias(true);
					Bitmap bitmap = BitmapUtils.createReflectedBitmap(thumbDrawable.getBitmap());
					thumb.setImageBitmap(bitmap);				
				}
			}
			catch(OutOfMemoryError e)
			{
				e.printStackTrace();
				System.gc();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		if (webVideo != null) {
			((TextView)findViewById(R.id.info_name)).setText(webVideo.name);
			final String iconPath = WebVideo.getIconPath(webVideo.icon);
			if (!Utility.stringIsEmpty(iconPath)) {
				if (new File(iconPath).exists()) {
					try
					{
						Bitmap thumbBitmap = BitmapUtils.loadBitmap(iconPath);
						if (thumbBitmap != null)
						{
							Bitmap bitmap = BitmapUtils.createReflectedBitmap(thumbBitmap);
							// The source bitmap is recycled once the reflected copy has been made
							// from it, since only the copy is shown.
							thumbBitmap.recycle();
							if (bitmap != null) {
								thumb.setImageBitmap(bitmap);
								if(thumb.getDrawable() != null && thumb.getDrawable() instanceof BitmapDrawable)
									((BitmapDrawable)thumb.getDrawable()).setAntiAlias(true);
							}					
						}
					}
					catch(OutOfMemoryError e)
					{
						e.printStackTrace();
						System.gc();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}			
				}
				else {
					// Download the icon first, then show it on the UI thread
					Utility.runInBackgroundAsync(new Runnable() {
						@Override
						public void run() {
							try
							{
								// Re-checks webVideo because onDestroy nulls it while the download
								// may still be pending, and skips posting to the UI once the
								// activity is destroyed.
								if (webVideo != null) {
									MRImageLoader.loadImageFromWeb(webVideo.icon, iconPath);
									if (!isActivityDestroyed()) {
										Utility.runInUIThread(new Runnable() {
											@Override
											public void run() {
												if (webVideo != null) {
													// Reads the icon path from the current webVideo
													// rather than the captured iconPath, so if the video
													// was switched meanwhile, the newer video's file is
													// loaded.
													Bitmap thumbBitmap = BitmapUtils.loadBitmap(WebVideo.getIconPath(webVideo.icon));
													if (thumbBitmap != null)
													{
														Bitmap bitmap = BitmapUtils.createReflectedBitmap(thumbBitmap);
														thumbBitmap.recycle();
														if (bitmap != null) {
															thumb.setImageBitmap(bitmap);
															if(thumb.getDrawable() != null && thumb.getDrawable() instanceof BitmapDrawable)
																((BitmapDrawable)thumb.getDrawable()).setAntiAlias(true);
														}					
													}
												}												
											}
										});
									}
								}						
							}
							catch(OutOfMemoryError e)
							{
								System.gc();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}	
						}
					});
				}
			}
		}
	}
	
	/**
	 * Sets the play label from the loaded info. An offline video gets its offline label. A single
	 * video gets its title through updatePlayButton(null). For a series, the next item is looked
	 * up on a cached pool thread; when none is known, the episode list is fetched and the lookup
	 * repeats on the UI thread. prep is true after a details load and false on resume.
	 */
	final void playNext(final boolean prep)
	{
		if (webVideo != null) {
			final WebVideoInfo videoInfo = webVideo.getVideoInfo();
			if (videoInfo != null) {
				if (videoInfo.isVideoOffline()) {
					if (playButton != null) {
						playButton.setText(videoInfo.getVideoOfflineLable());
					}
				}
				else if (videoInfo.isSingle()) {
					updatePlayButton(null);
				}
				else {
					Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
						@Override
						public void run() {
							final WebVideoItem item = videoInfo.getNextPlayItem(prep);					
							if (item != null) {
								Utility.runInUIThread(new Runnable() {
									@Override
									public void run() {
										updatePlayButton(item);
									}
								});					
							}
							else
							{						
								// On error the label keeps its previous text and only the error
								// code is handled.
								WebVideoContext.shareInstance.getEpisodeList(videoInfo, new OnLoadContextListener() {
									@Override
									public void OnLoadSuccess(Object param) {
										if (isLoading()) {
											dismissLoadingDelayed();
										}
										Utility.runInUIThread(new Runnable() {
											@Override
											public void run() {
												if (videoInfo != null) {
													updatePlayButton(videoInfo.getNextPlayItem(prep));
												}
											}
										});	
									}
									@Override
									public void OnLoadError(int errorCode, String errorMessage) {
										if (isLoading()) {
											dismissLoadingDelayed();
										}
										AppHelper.handleErrorCode(errorCode);
									}										
								}, fromUserCommand ? false : true);
							}			
						}				
					});	
				}
			}
		}
	}
	
	/**
	 * Three cases. With an item, the label names it, prefixed directly by the collection title
	 * when the info has navigation. With no item and a single video, it uses the video title. With
	 * no info yet, it shows the loading text. A non-single video with no item keeps its text. The
	 * tag is always set to item, even when that is null, and onClick reads it.
	 */
	private void updatePlayButton(WebVideoItem item)
	{				
		if (webVideo != null && playButton != null) {
			final WebVideoInfo webVideoInfo = webVideo.getVideoInfo();
			if (item != null && webVideoInfo != null) {
				final String episodeName = !webVideoInfo.hasNav() ? item.title : webVideoInfo.getWebVideoCollection().getTitle() + item.title;
				playButton.setText(String.format(getString(R.string.webvideoinfo_option_play), episodeName));				
			}
			else if (webVideoInfo != null) {
				if (webVideoInfo.isSingle()) {
					final String episodeName = webVideoInfo.title;
					playButton.setText(String.format(getString(R.string.webvideoinfo_option_play), episodeName));					
				}
			}
			else {
				playButton.setText(getString(R.string.webvideoinfo_option_play_loading));
			}
			playButton.setTag(item);
		}
	}	
	
	/**
	 * Play starts WebVideoUrlParserActivity with the video id and title, passing the chosen item
	 * through the static pendingVideoItem before startActivity. A single video plays its recommond
	 * item. A series plays the tagged item or else getPreparePlayItem(). When no item is found,
	 * the inner break leaves the switch without starting anything.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.info_play:
			{
				setPlayButtonSelected(true);
				if (webVideo != null) {
					final WebVideoInfo videoInfo = webVideo.getVideoInfo();
					if (videoInfo != null && !videoInfo.isVideoOffline()) {
						Intent intent = new Intent(this, WebVideoUrlParserActivity.class);
						intent.putExtra("webvideoId", videoInfo.id);
						intent.putExtra("webvideoName", videoInfo.title);
						Object tag = v.getTag();
						WebVideoItem item = null;
						if (tag != null && tag instanceof WebVideoItem) {
							item = (WebVideoItem)tag;
						}
						if (videoInfo.isSingle()) {
							if (videoInfo.recommond != null) {
								item = videoInfo.recommond;
							}
							else {
								break;
							}
						}
						else if (item == null) {
							item = videoInfo.getPreparePlayItem();
							if (item == null) {
								break;
							}
						}
						WebVideoUrlParserActivity.pendingVideoItem = item;
						startActivity(intent);
					}
				}
			}
			break;
		// Opens the episode popup only for non-empty, online info. The related grid's images are
		// locked and the loader status is saved so refreshRelatedImages can restore them
		// afterwards. The popup height comes from the dp_470 dimension.
		case R.id.info_Episode:
			{
				setPlayButtonSelected(false);
				if (webVideo != null) {
					final WebVideoInfo videoInfo = webVideo.getVideoInfo();
					if (videoInfo != null && !videoInfo.isEmpty() && !videoInfo.isVideoOffline()) {
						if (relatedView != null) {
							relatedView.lockImages();
							thumbLoadStatus = MRImageLoader.getImageLoader().getLoadStatus(relatedView.getGridView());
						}
						View view = LayoutInflater.from(this).inflate(R.layout.webvideoepisodeview_layout, null, false);
						final int layoutHeight = (int)this.getResources().getDimension(R.dimen.dp_470);
						BottomPopup popup = new BottomPopup(this, view, layoutHeight, PopupPosition.Bottom);
						popup.getContentView().setBackgroundColor(Color.TRANSPARENT);
						popup.updateLayout();
						((WebVideoEpisodeView)view).setInfo(videoInfo);	
					}
				}
			}
			break;
		// The current button text chooses the action. Adding counts a stat, stores the video and a
		// favorite row stamped with the current time. Removing requires an existing favorite row,
		// deletes it and then calls WebVideo.checkWebVideo on the id.
		case R.id.info_attention:
			{
				setPlayButtonSelected(false);
				
				Button button = (Button) v;
				if (webVideo != null) {
					if (button.getText().equals(getString(R.string.webvideoinfo_add_attention))) {
						StatHelper.countKeys("FavVideo", new String[] { "video" }, new String[] { String.valueOf(webVideo.id) } );
						WebVideo.insert(webVideo);
						MyFavorite.insertFavorite(webVideo.id, System.currentTimeMillis(), VideoDataType.WebVideo);					
						button.setText(R.string.webvideoinfo_cancel_attention);
						favoriteChanged = true;
					}
					else if (button.getText().equals(getString(R.string.webvideoinfo_cancel_attention))
							&& MyFavorite.getFavoriteByWebVideoId(webVideo.id, VideoDataType.WebVideo) != null)
					{
						MyFavorite.deleteFavorite(webVideo.id, VideoDataType.WebVideo);
						WebVideo.checkWebVideo(webVideo.id);
						button.setText(R.string.webvideoinfo_add_attention);
						favoriteChanged = true;
					}			
				}
			}
			break;
		}	
	}

	/**
	 * Switches the screen to a clicked related video. A WebVideo payload is shown directly. An
	 * Integer payload gives only the id, so webVideo is cleared and rebuilt when the details load.
	 * Any other payload leaves id at 0 and nothing is reloaded.
	 */
	@Override
	public void notify(String keyword, Object sender, Object data) {
		if ("notify_webvideoview_click".equals(keyword) && data != null) {	
			int id = 0;
			if (data instanceof WebVideo) {
				webVideo = ((WebVideo)data);
				WebVideoContext.shareInstance.setCurrentWebVideo(webVideo);
				id = webVideo.id;
			}
			else if (data instanceof Integer) {
				webVideo = null;
				WebVideoContext.shareInstance.setCurrentWebVideo(null);
				id = ((Integer)data).intValue();
			}
			if (id > 0) {
				webVideoId = id;
				// A related click is never treated as coming from "fromusercmd", so loads here
				// pass true and keep mInfo.
				fromUserCommand = false;
				Utility.runInUIThread(new Runnable() {
					@Override
					public void run() {
						// Reads the field when the runnable runs, so the latest clicked id is used
						// if two clicks are queued.
						final int id = webVideoId;
						StatHelper.countKeys("ViewVideo", new String[] { "video" }, new String[] { String.valueOf(id) } );
						loadThumbnail(true);
						if (playButton != null) {
							playButton.setOnClickListener(WebVideoInfoActivity.this);
							playButton.requestFocus();
							setPlayButtonSelected(true);
						}

						findViewById(R.id.info_Episode).setOnClickListener(WebVideoInfoActivity.this);

						final Button btn = (Button) findViewById(R.id.info_attention);
						btn.setOnClickListener(WebVideoInfoActivity.this);						
						btn.setText(MyFavorite.getFavoriteByWebVideoId(id, VideoDataType.WebVideo) == null ? R.string.webvideoinfo_add_attention : R.string.webvideoinfo_cancel_attention);

						updatePlayButton(null);
						if (id > 0) {
							showLoading();
							Utility.runInBackground(new Runnable() {
								@Override
								public void run() {
									WebVideoContext.shareInstance.getWebVideoInfo(id, new OnLoadContextListener() {
										@Override
										public void OnLoadSuccess(Object param) {
											// The same load handling as the attach path. Intent
											// extras are not re-read, and argument stays as it
											// was.
											if (param == null || !(param instanceof WebVideoInfo)) {
												return;
											}
											final WebVideoInfo info = (WebVideoInfo)param;
											if (info.id != webVideoId) {
												return;
											}
											if (isLoading()) {
												dismissLoadingDelayed();
											}
											if (webVideo == null) {
												webVideo = new WebVideo();
												webVideo.id = info.id;
												webVideo.icon = Utility.stringIsEmpty(info.imgUrl) ? AppSettings.buildImageUrl(webVideo.id) : info.imgUrl;
												webVideo.label = info.label;
												webVideo.name = info.title;
												webVideo.videoDefinition = info.vd;
												WebVideoContext.shareInstance.setCurrentWebVideo(webVideo);
												Utility.runInUIThread(new Runnable() {
													@Override
													public void run() {
														loadThumbnail(false);
													}
												});
											}
											if (webVideo != null) {
												webVideo.setVideoInfo(info);
											}

											if (webVideo != null) {
												final WebVideoInfo videoInfo = webVideo.getVideoInfo();
												if (videoInfo != null) {
													if (Utility.stringIsEmpty(videoInfo.title))
														videoInfo.title = webVideo.name;
													videoInfo.label = webVideo.label;
													if (fromUserCommand) {
														videoInfo.mInfo = null;
													}
												}
												Utility.runInBackground(new Runnable() {
													@Override
													public void run() {
														if (webVideo != null && videoInfo != null && !Utility.stringIsEmpty(videoInfo.label)) {
															WebVideo webVideoInDb = WebVideo.getWebVideoById(webVideo.id);
															if (webVideoInDb != null && !videoInfo.label.equals(webVideoInDb.label)) {
																boolean needNotify = true;
																webVideoInDb.label = videoInfo.label;
																WebVideo.update(webVideoInDb);
																WebVideo localRecord = WebVideo.getLocalRecordWebVideoInfo(Category.WEBVIDEORECENT);
																WebVideo favorite = WebVideo.getLocalRecordWebVideoInfo(Category.MYFAV);
																if (localRecord != null && localRecord.id == videoInfo.id) {
																	ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", null, null);
																	needNotify = false;
																}
																if (favorite != null && favorite.id == videoInfo.id) {
																	ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
																	needNotify = false;
																}
																if (needNotify) {
																	ObserverManager.getInstance().notify("notify_singlewebvideo_changed", null, webVideoInDb);
																}	
															}
														}						
													}
												});

												Utility.runInUIThread(new Runnable() {
													@Override
													public void run() { 
														TextView rate = (TextView)findViewById(R.id.info_rate);
														TextView area = (TextView)findViewById(R.id.info_area);
														EllipsizingTextView intro = (EllipsizingTextView)findViewById(R.id.info_intro);
														TextView label = (TextView)findViewById(R.id.info_label);

														rate.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.type) ? "" : getResources().getString(R.string.webvideoinfo_category_text, videoInfo.type));		
														area.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.area) ? "" : getResources().getString(R.string.webvideoinfo_area_text, videoInfo.area));
														label.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.label) ? "" : videoInfo.label);
														intro.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.intro) ? "" : videoInfo.intro);
														intro.setMaxLines(AppHelper.isTabletScreen() ? 5 : 3);

														if (videoInfo != null) {
															if (videoInfo.isSingle()) {
																findViewById(R.id.info_Episode).setVisibility(View.GONE);
															}
															else {
																findViewById(R.id.info_Episode).setVisibility(View.VISIBLE);
															}
															if (webVideo != null && relatedView != null) {
																relatedView.loadRelated(webVideo.id);
															}
														}
														playNext(true);
													}
												});
												if (videoInfo != null) {
													if (videoInfo.isVideoOffline()) {
														showToast(videoInfo.getVideoOfflineMessage(), Gravity.BOTTOM);
													}
												}
											}
											if (Utility.stringIsEmpty(argument) == false) {
												TileNavigator.open(WebVideoInfoActivity.this, new TransferData(argument));
												argument = null;
											}										

										}
										@Override
										public void OnLoadError(int errorCode, String errorMessage) {
											if (isLoading()) {
												dismissLoadingDelayed();
											}
											if (webVideo != null) {
												final WebVideoInfo videoInfo = webVideo.getVideoInfo();
												if (videoInfo != null) {
													if (Utility.stringIsEmpty(videoInfo.title))
														videoInfo.title = webVideo.name;
													videoInfo.label = webVideo.label;
													if (fromUserCommand) {
														videoInfo.mInfo = null;
													}
												}
												Utility.runInBackground(new Runnable() {
													@Override
													public void run() {
														if (webVideo != null && videoInfo != null && !Utility.stringIsEmpty(videoInfo.label)) {
															WebVideo webVideoInDb = WebVideo.getWebVideoById(webVideo.id);
															if (webVideoInDb != null && !videoInfo.label.equals(webVideoInDb.label)) {
																boolean needNotify = true;
																webVideoInDb.label = videoInfo.label;
																WebVideo.update(webVideoInDb);
																WebVideo localRecord = WebVideo.getLocalRecordWebVideoInfo(Category.WEBVIDEORECENT);
																WebVideo favorite = WebVideo.getLocalRecordWebVideoInfo(Category.MYFAV);
																if (localRecord != null && localRecord.id == videoInfo.id) {
																	ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", null, null);
																	needNotify = false;
																}
																if (favorite != null && favorite.id == videoInfo.id) {
																	ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
																	needNotify = false;
																}
																if (needNotify) {
																	ObserverManager.getInstance().notify("notify_singlewebvideo_changed", null, webVideoInDb);
																}	
															}
														}						
													}
												});	
												Utility.runInUIThread(new Runnable() {
													@Override
													public void run() { 
														TextView rate = (TextView)findViewById(R.id.info_rate);
														TextView area = (TextView)findViewById(R.id.info_area);
														EllipsizingTextView intro = (EllipsizingTextView)findViewById(R.id.info_intro);
														TextView label = (TextView)findViewById(R.id.info_label);

														rate.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.type) ? "" : getResources().getString(R.string.webvideoinfo_category_text, videoInfo.type));		
														area.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.area) ? "" : getResources().getString(R.string.webvideoinfo_area_text, videoInfo.area));
														label.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.label) ? "" : videoInfo.label);
														intro.setText(videoInfo == null || Utility.stringIsEmpty(videoInfo.intro) ? "" : videoInfo.intro);
														intro.setMaxLines(AppHelper.isTabletScreen() ? 5 : 3);

														if (videoInfo != null) {
															if (videoInfo.isSingle()) {
																findViewById(R.id.info_Episode).setVisibility(View.GONE);
															}
															else {
																findViewById(R.id.info_Episode).setVisibility(View.VISIBLE);
															}
															if (webVideo != null && relatedView != null) {
																relatedView.loadRelated(webVideo.id);
															}
														}
														playNext(true);
													}
												});
												if (videoInfo != null) {
													if (videoInfo.isVideoOffline()) {
														showToast(videoInfo.getVideoOfflineMessage(), Gravity.BOTTOM);
													}
												}	
											}
											AppHelper.handleErrorCode(errorCode);											
										}										
									}, fromUserCommand ? false : true);
								}
							});
						}
						// Empties the related list right away so the previous video's related
						// items are not shown while the new ones load.
						if (relatedView != null) {
							relatedView.clearItems();
						}						
					}
				});
			}
		}
	}
	
	/**
	 * Refreshes the visible related items, passing whether the status saved when the episode popup
	 * opened was 0, then resets it. Without a saved status, -1 gives false.
	 */
	public final void refreshRelatedImages()
	{
		if (relatedView != null) {
			relatedView.refreshVisibleItems(thumbLoadStatus == 0);
		}
		thumbLoadStatus = -1;
	}
	
	public final boolean isFromUserCommand()  
	{
		return fromUserCommand;
	}
	
	/**
	 * Only changes the state when it differs, and never on TV. The episode and favorite clicks
	 * deselect the play button, and a play click selects it again.
	 */
	public final void setPlayButtonSelected(boolean selected)
	{
		if (playButton != null && playButton.isSelected() != selected && Utility.isTV() == false) {
			playButton.setSelected(selected);
		}
	}
}
