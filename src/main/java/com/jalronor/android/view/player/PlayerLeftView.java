/*
 * Lets the user step through live channel categories with left and right buttons or the D-pad,
 * loading each category's play list into the PlayListView and its name into the center label.
 * currentCid and currentChannel hold the category and channel passed to LiveChannelManager; they
 * start at 0 and null and are reset on detach. Touches also send the panel's reset-dismiss notice.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.R;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.PlayList;

public class PlayerLeftView extends LinearLayout {
	
	private ImageView leftButton;
	private ImageView rightButton;
	private TextView centerTextView;
	
	private PlayListView playListView;
	
	private int currentCid;
	private LiveChannel currentChannel;
	
	public PlayerLeftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerLeftView(Context context) {
        super(context);
    }
	    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Focus is requested after attachment finishes so D-pad keys reach dispatchKeyEvent.
    	post(new Runnable() {
			public void run() {
				requestFocus();
			}
		});
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// After this the key handler finds null buttons and consumes left and right without doing
    	// anything.
    	playListView = null;
    	leftButton = null;
		rightButton = null;
		centerTextView = null;
		currentCid = 0;
		currentChannel = null;
		removeAllViews();
    	super.onDetachedFromWindow();
    }
    
    @Override
    protected void onFinishInflate() {
		super.onFinishInflate();

		if(isInEditMode())
		    return;
		
		playListView = (PlayListView) findViewById(R.id.PlayListView);
		leftButton = (ImageView) findViewById(R.id.LeftButton);
		rightButton = (ImageView) findViewById(R.id.RightButton);
		centerTextView = (TextView) findViewById(R.id.CenterTextView);
  
		leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// currentCid advances only when the list view exists; without it the label keeps
				// showing the old category name.
				int cid = LiveChannelManager.getInstance().getPrevCid(currentCid);
				PlayList list = LiveChannelManager.getInstance().getPlayList(cid, currentChannel);
				if (playListView != null) {
					currentCid = cid;
					playListView.setPlayList(list);
					playListView.setChannelId(currentCid);
				}
				if (centerTextView != null) {
					centerTextView.setText(LiveChannelManager.getInstance().getCategoryName(currentCid));
				}
			}	
		});	
		
		rightButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Mirrors the left button, using the next cid instead of the previous one.
				int cid = LiveChannelManager.getInstance().getNextCid(currentCid);
				PlayList list = LiveChannelManager.getInstance().getPlayList(cid, currentChannel);
				if (playListView != null) {
					currentCid = cid;
					playListView.setPlayList(list);
					playListView.setChannelId(currentCid);
				}
				if (centerTextView != null) {
					centerTextView.setText(LiveChannelManager.getInstance().getCategoryName(currentCid));
				}
			}	
		});		
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Left and right are always consumed here, so they never move focus out of this panel;
    	// other keys get default dispatch.
    	boolean ret = true;
    	int keyCode = event.getKeyCode();
    	int action = event.getAction();
    	switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (leftButton != null) {
				// Key down shows the button pressed and any other action releases it; the click
				// fires only on key up, so a held key clicks once.
				if (action == KeyEvent.ACTION_DOWN)
					leftButton.setPressed(true);
				else
					leftButton.setPressed(false);
					
				if (action == KeyEvent.ACTION_UP) {
					leftButton.performClick();
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (rightButton != null) {
				if (action == KeyEvent.ACTION_DOWN)
					rightButton.setPressed(true);
				else
					rightButton.setPressed(false);
					
				if (action == KeyEvent.ACTION_UP) {
					rightButton.performClick();
				}
			}
			break;
		default:
			ret = super.dispatchKeyEvent(event);
			break;
		}	
    	return ret;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
    	// The notice is sent before normal dispatch, for every touch event including moves.
    	ObserverManager.getInstance().notify("notify_playerpanelview_resetdismiss", null, null);
    	return super.dispatchTouchEvent(event);
    }
}
