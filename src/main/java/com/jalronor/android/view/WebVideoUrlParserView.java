/*
 * A focusable tile for one video source that shows a site name, site image, definition icon and
 * parser message. It reports clicks and touch-driven focus gains to a listener. bind stores the
 * source and listener and fills the child views found in onFinishInflate, and updateMessage can
 * later refresh only the message. Gaining focus scales the tile up by its outer-to-inner size
 * ratio, and losing focus scales it back to 1. Touch tracking records whether a press is in
 * progress, so the listener can tell that focus came from a tap.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.model.WebVideoSource;

public class WebVideoUrlParserView extends RelativeLayout implements View.OnClickListener{
	private TextView siteNameText;
	private TextView titleText;	
	private ImageView siteImg;
	private ImageView sourceTypeImg;
	
	private WebVideoSource source;
	private UrlParserListener listener;
	private RelativeLayout innerLayout;  
	/**
	 * Focus scale factors; 0 means not yet computed.
	 */
	private float scaleX = 0;
	private float scaleY = 0;
	/**
	 * True from a touch down until the superclass has handled the matching up, cancel or outside
	 * event.
	 */
	private boolean pressed = false;
	public WebVideoUrlParserView(Context context) {
		super(context);
	}
	
	public WebVideoUrlParserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WebVideoUrlParserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()){
			sourceTypeImg = (ImageView)findViewById(R.id.webvideourlparser_sourcetypeImg);
			siteNameText = (TextView)findViewById(R.id.webvideourlparser_sitename);
			titleText = (TextView)findViewById(R.id.webvideourlparser_title);
			siteImg = (ImageView)findViewById(R.id.siteImg);
			innerLayout = (RelativeLayout)findViewById(R.id.webvideourlparser_inner_layout);
			// Because the tile is focusable in touch mode, a first tap only takes focus and does
			// not click. That is why onFocusChanged reports touch-mode focus gains to the
			// listener.
			setOnClickListener(this);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public final WebVideoSource getSource(){
		return source;
	}
	
	/**
	 * A null source returns early and keeps the previous source and listener.
	 */
	public final void bind(WebVideoSource source, UrlParserListener listener){
		if (source == null)
			return;
		
		this.source = source;
		this.listener = listener;
		
		if (siteNameText != null)
			siteNameText.setText(this.source.getSiteName());
		if (sourceTypeImg != null) {
			int defId = AppHelper.getDefinitionIcon((this.source.getVd()));
			// A positive resource id shows the definition icon; zero or less hides it.
			if (defId > 0) {
				sourceTypeImg.setVisibility(View.VISIBLE);
				sourceTypeImg.setImageResource(defId);
			} else {		
				sourceTypeImg.setVisibility(View.GONE);
			}
		}
		
		if(siteImg != null)
			siteImg.setImageResource(this.source.getSourceSiteImgId());
		updateMessage();
	}
	
	public final void updateMessage(){
		if (titleText == null || source == null)
			return;
		titleText.setText(source.getPaserMessage()) ;
	}
	
	@Override
	public void onClick(View v) {
		if (source != null && listener != null)
			listener.onSourceClick(this, source);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Center and Enter act on key-up through performClick, so keys and touch both reach
		// onClick.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			performClick();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		final boolean hasFocus = gainFocus;
		// Stops any earlier scale animation before the new one starts.
		clearAnimation();
		
		// Only focus gained in touch mode is reported; focus moved by keys is not.
		if (gainFocus && isInTouchMode()) {
			if (listener != null){
				listener.onSourceFocusChanged(gainFocus, this, pressed);
			}
		}
		
		if (innerLayout != null )
			innerLayout.setSelected(gainFocus);
		
		// For example, a 242-pixel tile around a 224-pixel inner layout gives 242/224 ≈ 1.080.
		// Before layout the sizes are 0, so the fixed fallbacks below are used. Once a factor is
		// non-zero it is never computed again.
		if( (scaleX == 0 || scaleY == 0) && innerLayout != null){
			//set width & height
			float widthF = innerLayout.getWidth();
			float heightF = innerLayout.getHeight();
			if(widthF > 0)
				scaleX = getWidth()/widthF;
			if(heightF > 0)
				scaleY = getHeight()/heightF;
		}
		if(scaleX == 0)
			scaleX = 1.0826446f;
		if(scaleY == 0)
			scaleY = 1.0574713f;

		// On Ice Cream Sandwich and later, the view's property animator scales it over 50 ms.
		// Older versions use a ScaleAnimation about the centre.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ViewPropertyAnimator animator = animate();
			animator.setDuration(50);
			if (hasFocus) {
				animator.scaleX(scaleX);
				animator.scaleY(scaleY);				
			} else {
				animator.scaleX(1);
				animator.scaleY(1);
			}
			animator.start();
		}else{
			ScaleAnimation animationScale;
			if (hasFocus) {
				animationScale = new ScaleAnimation(1f, scaleX, 1f, scaleY, Animation.RELATIVE_TO_SELF, 0.50f, Animation.RELATIVE_TO_SELF, 0.50f);
			} else {
				animationScale = new ScaleAnimation(scaleX, 1f, scaleY, 1f, Animation.RELATIVE_TO_SELF, 0.50f, Animation.RELATIVE_TO_SELF, 0.50f);
			}
			animationScale.setDuration(50);
			// fillAfter keeps the end scale, because a view animation otherwise snaps back when it
			// finishes.
			animationScale.setFillAfter(true);
			startAnimation(animationScale);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// pressed is set before the superclass handles the event and cleared after it. This way
		// any focus change caused by that handling sees true.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			pressed = true;
		boolean ret = super.onTouchEvent(event);
		 if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
			 pressed = false;
		 }
		 return ret;
	}

	/**
	 * onSourceFocusChanged receives the pressed flag from onTouchEvent.
	 */
	public interface UrlParserListener{
		void onSourceClick(WebVideoUrlParserView view, WebVideoSource source);
		
		void onSourceFocusChanged(boolean gainFocus, WebVideoUrlParserView view, boolean pressed);
	}
}
