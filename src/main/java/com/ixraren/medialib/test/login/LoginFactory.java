/*
 * Builds login requests and turns login responses into UserLoginInfo objects. Element 0 of the
 * query or argument list picks the mode. TYPE_LOGIN_PASSWORD sends credentials as POST form fields
 * to a fixed URL. TYPE_LOGIN_TOKEN fills eight values into the LOGIN_URL_FOR_TOKEN template and
 * gets no form fields. Responses on the HTTP path are buffered, decoded by LoginDes3Util and
 * parsed by analysisContent, while QR-code login results arrive as plain JSON and go through
 * analysisQrdContent with the same field mapping.
 */
package com.ixraren.medialib.test.login;

import android.text.TextUtils;
import android.util.Log;

import com.ixraren.epg.HttpFactoryBase;
import com.ixraren.epg.passport.UserInfo;
import com.ixraren.epg.passport.UserLoginInfo;
import com.ixraren.epg.utils.LoginDes3Util;
import com.ixraren.epg.utils.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * login http请求工厂
 */
public class LoginFactory extends HttpFactoryBase<UserLoginInfo> {
    /**
     * Mode values compared against element 0 of both the query list and the post argument list.
     */
    public static final String TYPE_LOGIN_PASSWORD = "1";
    public static final String TYPE_LOGIN_TOKEN = "2";
    private static final String TAG = "LoginFactory";

    @SuppressWarnings("deprecation")
    @Override
    protected String createUri(List<String> query) {
        // Stays empty when element 0 matches neither mode, so the caller then receives an empty
        // URI.
        String url = "";
        if (TYPE_LOGIN_PASSWORD.equals(query.get(0))) {
            url = UriUtils.LoginUrl + "v3/login/ex_login.do?&format=json";
        }
        if (TYPE_LOGIN_TOKEN.equals(query.get(0))) {
            // Needs at least nine elements. Only element 1 is URL-encoded; elements 2 to 8 are
            // inserted into the template as given.
            url = String.format(UriUtils.LOGIN_URL_FOR_TOKEN, URLEncoder.encode(query.get(1)),
                    query.get(2), query.get(3), query.get(4), query.get(5), query.get(6),
                    query.get(7), query.get(8));
        }

        Log.d(TAG, "uri=" + url);
        return url;
    }

    @Override
    protected ArrayList<NameValuePair> getPostArgs(Object... args0) {
        // args0[0] must be the ArrayList<String> of parameters. Indices 1 to 9 map in order to the
        // form fields below, so password mode needs ten elements.
        ArrayList<String> args = (ArrayList<String>) args0[0];
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        if (TYPE_LOGIN_PASSWORD.equals(args.get(0))) {
            // The password at index 2 is masked in the log; every other field is logged as is.
            Log.d(TAG, "s1=" + args.get(1) + " s2=" + "***" + " s3=" + args.get(3) + " s4="
                    + args.get(4) + " s5=" + args.get(5) + " s6=" + args.get(6) + " s7="
                    + args.get(7) + " s8=" + args.get(8) + " s9=" + args.get(9));
            params.add(new BasicNameValuePair("username", args.get(1)));
            params.add(new BasicNameValuePair("password", args.get(2)));
            params.add(new BasicNameValuePair("uid", args.get(3)));
            params.add(new BasicNameValuePair("from", args.get(4)));
            params.add(new BasicNameValuePair("appplt", args.get(5)));
            params.add(new BasicNameValuePair("appid", args.get(6)));
            params.add(new BasicNameValuePair("appver", args.get(7)));
            params.add(new BasicNameValuePair("devicetype", args.get(8)));
            params.add(new BasicNameValuePair("channel", args.get(9)));
        } else {
            // Modes other than password login yield null instead of an empty parameter list.
            params = null;
        }
        return params;
    }

    @Override
    protected UserLoginInfo analysisContent(InputStream stream) throws IOException {
        // The whole body is buffered as one UTF-8 string, then passed through LoginDes3Util.decode
        // before JSON parsing.
        String result = inputStream2String(stream);
        // Stays null if decoding or JSON construction throws. If a later lookup throws, the partly
        // filled object created below is returned instead.
        UserLoginInfo loginInfo = null;
        try {
            String jsonResult = LoginDes3Util.decode(result);
            JSONObject jObj = new JSONObject(jsonResult);
            loginInfo = new UserLoginInfo();
            loginInfo.message = jObj.getString("message");
            // Only errorCode 0 fills userInfo. Any other code returns an object with just message
            // and errCode set, and userInfo is not assigned.
            loginInfo.errCode = jObj.getInt("errorCode");
            Log.d(TAG, "loginInfo.errCode=" + loginInfo.errCode + " message=" + loginInfo.message);
            if (loginInfo.errCode == 0) {
                loginInfo.userInfo = new UserInfo();
                // result, userprofile, vipinfo and accountinfo are all required. getJSONObject
                // throws if any is missing, which ends parsing through the catch block.
                JSONObject resultObj = jObj.getJSONObject("result");
                JSONObject userProfileObj = resultObj
                        .getJSONObject("userprofile");
                JSONObject vipinfoObj = resultObj.getJSONObject("vipinfo");
                JSONObject accountinfo = resultObj
                        .getJSONObject("accountinfo");

                Log.d(TAG, "resultObj=" + resultObj);

                loginInfo.userInfo.username = userProfileObj
                        .getString("username");
                // The level is prefixed, so level "3" becomes "Lv3".
                loginInfo.userInfo.userLevel = "Lv"
                        + userProfileObj.getString("level");
                loginInfo.userInfo.nickname = userProfileObj
                        .getString("nickname");
                loginInfo.userInfo.userid = accountinfo
                        .getString("ppuid");

                loginInfo.userInfo.token = resultObj.getString("token");
                // Strips all whitespace from the token. The \s* alternative already covers tab, CR
                // and LF, and its empty matches replace nothing, so " ab\nc " becomes "abc".
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(loginInfo.userInfo.token);
                loginInfo.userInfo.token = m.replaceAll("");

                String facepic = userProfileObj
                        .getString("facepic");
                // Swaps one passport host name for another inside the avatar URL before storing
                // it.
                facepic = facepic.replace("face.passport.legacy.example", "face.passport.ott.example");
                loginInfo.userInfo.userPic = facepic;

                // The vipinfo fields are optional, and an absent key leaves the matching UserInfo
                // field untouched.
                if (vipinfoObj.has("viptype")) {
                    loginInfo.userInfo.vipType = vipinfoObj
                            .getInt("viptype");
                }

                if (vipinfoObj.has("grade")) {
                    loginInfo.userInfo.vipgrade = vipinfoObj
                            .getInt("grade");
                }

                if (vipinfoObj.has("isyearvip")) {
                    loginInfo.userInfo.isYearVip = vipinfoObj
                            .getInt("isyearvip") == 1;
                }

                if (vipinfoObj.has("isvalid")) {
                    loginInfo.userInfo.isVipValid = vipinfoObj
                            .getInt("isvalid") == 1;
                }
                if (vipinfoObj.has("validates")) {
                    JSONArray vipValidDateArr = vipinfoObj
                            .getJSONArray("validates");
                    if (vipValidDateArr != null && vipValidDateArr.length() > 0) {
                        for (int i = 0; i < vipValidDateArr.length(); i++) {
                            // Takes the validate string of the first entry whose grade equals
                            // vipgrade. For example, vipgrade 2 with entries of grade 1 then 2
                            // picks the second entry. If no entry matches, vipValidDate is not
                            // set.
                            if (loginInfo.userInfo.vipgrade == vipValidDateArr.getJSONObject(i)
                                    .getInt("grade")) {
                                loginInfo.userInfo.vipValidDate = vipValidDateArr.getJSONObject(i)
                                        .getString("validate");
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any decode, parse or lookup failure is logged and swallowed, so callers see only the
            // return value and never a JSON exception.
            Log.e(TAG, "analysisContent(InputStream stream)", e);
        }
        return loginInfo;
    }

    /**
     * Parses a QR-login result that is already plain JSON, with no LoginDes3Util decoding. A null
     * or empty string returns null without parsing. The mapping below mirrors analysisContent
     * field for field.
     */
    public UserLoginInfo analysisQrdContent(String cmd) throws IOException {
        UserLoginInfo loginInfo = null;
        if (cmd != null && !TextUtils.isEmpty(cmd)) {
            try {
                String jsonResult = cmd;
                JSONObject jObj = new JSONObject(jsonResult);
                loginInfo = new UserLoginInfo();
                loginInfo.message = jObj.getString("message");
                loginInfo.errCode = jObj.getInt("errorCode");
                Log.d(TAG, "loginInfo.errCode=" + loginInfo.errCode + " message="
                        + loginInfo.message);
                if (loginInfo.errCode == 0) {
                    loginInfo.userInfo = new UserInfo();
                    JSONObject resultObj = jObj.getJSONObject("result");
                    JSONObject userProfileObj = resultObj
                            .getJSONObject("userprofile");
                    JSONObject vipinfoObj = resultObj
                            .getJSONObject("vipinfo");
                    JSONObject accountinfo = resultObj
                            .getJSONObject("accountinfo");

                    Log.d(TAG, "resultObj=" + resultObj);

                    loginInfo.userInfo.username = userProfileObj
                            .getString("username");
                    loginInfo.userInfo.userLevel = "Lv"
                            + userProfileObj.getString("level");
                    loginInfo.userInfo.nickname = userProfileObj
                            .getString("nickname");
                    loginInfo.userInfo.userid = accountinfo
                            .getString("ppuid");

                    loginInfo.userInfo.token = resultObj.getString("token");
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher m = p.matcher(loginInfo.userInfo.token);
                    loginInfo.userInfo.token = m.replaceAll("");

                    String facepic = userProfileObj
                            .getString("facepic");
                    facepic = facepic.replace("face.passport.legacy.example", "face.passport.ott.example");
                    loginInfo.userInfo.userPic = facepic;

                    // As above, missing vipinfo keys leave the UserInfo fields as they were.
                    if (vipinfoObj.has("viptype")) {
                        loginInfo.userInfo.vipType = vipinfoObj
                                .getInt("viptype");
                    }

                    if (vipinfoObj.has("grade")) {
                        loginInfo.userInfo.vipgrade = vipinfoObj
                                .getInt("grade");
                    }

                    if (vipinfoObj.has("isyearvip")) {
                        loginInfo.userInfo.isYearVip = vipinfoObj
                                .getInt("isyearvip") == 1;
                    }

                    if (vipinfoObj.has("isvalid")) {
                        loginInfo.userInfo.isVipValid = vipinfoObj
                                .getInt("isvalid") == 1;
                    }
                    if (vipinfoObj.has("validates")) {
                        JSONArray vipValidDateArr = vipinfoObj
                                .getJSONArray("validates");
                        if (vipValidDateArr != null && vipValidDateArr.length() > 0) {
                            // Same first-match grade lookup as in analysisContent; the loop stops
                            // at the first equal grade.
                            for (int i = 0; i < vipValidDateArr.length(); i++) {
                                if (loginInfo.userInfo.vipgrade == vipValidDateArr.getJSONObject(i)
                                        .getInt("grade")) {
                                    loginInfo.userInfo.vipValidDate = vipValidDateArr
                                            .getJSONObject(i).getString(
                                                    "validate");
                                    break;
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Failures are logged. loginInfo is then null or partly filled, depending on where
                // parsing stopped.
                Log.e(TAG, "analysisQrdContent(String cmd)", e);
            }
        }
        return loginInfo;
    }

    /**
     * Reads one byte at a time and decodes only after end of stream, so multi-byte UTF-8
     * characters are never split across reads. The stream is not closed here.
     */
    private String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        while ((i = is.read()) != -1) {
            baos.write(i);
        }
        return baos.toString("UTF-8");
    }

    public static String createQRLoginURI(String qrdData) {
        // qrdData is inserted as given, so "abc" yields QR_LOGIN followed by
        // "?uuid=abc&from=launcher_v2&type=login".
        return String.format("%s?uuid=%s&from=launcher_v2&type=login", UriUtils.QR_LOGIN, qrdData);
    }
}
