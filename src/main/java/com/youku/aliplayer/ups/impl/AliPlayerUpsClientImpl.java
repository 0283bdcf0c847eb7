/*
 * Wraps a UpsClient behind the AliPlayerUpsClient interface and attaches the device's decoder
 * limits to every stream-info request. The constructor copies the player parameters into a
 * UpsClientParam and initializes the UPS client. It then builds a per-codec ability list once,
 * from the JSON string of AliPlayerAbility, through parseAblility, parseToFormatAbility,
 * stringToMap and parseWidthHeight. Each getVideoMetaByUpsParams call sends that shared list and
 * turns the UPS listener result into a VideoMeta for the caller's onUpsOk or onUpsFailed.
 * reportAtcLog is forwarded unchanged.
 */
package com.youku.aliplayer.ups.impl;

import android.content.Context;

import com.youku.aliplayer.AliPlayerFactory;
import com.youku.aliplayer.ability.AliPlayerAbility;
import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayer.model.VideoMeta;
import com.youku.aliplayer.ups.AliPlayerUpsClient;
import com.youku.aliplayer.ups.module.AliPlayerUpsClientParam;
import com.youku.aliplayer.ups.module.AliUpsClientErrorInfo;
import com.youku.aliplayer.utils.ApLog;
import com.youku.aliplayercommon.moduletype.ModuleCode2SDKCode;
import com.youku.ups.UpsClient;
import com.youku.ups.UpsClientFactory;
import com.youku.ups.UpsInfoDelegate;
import com.youku.ups.ability.FormatAbility;
import com.youku.ups.common.AtcLogType;
import com.youku.ups.common.CodecType;
import com.youku.ups.common.ErrorCodeType;
import com.youku.ups.model.OnRequestUpsInfoListerner;
import com.youku.ups.model.UpsClientParam;
import com.youku.ups.model.UpsParams;
import com.youku.ups.moduletype.UpsModuleType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts UpsClient to AliPlayerUpsClient and sends the decoder abilities of the device with each
 * request.
 */
public class AliPlayerUpsClientImpl implements AliPlayerUpsClient {


    /**
     * Width, height and enable are keys inside each comma-separated "key:value" ability string,
     * not top-level JSON keys.
     */
    private final static String CONFIG_KEY_WIDTH = "width";
    private final static String CONFIG_KEY_HEIGHT = "height";
    private final static String CONFIG_KEY_ENABLE = "enable";
    /**
     * These two are top-level JSON keys of the ability object, read only for H265 once some
     * hardware or software entry has enabled it.
     */
    private final static String CONFIG_KEY_M5V = "system_media_format_h265_m5v";
    private final static String CONFIG_KEY_HLS = "system_media_format_h265_hls";


    private final String TAG = "Ap_Api_" + getClass().getSimpleName();
    /**
     * The field initializer runs before the constructor body, so a UpsClient exists even when the
     * constructor then throws for a null parameter.
     */
    private UpsClient upsClient = UpsClientFactory.createUpsClient();
    private Callback callback;
    private AliPlayerAbility aliPlayerAbility;
    /**
     * Set once in the constructor and handed unchanged to every request; on success it holds H263,
     * H264 and H265 entries in that order.
     */
    private List<FormatAbility> mFormatAblityList;

    public AliPlayerUpsClientImpl(Context context, AliPlayerUpsClientParam aliPlayerUpsClientParam) throws AliPlayerException {

        // Checked before anything is read from the parameter, so no UPS init happens for a null
        // input.
        if (aliPlayerUpsClientParam == null)
            throw new AliPlayerException(AliPlayerException.ErrorCode.AliPlayerUps_Param_Error, "");

        UpsClientParam upsClientParam = new UpsClientParam(context, aliPlayerUpsClientParam.getUpsDomain(),
                aliPlayerUpsClientParam.getCcode(),
                aliPlayerUpsClientParam.getUtid(),
                aliPlayerUpsClientParam.getTmallPid(),
                aliPlayerUpsClientParam.getServerEnv(),
                aliPlayerUpsClientParam.getAuthCode(),
                aliPlayerUpsClientParam.getAppVersion(),
                aliPlayerUpsClientParam.isUseHttps(),
                aliPlayerUpsClientParam.getConnectTimeOut(),
                aliPlayerUpsClientParam.getReadTimeOut(),
                aliPlayerUpsClientParam.getAntiTheftChainClientType(),
                aliPlayerUpsClientParam.getUserAgent());

        // The OkHttpClient is not a constructor argument, so it is set on the param object before
        // init receives it.
        upsClientParam.setOkHttpClient(aliPlayerUpsClientParam.getOkHttpClient());

        upsClient.init(upsClientParam);

        aliPlayerAbility = AliPlayerFactory.createAliPlayerAbility(context);
        // A null list is passed on to every request when the ability could not be created or its
        // string is not valid JSON.
        mFormatAblityList = aliPlayerAbility != null ? parseAblility(aliPlayerAbility.getAbility()) : null;

    }


    @Override
    public void getVideoMetaByUpsParams(UpsParams upsParams, final Callback callback) {

        // The listener uses the callback argument of this call, not the field, so concurrent
        // requests each report to their own caller.
        upsClient.requesetUpsInfo(upsParams, mFormatAblityList, new OnRequestUpsInfoListerner() {
            @Override
            public void onRequestSucc(UpsInfoDelegate upsInfoDelegate) {
                ApLog.d(TAG, "onRequestSucc");
                // Only IOException from the callback is caught here and printed; other exceptions
                // go back to the UPS listener.
                try {
                    VideoMeta videoMeta = new VideoMeta();
                    videoMeta.setUpsInfoDelegate(upsInfoDelegate);
                    callback.onUpsOk(videoMeta);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(ErrorCodeType errorCodeUps, int errorCodeSub, String errorMsg, UpsInfoDelegate upsInfoDelegate) {

                ApLog.e(TAG, "onRequestFail:" + errorCodeSub);

                // The failure info still carries a VideoMeta wrapping whatever delegate the
                // failure returned.
                VideoMeta videoMeta = new VideoMeta();
                videoMeta.setUpsInfoDelegate(upsInfoDelegate);

                // The UPS error type is passed through as is, while the numeric sub code is mapped
                // into the SDK's code space using the UPS module type.
                callback.onUpsFailed(new AliUpsClientErrorInfo(errorCodeUps,
                        ModuleCode2SDKCode.convert(UpsModuleType.ModuleType_Ups, errorCodeSub),
                        errorMsg, videoMeta));
            }
        });

    }

    @Override
    public void reportAtcLog(AtcLogType logType) {
        upsClient.reportAtcLog(logType);
    }

    @Override
    public void release() {

    }

    private List<FormatAbility> parseAblility(String ability) {

        ApLog.d(TAG, "parseAblility:", ability);
        // Starts empty and gets exactly one entry per codec, or is replaced by null on a JSON
        // failure.
        List<FormatAbility> formatAblityList = new ArrayList<FormatAbility>();

        JSONObject abilityobject = null;
        try {
            // A string that is not a JSON object fails here, before any codec is added.
            abilityobject = new JSONObject(ability);
            // The order is H263, H264, H265; any JSONException drops the whole list to null, not
            // just one codec.
            formatAblityList.add(parseToFormatAbility(CodecType.H263, abilityobject));
            formatAblityList.add(parseToFormatAbility(CodecType.H264, abilityobject));
            formatAblityList.add(parseToFormatAbility(CodecType.H265, abilityobject));
        } catch (JSONException e) {
            e.printStackTrace();
            ApLog.w(TAG, "parseAblility failed");
            formatAblityList = null;
        }
        return formatAblityList;

    }

    /**
     * Parses "key:value" pairs split by commas, for example "enable:1,width:1920" gives {enable=1,
     * width=1920}; a part with no colon or a non-integer value throws.
     */
    private Map<String, Integer> stringToMap(String verticaVideoFormat) {

        // Callers in this class only pass non-null strings; a null result makes parseWidthHeight
        // keep the ability unchanged.
        if (verticaVideoFormat == null) {
            ApLog.d(TAG, "stringToMap get null");
            return null;
        }

        String[] paramValues = verticaVideoFormat.split(",");
        String[] valuesArray = null;
        Map<String, Integer> paramMap = new HashMap<String, Integer>();
        for (String part : paramValues) {
            // "width:1920" splits into ["width", "1920"]. A part without a colon throws
            // ArrayIndexOutOfBoundsException and "width:abc" throws NumberFormatException; neither
            // is a JSONException, so they escape parseAblility and the constructor. A repeated key
            // keeps its last value.
            valuesArray = part.split(":");
            paramMap.put(valuesArray[0], Integer.valueOf(valuesArray[1]));
        }

        return paramMap;
    }

    private FormatAbility parseToFormatAbility(CodecType codecType, JSONObject abilityobject) throws JSONException {

        FormatAbility formatAbility = new FormatAbility();
        formatAbility.codecType = codecType;

        // Returns an ability carrying only the codec type and default fields.
        if (abilityobject == null) {
            return formatAbility;
        }

        // Keys are "hw_" or "sw_" followed by the codec's descript text; a missing key just skips
        // that source.
        String hwkey = "hw_" + codecType.descript;
        String swkey = "sw_" + codecType.descript;
        String hwvalue = null;
        String swvalue = null;

        if (abilityobject.has(hwkey)) {
            hwvalue = abilityobject.getString(hwkey);
        }

        if (abilityobject.has(swkey)) {
            swvalue = abilityobject.getString(swkey);
        }

        // Hardware values are read first, then software; maxima only grow, so the result is the
        // larger of the two.
        if (hwvalue != null) {
            formatAbility = parseWidthHeight(formatAbility, stringToMap(hwvalue));
        }

        if (swvalue != null) {
            // With hardware "enable:1,width:1920,height:1080" and software
            // "enable:1,width:3840,height:2160" the software pass raises the maxima to 3840x2160,
            // while isEnable stays true from the first pass.
            formatAbility = parseWidthHeight(formatAbility, stringToMap(swvalue));
        }

        // For an enabled H265 entry both flag keys must be present, or getInt throws and
        // parseAblility returns null.
        if (formatAbility.isEnable) {
            if (formatAbility.codecType == CodecType.H265) {
                int m5venable = 0;
                // Only the exact value 1 turns M5V on; 0, 2 or any other number leaves it off.
                m5venable = abilityobject.getInt(CONFIG_KEY_M5V);
                if (m5venable == 1) {
                    formatAbility.isM5vEnable = true;
                } else {
                    formatAbility.isM5vEnable = false;
                }
                int hlsenable = 0;
                hlsenable = abilityobject.getInt(CONFIG_KEY_HLS);
                // The HLS flag uses the opposite test: any nonzero value turns it on, and only 0
                // turns it off.
                if (hlsenable == 0) {
                    formatAbility.isHlsEnable = false;
                } else {
                    formatAbility.isHlsEnable = true;
                }
            }
        }
        return formatAbility;
    }

    private FormatAbility parseWidthHeight(FormatAbility formatAbility, Map<String, Integer> paramMap) {
        if (paramMap == null) {
            return formatAbility;
        }

        // Enable, width and height are unboxed, so a map missing any of them throws
        // NullPointerException; with enable not 1 the ability is left unchanged.
        if (paramMap.get(CONFIG_KEY_ENABLE) == 1) {//如果enable为1，支持，判断分辨率的大小
            formatAbility.isEnable = true;
            // Width and height are raised independently, so the maxima can come from different
            // sources: hardware 4096x2160 and software 3840x2304 give 4096x2304.
            if (paramMap.get(CONFIG_KEY_WIDTH) > formatAbility.maxWidth) {
                formatAbility.maxWidth = paramMap.get(CONFIG_KEY_WIDTH);
            }

            if (paramMap.get(CONFIG_KEY_HEIGHT) > formatAbility.maxHeight) {
                formatAbility.maxHeight = paramMap.get(CONFIG_KEY_HEIGHT);
            }
            // Logged only when the entry was enabled, with the running maxima after this source
            // was applied.
            ApLog.d(TAG, "parseWidthHeight,ability:", String.valueOf(formatAbility.codecType), ";maxwidth:", String.valueOf(formatAbility.maxWidth), ";maxheight:", String.valueOf(formatAbility.maxHeight));
        }

        return formatAbility;
    }
}
