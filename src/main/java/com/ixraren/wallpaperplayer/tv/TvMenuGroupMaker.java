/*
 * Builds the setting menus for the current TV input and carries out the item chosen in them. make
 * and makeGlobal produce PendingIntents for action keys chosen by input type. When a menu opens,
 * makeMenuGroup reads getAction() and builds items from the input's current values, and doCommand
 * applies the chosen item index for the same action. Enum-backed settings share the generic
 * makeMenuGroup and setMode overloads, and the channel and HDMI menus use plain title arrays.
 * Actions that leave the wallpaper go through startAction.
 */
package com.ixraren.wallpaperplayer.tv;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.ixraren.framework.tv.MutableKey;
import com.ixraren.framework.tv.Picture;
import com.ixraren.framework.tv.Sound;
import com.ixraren.framework.tv.TvInput;
import com.ixraren.framework.tv.TvInputManager;
import com.ixraren.framework.tv.TvProperties;
import com.ixraren.player.WallpaperMenu;
import com.ixraren.player.debug.Log;
import com.ixraren.player.menu.MenuGroup;
import com.ixraren.player.menu.MenuItem;
import com.ixraren.wallpaperplayer.R;

import java.util.Arrays;
import java.util.List;

class TvMenuGroupMaker extends WallpaperMenu {
    private static final String TAG = "TvMenuGroupMaker";

    /**
     * Action keys identifying each setting menu, compared with getAction() in makeMenuGroup and
     * doCommand.
     */
    private static final String SETTING_PICTURE = "com.ixraren.wallpaperplayer.setting.picture";
    private static final String SETTING_SOUND = "com.ixraren.wallpaperplayer.setting.sound";
    private static final String SETTING_AV_MODE = "com.ixraren.wallpaperplayer.setting.avmode";
    private static final String SETTING_VIDEO_STANDARD = "com.ixraren.wallpaperplayer.setting.videostandard";
    private static final String SETTING_AUDIO_STANDARD = "com.ixraren.wallpaperplayer.setting.audiostandard";
    private static final String SETTING_CHANNEL = "com.ixraren.wallpaperplayer.setting.channel";
    private static final String SETTING_HDMI_VERSION = "com.ixraren.wallpaperplayer.setting.hdmiversion";

    /**
     * The first entry is the group title and the rest become items 0 to 3: toggle favorite, edit,
     * automatic search and manual search.
     */
    private static String[] sChannelTitles = {"频道", "收藏", "编辑", "自动搜索", "手动搜索"};
    /**
     * The first entry is the group title. Items 0, 1 and 2 mean automatic, 1.4 and 2.0, matching
     * the indexes chosen in makeMenuGroup.
     */
    private static String[] sHDMIVersion = {"HDMI版本","自动","HDMI_1.4","HDMI_2.0"};
    
    
    private TvManager mTvManager;
    private TvInputManager mTvInputManager;
    private Context mContext;

    public TvMenuGroupMaker(Context context) {
        super(context);
        mContext = context;
        mTvManager = TvManager.getInstance(context);
        mTvInputManager = TvInputManager.getInstance(context);
    }

    public PendingIntent[] makeGlobal() {
        return make(new String[]{SETTING_AV_MODE});
    }

    /**
     * DTV gets the channel menu, and ATV gets the channel menu plus the video and audio standard
     * menus. An ATV input also records its id in TvPlayProgram. HDMI gets the version menu, and
     * any other type gets null.
     */
    public PendingIntent[] make(TvInput input) {
        if (input.getProp(TvInput.PROP_TYPE) == TvInput.Type.DTV) {
            return make(new String[]{SETTING_CHANNEL});
        } else if (input.getProp(TvInput.PROP_TYPE) == TvInput.Type.ATV) {
            TvPlayProgram.setAtvInputId(input.getId());
            return make(new String[]{SETTING_CHANNEL, SETTING_VIDEO_STANDARD, SETTING_AUDIO_STANDARD});
        }else if(input.getProp(TvInput.PROP_TYPE) == TvInput.Type.HDMI){
        	return make(new String[]{SETTING_HDMI_VERSION});
        }
        return null;
    }
                               
    @Override
    public MenuGroup makeMenuGroup() {
        try {
            TvInput input = mTvInputManager.getCurrentTvInput();
            if (getAction() == SETTING_PICTURE) {
                return makeMenuGroup("picture", "图像模式", input.getPicture(), Picture.PROP_MODE, Picture.Mode.class);
            } else if (getAction() == SETTING_SOUND) {
                return makeMenuGroup("sound", "声音模式", input.getSound(), Sound.PROP_MODE, Sound.Mode.class);
            } else if (getAction() == SETTING_AV_MODE) {
                return makeMenuGroup("avmode", "影音模式", input.getPicture(), Picture.PROP_AV_MODE, Picture.AvMode.class);
            } else if (getAction() == SETTING_VIDEO_STANDARD) {
                // Standard menus list only the standards the input reports as supported, not every
                // enum constant.
                return makeMenuGroup("videostandard", "图像制式", input, TvInput.PROP_VIDEO_STANDARD,
                        input.getProp(TvInput.PROP_SUPPORTED_VIDEO_STANDARD));
            } else if (getAction() == SETTING_AUDIO_STANDARD) {
                return makeMenuGroup("audiostandard", "声音制式", input, TvInput.PROP_AUDIO_STANDARD,
                        input.getProp(TvInput.PROP_SUPPORTED_AUDIO_STANDARD));
            } else if (getAction() == SETTING_CHANNEL) {
                MenuGroup group = makeMenuGroup("channel", sChannelTitles);
                // When the current channel is already a favorite, item 0 is relabeled so the same
                // command reads as removing it.
                if (mTvManager.isCurrentChannelFavorite()) {
                    group.items.get(0).title = "取消收藏";
                }
                return group;
            }else if(getAction() == SETTING_HDMI_VERSION){
            	// Index stays 0, the automatic item, when auto switching is on or the fixed
            	// version is neither 1.4 nor 2.0.
            	int index = 0;
            	boolean isAuto = mTvInputManager.getCurrentTvInput().getProp(TvInput.PROP_HDMI_EDID_AUTO_SWITCH);
            	if(!isAuto){
            		TvInput.HdmiVersion version = mTvInputManager.getCurrentTvInput().getProp(TvInput.PROP_HDMI_EDID_VERSION);
            		if(version == TvInput.HdmiVersion.EDID_1_4){
            			index = 1;
            		}else if(version == TvInput.HdmiVersion.EDID_2_0){
            			index = 2;
            		}
            	}
            	return makeMenuGroup("hdmi_version",sHDMIVersion, index);
            }
        } catch (Throwable e) {
            Log.w(TAG, "", e);
        }

        return null;
    }

    @Override
    public boolean doCommand(int index) {
        boolean result = true;
        TvInput input = mTvInputManager.getCurrentTvInput();
        if (SETTING_PICTURE.equals(getAction())) {
            result = setMode(input.getPicture(), Picture.PROP_MODE, index, "android.intent.action.PPTV.PICTURE.SETTING", Picture.Mode.class);
        } else if (SETTING_SOUND.equals(getAction())) {
            result = setMode(input.getSound(), Sound.PROP_MODE, index, "android.intent.action.PPTV.SOUND.SETTING", Sound.Mode.class);
        } else if (SETTING_AV_MODE.equals(getAction())) {
            result = setMode(input.getPicture(), Picture.PROP_AV_MODE, index, null, Picture.AvMode.class);
        } else if (SETTING_VIDEO_STANDARD.equals(getAction())) {
            result = setMode(input, TvInput.PROP_VIDEO_STANDARD, index, null, input.getProp(TvInput.PROP_SUPPORTED_VIDEO_STANDARD));
        } else if (SETTING_AUDIO_STANDARD.equals(getAction())) {
            result = setMode(input, TvInput.PROP_AUDIO_STANDARD, index, null, input.getProp(TvInput.PROP_SUPPORTED_AUDIO_STANDARD));
        } else if (SETTING_CHANNEL.equals(getAction())) {
            if (index == 0) {
                result = mTvManager.toggleCurrentChannelFavorite();
                // The state read after the toggle picks the message. A success that left the
                // channel a favorite means it was added, and a failure that left it a favorite
                // means removal failed.
                boolean favorite = mTvManager.isCurrentChannelFavorite();
                if (result && favorite) {
                	Toast.makeText(mContext, mContext.getString(R.string.channel_favorite_success), Toast.LENGTH_SHORT).show();
                } else if (!result && !favorite) {
                	Toast.makeText(mContext, mContext.getString(R.string.channel_favorite_fail), Toast.LENGTH_SHORT).show();
                } else if (result && !favorite) {
                	Toast.makeText(mContext, mContext.getString(R.string.channel_disfavorite_success), Toast.LENGTH_SHORT).show();
                } else if (!result && favorite) {
                	Toast.makeText(mContext, mContext.getString(R.string.channel_disfavorite_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (index == 1) {
                result = startAction("android.intent.action.PPTV.CHANNEL.EDITTING");
            } else if (index == 2) {
            	result = startAction("android.intent.action.PPTV.CHANNEL.SEARCHING");
            } else if (index == 3) {
                result = startAction("android.intent.action.PPTV.CHANNEL.MANUALSEARCH");
            }
        }else if(SETTING_HDMI_VERSION.equals(getAction())){
        	switch (index) {
				case 0:
					// Choosing automatic only turns auto switching on. Each fixed choice turns it
					// off first, and its result reflects only the version write.
					result = input.setProp(TvInput.PROP_HDMI_EDID_AUTO_SWITCH, true);
					break;
				case 1:
					input.setProp(TvInput.PROP_HDMI_EDID_AUTO_SWITCH, false);
					result = input.setProp(TvInput.PROP_HDMI_EDID_VERSION, TvInput.HdmiVersion.EDID_1_4);
					break;
				case 2:
					input.setProp(TvInput.PROP_HDMI_EDID_AUTO_SWITCH, false);
					result = input.setProp(TvInput.PROP_HDMI_EDID_VERSION, TvInput.HdmiVersion.EDID_2_0);
					break;
				case 3:
					input.setProp(TvInput.PROP_HDMI_EDID_AUTO_SWITCH, false);
					result= input.setProp(TvInput.PROP_HDMI_EDID_VERSION, TvInput.HdmiVersion.EDID_DEFAULT);
					break;
				default:
					result = false;				
				}
        } else {
            result = false;
        }
        return result;
    }

    private <E extends Enum<?>> MenuGroup makeMenuGroup(String name, String title, TvProperties properties, MutableKey<E> key, Class<E> valuesClass) {
        E[] values = valuesClass.getEnumConstants();
        return makeMenuGroup(name, title, properties, key, values);
    }

    private <E extends Enum<?>> MenuGroup makeMenuGroup(String name, String title, TvProperties properties, MutableKey<E> key, E[] values) {
        return makeMenuGroup(name, title, properties, key, Arrays.asList(values));
    }

    /**
     * group.index is the current value's position in values, or -1 when the current value is not
     * listed. Each item uses the enum name as id, its string form as title and the constant itself
     * as data.
     */
    private <E extends Enum<?>> MenuGroup makeMenuGroup(String name, String title, TvProperties properties, MutableKey<E> key, List<E> values) {
        E value = properties.getProp(key);

        MenuGroup group = new MenuGroup(name, title);
        group.index = values.indexOf(value);

        for (E v : values) {
            MenuItem item = new MenuItem(v.name(), String.valueOf(v), v);
            group.items.add(item);
        }

        return group;
    }

    private MenuGroup makeMenuGroup(String name, String[] titles) {
        return makeMenuGroup(name, titles, 0);
    }

    /**
     * titles[0] becomes the group title and the remaining entries become items named "0", "1", and
     * so on. sChannelTitles yields four items, so titles must have at least one entry.
     */
    private MenuGroup makeMenuGroup(String name, String[] titles, int index) {
        MenuGroup group = new MenuGroup(name, index);
        group.title = titles[0];
        for (int i = 0; i < titles.length - 1; ++i) {
            MenuItem item = new MenuItem(String.valueOf(i));
            item.title = titles[1 + i];
            group.items.add(item);
        }
        return group;
    }

    private <E extends Enum<?>> boolean setMode(TvProperties properties, MutableKey<E> key, int index, String action, Class<E> valuesClass) {
        E[] values = valuesClass.getEnumConstants();
        return setMode(properties, key, index, action, values);
    }

    private <E extends Enum<?>> boolean setMode(TvProperties properties, MutableKey<E> key, int index, String action, E[] values) {
        return setMode(properties, key, index, action, Arrays.asList(values));
    }

    /**
     * An index inside values sets that value. An index at or past values.size() launches action
     * instead, so an extra item after the enum values opens the full settings screen. With a null
     * action, that case returns false.
     */
    private <E extends Enum<?>> boolean setMode(TvProperties properties, MutableKey<E> key, int index, String action, List<E> values) {
        boolean result = false;
        if (index < values.size()) {
            if (properties != null && properties.setProp(key, values.get(index))) {
                result = true;
            }
        } else if (action != null) {
            result = startAction(action);
        }
        return result;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen, and startActivity with
     * a Bundle needs API 16. A failure to start, such as no handler for the action, is logged and
     * returns false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    boolean startAction(String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        try {
            mContext.startActivity(intent, bundle);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "startAction", e);
            return false;
        }
    }
}
