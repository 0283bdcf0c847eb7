/*
 * Keeps the app's settings in two stores: a private SharedPreferences file named config, read and
 * written by typed getter and setter pairs, and a read-only JSON document loaded from
 * globalConfig.txt in the app's private files directory. The preference accessors catch any
 * exception, log some failures, remove a key and fall back to a fixed default, so a value stored
 * under the wrong type reverts on a later read. The JSON readers first call getGlobalConfig, which
 * parses the file once into the static jsonObject cache, then return a built-in fallback when the
 * file, the key or its type is missing. reset starts a new session and clears that cache so the
 * next lookup rereads the file.
 */
package com.ixraren.medialib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.ixraren.epg.local.PlaySettingFactory;
import com.ixraren.epg.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigUtil {

	/**
	 * Name of the private preferences file used by all getters and setters below; changing it
	 * leaves already saved values unread.
	 */
	private static final String SHARED_PREFERENCE_NAME = "config";

	private static final String SETTINGS_3G_NO_IMAGE = "SETTINGS_3G_NO_IMAGE";

	private static final String PLAY_FIRST = "play_first";

	private static final String GEOID = "geoid";

	private static final String P2P_LEVEL = "p2p_level";

	private static final String CONTROL_MODE = "controlMode";

	private static final String CLOUD_CONTROL = "CloudControl";

	private static final String P2P_PLAYMODE = "p2p_playmode";

	private static final String LAST_SELECTED_DOWNLOAD_TAB = "last_selected_download_tab";

	/**
	 * Playback mode codes stored as strings under p2p_playmode; getP2PPlaymode(Context) falls back
	 * to PLAYMODE_CDN.
	 */
	public static final String PLAYMODE_CDN = "0";

	public static final String PLAYMODE_OUR = "1";

	public static final String PLAYMODE_RTSP_ES = "2";

	public static final String PLAYMODE_HTTP_M3U8 = "3";

	public static final String PLAYMODE_HTTP_MP4 = "4";
	
	public static final String PLAYMODE_SOFTDECODE_M3U8 = "5";

	/**
	 * Values for the p2p_level preference; getP2PLevel returns LEVEL_HIGHPROFILE when nothing is
	 * saved or the read fails.
	 */
	public static final String LEVEL_BASELINE = "1";

	public static final String LEVEL_HIGHPROFILE = "2";
	
	public static final int CATEGORY_DIMENSION_CMS = 0;
	
	public static final int CATEGORY_DIMENSION_LOCAL = 1;

	public static final int SDK_MODE_CLOSE = 0;

	public static final int SDK_MODE_OPEN = 1;
	
	/**
	 * Codes read from dmc_status in the global config; getDMCStatus falls back to
	 * DMC_STATUS_LOGIN.
	 */
	public static final int DMC_STATUS_DISABLE = 0;
	
	public static final int DMC_STATUS_ENABLE = 1;
	
	public static final int DMC_STATUS_LOGIN = 2;
	
	public static final int DMC_STATUS_VIP = 3;
	
	/**
	 * Values of CloudControl.way in the global config; getCloudControl returns
	 * CLOUD_CONTROL_IGNORE when it can't read one.
	 */
	public static final int CLOUD_CONTROL_NORMAL = 10;

	public static final int CLOUD_CONTROL_REAL = 11;

	public static final int CLOUD_CONTROL_IGNORE = 12;
	
	private static final String PLAYER_SOFTWARE_DECODE = "player_software_decode";

	private static final String ALLOW_CHINAUNICOM_3G = "allow_chinaunicom_3g";

	private static final String PP_PLAYER = "player";

	private static final String LOCALFULLPLAYER = "localFullPlayer";

	/**
	 * Results of getLocalFullPlayer, which returns LOCALFULLPLAYER_TRUE when the config has no
	 * localFullPlayer entry.
	 */
	public static final int LOCALFULLPLAYER_FALSE = 0;

	public static final int LOCALFULLPLAYER_TRUE = 1;

	private static final String LIVE_RECOMMEND_INTERFACE = "live_recommend_interface";

	private static final String GEXIN_PUSH_ENABLE = "push_getui";

	private static final String PUSH_PERIOD = "push_period";

	private static final String DMC_STATUS = "dmc_status";
	
	private static final String DOWNLOAD_P2P = "download_p2p";

	public static final String VAS_ABTEST_A = "a";

	public static final String VAS_ABTEST_B = "b";

	public static final String VAS_ABTEST_C = "c";

	private static final String VAS_ABTEST = "vas_abtest";

	private static final String IRESEARCH = "iresearch";

	private static final String APP_RECOMMEND_ENABLED = "app_recommend_enabled";

	private static final String MOBILE_PHONE = "mobile_phone";

	private static final String MOBILE_SMS = "mobile_sms";

	private static final String DEFAULT_MOBILE_PHONE = "106900000000";

	private static final String DEFAULT_MOBILE_SMS = "smsbd";

	/**
	 * Opened with Context.openFileInput, so the file must sit in the app's private files
	 * directory.
	 */
	private static final String GLOBAL_CONFIG_FILENAME = "globalConfig.txt";

	private static final String EXPASSPORT = "expassport";

	private static final String UMENG = "umeng";

	private static final String P2P = "p2p";

	private static final String NETMODE = "netmode";

	private static final String THREEG_NETMODE = "3gnetmode";

	private static final String NETWORK = "network";

	private static final String TO_MP4 = "Tomp4";

	private static final String START_TIME = "start_time";

	private static final String PLAY_TIME = "play_time";

	private static final String ONLINE_PERIOD = "online_period";

	private static final String EXIT_TYPE = "close_Feature";

	/**
	 * Exit codes read from close_Feature by getExitType, which falls back to EXIT_DIRECTLY.
	 */
	public static final int EXIT_DIRECTLY = 0;

	public static final int EXIT_CHECK_UPDATE = 1;

	public static final int EXIT_AD_UPDATE = 2;

	private static final String UPDATE_91 = "update_91";

	private static final String HTTP_TIMEOUT_DURATION = "http_timeout";

	/**
	 * Fallbacks for getHttpTimeout and getOnlinePeriod when the config omits their keys or can't
	 * be read.
	 */
	private static final int DEFAUlT_HTTP_TIMEOUT_DURATION = 5;

	private static final int DEFAULT_ONLINE_PERIOD = 5;

	/**
	 * Equals getGlobalConfig's failure result; getTVP2pNetMode hands it on to callers unchanged.
	 */
	public static final int GLOBALCONFIG_FILE_ERROR = -1;

	private static final String P2P_DURATION = "Duration";

    /**
     * Parsed globalConfig.txt shared by the static readers; null means not loaded yet, failed to
     * load or cleared by reset, and in each case the next getGlobalConfig call reads the file
     * again.
     */
    private static JSONObject jsonObject = null;

    /**
     * Start time becomes SystemClock.elapsedRealtime(), milliseconds since boot, so stored values
     * aren't comparable across reboots. Play time goes to 0, play_first is removed because
     * putString with null acts as remove, and dropping the cache makes the next config lookup
     * reread the file.
     */
    public static void reset(Context context) {
        setStartTime(context, SystemClock.elapsedRealtime());
        setPlayTime(context, 0l);
        setPlayFirst(context, null);
        jsonObject = null;
    }

    public static void set3GNoImage(Context context, boolean threeGNoImage) {
        try {
			// commit writes synchronously on the calling thread; if anything throws, the key is
			// removed so a later read returns its default.
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putBoolean(SETTINGS_3G_NO_IMAGE, threeGNoImage);
			editor.commit();
		} catch (Exception e) {
			remove(context, SETTINGS_3G_NO_IMAGE);
		}
    }

	public static boolean is3GNoImage(Context context) {
		boolean threeGNoImage = false;
		try {
			// getBoolean throws ClassCastException when the key holds another type; the catch
			// deletes it so the next read returns false without error.
			threeGNoImage = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(SETTINGS_3G_NO_IMAGE, false);;
		} catch (Exception e) {
			remove(context, SETTINGS_3G_NO_IMAGE);
		}
		return threeGNoImage;
	}

    public static void setPPPlayer(Context context, int isPPPlayer) {
        try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putInt(PP_PLAYER, isPPPlayer);
			editor.commit();
		} catch (Exception e) {
			remove(context, PP_PLAYER);
		}
    }

    public static boolean getPPPlayer(Context context) {
        int isPPPlayer = 0;
        try {
			isPPPlayer = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(PP_PLAYER, 0);
		} catch (Exception e) {
			remove(context, PP_PLAYER);
		}
        // Only a stored 1 counts as true; 0, 2 or -1 all give false.
        return isPPPlayer == 1;
    }

	public static String getPlayFirst(Context context) {
		String playFirst = null;
		try {
			// null when play_first has never been set or was cleared by reset.
			playFirst = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(PLAY_FIRST, null);
		} catch (Exception e) {
			remove(context, PLAY_FIRST);
		}
		return playFirst;
	}

	public static void setPlayFirst(Context context, String playFirst) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(PLAY_FIRST, playFirst);
			editor.commit();
		} catch (Exception e) {
			remove(context, PLAY_FIRST);
		}
	}
    
    public static void setGeoid(Context context, String geoid) {
        try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			// A null geoid removes the key, so getGeoid returns null afterwards.
			editor.putString(GEOID, geoid);
			editor.commit();
		} catch (Exception e) {
			remove(context, GEOID);
		}
    }

    public static String getGeoid(Context context) {
        String geoid = null;
        try {
			geoid = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(GEOID, null);
		} catch (Exception e) {
			remove(context, GEOID);
		}
        return geoid;
    }

    public static String getP2PLevel(Context context) {
        // Preset so the catch path also returns LEVEL_HIGHPROFILE.
        String level = LEVEL_HIGHPROFILE;
        try {
			level = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
					Context.MODE_PRIVATE).getString(P2P_LEVEL,
					LEVEL_HIGHPROFILE);
		} catch (Exception e) {
			remove(context, P2P_LEVEL);
		}
        return level;
    }

    public static void setP2PLevel(Context context, String level) {
        try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(P2P_LEVEL, level);
			editor.commit();
		} catch (Exception e) {
			remove(context, P2P_LEVEL);
		}
    }

	public static String getP2PPlaymode(Context context, String def) {
		// The caller's def is returned both when the key is absent and when reading it throws.
		String mode = def;
		try {
			mode = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
					Context.MODE_PRIVATE).getString(P2P_PLAYMODE, def);
		} catch (Exception e) {
			remove(context, P2P_PLAYMODE);
		}
		return mode;
	}

	public static String getP2PPlaymode(Context context) {
		return getP2PPlaymode(context, PLAYMODE_CDN);
	}

	public static void setP2PPlaymode(Context context, String mode) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(P2P_PLAYMODE, mode);
			editor.commit();
		} catch (Exception e) {
			remove(context, P2P_PLAYMODE);
		}
	}

	public static long getStartTime(Context context) {
		// -1 marks a start time that was never recorded; reset stores a real one.
		long startTime = -1;
		try {
			startTime = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(START_TIME, -1l);
		} catch (Exception e) {
			remove(context, START_TIME);
		}
		return startTime;
	}

	public static void setStartTime(Context context, long startTime) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putLong(START_TIME, startTime);
			editor.commit();
		} catch (Exception e) {
			remove(context, START_TIME);
		}
	}

	public static int getLastSelectedDownloadTab(Context context) {
		// -1 means no tab has been saved yet and is not a valid index.
		int lastSelectedTabIndex = -1;
		try {
			lastSelectedTabIndex = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(LAST_SELECTED_DOWNLOAD_TAB, -1);
		} catch (Exception e) {
			remove(context, LAST_SELECTED_DOWNLOAD_TAB);
		}
		return lastSelectedTabIndex;
	}

	public static void setLastSelectedDownloadTab(Context context, int tabIndex) {
		try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
            editor.putInt(LAST_SELECTED_DOWNLOAD_TAB, tabIndex);
            editor.commit();
        } catch (Exception e) {
        	 remove(context, START_TIME);
        }
	}

	public static long getPlayTime(Context context) {
		// -1 means unset or unreadable, distinct from the 0 that reset stores.
		long playTime = -1;
		try {
			playTime = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getLong(PLAY_TIME, -1l);
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
			remove(context, PLAY_TIME);
		}
		return playTime;
	}

	public static void setPlayTime(Context context, long playTime) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putLong(PLAY_TIME, playTime);
			editor.commit();
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
			remove(context, PLAY_TIME);
		}
	}
	
	public static String getPlayerSoftwareDecode(Context context, String softwareDecodeMode) {
		// The caller's value is also getString's default, so an absent key returns it unchanged.
		String smode = softwareDecodeMode;
		try {
            smode = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(PLAYER_SOFTWARE_DECODE, smode);
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
			remove(context, PLAYER_SOFTWARE_DECODE);
		}
		return smode;
	}

	public static void setPlayerSoftwareDecode(Context context, String mode) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putString(PLAYER_SOFTWARE_DECODE, mode);
			editor.commit();
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
			remove(context, PLAYER_SOFTWARE_DECODE);
		}
	}

	/**
	 * Shared recovery step for the preference accessors; failures here are only logged, so callers
	 * never see an exception.
	 */
	private static void remove(Context context, String name) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.remove(name);
			editor.commit();
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
	}

	// 从应用私有目录读取globalConfig.txt并缓存解析结果
	private static int getGlobalConfig(Context context) {
		// 0 when the cache is already filled or this call fills it; -1 when this call's read or
		// parse throws, leaving jsonObject null.
		int rv = 0;
		if (jsonObject == null) {
			try {
				FileInputStream inputStream = context.openFileInput(GLOBAL_CONFIG_FILENAME);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int tempbyte = 0;
				// Copies one byte per read call, so the whole file is in memory before parsing.
				while ((tempbyte = inputStream.read()) != -1) {
					baos.write(tempbyte);
				}
				// ByteArrayOutputStream.toString decodes with the platform default charset.
				String str = baos.toString();
				inputStream.close();
				baos.close();
				// Assigned only after a complete parse, so a malformed file leaves the cache null
				// and the next call tries again.
				jsonObject = new JSONObject(str);
			} catch (Exception e) {
				LogUtils.e("ConfigUtil", e.toString());
				rv = -1;
			}
		}
		return rv;
	}

	/**
	 * Reads the flag nested in the network object; true when the file, the object or the flag is
	 * missing, and also when getBoolean throws on a value that isn't a boolean.
	 */
	public static boolean isAllowMobileNetwork(Context context) {
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(NETWORK)) {
					JSONObject networkObject = jsonObject.getJSONObject(NETWORK);
					if (networkObject.has(ALLOW_CHINAUNICOM_3G)) {
						return networkObject.getBoolean(ALLOW_CHINAUNICOM_3G);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return true;
	}

	/**
	 * Same defaulting as isAllowMobileNetwork: a missing file, a missing key or an unreadable
	 * value all give true.
	 */
	public static boolean isPushOpen(Context context) {
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(GEXIN_PUSH_ENABLE)) {
					return jsonObject.getBoolean(GEXIN_PUSH_ENABLE);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return true;
	}
	
	/**
	 * 60 is returned when the file or push_period is absent, or when the value can't be read as a
	 * number.
	 */
	public static int getPushPeriod(Context context) {
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(PUSH_PERIOD)) {
					return jsonObject.getInt(PUSH_PERIOD);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return 60;
	}

	/**
	 * The stored number is returned unchecked, so it may fall outside the two LOCALFULLPLAYER_
	 * constants.
	 */
	public static int getLocalFullPlayer(Context context) {
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(LOCALFULLPLAYER)) {
					return jsonObject.getInt(LOCALFULLPLAYER);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return LOCALFULLPLAYER_TRUE;
	}

	/**
	 * Returned as stored; values outside the four DMC_STATUS_ constants pass through.
	 */
	public static int getDMCStatus(Context context) {
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(DMC_STATUS)) {
					return jsonObject.getInt(DMC_STATUS);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return DMC_STATUS_LOGIN;
	}

	/**
	 * A failed file load and an explicit 0 both give 0; getTVP2pNetMode tells them apart.
	 */
	public static int getP2pNetMode(Context context) {
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(P2P)) {
					JSONObject p2pObject = jsonObject.getJSONObject(P2P);
					if (p2pObject.has(NETMODE)) {
						return p2pObject.getInt(NETMODE);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return 0;
	}

	/**
	 * Reports a failed load as GLOBALCONFIG_FILE_ERROR (-1) so callers can tell a missing config
	 * from a configured 0; once the cache is filled, the result matches getP2pNetMode.
	 */
	public static int getTVP2pNetMode(Context context) {
		try {
			int res = getGlobalConfig(context);
			if (GLOBALCONFIG_FILE_ERROR == res) {
				return GLOBALCONFIG_FILE_ERROR;
			}
			
			if (jsonObject != null) {
				if (jsonObject.has(P2P)) {
					JSONObject p2pObject = jsonObject.getJSONObject(P2P);
					if (p2pObject.has(NETMODE)) {
						return p2pObject.getInt(NETMODE);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return 0;
	}

	/**
	 * Same p2p object as getP2pNetMode but the 3gnetmode key, falling back to 0.
	 */
	public static int get3GP2pNetMode(Context context) {
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(P2P)) {
					JSONObject p2pObject = jsonObject.getJSONObject(P2P);
					if (p2pObject.has(THREEG_NETMODE)) {
						return p2pObject.getInt(THREEG_NETMODE);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return 0;
	}
	
	/**
	 * Key is Duration with a capital D inside p2p; 300 otherwise.
	 */
	public static int getDuration(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null) {
                if (jsonObject.has(P2P)) {
                    JSONObject p2pObject = jsonObject.getJSONObject(P2P);
                    if (p2pObject.has(P2P_DURATION)) {
                        return p2pObject.getInt(P2P_DURATION);
                    }
                }
            }
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return 300;
	}

	/**
	 * Empty string, not null, when p2p.Tomp4 can't be read.
	 */
	public static String getTomp4(Context context) {
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(P2P)) {
					JSONObject p2pObject = jsonObject.getJSONObject(P2P);
					if (p2pObject.has(TO_MP4)) {
						return p2pObject.getString(TO_MP4);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return "";
	}

    /**
     * Falls back to 1 when live_recommend_interface is absent or unreadable.
     */
    public static int getLiveRecommendInterface(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null) {
                if (jsonObject.has(LIVE_RECOMMEND_INTERFACE)) {
                    return jsonObject.getInt(LIVE_RECOMMEND_INTERFACE);
                }
            }
        } catch (Exception e) {
            LogUtils.e("ConfigUtil", e.toString());
        }
        return 1;
    }
    
    /**
     * Falls back to 0 when download_p2p is absent or unreadable.
     */
    public static int getP2PDownload(Context context) {
    	try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(DOWNLOAD_P2P)) {
					return jsonObject.getInt(DOWNLOAD_P2P);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return 0;
    }

	/**
	 * Reads failover.play; null when either level is missing or the value can't be read.
	 */
	public static String getPlayFailover(Context context) {
		String rv = null;
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has("failover")) {
					JSONObject object = jsonObject.getJSONObject("failover");
					if (object.has("play")) {
						return object.getString("play");
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return rv;
	}

    /**
     * Uses neither the config preferences nor the file: the key bitrate and the fallback argument
     * 2 are handed to PlaySettingFactory.
     */
    public static int getTVDefaultFt(Context context) {
    	return new PlaySettingFactory(context).getInt("bitrate", 2);
    }

    /**
     * DEFAULT_MOBILE_PHONE when the file or mobile_phone is missing.
     */
    public static String getMobliePhone(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null) {
                if (jsonObject.has(MOBILE_PHONE)) {
                    return jsonObject.getString(MOBILE_PHONE);
                }
            }
        } catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
        return DEFAULT_MOBILE_PHONE;
    }

    public static String getMoblieSms(Context context) {
        try {
            getGlobalConfig(context);
            // Gives the same result as falling through to the last return; both paths yield
            // DEFAULT_MOBILE_SMS.
            if (jsonObject == null) {
                return DEFAULT_MOBILE_SMS;
            }
            if (jsonObject.has(MOBILE_SMS)) {
                return jsonObject.getString(MOBILE_SMS);
            }
        } catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
        return DEFAULT_MOBILE_SMS;
    }

	public static void setExpassport(Context context, int expassport) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			// Any value other than 1 makes isExpassport return false.
			editor.putInt(EXPASSPORT, expassport);
			editor.commit();
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
			remove(context, EXPASSPORT);
		}
	}

	public static boolean isExpassport(Context context) {
		int expassport = 1;
		try {
			// Unset means 1, so this is true until setExpassport stores another value.
			expassport = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getInt(EXPASSPORT, 1);
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
			remove(context, EXPASSPORT);
		}
		return expassport == 1;
	}

	public static boolean isUmengOpen(Context context) {
		int isUmengOpen = 1;
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(UMENG)) {
					// Only a JSON 0, 2 or other number turns this off; a JSON boolean makes getInt
					// throw, the catch leaves the preset 1, and the result is true.
					isUmengOpen = jsonObject.getInt(UMENG);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return isUmengOpen == 1;
	}

	public static int getOnlinePeriod(Context context) {
		int period = DEFAULT_ONLINE_PERIOD;
		try {

			// DEFAULT_ONLINE_PERIOD (5) survives when the key is absent or getInt throws.
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(ONLINE_PERIOD)) {
					period = jsonObject.getInt(ONLINE_PERIOD);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return period;
	}

	public static int getHttpTimeout(Context context) {
		int duration = DEFAUlT_HTTP_TIMEOUT_DURATION;
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(HTTP_TIMEOUT_DURATION)) {
					// The stored number is returned as is; its unit is whatever callers assume.
					duration = jsonObject.getInt(HTTP_TIMEOUT_DURATION);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		} 
		return duration;
	}

	public static boolean isAppRencommendEnabled(Context context) {
		// Same rule as isUmengOpen: a missing or unreadable value yields true.
		int appRecommendEnabled = 1;
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(APP_RECOMMEND_ENABLED)) {
					appRecommendEnabled = jsonObject.getInt(APP_RECOMMEND_ENABLED);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return appRecommendEnabled == 1;
	}
	
	/**
	 * Scans app_recommend in order and returns the url of the first entry whose id equals the
	 * argument, skipping entries without an id. null when nothing matches, or when the matching
	 * entry has no url, because getString throws and the catch takes over.
	 */
	public static String getAppRecommendUrl(Context context, int id) {
		String url = null;
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has("app_recommend")) {
					JSONArray jsonArray = jsonObject.getJSONArray("app_recommend");
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						if (object.has("id") && id == object.getInt("id")) {
							return object.getString("url");
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return url;
	}

	public static boolean isNewPlayKey(Context context) {
		// Constant result; the context is never read.
		return true;
	}

	public static int getExitType(Context context) {
		// The stored number is returned without checking it against the three EXIT_ constants.
		int rv = EXIT_DIRECTLY;
		try {

			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(EXIT_TYPE)) {
					rv = jsonObject.getInt(EXIT_TYPE);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return rv;
	}
	
	// 虚拟频道可用的站点ID，以逗号分隔
	public static String[] getAvailableSiteId(Context context){
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
                // optJSONObject yields null when virtual_Channel is missing, and the following
                // call then lands in the catch, returning null. With no sites key, optString gives
                // "" and split returns a one-element array holding "".
                JSONObject object = jsonObject.optJSONObject("virtual_Channel");
                String str = object.optString("sites");
                return str.split(",");
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return null;
	}

	public static String getVirtualADUrl(Context context){
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
                JSONObject object = jsonObject.optJSONObject("virtual_Channel");
                // "" when loadingbackgroud is absent; null through the catch when virtual_Channel
                // is missing.
                return object.optString("loadingbackgroud");
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return null;
	}
	
	/**
	 * false unless update_91 is present and readable as a boolean.
	 */
	public static boolean isUpdate91Open(Context context) {
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(UPDATE_91)) {
					return jsonObject.getBoolean(UPDATE_91);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return false;
	}

	public static String getVasABTest(Context context) {
		// Any string in vas_abtest is returned as stored, not only the three VAS_ABTEST_ values.
		String abtest = VAS_ABTEST_A;
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(VAS_ABTEST)) {
					abtest = jsonObject.getString(VAS_ABTEST);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return abtest;
	}

	public static boolean isIResearchOpen(Context context) {
		boolean bOpen = false;
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(IRESEARCH)) {
					// optBoolean gives false for a value it can't read as a boolean instead of
					// throwing.
					return jsonObject.optBoolean(IRESEARCH);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return bOpen;
	}

	public static int getTVControlMode(Context context) {
		int nMode = 0;
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(CONTROL_MODE)) {
					// optInt gives 0 for a non-numeric value, the same as the absent case.
					return jsonObject.optInt(CONTROL_MODE);
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return nMode;
	}

	public static int getCloudControl(Context context) {
		int nControl = CLOUD_CONTROL_IGNORE;
		try {
			getGlobalConfig(context);
			if (jsonObject != null) {
				if (jsonObject.has(CLOUD_CONTROL)) {
					JSONObject object = jsonObject.getJSONObject(CLOUD_CONTROL);
					// If CloudControl exists but lacks way, getInt throws and the catch returns
					// CLOUD_CONTROL_IGNORE (12).
					return object.getInt("way");
				}
			}
		} catch (Exception e) {
			LogUtils.e("ConfigUtil", e.toString());
		}
		return nControl;
	}
}
