/*
 * Plugs a media provider into the player framework: on construction it registers itself as a
 * module, exposes a settings set whose changes update static flags, the app mode and the login
 * state, and shares one log assistor with BIPManager. Each create call prepares the P2P engine,
 * media SDK logging and optional GStreamer, then returns a PptvPlayProvider with a sampling
 * listener attached. buildEpgGroup assembles a browsable catalog from fixed preset entries plus
 * lists fetched per category. App mode and login results flow through setDefaultUrlParams, which
 * rebuilds the inherited default URL parameters and the BI log fields together.
 */
package com.ixraren.medialib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnera.sdk.MediaSDK;
import com.ixraren.epg.HttpEventHandler;
import com.ixraren.epg.epg.list.VodChannelInfo;
import com.ixraren.epg.epg.list.VodListFactory;
import com.ixraren.epg.epg.list.VodListInfo;
import com.ixraren.epg.passport.UserLoginInfo;
import com.ixraren.epg.utils.CommonUtils;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.medialib.bip.PlaySampling;
import com.ixraren.medialib.service.bip.BIPManager;
import com.ixraren.medialib.service.bip.model.LogAssistor;
import com.ixraren.medialib.service.gstreamer.util.GstUtil;
import com.ixraren.medialib.test.login.LoginFactory;
import com.ixraren.medialib.util.NetworkUtils;
import com.ixraren.medialib.util.UtilMethod;
import com.ixraren.player.BasePlayer;
import com.ixraren.player.PlayTaskBox;
import com.ixraren.player.core.PlayCatalog.Group;
import com.ixraren.player.core.PlayCatalog.Item;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.module.IModule;
import com.ixraren.player.module.ModuleManager;
import com.ixraren.player.property.PropertyManager;
import com.ixraren.player.provider.PlayProvider;
import com.ixraren.player.provider.PlayProviderFactory;
import com.ixraren.player.view.TestUIInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class PptvPlayProviderFactory extends PlayProviderFactory implements IModule {
    private static final String TAG = "PptvPlayProviderFactory";
        
    private Context mContext;
    /**
     * Package-wide switches read elsewhere in the package; ConfigImpl overwrites them, so a change
     * made through any instance affects all of them.
     */
    static boolean chunked = true;
    static boolean sLiveShift = false;
    static boolean sNewLoopUi = false;
    private ConfigImpl mConfigImpl;
    private LiveQosConfig mLiveQosConfig;

    private String mUserName;
    private String mUserToken;
    /**
     * -1 means no user type is known; setDefaultUrlParams skips the userType parameter and
     * setBipAppParams falls to its default case in that state.
     */
    private int mUserType = -1;
    /**
     * Each constant carries a display name, and fromTypeName matches on that name rather than on
     * the constant name.
     */
    public static enum AppMode {
        PPOS("PPOS"),
        ATV("聚精彩"),
        SPORT("聚体育");

        private String platformName;

        private AppMode(String typeName) {
            this.platformName = typeName;
        }

        public String getTypeName() {
            return platformName;
        }
        
        public static AppMode fromTypeName(String typeName) {
            for (AppMode in : values()) {
                if (in.getTypeName().equals(typeName)) {
                    return in;
                }
            }
            // Returns null for unknown or null input, so callers must handle a missing mode.
            return null;
        }
    }
    private AppMode mAppMode;
    
    /**
     * Query fragments appended by setDefaultUrlParams for the chosen mode; every AppMode has an
     * entry, so the lookup never yields null there.
     */
    static EnumMap<AppMode, String> platformParam = new EnumMap<AppMode, String>(AppMode.class);
    static {
        platformParam.put(AppMode.PPOS, "appplt=launcher&appid=YOUR_LAUNCHER_APP_ID&appver=4.1.0&platform=launcher&type=ppbox.launcher");
        platformParam.put(AppMode.ATV, "appplt=atv&appid=YOUR_ATV_APP_ID&appver=4.1.1&platform=atv&type=tv.android");
        platformParam.put(AppMode.SPORT, "platform=atv&type=tv.android");
    }

    private LogAssistor mLogAssistor;
    
    /**
     * The array index, not the label, is sent as the type parameter when lists are fetched, so
     * reordering entries changes which list each title shows; the three identical trailing labels
     * still become three separate groups for types 9, 10 and 11.
     */
    private static final String[] sCatalogs = new String[] {
        "财经",
        "电影",
        "电视剧",
        "动漫",
        "综艺",
        "体育",
        "热点",
        "游戏",
        "卫视",
        "其他",
        "其他",
        "其他" };

        public static Group sGroup = null ;
    
    static {
        // Built once when the class loads and shared by every EPG tree; each entry pairs a display
        // label and a playback URI separated by a vertical bar.
        sGroup = new Group("预置节目");
        sGroup.add(new Group("基本", new String[] {
                "点播视频|pptv:///vid/9042083",
                "轮播视频|pptv:///vlg/0",
                "直播视频|pptv:///vid/303099",
                "广告视频|pptvads:///?channelId=001&videoId=001&channel=110043&online=false",
               }));
        sGroup.add(new Group("DRM", new String[] {    
                "短视频1关键帧rang1|pptv:///vid/25407267",    
                "长视频1关键帧rang1|pptv:///vid/25407263",    
                "长视频1音频rang2|pptv:///vid/25407323",    
                "短视频1音频rang2|pptv:///vid/25407329",    
                "短视频1关键帧和音频rang3|pptv:///vid/25407355",        
                "长视频1关键帧和音频rang3|pptv:///vid/25407353",        
                "长视频1视频rang4|pptv:///vid/25407363",    
                "短视频1视频rang4|pptv:///vid/25407365",    
                "长视频1视频和音频rang6|pptv:///vid/25407367",    
                "短视频1视频和音频rang6|pptv:///vid/25407369",    
                "原画码率的|pptv:///vid/25407785",    
        }));

        sGroup.add(new Group("付费", new String[] {        
                "谍影重重5|pptv:///vid/25231709",    
                "夜行动物|pptv:///vid/25476815",    
                "爱宠大机密|pptv:///vid/25228537",    
                "鲨滩|pptv:///vid/25303755",    
                "后被空姐|pptv:///vid/17298421",    
        }));
    }

    public PptvPlayProviderFactory(Context context) {
        // Registering before the fields are set means the module manager may hold this instance
        // while it is still being constructed.
        ModuleManager.getInstance(context).add(this);
        mContext = context;
        mConfigImpl = new ConfigImpl();
        mLiveQosConfig = new LiveQosConfig();
        PropertyManager.getInstance().register(this, "live_qos", mLiveQosConfig);

        
        // Reuses any assistor BIPManager already holds and writes it back, so this factory and
        // BIPManager log through the same object that setBipAppParams later fills in.
        mLogAssistor = BIPManager.getInstance(mContext).getLogAssistor();
        if (null == mLogAssistor) {
            mLogAssistor = new LogAssistor(mContext);
        }
        BIPManager.getInstance(mContext).setLogAssistor(mLogAssistor);
    }

    @Override
    public String getName() {
        return "PPTV";
    }

    @Override
    public String getTitle() {
        return "PPTV视频";
    }
    
    @Override
    public PropertySet getConfigSet() {
        return mConfigImpl;
    }
    
    @Override
    public void dump(Dumpper dpr) {
    }

    @Override
    public PlayProvider create(PlayTaskBox player, String url) {
        Log.d(TAG,"use pptvPlayProvider factory");
        UtilMethod.startP2PEngine(mContext);
        // Logging is configured on every create call from the current live QoS settings; a missing
        // size limit falls back to 0.
        MediaSDK.configLog(mLiveQosConfig.getProp(LiveQosConfig.PROP_LOG_DIR),
                mLiveQosConfig.getPropDef(LiveQosConfig.PROP_LOG_MAX_SIZE, 0));
        MediaSDK.setCallback(0, mLiveQosConfig.getProp(LiveQosConfig.PROP_LOG_CALLBACK));
        if (GstUtil.isSupportGst()) {
            GstUtil.init(mContext);
            GstUtil.startJustSDK();
        }
        
        // The provider's player becomes BIPManager's wallpaper player, so the most recent create
        // call wins.
        BIPManager.getInstance().setWallpaperPlayer(player);
        PptvPlayProvider provider = new PptvPlayProvider(player, url);
        //添加监控回调
        player.addPlayStatusChangeListener(new PlaySampling(mLiveQosConfig,(BasePlayer)player), provider, null);
        return provider;
   
    }
    
    /**
     * Performs one blocking list download per category, so it should not run on a thread that must
     * stay responsive.
     */
    @Override
    public Group buildEpgGroup(Context context) {
        Group g = new Group("PPTV视频");
        g.add(sGroup);

        for (int i = 0; i < sCatalogs.length; i++) {
            if (sCatalogs[i] != null) {                
                Group cata = new Group(sCatalogs[i]);
                VodListInfo list = null;
                try {
                     // Requests the first page of 20 entries with the category's array index as
                     // its type.
                     list = getListInfo(i, 20, 1);
                } catch (IOException e) {
                    // A failed fetch only shows a toast; that category is left out of the tree and
                    // the remaining categories are still tried.
                    Toast.makeText(context, "pptv detail  get fail" + e.getMessage(), Toast.LENGTH_SHORT).show();                    
                }

                if (list != null) {
                    for (VodChannelInfo c : list.Channels) {
                        // Each channel becomes a playable item whose URI is built from its vid,
                        // matching the form of the preset entries.
                        Item item = new Item(c.title, "pptv:///vid/" + c.vid);
                        cata.add(item);
                    }
                    g.add(cata);
                }
            }
        }

        
        return g;
    }

    /**
     * For mType 2, number 20 and mcurrent 1 the parameters are "type=2", "c=20" and "s=1", passed
     * to a synchronous download that throws IOException on failure.
     */
    private static VodListInfo getListInfo(int mType, int number, int mcurrent) throws IOException {
        List<String> params = new ArrayList<String>();
        params.add("type=" + mType);
        params.add("c=" + number);
        params.add("s=" + mcurrent);
        
        VodListFactory mListFactory = new VodListFactory();

        return mListFactory.syncDownloaDatas(params);
    }
    
    /**
     * Rebuilds the whole string from current fields each time, so earlier values never linger; for
     * SPORT mode, user "a" and type 1 it yields
     * "&platform=atv&type=tv.android&username=a&userType=1".
     */
    private void setDefaultUrlParams() {
        Log.d(TAG, "setDefaultUrlParams");
        StringBuilder sb = new StringBuilder();
        
        if (mAppMode != null) {
            sb.append("&");
            sb.append(platformParam.get(mAppMode));
        }
        
        if (mUserName != null) {
            sb.append("&username=");
            sb.append(mUserName);
        }
        if (mUserToken != null) {
            sb.append("&token=");
            sb.append(mUserToken);
        }
        if (mUserType != -1) {
            sb.append("&userType=");
            sb.append(mUserType);
        }
        mDefaultUrlParams = sb.toString();
        // The BI log fields are refreshed together with the URL parameters so both reflect the
        // same mode and user type.
        setBipAppParams(mAppMode, mUserType);
    }
    
    private void setBipAppParams(AppMode appMode, int userType) {
        // A missing mode is logged as PPOS, even though the URL parameters omit the platform part
        // in that case.
        if (appMode == null) appMode = AppMode.PPOS;
        Log.d(TAG, "setBipAppParams");
        switch(appMode) {
        case PPOS:
            mLogAssistor.setAppName("1")
            .setAppid("com.ixraren.launcher")
            .setPlt("launcher")
            .setTerminalcategory("11")
            .setTerminalVersion("0");
            break;
        case ATV:
            mLogAssistor.setAppName("5")
            .setAppid("com.ixraren.atv")
            .setPlt("atv")
            .setTerminalcategory("5")
            .setTerminalVersion("0");
            break;
        case SPORT:
            mLogAssistor.setAppName("9")
            .setAppid("com.ixraren.sports")
            .setPlt("atv")
            .setTerminalcategory("5")
            .setTerminalVersion("5");
            break;
        default:
            mLogAssistor.setAppName("1")
            .setAppid("com.ixraren.launcher")
            .setPlt("launcher")
            .setTerminalcategory("11")
            .setTerminalVersion("0");
            break;
        }
        
        // Maps user types 0, 1 and 10 to log values "1", "2" and "3"; anything else, including the
        // unset -1, is logged as "0".
        switch(userType) {
        case 0:
            mLogAssistor.setDim_UserType("1");
            break;
        case 1:
            mLogAssistor.setDim_UserType("2");
            break;
        case 10:
            mLogAssistor.setDim_UserType("3");
            break;
        default:
            mLogAssistor.setDim_UserType("0");
            break;
        }
    }

    @SuppressLint("InflateParams")
    private void showLoginDialog() {
        LayoutInflater layoutInflater  = LayoutInflater.from(mContext);
        // Inflating with a null parent is deliberate; the view is handed straight to the dialog as
        // its content.
        final View view = layoutInflater.inflate(R.layout.test_alert_login, null);
        
        // The dialog is built on the shared test activity rather than mContext, since showing a
        // dialog needs an activity window; it fails if no test activity has been set.
        android.app.AlertDialog dialog = new AlertDialog.Builder(TestUIInfo.sTestActivity)
        .setTitle("登陆")
        .setView(view)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String username = ((EditText)view.findViewById(R.id.username)).getText().toString().trim();
                String password = ((EditText)view.findViewById(R.id.password)).getText().toString().trim();
                // Both fields are trimmed first, so whitespace-only input counts as empty in
                // login.
                login(username, password);
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create();
        dialog.show();
    }
    
    private void login(String username, String password) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // The login request is positional: account type, username, password, MAC of eth0, two
            // platform values, package, version, build id and a fixed code must stay in this
            // order.
            List<String> params = new ArrayList<String>();
            params.add("1");
            params.add(username);
            params.add(password);
            params.add(NetworkUtils.getMACAddress("eth0"));
            params.add("launcher");
            params.add("launcher");
            params.add("com.ixraren.launcher");
            params.add("4.0.3");
            params.add(CommonUtils.getSystemPropty("ro.build.id"));
            params.add("100031");
            
            LoginFactory factory = new LoginFactory();
            factory.setHttpEventHandler(new HttpEventHandler<UserLoginInfo>() {
                @Override
                public void httpSucessHandler(UserLoginInfo result) {
                    // A result counts as success only when it exists, its error code is zero or
                    // below and it carries user info; the VIP grade becomes the user type.
                    if (result != null && result.errCode <= 0 && result.userInfo != null) {
                        mUserName = result.userInfo.username;
                        mUserToken = result.userInfo.token;
                        mUserType = result.userInfo.vipgrade;
                        // Rebuilds URL parameters and BI fields so later playback requests carry
                        // the new username, token and type.
                        setDefaultUrlParams();
                        Toast.makeText(TestUIInfo.sTestActivity, "登录成功------username=" + mUserName + ", token=" + mUserToken +
                                ", userType=" + mUserType, Toast.LENGTH_LONG).show();
                        Log.d(TAG, "登录成功------username=" + mUserName +
                                ", userType=" + mUserType);
                    } else {
                        Toast.makeText(TestUIInfo.sTestActivity, "登录失败", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void httpFailHandler() {
                    Toast.makeText(TestUIInfo.sTestActivity, "登录失败", Toast.LENGTH_LONG).show();
                }
            });
            
            // The outcome is reported only through the handler above, which shows a toast either
            // way.
            factory.downloaDatas(params);
        } else {
            Toast.makeText(TestUIInfo.sTestActivity, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keys are compared by identity in ConfigImpl, so each constant must be the same instance used
     * when the property is set.
     */
    private static class Config extends PropertySet {
        public static final PropKey<AppMode> PROP_APPMODE = new PropKey<AppMode>("应用模式");
        public static final PropKey<Boolean> PROP_INTERNAL = new PropKey<Boolean>("内网模式");
        public static final PropKey<Boolean> PROP_CHUNKED = new PropKey<Boolean>("HTTP分块传输");
        public static final PropKey<Boolean> PROP_LIVE_SHIFT = new PropKey<Boolean>("直播时移");
        public static final PropKey<Boolean> PROP_LOGIN = new PropKey<Boolean>("登陆");
        public static final PropKey<Boolean> PROP_BIP = new PropKey<Boolean>("日志");
        public static final PropKey<Boolean> PROP_NEW_LOOP_UI = new PropKey<Boolean>("轮播新UI");
    }

    private class ConfigImpl extends Config {
        @Override
        public synchronized <E> void setProp(PropKey<E> key, E value) {
            super.setProp(key, value);
            if (key == PROP_INTERNAL) {
                // The casts assume each key's value matches its declared type; a null Boolean
                // would throw when unboxed here.
                UriUtils.setIsInternal((Boolean) value);
            } else if (key == PROP_CHUNKED) {
                chunked = (Boolean) value;
            } else if (key == PROP_LIVE_SHIFT) {
                sLiveShift = (Boolean) value;
            } else if (key == PROP_NEW_LOOP_UI) {
                sNewLoopUi = (Boolean) value;
            } else if (key == PROP_APPMODE) {
                mAppMode = (AppMode) value;
                setDefaultUrlParams();
            } else if (key == PROP_LOGIN) {
                boolean tryLogin = (Boolean) value;
                if (tryLogin) {
                    // Setting login to true only opens the dialog; user fields change later, when
                    // the login handler succeeds.
                    showLoginDialog();
                } else {
                    // Logging out clears the token and sets type 0 but keeps the username, so the
                    // rebuilt parameters still carry username and "&userType=0".
                    mUserToken = null;
                    mUserType = 0;
                    setDefaultUrlParams();
                }
            } else if (key == PROP_BIP) {
                BIPManager.getInstance(mContext).enableBip((Boolean) value);
            }
        }
    }

    /**
     * Public so other classes can read the same keys; create reads the log directory, size limit
     * and callback from this set on every call.
     */
    public static class LiveQosConfig extends PropertySet {
        public static final PropConfigurableKey<String> PROP_LOG_DIR = new PropConfigurableKey<String>("日志目录");
        public static final PropConfigurableKey<Integer> PROP_LOG_MAX_SIZE = new PropConfigurableKey<Integer>("日志限额");
        public static final PropConfigurableKey<Object> PROP_LOG_CALLBACK = new PropConfigurableKey<Object>("日志回调");
    }
}
