/*
 * Shows a horizontal list of topic items over a background and a poster image, and slides both
 * images sideways as the selection moves. Once the window is attached, topicList sets up the list,
 * shows the loading state and starts a request on a worker thread: a topic navigation request when
 * the intent has a "topic" extra, otherwise a topic item list request. Results come back through
 * RequestComplete or RequestError, which fill the adapter through showItems or show the empty
 * message. dispatchKeyEvent records the travel direction in movingRight, and onItemSelected uses
 * it to change the padding and to add to the image offsets.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.BitmapUtils;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.adapter.TopicItemAdapter;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.AppHelper;
import com.jalronor.android.model.Topic;
import com.jalronor.android.model.TopicItem;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.view.widget.MRHorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicContentListActivity extends MRBaseActivity implements AdapterView.OnItemSelectedListener, AsyncRequest{
	private LinearLayout parentLayout;
	private TopicItemAdapter adapter;
	private final int visibleItemCount = 5;
	private final int topicRequestCode = 1001;
	private final int topicIdRequestCode = 1002;
    int itemWidth = 0;
    ImageView bgImage, posterImage;
	private int loadStatus = -1;

	// Slides the view horizontally, only once an image has been set on it
	private static void moveView(ImageView view, float offset)
	{
		// The tag is only set, to 1, by fillImageView once a bitmap is showing, so a view that is
		// empty or still downloading is not animated; offset is the absolute translation, not a
		// step.
		if (view != null && view.getTag() != null)
		{
			ViewPropertyAnimator animator = view.animate();
			animator.setInterpolator(new DecelerateInterpolator());
			animator.setDuration(500L);
			animator.translationX(offset);
			animator.start();
		}
	}

	// Shows the cached icon of the url, or downloads it first when it is not cached yet
	private void fillImageView(final String url, final ImageView view)
	{
		if (view == null)
			return;
		// Clearing the image and the tag first means an earlier image never stays on screen, and
		// moveView skips the view until the new bitmap arrives.
		view.setImageResource(R.color.color_transparent);
		view.setTag(null);
		if (Utility.stringIsEmpty(url))
			return;
		final String iconPath = WebVideo.getIconPath(url);
		if (Utility.stringIsEmpty(iconPath))
			return;
		// On a cache hit the bitmap is decoded right away on the calling thread.
		if (new File(iconPath).exists())
		{
			Bitmap bitmap = BitmapUtils.loadBitmap(iconPath);
			if (bitmap != null)
			{
				view.setImageBitmap(bitmap);
				((BitmapDrawable) view.getDrawable()).setAntiAlias(true);
				view.setTag(Integer.valueOf(1));
			}
		}
		else
		{
			// The download runs off the UI thread; the bitmap is then decoded and set on the UI
			// thread, and only if the activity has not been destroyed by then.
			Utility.runInBackgroundAsync(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						MRImageLoader.loadImageFromWeb(url, iconPath);
						if (!isActivityDestroyed())
						{
							Utility.runInUIThread(new Runnable()
							{
								@Override
								public void run()
								{
									Bitmap bitmap = BitmapUtils.loadBitmap(WebVideo.getIconPath(url));
									if (view != null && bitmap != null)
									{
										view.setImageBitmap(bitmap);
										((BitmapDrawable) view.getDrawable()).setAntiAlias(true);
										view.setTag(Integer.valueOf(1));
									}
								}
							});
						}
					}
					catch (OutOfMemoryError e)
					{
						// Running out of memory is swallowed, so the view just stays transparent.
						System.gc();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topiccontentlist_activity);
	}
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Data loading waits until the window is attached; with no handler, nothing is loaded at
		// all.
		if (handler != null)
		{
			handler.post(topicList); // 当界面出现后再初始化数据
		}
	}
	
	private Runnable topicList = new Runnable()
	{
		@Override
		public void run()
		{
			findViewById(R.id.topicBgLayout).setFocusable(false);
			findViewById(R.id.topicposterLayout).setFocusable(false);
			final MRHorizontalListView listView = (MRHorizontalListView) findViewById(R.id.topicitem_listview);
			listView.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					// Center or Enter on key down clicks the selected item; the key is consumed
					// even when nothing is selected, while key-up events pass through.
					if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
					        && event.getAction() == KeyEvent.ACTION_DOWN)
					{
						View view = listView.getSelectedView();
						if (view != null)
							view.performClick();
						return true;
					}
					return false;
				}
			});
			// A null tag makes onItemSelected ignore the first selection event that follows.
			listView.setTag(null);
			adapter = new TopicItemAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemSelectedListener(TopicContentListActivity.this);
			listView.requestFocus();
			
			parentLayout = (LinearLayout) findViewById(R.id.topicilist_parent);
			bgImage = (ImageView) findViewById(R.id.topicBg);
			posterImage = (ImageView) findViewById(R.id.topicposter);
			View emptyView = findViewById(R.id.emptyMessage);
			emptyView.setVisibility(View.GONE);
			
			showLoading();
			final Intent intent = getIntent();
			
			Utility.runInBackgroundOnNewCachedThreadPool(new Runnable()
			{
				@Override
				public void run()
				{
					int topicId;
					
					// The "topic" extra wins over "topicId"; a missing id defaults to 0, and the
					// request code tells RequestComplete whether the result is a Topic or a plain
					// item list.
					if (intent.hasExtra("topic"))
					{
						topicId = intent.getIntExtra("topic", 0);
						WebDataApi.requestTopicNav(AppSettings.buildTvTopicNavUrl(topicId, 0), TopicContentListActivity.this,
						        topicRequestCode);
					}
					else
					{
						topicId = intent.getIntExtra("topicId", 0);
						WebDataApi.requestTopicsItemList(AppSettings.buildTopicVideoUrl(topicId), TopicContentListActivity.this,
						        topicIdRequestCode, true);
					}
					StatHelper.countKeys("ViewTopic", new String[] { "topic" }, new String[] {topicId+""});
					TvAppContext.getInstance();
					TvAppContext.sendStatEvent(TopicContentListActivity.this, "viewStatus", "topicContentList",
					        new String[] { "id" }, new Object[] { Integer.valueOf(topicId) });
				}
			});
			
			// These intent images show at once; on the "topic" path RequestComplete replaces them
			// with the images of the loaded Topic.
			fillImageView(intent.getStringExtra("topicBg"), bgImage);
			fillImageView(intent.getStringExtra("topicPosterImg"), posterImage);
			
			final String arg = (intent.hasExtra("arg") ? intent.getStringExtra("arg") : null);
			// A non-empty "arg" opens another screen on top right away, while this list keeps
			// loading.
			if (!Utility.stringIsEmpty(arg))
			{
				TileNavigator.open(TopicContentListActivity.this, new TransferData(arg));
			}
		}
	};

	/**
	 * RequestComplete can call this off the UI thread, so view and adapter changes are posted to
	 * it; a null or empty list shows the empty message.
	 */
	private void showItems(final ArrayList<TopicItem> items)
	{
		dismissLoadingDelayed();
		Utility.runInUIThread(new Runnable()
		{
			@Override
			public void run()
			{
		        View emptyView = findViewById(R.id.emptyMessage);
				if (items == null || items.size() <= 0)
					emptyView.setVisibility(View.VISIBLE);
				else
				{
					emptyView.setVisibility(View.GONE);
					// The size here is at least 1, so the division is safe; for example, if dp_138
					// gives 138 px and there are 6 items, itemWidth is 23.
					itemWidth = (int) (getResources().getDimension(R.dimen.dp_138) / items.size());
					if (adapter != null)
					{
						TopicItemAdapter.setImageLoadLimit(items.size() - 1);
						adapter.setItems(new ArrayList<Object>(items));
					}
				}
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The image loader is locked and the list's load status is saved only when items are
		// shown; onResume uses the status and then resets it to -1.
		if (adapter != null && adapter.getCount() > 0)
		{
			MRImageLoader.getImageLoader().lock();
			loadStatus = MRImageLoader.getImageLoader().getLoadStatus(findViewById(R.id.topicitem_listview));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (adapter != null && adapter.getCount() > 0)
			AppHelper.refreshAdapter(adapter, Integer.MIN_VALUE, Integer.MAX_VALUE, 8, loadStatus == 0);
		loadStatus = -1;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The adapter and view fields are set to null here, which is why later callbacks check for
		// null or for a destroyed activity.
		if (adapter != null)
		{
			adapter.release();
			adapter = null;
		}
		parentLayout = null;
		if (bgImage != null)
		{
			bgImage.clearAnimation();
		}
		bgImage = null;
		if (posterImage != null)
		{
			posterImage.clearAnimation();
		}
		posterImage = null;
	}

	@Override
	public void RequestComplete(Object requestCode, Object result)
	{
		if (isActivityDestroyed())
			return;
		// A null result is handled as an error with code 0 and no message.
		if (result != null)
		{
			TvAppContext.getInstance();
			TvAppContext.sendStatEvent(TopicContentListActivity.this, "subThread", "topicListSuccess",
			        new String[] { "type" }, new Object[] { requestCode });
			// requestCode must be an Integer, because it is unboxed here for the comparison.
			if (topicIdRequestCode == (Integer) requestCode)
			{
				showItems((ArrayList<TopicItem>) result);
			}
			else if (topicRequestCode == (Integer) requestCode)
			{
				final Topic topic = (Topic) result;
				// The items of a Topic may be null, and showItems then shows the empty message.
				showItems(topic.topicItems);
				Utility.runInUIThread(new Runnable()
				{
					@Override
					public void run()
					{
						fillImageView(topic.topicBg, bgImage);
						fillImageView(topic.topicPosterImg, posterImage);
					}
				});
			}
		}
		else
		{
			this.RequestError(requestCode, 0, null);
		}
	}

	@Override
	public void RequestError(Object requestCode, int errorCode, String errorMsg)
	{
		if (isActivityDestroyed())
			return;
		dismissLoadingDelayed();
		TvAppContext.getInstance();
		TvAppContext.sendStatEvent(TopicContentListActivity.this, "subThread", "topicListError");
		// The stat event is sent before the error code is handled, and the empty message is posted
		// after both.
		AppHelper.handleErrorCode(errorCode);
		Utility.runInUIThread(new Runnable()
		{
			@Override
			public void run()
			{
		        View emptyView = findViewById(R.id.emptyMessage);
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
        // Every key event is reported first; if the reply is Boolean true, the event is consumed
        // and movingRight is left unchanged.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("action", event.getAction());
        map.put("keyCode", event.getKeyCode());
        TvAppContext.getInstance();
        Object returnValue = TvAppContext.sendStatEventWithMap(this, "keyEvent", "topicContent", map);
        if (returnValue != null && (returnValue instanceof Boolean) && (Boolean) returnValue)
        {
            return true;
        }
		// The direction is stored before dispatching, so the selection change this key causes
		// already sees it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			movingRight = true;
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			movingRight = false;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		TvAppContext.getInstance();
		TvAppContext.sendStatEvent(TopicContentListActivity.this, "touchEvent", "topicContent",
		        new String[] { "ev" }, new Object[] { ev });
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The offsets build up over all selections and are not reset in this class.
	 */
	int bgOffset = 0;
	int posterOffset = 0;
	boolean movingRight = false;

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	}

	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id)
	{
		if (parent.getTag() == null)
		{
			parent.setTag("TopicHorizationListView"); // the first selection event only marks the list
			return;
		}
		TvAppContext.getInstance();
		TvAppContext.sendStatEvent(TopicContentListActivity.this, "viewStatus", "topicItemSelected",
		        new String[] { "pos", "obj" }, new Object[] { Integer.valueOf(position),
                adapter == null ? "" : adapter.getItem(position) });
		// Padding is only changed when more items than visibleItemCount (5) exist: the first item
		// gets left padding, the last item gets right padding, and moving right onto index 5
		// clears the padding and then scrolls by half the view's width after 100 ms.
		if (adapter != null && adapter.getCount() > visibleItemCount)
		{
			if (position == 0 && parentLayout != null && parentLayout.getPaddingLeft() == 0)
			{
				parentLayout.setPadding((int) getResources().getDimension(R.dimen.dp_107), 0, 0, 0);
				((MRHorizontalListView) parent).scrollTo(0);
			}
			else if (adapter != null && position == adapter.getCount() - 1 && parentLayout != null && parentLayout.getPaddingRight() == 0)
			{
				parentLayout.setPadding(0, 0, (int) getResources().getDimension(R.dimen.dp_107), 0);
				((MRHorizontalListView) parent).scrollTo(view);
			}
			else if (movingRight && position == visibleItemCount && parentLayout != null && parentLayout.getPaddingLeft() >= 0)
			{
				parentLayout.setPadding(0, 0, 0, 0);
				if (handler != null)
				{
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (view != null)
							    ((MRHorizontalListView) parent).scrollTo(view.getWidth() / 2);
						}
					}, 100);
				}
			}
			// This check is a separate if, so it can run after a branch above; with 8 items,
			// moving left onto position 8 - 1 - 5 = 2 clears the padding.
			if (adapter != null && !movingRight && position > 0 && (position == adapter.getCount() - 1 - visibleItemCount)
			        && parentLayout != null && parentLayout.getPaddingRight() >= 0)
			{
				parentLayout.setPadding(0, 0, 0, 0);
			}
		}
		
		if (handler != null)
		{
			// After 100 ms the poster moves one itemWidth and the background half of one, with
			// integer halving; with itemWidth 23, two moves to the right give a poster offset of
			// -46 and a background offset of -22.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (movingRight)
					{
						bgOffset -= (itemWidth / 2);
						posterOffset -= itemWidth;
						moveView(posterImage, posterOffset);
						moveView(bgImage, bgOffset);
					}
					else
					{
						bgOffset += (itemWidth / 2);
						posterOffset += itemWidth;
						moveView(posterImage, posterOffset);
						moveView(bgImage, bgOffset);
					}
				}
			}, 100);
		}
	}
}
