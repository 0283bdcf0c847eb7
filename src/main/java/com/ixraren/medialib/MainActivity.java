/*
 * A test screen that plays video on a WallpaperPlayer. It plays either a numeric id typed by the
 * user or a url extra from the launching intent. It also turns on BIP and QoS reporting. A second
 * button hides the controls, and BACK brings them back once no view has consumed it.
 */
package com.ixraren.medialib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.medialib.service.bip.BIPManager;
import com.ixraren.medialib.service.bip.model.LogAssistor;
import com.ixraren.player.WallpaperPlayer;
import com.ixraren.player.widget.WallpaperView;

public class MainActivity extends Activity {

	WallpaperPlayer player;
	private EditText mEdtxt;
	private Button mBtn;
	private Button mBtnHide;
	private WallpaperView root;
	public static final String INTENT_URL = "url";
	private static final String TAG = MainActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the system wallpaper show behind this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER, WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		// Set first because other code reads AtvUtils.sContext, such as the response handling in
		// WayVolleyFactory.
		AtvUtils.sContext=getApplicationContext();
		setContentView(R.layout.activity_main);
		root=(WallpaperView) findViewById(R.id.root);
		mEdtxt=(EditText) findViewById(R.id.editText1);
		mEdtxt.requestFocus();
		mBtn=(Button) findViewById(R.id.button1);
		mBtnHide=(Button) findViewById(R.id.button2);
		new Plugin().init(this);
		 // Created before the click listeners and before the intent is handled, since both use it.
		 player = new WallpaperPlayer(getApplicationContext());
		 
		mBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field falls back to the hint; for example, a blank field with hint
				// "12345" plays id 12345.
				String vid=mEdtxt.getText().toString().trim();
				if(TextUtils.isEmpty(vid)){
					vid=mEdtxt.getHint().toString().trim();
				}
				// Only digit strings are accepted, so an id like "12a" is rejected with a toast.
				if(TextUtils.isEmpty(vid) || !TextUtils.isDigitsOnly(vid)){
					
					 Log.e(TAG, "onCreate ->vid err");
					 Toast.makeText(MainActivity.this, "onCreate ->vid err", Toast.LENGTH_SHORT).show();
					 return;
				}
				// A running video is removed before the new one is started.
				if (player.isPlaying()) {
						player.remove();
						 Log.e(TAG, "player remove");
				}
				 player.play("pptv:///vid/"+vid);
			}
		});
		
		mBtnHide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The controls are hidden and focus moves to the video root.
				mEdtxt.setVisibility(View.GONE);
				mBtn.setVisibility(View.GONE);
				mBtnHide.setVisibility(View.GONE);
				root.requestFocus();
			}
		});
		
		// Describes this terminal to the reporting service through fixed string codes passed as
		// they are.
		LogAssistor assistor = new LogAssistor(this)
		.setAppName("1")
		.setDevice("5")
		.setDim_UserType("1")
		.setTerminalVersion("")
		.setChannel("")
		.setTerminalcategory("11")
		.setSource("1")
		.setPposVersion("");
		// Hands the assistor to the shared BIPManager and turns on both BIP and QoS reporting.
		BIPManager.getInstance(this)
		.setLogAssistor(assistor)
		.enableBip(true)
		.enableQos(true);
		// The launching intent goes through the same path as later intents, so a url extra also
		// plays on first launch; this must come after the player is created.
		onNewIntent(getIntent());
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String url = intent.getStringExtra(INTENT_URL);
			Log.d(TAG, "onNewIntent url:" + url);
			// With no url extra, nothing is played.
			if (!TextUtils.isEmpty(url)) {
				player.play(url);
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// BACK brings the controls back while they are hidden and no view consumed it.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && mBtn.getVisibility() != View.VISIBLE){
			// The window's views get BACK first, so a view that consumes it keeps the controls
			// hidden.
			if(getWindow().superDispatchKeyEvent(event)){
				return true;
			}
			// Both the down and the up event are consumed, but the controls are restored only on
			// key up, so one press restores them once.
			if(event.getAction() == KeyEvent.ACTION_UP){
				mEdtxt.setVisibility(View.VISIBLE);
				mBtn.setVisibility(View.VISIBLE);
				mBtnHide.setVisibility(View.VISIBLE);
				mEdtxt.requestFocus();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
