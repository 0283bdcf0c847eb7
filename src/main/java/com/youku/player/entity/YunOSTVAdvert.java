/*
 * Turns the body of a TV ad-prefetch gateway response into an AdInfo in two parsing steps. First
 * the whole body is parsed into this envelope class, then the envelope's result.model string is
 * parsed again as separate JSON into AdInfo. The kind of body is chosen by substring search before
 * any parsing, and each rejection or parse failure is logged and ends in null, so callers need
 * only a null check.
 */
package com.youku.player.entity;

import android.text.TextUtils;

import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.JSONParser;
import com.youku.player.base.utils.JSONUtil;

import java.io.IOException;

/**
 * 获取预拉取广告的数据 (TV);
 */
public class YunOSTVAdvert {
    public static final String TAG = "YunOSTVAdvert";
    /**
     * Error envelope; parserYunTVUnifiedResponse logs a body containing this key without parsing
     * it.
     */
    public Error_response error_response;// 接口错误
    /**
     * Success envelope, whose result carries the success flag, the source tag and the model string
     * that holds the ad JSON.
     */
    public Yunos_tv_advert_site_ykott_get_response yunos_tv_advert_site_ykott_get_response;// 接口成功

    public static class Error_response {
        public String request_id;
        public String msg;
        public String code;
        public String sub_code;
    }

    public static class Yunos_tv_advert_site_ykott_get_response {
        public int skipTime;
        public Result result;
        public int sid;
        public String title;
        public int duration;
        public String request_id;

        /**
         * model holds a JSON document as text, which the parser decodes a second time into AdInfo.
         */
        public static class Result {
            public boolean success;
            public String msg_info;
            public String msg_code;
            public String model;
            public String from;
        }
    }

    public static AdInfo parserYunTVUnifiedResponse(String responseContent) {
        if (!TextUtils.isEmpty(responseContent)) {
            // Checked first, so a body containing both keys is treated as an error and yields
            // null.
            if (responseContent.contains("error_response")) {
                LG.e(TAG, "getPreAdvertFromYunOSTV error_response gateway error : " + responseContent);
            } else if (responseContent.contains("yunos_tv_advert_site_ykott_get_response")) {
                try {
                    YunOSTVAdvert yunOSTVAdvert = JSONUtil.consume(new JSONParser<YunOSTVAdvert>(YunOSTVAdvert.class), responseContent);
                    // The model is used only when success is true and from matches the expected
                    // source tag ignoring case; any other source is logged and skipped.
                    if (yunOSTVAdvert != null && yunOSTVAdvert.yunos_tv_advert_site_ykott_get_response != null && yunOSTVAdvert.yunos_tv_advert_site_ykott_get_response.result != null
                            && yunOSTVAdvert.yunos_tv_advert_site_ykott_get_response.result.success && "YOUKU".equalsIgnoreCase(yunOSTVAdvert.yunos_tv_advert_site_ykott_get_response.result.from)) {
                        if (!TextUtils.isEmpty(yunOSTVAdvert.yunos_tv_advert_site_ykott_get_response.result.model)) {
                            String model = yunOSTVAdvert.yunos_tv_advert_site_ykott_get_response.result.model;
                            LG.dl(TAG, "getPreAdvertFromYunOSTV yunos_tv_advert_site_ykott_get_response model : " + model);
                            try {
                                // A failure of this inner parse is caught just below and falls
                                // through to the final return null instead of reaching the outer
                                // handlers.
                                AdInfo youku_adInfo = JSONUtil.consume(new JSONParser<AdInfo>(AdInfo.class), model);
                                LG.d(TAG, "getPreAdvertFromYunOSTV yunos_tv_advert_site_ykott_get_response youku_adInfo finish. ");
                                return youku_adInfo;
                            } catch (PlayerException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            LG.e(TAG, "getPreAdvertFromYunOSTV yunos_tv_advert_site_ykott_get_response skip : " + responseContent);
                        }
                    } else {
                        LG.e(TAG, "getPreAdvertFromYunOSTV yunos_tv_advert_site_ykott_get_response skip : " + responseContent);
                    }
                } catch (PlayerException e1) {
                    // These handlers cover the envelope-level parse. The last one also catches any
                    // other exception, including one thrown by the inner parse, so nothing escapes
                    // to the caller.
                    e1.printStackTrace();
                    LG.e(TAG, "getPreAdvertFromYunOSTV yunos_tv_advert_site_ykott_get_response PlayerException ");
                } catch (IOException e1) {
                    e1.printStackTrace();
                    LG.e(TAG, "getPreAdvertFromYunOSTV yunos_tv_advert_site_ykott_get_response IOException ");
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    LG.e(TAG, "getPreAdvertFromYunOSTV yunos_tv_advert_site_ykott_get_response ParseException ");
                } catch (Exception e) {
                    e.printStackTrace();
                    LG.e(TAG, "getPreAdvertFromYunOSTV yunos_tv_advert_site_ykott_get_response Exception ");
                }
            } else {
                LG.e(TAG, "getPreAdvertFromYunOSTV others responseContent ");
            }
        } else {
            LG.e(TAG, "getPreAdvertFromYunOSTV responseContent null. ");
        }
        // Reached by every path except the return of a parsed AdInfo.
        return null;
    }
}
