/*
 * Shows a settings screen as a list of option rows, either general settings or live-TV settings
 * depending on the "index" extra. onCreate sets an empty adapter. onAttachedToWindow builds the
 * rows on a background thread, then posts back through the inherited handler to fill the list,
 * select the first row and focus it. Each row carries a numeric tag. When a row's value changes,
 * onValueChanged records a stat event and forwards the tag and value to SettingActionHandler.
 * refreshLiveListItem later replaces the live-list row so its description shows the current
 * channel-list time.
 */
package com.jalronor.android.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnovio.android.common.BuildType;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ActionDispatcher;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.SettingActionHandler;
import com.jalronor.android.UpgradeManager;
import com.jalronor.android.adapter.FunctionItemAdapter;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.FunctionItemData;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.view.FunctionItemView;
import com.jalronor.android.view.SettingListView;
import com.ui.statusbar.SmartBarCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements FunctionItemView.OnValueChangeListener, so onValueChanged is the callback that turns
 * a row's new value into a settings action.
 */
public class SettingActivity extends MRBaseActivity implements FunctionItemView.OnValueChangeListener {
	private TextView currentTextView;
	public SettingListView listView = null;
	/**
	 * 0 selects the general rows and the general tab title; any other value selects buildLiveItems
	 * and the live tab title.
	 */
	int interfaceMode = 0;
	private String title = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        currentTextView = (TextView)findViewById(R.id.SettingCurrentTextView);
        listView = (SettingListView)findViewById(R.id.SettingListView);
        // With no extras, interfaceMode stays 0 and title stays null, so the screen opens as the
        // general settings with the general tab title.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
			title = bundle.getString("title");
			interfaceMode = bundle.getInt("index");
        }
		// A title that is passed but empty is also replaced by the tab title for the current mode.
		if(Utility.stringIsEmpty(title)) {
			title = interfaceMode == 0 ? getString(R.string.setting_tab_common) : getString(R.string.setting_tab_live);
		}
		currentTextView.setText(title);
		// The adapter starts empty; rows are supplied later by onAttachedToWindow through
		// listView.setFunctions.
		listView.setAdapter(new FunctionItemAdapter(this));
		// Records which mode was opened, passing interfaceMode as the "type" value.
		TvAppContext.getInstance().sendStatEvent(this, "viewStatus", "viewType", new String[]{"type"}, new Object[]{interfaceMode});
    }
    
    @Override  
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Building the rows reads stored settings and preferences, and in general mode it also
    	// walks the cache folder to total its size, so this work runs off the UI thread.
    	Utility.runInBackground(new Runnable() {
    		@Override
    		public final void run() {
    			// Captured as final so the posted runnable can hand the same list to the view.
    			final ArrayList<FunctionItemData> items = interfaceMode == 0 ? buildCommonItems() : buildLiveItems();
    			// The handler and listView checks let the posted work end quietly if the activity
    			// has already been destroyed, because onDestroy sets listView to null.
    			if(handler != null) {
    				handler.post(new Runnable() {
						@Override
						public final void run() {
			    			if(listView != null) {
			    				listView.setFunctions(items);
			    				// Row 0 is selected first; focus is requested 50 ms later in a
			    				// separate post, after the new rows have been handed to the list.
			    				listView.selectItem(0);
			    				if(handler != null) {
			    					handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if(listView != null)
												listView.requestFocus();
										}
			    					}, 50);
			    				}
			    			}
						}
    				});
    			}
    		}
    	});
    }
    
    @Override
	protected void onDestroy() {
    	// Dropping the view references is what makes the pending background callbacks skip their
    	// work after destruction.
    	currentTextView = null;
    	if(listView != null) {
    		listView.clearFunctions();
    		listView = null;
    	}
		super.onDestroy();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Each key event is reported with its action and key code. If the app context answers
		// Boolean true, the event counts as consumed and never reaches the normal dispatch.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("action", event.getAction());
		args.put("keyCode", event.getKeyCode());
		Object obj = TvAppContext.getInstance().sendStatEventWithMap(this, "keyEvent", "setting", args);
		if(obj != null && obj instanceof Boolean && (Boolean)obj) {
			return true;
		}
		return super.dispatchKeyEvent(event);
    }
    
	@Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch events are only reported; the returned object is ignored and the event always
		// continues to the normal dispatch.
		TvAppContext.getInstance().sendStatEvent(this, "touchEvent", "setting", new String[]{"ev"}, new Object[]{ev});
                return super.dispatchTouchEvent(ev);
        }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Builds the general rows in display order, so the order of the blocks below is the order on
     * screen. Several rows are added only when a condition holds. For every choice row, index must
     * be the position within the display array, so each block maps the stored value to a position.
     */
    protected final ArrayList<FunctionItemData> buildCommonItems()
    {
		final ArrayList<FunctionItemData> items = new ArrayList<FunctionItemData>();
        {
        	FunctionItemData item = new FunctionItemData();
        	item.title = getString(R.string.setting_clearhistory_title);
        	item.tag = 5001;
        	// The clear-history row is left out whenever ActionDispatcher.isAvailable(1000) is
        	// true.
        	if(!ActionDispatcher.isAvailable(1000))
        		items.add(item);
        }
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_decode_title);
			// The decode index is taken straight from getDecodeMode, which works only because the
			// values are 0 and 1 in display order, so the stored mode equals the position.
			item.setItems(getResources().getStringArray(R.array.controlpanle_playdecode), new Object[]{0, 1});
			item.index = AppSettings.getDecodeMode();
			item.tag = 5003;
			items.add(item);
		}
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_frame_title);
			// Display order is default, full, stretch, but the stored values are 1, 3, 2, so
			// position and value differ for the last two entries.
			item.setItems(new String[]{getString(R.string.choiceview_framechange_default_title),
					getString(R.string.choiceview_framechange_full_title), getString(R.string.choiceview_framechange_stretch_title)}, 
					new Object[]{1, 3, 2});
			int value = AppSettings.getConfigInt("config_frame", 2);
			// Maps the stored value back to a position: 1 gives 0 and 3 gives 1. Anything else,
			// including the default 2 or an unknown value, gives 2 (stretch).
			item.index = value == 1 ? 0 : (value == 3 ? 1 : 2);
			item.tag = 5004;
			items.add(item);
		}
	    {
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_videodefinition_title);
			// Values are enum ordinals listed in display order None, BluRay, HD2, HD, SD, which
			// the if-chain below reverses.
			item.setItems(getResources().getStringArray(R.array.setting_videodefinition), new Object[]{
				VideoDefinition.VideoDefinition_None.ordinal(), 
				VideoDefinition.VideoDefinition_BluRay.ordinal(),
				VideoDefinition.VideoDefinition_HD2.ordinal(),
				VideoDefinition.VideoDefinition_HD.ordinal(),
				VideoDefinition.VideoDefinition_SD.ordinal()
			});
			int value = AppSettings.getConfigInt("config_videodefinition", VideoDefinition.VideoDefinition_None.ordinal());
			// A stored ordinal that matches none of the four named levels, including the None
			// default, selects position 0.
			if(value == VideoDefinition.VideoDefinition_BluRay.ordinal())
				item.index = 1;
			else if(value == VideoDefinition.VideoDefinition_HD2.ordinal())
				item.index = 2;
			else if(value == VideoDefinition.VideoDefinition_HD.ordinal())
				item.index = 3;
			else if(value == VideoDefinition.VideoDefinition_SD.ordinal())
				item.index = 4;
			else
				item.index = 0;
			item.tag = 5012;
			items.add(item);
	    }
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_setting_webvideosourcechoicemethod_title);
			item.setItems(getResources().getStringArray(R.array.setting_webvideosourcechoicemethod), new Object[]{0, 1});
			int value = AppSettings.getConfigInt("config_webvideosourcechoicemethod", 0);
			// Only 1 selects the second entry; 0 or any other stored number falls back to the
			// first.
			if(value == 1)
				item.index = 1;
			else
			    item.index = 0;
			item.tag = 5018;
			items.add(item);
		}
		// The boot-startup row appears only for the regular market or in debug builds.
		if(AppSettings.isRegularMarket() || Utility.DEBUG)
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_bootstartup_title);
			// Values 1, 0 and -1 in display order; -1 stands for the third entry, matching the
			// open_close_default array name.
			item.setItems(getResources().getStringArray(R.array.open_close_default), new Object[]{1, 0, -1});
			// The preference is stored as a string. A missing or unparsable value gives -1 and
			// lands on position 2, while 0 gives position 1 and 1 gives position 0.
			int value = Utility.parseInt(PrefsHelper.loadPreference(this, "shared_jalronor", "key_bootstartup"), -1);
			if (value == 0)
				item.index = 1;
			else if (value == 1)
				item.index = 0;
			else
				item.index = 2;
			item.tag = 5017;
			items.add(item);
		}
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_allow3g_title);
			item.setItems(getResources().getStringArray(R.array.open_close), new Object[]{0, 1});
			// This toggle is oriented the opposite way from most of the others: true selects
			// position 0 (value 0), and false selects position 1.
			item.index = AppSettings.getConfigBoolean("NetworkConfig", true) ? 0 : 1;
			item.tag = 5019;
			items.add(item);
		}
		// The smart-bar row needs API level 11 or higher and a device that reports a smart bar.
		// Its values are Booleans, so the handler receives false or true, not 0 or 1.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SmartBarCheck.hasSmartBar()) {
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_smartbar_title);
			item.setItems(getResources().getStringArray(R.array.open_close), new Object[]{false, true});
			// Enabled, which is also the default, selects position 1, the true value.
			item.index = AppSettings.getConfigBoolean("config_smartbar_enable", true) ? 1 : 0;
			item.tag = 5024;
			items.add(item);
		}
		if(AppSettings.isUpgradeEnabled2())
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_checkversion_title);
			// When an upgrade is available, the row gets a description in a yellow colour (rgb
			// 255, 221, 25); otherwise it has no description.
			if(UpgradeManager.isUpgradeAvailable()) {
				item.desc = getString(R.string.setting_checkversion_desc);
				item.descColor = Color.rgb(0xff, 0xdd, 0x19);
			}
			item.tag = 5002;
			items.add(item);
		}
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_clearcache_title);
			item.tag = 5011;
			try {
				// The description is the cache folder size formatted for display. Any exception
				// while measuring leaves the row with no description instead of failing the whole
				// list.
				item.desc = Formatter.formatFileSize(this, SettingActionHandler.getFolderSize(new File(AppSettings.getCachePath())));
			}
			catch(Exception e) {
				item.desc = null;
			}
			items.add(item);
		}
	    {
	    	FunctionItemData item = new FunctionItemData();
	    	item.title = getString(R.string.setting_resetplugin_title);
	    	item.tag = 5025;
	    	items.add(item);
	    }
		{
			// The reset-database row appears only in debug builds or when the build type is Dev.
			if(Utility.DEBUG || AppSettings.getBuildType() == BuildType.Dev) {
				FunctionItemData item = new FunctionItemData();
				item.title = getString(R.string.setting_resetdb_title);
				item.tag = 5033;
				items.add(item);
			}
		}
		{
			// The reset-libraries row appears only when the default libraries are reported as
			// absent.
			if(!AppSettings.hasDefaultLibs())
			{
				FunctionItemData item = new FunctionItemData();
				item.title = getString(R.string.setting_resetlibs_title);
				item.tag = 5026;
				items.add(item);
			}
		}
		{
	    	FunctionItemData item = new FunctionItemData();
	    	item.title = getString(R.string.setting_restoredata_title);
	    	item.tag = 5028;
	    	items.add(item);
 		}
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_about_title);
			item.tag = 5014;
			items.add(item);
		}
		// The test-interface row is limited to Dev builds, even when Utility.DEBUG is set.
		if(AppSettings.getBuildType() == BuildType.Dev)
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_testinterface_title);
			item.tag = 5015;
			items.add(item);
		}
		// All rows in this block exist only in debug builds. Their toggles map true to position 1
		// and value 1.
		if (Utility.DEBUG) {
			{
				FunctionItemData item = new FunctionItemData();
				item.title = getString(R.string.setting_copydata_title);
				item.tag = 5027;
				items.add(item);
			}
			{
				FunctionItemData item = new FunctionItemData();
				item.title = getString(R.string.setting_enable_title);
				item.setItems(getResources().getStringArray(R.array.open_close), new Object[]{0, 1});
				item.index = AppSettings.getConfigBoolean("config_enable_lua_parse", false) ? 1 : 0;
				item.tag = 5021;
				items.add(item);
			}
	        {
                FunctionItemData item = new FunctionItemData();
                item.title = getString(R.string.setting_enable_parse_srv);
                item.setItems(getResources().getStringArray(R.array.open_close), new Object[]{0, 1});
                item.index = AppSettings.getConfigBoolean("config_enable_parse_service", false) ? 1 : 0;
                item.tag = 5022;
                items.add(item);
            }
			{
				FunctionItemData item = new FunctionItemData();
				item.title = getString(R.string.setting_showad_title);
				item.setItems(getResources().getStringArray(R.array.open_close), new Object[]{0, 1});
				item.index = AppSettings.getConfigBoolean("config_showad", true) ? 1 : 0;
				item.tag = 5034;
				items.add(item);
			}
			{
                FunctionItemData item = new FunctionItemData();
                item.title = getString(R.string.setting_player_partner_title);
                item.setItems(getResources().getStringArray(R.array.open_close), new Object[]{0, 1});
                item.index = AppSettings.getConfigBoolean("config_player_partner", true) ? 1 : 0;
                item.tag = 5035;
                items.add(item);
            }
            {
                FunctionItemData item = new FunctionItemData();
                item.title = getString(R.string.setting_vr_title);
                item.setItems(getResources().getStringArray(R.array.open_close), new Object[]{0, 1});
                item.index = AppSettings.isVrMode() ? 1 : 0;
                item.tag = 5036;
                items.add(item);
            }
			{
				FunctionItemData item = new FunctionItemData();
				item.title = getString(R.string.setting_serverdomian_title);
				String[] domains = getResources().getStringArray(R.array.serverdomain);
				String[] domain_values = new String[domains.length];
				// When the setting is unset or null, equals never matches, so index keeps its
				// starting value 0, the default-domain entry. For example, a stored value equal to
				// domains[2] gives index 2.
				String value = AppSettings.getConfig("serverdomain_set");
				int index = 0;
				// the first entry stands for the default domain and is stored as an empty value
				for (int i = 0; i < domain_values.length; ++i){
					domain_values[i] = i == 0 ? "" : domains[i];
					if (domain_values[i].equals(value))
						index = i;
				}
				// Display names are the full domain list, while the stored values differ only at
				// position 0.
				item.setItems(domains, domain_values);
				item.index = index;
				item.tag = 5037;
				items.add(item);
			}
		}
		return items;
    }  

	/**
	 * Builds the live-TV rows in display order. Several rows appear only in debug builds or on TV
	 * devices.
	 */
	protected final ArrayList<FunctionItemData> buildLiveItems()
	{
		final ArrayList<FunctionItemData> items = new ArrayList<FunctionItemData>();
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_switchsource_title);
			// The values are Booleans; the default true selects position 1.
			item.setItems(getResources().getStringArray(R.array.open_close), new Object[]{false, true});
			item.index = AppSettings.getConfigBoolean("config_switchsource", true) ? 1 : 0;
			item.tag = 5006;
			items.add(item);
		}
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_decode_title);
			item.setItems(getResources().getStringArray(R.array.controlpanle_playdecode), new Object[]{0, 1});
			// The stored live decode value is used directly as the position, with the app's
			// default live decode when unset; this works because values 0 and 1 match positions 0
			// and 1.
			item.index = AppSettings.getConfigInt("config_playlive_decode", AppSettings.getDefaultLiveDecode());
			item.tag = 5007;
			items.add(item);
		}

		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_frame_title);
			item.setItems(new String[]{getString(R.string.choiceview_framechange_default_title),
					getString(R.string.choiceview_framechange_full_title), getString(R.string.choiceview_framechange_stretch_title)}, 
					new Object[]{1, 3, 2});
			// The default frame mode is 2 (stretch) on tablet screens and 3 (full) otherwise.
			int value = AppSettings.getConfigInt("config_frame_live", AppHelper.isTabletScreen() ? 2 : 3);
			// Unlike the general frame row, an unknown value here falls back to position 1 (full):
			// 1 gives 0, 2 gives 2, and anything else gives 1.
			item.index = value == 1 ? 0 : (value == 2 ? 2 : 1);
			item.tag = 5009;
			items.add(item);
		}
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_province_title);
			String[] provinces = getResources().getStringArray(R.array.province);
			// Province names serve as both labels and stored values. Debug builds append the
			// foreign entries after the provinces, so the combined array has provinces.length +
			// ones.length entries.
			String[] province_values = provinces;
			if(Utility.DEBUG) {
				String[] ones = getResources().getStringArray(R.array.foreign);
				province_values = new String[provinces.length + ones.length];
				for(int i = 0; i < provinces.length; i++)
					province_values[i] = provinces[i];
				for(int i = 0; i < ones.length; i++)
					province_values[provinces.length + i] = ones[i];
			}
			item.setItems(province_values, province_values);
			item.index = 0;
			// The first case-insensitive match wins. An empty or unmatched stored province leaves
			// position 0.
			String province = AppSettings.getProvince();
			if(!Utility.stringIsEmpty(province)) {
				for(int i = 0; i < province_values.length; i++) {
					if(province_values[i].equalsIgnoreCase(province)) {
						item.index = i;
						break;
					}
				}
			}
			item.tag = 5008;
			items.add(item);
		}
		// The ISP row is debug-only. It uses the same label-equals-value scheme and
		// case-insensitive first match as the province row.
		if(Utility.DEBUG)
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_isp_title);
			String[] isps = getResources().getStringArray(R.array.isp);
			item.setItems(isps, isps);
			item.index = 0;
			String isp = AppSettings.getIsp();
			if(!Utility.stringIsEmpty(isp)) {
				for(int i = 0; i < isps.length; i++) {
					if(isps[i].equalsIgnoreCase(isp)) {
						item.index = i;
						break;
					}
				}
			}
			item.tag = 5032;
			items.add(item);
		}
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_innerlive_title);
			item.setItems(getResources().getStringArray(R.array.setting_innerlive), new Object[]{0,1,2});
			// The stored value is used directly as the position, which assumes it stays within
			// 0..2.
			item.index = AppSettings.getConfigInt("config_innerlive", 0);
			item.tag = 5013;
			items.add(item);
		}
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_playpriority_title);
			item.setItems(getResources().getStringArray(R.array.setting_playpriority), new Object[]{0,1,2});
			item.index = AppSettings.getConfigInt("config_live_playpriority", 0);
			item.tag = 5016;
			items.add(item);
		}
		// The custom up/down button row is shown only when running on a TV device.
		if(Utility.isTV())
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_customupdownbtn_title);
			item.setItems(getResources().getStringArray(R.array.setting_customupdownbtn), new Object[]{0,1});
			item.index = AppSettings.getConfigInt("config_customupdownbtn", 0);
			item.tag = 5023;
			items.add(item);
		}
		{
			FunctionItemData item = new FunctionItemData();
			item.title = getString(R.string.setting_livelist_title);
			item.tag = 5010;
			// The description is the channel list time from LiveChannelManager;
			// refreshLiveListItem rebuilds the same row with this field refreshed.
			item.desc = LiveChannelManager.getInstance().getTime();
			items.add(item);
		}
		return items;
	}
	
	@Override
	public final void onValueChanged(int tag, Object value) {
		TvAppContext.getInstance().sendStatEvent(this, "click", "setOperation", new String[]{"tag", "value"}, new Object[]{tag, value});
		switch(tag) {
		case 5001:
			SettingActionHandler.handleSettingAction(5001, value, this);
			break;
		case 5002:
			SettingActionHandler.handleSettingAction(5002, value, this);
			break;
		case 5003:
			SettingActionHandler.handleSettingAction(5003, value, null);
			break;
		case 5004:
			SettingActionHandler.handleSettingAction(5004, value, null);
			break;
		case 5005:
			SettingActionHandler.handleSettingAction(5005, value, this);
			break;
		case 5006:
			SettingActionHandler.handleSettingAction(5006, value, null);
			break;
		case 5007:
			SettingActionHandler.handleSettingAction(5007, value, null);
			break;
		case 5008:
			SettingActionHandler.handleSettingAction(5008, value, null);
			break;
		case 5009:
			SettingActionHandler.handleSettingAction(5009, value, null);
			break;
		case 5010:
			SettingActionHandler.handleSettingAction(5010, value, this);
			break;
		case 5011:
			SettingActionHandler.handleSettingAction(5011, value, this);
			break;
		case 5012:
			SettingActionHandler.handleSettingAction(5012, value, null);
			break;
		case 5013:
			SettingActionHandler.handleSettingAction(5013, value, null);
			break;
		case 5014:
			// The about row has no choices, so its value is replaced by null.
			SettingActionHandler.handleSettingAction(5014, null, this);
			break;
		case 5015:
			SettingActionHandler.handleSettingAction(5015, value, this);
			break;
		case 5016:
			SettingActionHandler.handleSettingAction(5016, value, null);
			break;
		case 5017:
			SettingActionHandler.handleSettingAction(5017, value, this);
			break;
		case 5018:
			SettingActionHandler.handleSettingAction(5018, value, null);
			break;
		case 5019:
			SettingActionHandler.handleSettingAction(5019, value, null);
			break;
		case 5020:
			SettingActionHandler.handleSettingAction(5020, value, this);
			break;
		case 5021:
			SettingActionHandler.handleSettingAction(5021, value, null);
			break;
		case 5022:
			SettingActionHandler.handleSettingAction(5022, value, null);
			break;
		case 5023:
			SettingActionHandler.handleSettingAction(5023, value, null);
			break;
		case 5024:
			SettingActionHandler.handleSettingAction(5024, value, this);
			break;
		case 5025:
			SettingActionHandler.handleSettingAction(5025, value, this);
			break;
		case 5026:
			SettingActionHandler.handleSettingAction(5026, value, this);
			break;
		case 5027:
			SettingActionHandler.handleSettingAction(5027, null, this);
			break;
		case 5028:
			SettingActionHandler.handleSettingAction(5028, null, this);
			break;
		case 5029:
			SettingActionHandler.handleSettingAction(5029, null, this);
			break;
		case 5030:
			SettingActionHandler.handleSettingAction(5030, null, this);
			break;
		case 5032:
			SettingActionHandler.handleSettingAction(5032, value, null);
			break;
		// Catches tags without their own case, such as 5033 to 5037 built above, and forwards them
		// with both the value and this activity.
		default:
			SettingActionHandler.handleSettingAction(tag, value, this);
			break;
		}
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    /**
     * Does nothing after onDestroy, because listView is then null.
     */
    public final void refreshLiveListItem() {
    	if(listView != null) {
    		// Builds a fresh row with the same title and tag 5010 as in buildLiveItems. Only the
    		// description is recomputed from the current channel list time.
    		FunctionItemData item = new FunctionItemData();
    		item.title = getString(R.string.setting_livelist_title);
    		item.tag = 5010;
    		item.desc = LiveChannelManager.getInstance().getTime();
    		// The update goes through the adapter only when it is a FunctionItemAdapter, since
    		// updateItem is specific to that class.
    		BaseAdapter adapter = listView.getAdapter();
    		if(adapter != null && adapter instanceof FunctionItemAdapter)
    			((FunctionItemAdapter)adapter).updateItem(item);
    	}
    }
}
