/*
 * Carries a type, value, arg and title, built from a JSON object, a Bundle, a query string, a map,
 * a SchemeUri or plain values. Each constructor records its source in originalData and then calls
 * init. init parses arg as a UTF-8 query string into argMap and fills log_view and log_click
 * through getValue. getValue looks in argMap before the source, so a key inside arg shadows the
 * same key in the source.
 */
package com.jalronor.android.model;

import android.os.Bundle;

import com.belnovio.android.util.QueryStringParser;
import com.belnovio.android.util.Utility;
import com.jalronor.android.scheme.SchemeUri;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class TransferData {
    public String title = null;
    /**
     * Type -1 with a null value makes isValid false until a source sets both.
     */
    public int type = -1;
    public Object value = null;
    public String arg = null;
    public String log_view, log_click;
    public int requestId;
    public boolean isRoot = false;
    /**
     * Holds a JSONObject, a Bundle, a Map or null. getValue reads fallback keys from it according
     * to its runtime type.
     */
    private Object originalData = null;
    private Map<String, String> argMap = null;

    public TransferData(JSONObject jsonObject) {
        this.originalData = jsonObject;
        try {
            if (jsonObject.has("title"))
                title = jsonObject.getString("title");
            if (jsonObject.has("type"))
                type = Utility.parseInt(jsonObject.get("type"));
            if (jsonObject.has("value"))
                value = jsonObject.get("value");
            if (jsonObject.has("arg"))
                arg = jsonObject.getString("arg");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // init runs last because it reads arg, which the lines above fill in.
        init();
    }

    public TransferData(Bundle bundle) {
        this.originalData = bundle;
        if (bundle != null) {
            try {
                if (bundle.containsKey("type")) type = Utility.parseInt(bundle.get("type"));
                if (bundle.containsKey("title")) title = bundle.getString("title");
                if (bundle.containsKey("value")) value = bundle.get("value");
                if (bundle.containsKey("arg")) arg = bundle.getString("arg");
                // isRoot is true only when the value parses to 1.
                if (bundle.containsKey("isRoot")) isRoot = Utility.parseInt(bundle.get("isRoot")) == 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        init();
    }

    public TransferData(String stringArg) {
        try {
            // A query such as "type=3&value=12" sets type through Utility.parseInt and stores
            // value as the string "12", since every map value here is a String.
            Map<String, String> argMap = QueryStringParser.parse(stringArg, "UTF-8");
            // The parsed map becomes the source, so getValue can later find any query key, such as
            // "log_view".
            this.originalData = argMap;
            if (argMap != null) {
                if (argMap.containsKey("type")) {
                    type = Utility.parseInt(argMap.get("type"));
                }
                if (argMap.containsKey("title")) {
                    title = argMap.get("title");
                }
                if (argMap.containsKey("value")) {
                    value = argMap.get("value");
                }
                if (argMap.containsKey("arg")) {
                    arg = argMap.get("arg");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        init();
    }

    public TransferData(Map<String, Object> data) {
        this.originalData = data;
        if (data != null) {
            try {
                if (data.containsKey("type")) type = Utility.parseInt(data.get("type"));
                // A title or arg that is not a String throws ClassCastException. It is caught
                // here, and the fields read after it stay unset.
                if (data.containsKey("title")) title = (String) data.get("title");
                if (data.containsKey("value")) value = data.get("value");
                if (data.containsKey("arg")) arg = (String) data.get("arg");
                if (data.containsKey("isRoot"))
                    isRoot = Utility.parseInt(data.get("isRoot")) == 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        init();
    }

    public TransferData(SchemeUri scheme) {
        this(scheme.getParams());
        // requestId is set after the delegated constructor and its init have already run.
        requestId = scheme.getRequestId();
    }

    public TransferData(int type, Object value) {
        this(type, value, null);
    }

    public TransferData(int type, Object value, String arg) {
        this(type, value, arg, null);
    }

    /**
     * originalData stays null, so getValue can read only from argMap.
     */
    public TransferData(int type, Object value, String arg, String title) {
        this.type = type;
        this.value = value;
        this.arg = arg;
        this.title = title;
        init();
    }

    private void init() {
        try {
            if (!Utility.stringIsEmpty(this.arg)) {
                try {
                    argMap = QueryStringParser.parse(this.arg, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The casts throw when a value is not a String, and the catch below then leaves the
            // remaining log fields null.
            log_view = (String) getValue("log_view");
            log_click = (String) getValue("log_click");
        } catch (Exception ex) {

        }
    }

    /**
     * Returns a TransferData unchanged and builds one from a JSONObject, String or Bundle. Null
     * and any other type, including Map, give null.
     */
    public static TransferData parseTransferData(Object obj) {
        if (obj == null) return null;
        try {
            if (obj instanceof TransferData) {
                return (TransferData) obj;
            } else if (obj instanceof JSONObject) {
                return new TransferData((JSONObject) obj);
            } else if (obj instanceof String) {
                return new TransferData((String) obj);
            } else if (obj instanceof Bundle) {
                return new TransferData((Bundle) obj);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Only the fallback source is replaced. argMap, log_view and log_click keep the values init
     * computed.
     */
    public TransferData setOriginalJson(JSONObject json) {
        this.originalData = json;
        return this;
    }

    public Object getOriginalData() {
        return originalData;
    }

    public boolean isValid() {
        // For example, new TransferData(2, null) is invalid, and new TransferData(0, "x") is
        // valid.
        return type >= 0 && value != null;
    }

    public Object getValue(String key) {
        if (argMap != null && argMap.containsKey(key)) return argMap.get(key);
        if (originalData != null) {
            try {
                if (originalData instanceof JSONObject) {
                    // A JSON source returns null for a missing key. Map and Bundle sources return
                    // whatever their get gives.
                    if (((JSONObject) originalData).has(key))
                        return ((JSONObject) originalData).get(key);
                } else if (originalData instanceof Map)
                    return ((Map) originalData).get(key);
                else if (originalData instanceof Bundle)
                    return ((Bundle) originalData).get(key);
            } catch (Exception e) {

            }
        }
        return null;
    }

    public String getStringValue(String key) {
        Object obj = getValue(key);
        // Values that are not Strings, such as an Integer from JSON, give null rather than
        // converted text.
        if (obj != null && obj instanceof String) return (String) obj;
        return null;
    }
}
