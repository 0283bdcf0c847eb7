/*
 * Holds one launchable app entry and starts it. The four parsing constructors read a URL query
 * string, a JSONObject, a Map or a TransferData into the same public fields and settle launchType
 * by the same three rules; each one keeps its raw input in source, which getValue, isPreDownload
 * and tryDataPlugin read later. startApp is the main consumer: it reports a partner event, offers
 * the launch to a data plugin, and only if that declines does it fire a view intent for the URI or
 * an explicit launcher intent for the package. The putExtra overloads can add intent extras before
 * startApp runs.
 */
package com.jalronor.android.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.belnovio.android.util.QueryStringParser;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.StatReporter;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppItem implements Serializable {
    /**
     * Bit flags tested against supportDevice; for example a device value of 5 has bits 1 and 4
     * set, so isSupportTV and isSupportPhone return true and isSupportPad returns false.
     */
    private static int SUPPORT_TV_FLAG = 0x00000001;
    private static int SUPPORT_PAD_FLAG = 0x00000002;
    private static int SUPPORT_PHONE_FLAG = 0x00000004;
    public int id;
    public String title;
    public String imageUrl;
    public String info;
    public String downloadUrl;        
    public String packageName;
    public String mainActivity;
    
    public boolean recommend;
    public int minSdkVer;
    public int supportDevice;
    public String version;
    public int launchType;
    /**
     * Transient, so Java serialization skips extras and intentData and a deserialized item has
     * both null; with no package it then fails isValid.
     */
    public transient Bundle extras;
    public transient Uri intentData;
    public String intentDataType;
    public int style;
    public TransferData transferData;
    /**
     * Only these two launch types survive construction; any other parsed value is reset to
     * LAUNCH_TYPE_ACTIVITY.
     */
    public static int LAUNCH_TYPE_ACTIVITY = 0;
    public static int LAUNCH_TYPE_URI = 1;
    /**
     * Read only by startApp, and only when it is a PlayItem, to report a partner transfer event.
     */
    public Object extraObj = null;
    /**
     * STYLE_SILENT, STYLE_AUTO and STYLE_PUSH make isPreDownload return true; STYLE_NORMAL is the
     * default whenever style is absent or not parsed.
     */
    public static int STYLE_NORMAL = 1;
    public static int STYLE_SIMPLE = 2;
    public static int STYLE_SILENT = 3;
    public static int STYLE_AUTO = 4;
    public static int STYLE_PUSH = 5;
    /**
     * The raw input a parsing constructor was given (query map, JSONObject, Map or TransferData);
     * the no-argument and five-argument constructors leave it null, so getValue then always
     * returns null.
     */
    private Object source = null;
    
    public AppItem() {
        super();
        style = STYLE_NORMAL;
    }
    
    public AppItem(int id, String title, String packageName, String downloadUrl, String version) {
        super();
        style = STYLE_NORMAL;
        this.id = id;
        this.title = title;
        this.packageName = packageName;
        this.downloadUrl = downloadUrl;
        this.version = version;
    }
    
    /**
     * Parses a query string such as "appid=7&package=x&launchtype=1"; every value arrives as a
     * string. Any exception while reading the fields is swallowed, so fields before the failing
     * one stay set and later ones keep their defaults.
     */
    public AppItem(String value) {
        style = STYLE_NORMAL;
        if (!Utility.stringIsEmpty(value)) {                    
            Map<String, String> map = null;
            try {
                map = QueryStringParser.parse(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            source = map;
            if (map != null) {
                try {
                    id = Utility.parseInt(map.get("appid"));
                    // A zero result from appid falls back to the id key.
                    if (id == 0) id = Utility.parseInt(map.get("id"));
                    title = map.get("title");
                    info = map.get("desc");
                    imageUrl = map.get("thumbnail");
                    downloadUrl = map.get("url");        
                    packageName = map.get("package");
                    mainActivity = map.get("activity");
                    recommend = Utility.parseInt(map.get("recommend")) == 1;
                    minSdkVer = Utility.parseInt(map.get("sdk"));
                    supportDevice = Utility.parseInt(map.get("device"));
                    version = map.get("version");
                    style = Utility.parseInt(map.get("style"), STYLE_NORMAL);
                    extras = parseBundle(map.get("extras"));
                    String ret = map.get("intentdata");
                    intentData = Utility.stringIsEmpty(ret) ? null : Uri.parse(ret); 
                    ret = map.get("intentdatatype");
                    intentDataType = Utility.stringIsEmpty(ret) ? null : ret;
                    launchType = Utility.parseInt(map.get("launchtype"));
                    // The order of these three rules matters, because the last one wins:
                    // launchtype 1 with an empty package and no intentdata ends as an activity
                    // launch, while launchtype 0 with an empty package and intentdata present ends
                    // as a URI launch.
                    if (launchType != LAUNCH_TYPE_ACTIVITY && launchType != LAUNCH_TYPE_URI)
                        launchType = LAUNCH_TYPE_ACTIVITY;
                    if (Utility.stringIsEmpty(packageName))
                        launchType = LAUNCH_TYPE_URI;
                    if (intentData == null) launchType = LAUNCH_TYPE_ACTIVITY;
                    ret = map.get("transfer");
                    if (!Utility.stringIsEmpty(ret)) transferData = new TransferData(ret);
                } catch (Exception e) {
                }                    
            }
        }
    }
    
    /**
     * Reads only keys that are present, so absent ones keep their defaults, and prints any
     * exception instead of rethrowing it. source is set even when obj is null.
     */
    public AppItem(JSONObject obj) {
        style = STYLE_NORMAL;
        source = obj;
        try {
            if (obj != null) {
                id = JsonUtil.getJsonInt(obj, "appid", 0);
                // The id key may hold a number or a string; Utility.parseInt is given the raw
                // value either way.
                if (id == 0 && obj.has("id")) id = Utility.parseInt(obj.get("id"));
                if (obj.has("title"))
                    title = obj.getString("title");
                if (obj.has("desc"))
                    info = obj.getString("desc");
                if (obj.has("thumbnail"))
                    imageUrl = obj.getString("thumbnail");
                if (obj.has("url"))
                    downloadUrl = obj.getString("url");
                if (obj.has("package"))
                    packageName = obj.getString("package");
                if (obj.has("activity"))
                    mainActivity = obj.getString("activity");
                if (obj.has("recommend"))
                    recommend = Utility.parseInt(obj.get("recommend")) == 1;
                if (obj.has("sdk"))
                    minSdkVer = Utility.parseInt(obj.get("sdk"));
                if (obj.has("device"))
                    supportDevice = Utility.parseInt(obj.get("device"));
                if (obj.has("version"))
                    version = obj.getString("version");
                if (obj.has("style"))
                    style = Utility.parseInt(obj.get("style"), STYLE_NORMAL);
                if (obj.has("extras"))
                    extras = parseBundle(obj.getString("extras"));
                // The camel-case key is checked first, so when both spellings exist the lowercase
                // one is ignored.
                if (obj.has("intentData")) {
                    String ret = obj.getString("intentData");
                    intentData = Utility.stringIsEmpty(ret) ? null : Uri.parse(ret);
                } else if (obj.has("intentdata")) {
                    String ret = obj.getString("intentdata");
                    intentData = Utility.stringIsEmpty(ret) ? null : Uri.parse(ret);
                }
                if (obj.has("intentDataType")) {
                    String ret = obj.getString("intentDataType");
                    intentDataType = Utility.stringIsEmpty(ret) ? null : ret;
                } else if (obj.has("intentdatatype")) {
                    String ret = obj.getString("intentdatatype");
                    intentDataType = Utility.stringIsEmpty(ret) ? null : ret;
                }
                
                // A missing launchtype defaults to an activity launch before the same three
                // launch-type rules as the string constructor run.
                launchType = JsonUtil.getJsonInt(obj, "launchtype", LAUNCH_TYPE_ACTIVITY);
                if (launchType != LAUNCH_TYPE_ACTIVITY && launchType != LAUNCH_TYPE_URI)
                    launchType = LAUNCH_TYPE_ACTIVITY;
                if (Utility.stringIsEmpty(packageName))
                    launchType = LAUNCH_TYPE_URI;
                if (intentData == null) launchType = LAUNCH_TYPE_ACTIVITY;
                String transfer = JsonUtil.getJsonString(obj, "transfer");
                if (!Utility.stringIsEmpty(transfer)) transferData = new TransferData(transfer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Values may already be typed objects: extras may be a Bundle and intentdata a Uri. Text
     * fields are cast to String, so a value of another type throws ClassCastException, the catch
     * swallows it, and the fields after it stay at their defaults.
     */
    public AppItem(Map<String, Object> values) {
        style = STYLE_NORMAL;
        source = values;
        try {
            if (values != null) {
                id = Utility.parseInt(values.get("appid"));
                if (id == 0) id = Utility.parseInt(values.get("id"));
                title = (String)values.get("title");
                info = (String)values.get("desc");
                imageUrl = (String)values.get("thumbnail");
                downloadUrl = (String)values.get("url");        
                packageName = (String)values.get("package");
                mainActivity = (String)values.get("activity");
                recommend = Utility.parseInt(values.get("recommend")) == 1;
                minSdkVer = Utility.parseInt(values.get("sdk"));
                supportDevice = Utility.parseInt(values.get("device"));
                version = (String)values.get("version");
                style = Utility.parseInt(values.get("style"), STYLE_NORMAL);
                Object ret = values.get("extras");
                // A String is parsed as a query string; a Bundle is used directly and not copied;
                // any other type leaves extras null.
                if (ret != null) {
                    if (ret instanceof String)
                        extras = parseBundle((String)ret);
                    else if (ret instanceof Bundle)
                        extras = (Bundle)ret;
                }
                ret = values.get("intentdata");
                if (ret != null) {
                    // An empty string leaves intentData null, which later forces an activity
                    // launch.
                    if (ret instanceof String && ((String)ret).length() > 0)
                        intentData = Uri.parse((String)ret);
                    else if (ret instanceof Uri)
                        intentData = (Uri)ret;
                }
                ret = values.get("intentdatatype");
                String retStr = null;
                if (ret != null)
                    retStr = (String)ret;
                intentDataType = Utility.stringIsEmpty(retStr) ? null : retStr;
                
                launchType = Utility.parseInt(values.get("launchtype"));
                if (launchType != LAUNCH_TYPE_ACTIVITY && launchType != LAUNCH_TYPE_URI)
                    launchType = LAUNCH_TYPE_ACTIVITY;
                if (Utility.stringIsEmpty(packageName))
                    launchType = LAUNCH_TYPE_URI;
                if (intentData == null) launchType = LAUNCH_TYPE_ACTIVITY;
                ret = values.get("transfer");
                // A nested transfer is built only from a non-empty string; a TransferData object
                // under this key is ignored.
                if (ret != null && ret instanceof String && !Utility.stringIsEmpty((String)ret)) 
                    transferData = new TransferData((String)ret);
            }            
        } catch (Exception e) {
        }
    }
    
    /**
     * The id is tried in three steps: the appid value, then transferData.value itself, then the id
     * value. The title fallback runs after the try block, so it applies even when parsing stopped
     * partway.
     */
    public AppItem(TransferData transferData) {
        style = STYLE_NORMAL;
        source = transferData;
        try {
            id = Utility.parseInt(transferData.getValue("appid"));
            if (id == 0) {
                id = Utility.parseInt(transferData.value);
            }
            if (id == 0) id = Utility.parseInt(transferData.getValue("id"));
            title = (String)transferData.getValue("title");
            info = (String)transferData.getValue("desc");
            imageUrl = (String)transferData.getValue("thumbnail");
            downloadUrl = (String)transferData.getValue("url");        
            packageName = (String)transferData.getValue("package");
            mainActivity = (String)transferData.getValue("activity");
            recommend = Utility.parseInt(transferData.getValue("recommend")) == 1;
            minSdkVer = Utility.parseInt(transferData.getValue("sdk"));
            supportDevice = Utility.parseInt(transferData.getValue("device"));
            version = (String)transferData.getValue("version");
            style = Utility.parseInt(transferData.getValue("style"), STYLE_NORMAL);
            Object ret = transferData.getValue("extras");
            if (ret != null) {
                if (ret instanceof String)
                    extras = parseBundle((String)ret);
                else if (ret instanceof Bundle)
                    extras = (Bundle)ret;
            }
            ret = transferData.getValue("intentdata");
            if (ret != null) {
                if (ret instanceof String && ((String)ret).length() > 0)
                    intentData = Uri.parse((String)ret);
                else if (ret instanceof Uri)
                    intentData = (Uri)ret;
            }
            ret = transferData.getValue("intentdatatype");
            String retStr = null;
            if (ret != null)
                retStr = (String)ret;
            intentDataType = Utility.stringIsEmpty(retStr) ? null : retStr;
            
            launchType = Utility.parseInt(transferData.getValue("launchtype"));
            if (launchType != LAUNCH_TYPE_ACTIVITY && launchType != LAUNCH_TYPE_URI)
                launchType = LAUNCH_TYPE_ACTIVITY;
            if (Utility.stringIsEmpty(packageName))
                launchType = LAUNCH_TYPE_URI;
            if (intentData == null) launchType = LAUNCH_TYPE_ACTIVITY;
            ret = transferData.getValue("transfer");
            if (ret != null && ret instanceof String && !Utility.stringIsEmpty((String)ret)) 
                this.transferData = new TransferData((String)ret);
        } catch (Exception e) {
        }
        if (Utility.stringIsEmpty(title))
            title = transferData.title;
    }
    
    /**
     * Dispatches on the runtime type. An AppItem comes back as the same instance, not a copy.
     * Unsupported types, null and any Throwable during construction all yield null. The Map cast
     * is unchecked, so keys are assumed to be strings.
     */
    public static AppItem parseAppItem(Object value) {
        if (value == null) return null;
        try {
            if (value instanceof AppItem)
                return (AppItem)value;
            else if (value instanceof TransferData)
                return new AppItem((TransferData)value);
            else if (value instanceof String)
                return new AppItem((String)value);
            else if (value instanceof JSONObject)
                return new AppItem((JSONObject)value);
            else if (value instanceof Map)
                return new AppItem((Map<String, Object>)value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Each overload creates extras on first use, so callers need not check it for null; a repeated
     * key overwrites the earlier value.
     */
    public void putExtra(String key, String value) {
        if (extras == null) extras = new Bundle();
        extras.putString(key, value);
    }
    
    public void putExtra(String key, int value) {
        if (extras == null) extras = new Bundle();
        extras.putInt(key, value);
    }
    
    public void putExtra(String key, boolean value) {
        if (extras == null) extras = new Bundle();
        extras.putBoolean(key, value);
    }
    
    public void putExtra(String key, long value) {
        if (extras == null) extras = new Bundle();
        extras.putLong(key, value);
    }
    
    /**
     * An item is launchable only with a package name or a URI; parseAppItems uses this to drop
     * entries that have neither.
     */
    public boolean isValid() {
        return !Utility.stringIsEmpty(packageName) || intentData != null;
    }
    
    /**
     * Returns null unless the text parses to a JSONArray; a JSON object at the top level also
     * gives null.
     */
    public static ArrayList<AppItem> parseAppItems(String json) {
        Object obj = Utility.parseJSONObject(json);
        return obj != null && obj instanceof JSONArray ? parseAppItems((JSONArray)obj) : null;
    }
    
    /**
     * Never returns null: a null array gives an empty list. Invalid entries are skipped one by
     * one, but an exception on any element, such as a non-object entry, clears the whole list
     * instead of returning the entries read so far.
     */
    public static ArrayList<AppItem> parseAppItems(JSONArray array) {
        ArrayList<AppItem> appItems = new ArrayList<AppItem>();
        if (array != null) {
            try {
                int count = array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    AppItem appItem = new AppItem(obj);
                    if (appItem.isValid())
                        appItems.add(appItem);
                }
            } catch (Exception e) {
                appItems.clear();
            }
        }
        return appItems;
    }
    
    /**
     * Empty input gives null, while an encoding failure gives an empty Bundle, so callers can tell
     * "no extras" from "unparsable extras". Every value is stored as a string, and entries with an
     * empty key are dropped.
     */
    public static Bundle parseBundle(String data) {
        Bundle bundle = null;
        if (!Utility.stringIsEmpty(data)) {
            bundle = new Bundle();
            Map<String, String> ret = null;
            try {
                ret = QueryStringParser.parse(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (ret != null) {
                for (Map.Entry<String, String> entry : ret.entrySet()) {
                    if (!Utility.stringIsEmpty(entry.getKey()))
                        bundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }
        return bundle;
    }
    
    public boolean isSupportTV() {
        return (supportDevice & SUPPORT_TV_FLAG) == SUPPORT_TV_FLAG;
    }
    
    public boolean isSupportPad() {
        return (supportDevice & SUPPORT_PAD_FLAG) == SUPPORT_PAD_FLAG;
    }
    
    public boolean isSupportPhone() {
        return (supportDevice & SUPPORT_PHONE_FLAG) == SUPPORT_PHONE_FLAG;
    }
    
    /**
     * Packs appId and the raw source fields into one map and asks the data plugin's "apphandler"
     * method to launch. Source fields are added after appId, so a source key named appId overrides
     * it. TransferData is first unwrapped to its original data. Only a result that parses as true
     * counts as handled; anything else, or any Throwable, returns false so startApp falls back to
     * its own launch.
     */
    private boolean tryDataPlugin(Context context) {        
        try {
            IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
            if (dataPlugin != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("appId", id);
                Object src = source;
                if (src != null && src instanceof TransferData)
                    src = ((TransferData)src).getOriginalData();
                if (src != null) { 
                    if (src instanceof Map) {
                        map.putAll((Map<String, Object>)src);
                    } else if (src instanceof JSONObject) {
                        map.putAll(JsonUtil.toMap((JSONObject)src));
                    } else if (src instanceof Bundle) {
                        Bundle bundle = (Bundle)src;
                        Set<String> keys = bundle.keySet();
                        for (String key : keys) {
                            map.put(key, bundle.get(key));
                        }
                    }
                }
                if (Utility.parseBoolean(dataPlugin.callMethodWithMap("apphandler", map))) {
                    AnalyticsHelper.onEvent(context, "MarketApp_Open", title);
                    return true;
                }                
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Steps run in a fixed order: input guards, partner report, plugin attempt, then one of the
     * two launch paths. Failures in the launch paths are logged as analytics events, not thrown.
     */
    public void startApp(Context context) {
        if (context == null) return;
        
        if (Utility.stringIsEmpty(packageName) && intentData == null) return;
        
        // The report is sent before the plugin attempt, so it is recorded even when the plugin
        // handles the launch.
        if (extraObj != null && extraObj instanceof PlayItem) {
            StatReporter.reportPartnerEvent(this, SessionEventType.Partner_Transfer, (PlayItem)extraObj);
        }
        
        if (tryDataPlugin(context))
            return;            
        
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application or service
        // context, not an activity. intentDataType is not applied on this path.
        if (launchType == LAUNCH_TYPE_URI) {
            try {
                if (intentData != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, intentData);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (extras != null && extras.size() > 0) {
                        intent.putExtras(extras);
                        // The value under packageName is replaced with this app's own package
                        // name. putExtra runs after putExtras, so the replacement wins.
                        if (extras.containsKey("packageName")) {
                            intent.putExtra("packageName", AppSettings.getPackageName());
                        }
                    }
                    context.startActivity(intent);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                AnalyticsHelper.onEvent(context, "MarketApp_OpenFailed", title);
                AnalyticsHelper.reportError(context, e);
            }
        } else {
            if (!Utility.stringIsEmpty(packageName)) {
                // The launcher activity is looked up only when none was given, and it is stored in
                // mainActivity, so later calls skip the lookup. An empty query result makes next()
                // throw; the catch swallows it, mainActivity stays empty, and nothing is launched.
                if (Utility.stringIsEmpty(mainActivity)) {
                    PackageInfo pinfo = Utility.getPackageInfo(context, packageName);
                    if (pinfo != null) {
                        try {
                            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            resolveIntent.setPackage(pinfo.packageName);
                            List<ResolveInfo> resolveinfoList = context.getPackageManager()
                                    .queryIntentActivities(resolveIntent, 0);
                            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
                            if (resolveinfo != null) {
                                mainActivity = resolveinfo.activityInfo.name;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // The explicit component targets one activity. Data and type are set together, and
                // a null intentDataType leaves the type unset.
                if (!Utility.stringIsEmpty(mainActivity)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName componet = new ComponentName(packageName, mainActivity);
                        intent.setComponent(componet);
                        if (extras != null && extras.size() > 0) {
                            intent.putExtras(extras);
                            if (extras.containsKey("packageName")) {
                                intent.putExtra("packageName", AppSettings.getPackageName());
                            }
                        }
                        if (intentData != null) {
                            intent.setDataAndType(intentData, intentDataType);                                
                        }
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnalyticsHelper.onEvent(context, "MarketApp_OpenFailed", title);
                        AnalyticsHelper.reportError(context, e);
                    }
                }
            }
        }
    }
    
    /**
     * Looks a key up in the raw source: a JSONObject or Map only when the key exists, a
     * TransferData by delegating to its own getValue. A missing source, a missing key, another
     * source type or any exception gives null.
     */
    public Object getValue(String key) {
        Object obj = source;
        try {
            if (obj != null) {
                if (source instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject)source;
                    if (jsonObj.has(key)) {
                        return jsonObj.get(key);
                    }
                } else if (source instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) source;
                    if (map.containsKey(key)) {
                        return map.get(key);
                    }
                } else if (source instanceof TransferData) {
                    return ((TransferData)source).getValue(key);
                }                
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * The pred check reads the raw source through getValue, so it works only for items built by a
     * parsing constructor; for example style 2 with pred=1 in the source still counts as
     * pre-download.
     */
    public boolean isPreDownload() {
        return style == STYLE_SILENT || style == STYLE_PUSH || style == STYLE_AUTO || Utility.parseInt(getValue("pred")) == 1;
    }
}
