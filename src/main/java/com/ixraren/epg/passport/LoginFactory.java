/*
 * Builds the password-login POST body, turns the login server's encoded reply into a
 * UserLoginInfo, and formats the QR-code login address. getPostArgs packs the caller's arguments
 * as form pairs. analysisContent reads the whole response as UTF-8 text, passes it through
 * LoginDes3Util.decode and parses the JSON. Only when errorCode is 0 does it fill a UserInfo from
 * the result object's userprofile, vipinfo and accountinfo sections and its token.
 */
package com.ixraren.epg.passport;

import android.util.Log;

import com.ixraren.epg.HttpFactoryBase;
import com.ixraren.epg.utils.CIBNUtils;
import com.ixraren.epg.utils.LoginDes3Util;
import com.ixraren.epg.utils.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginFactory extends HttpFactoryBase<UserLoginInfo> {
    /**
     * Type codes expected in the first argument of getPostArgs; only TYPE_LOGIN_PASSWORD produces
     * a request body.
     */
    public static final int TYPE_LOGIN_PASSWORD = 1;
    public static final int TYPE_LOGIN_TOKEN = 2;

    /**
     * 生成扫码登录URL
     */
    public static String createQRLoginURI(String uuid) {
        // Example: uuid abc gives QR_LOGIN followed by ?uuid=abc&from=launcher_v2&type=login, with
        // the uuid inserted as given.
        return String.format("%s?uuid=%s&from=launcher_v2&type=login", UriUtils.QR_LOGIN, uuid);
    }

    @Override
    protected String createUri(List<String> param) {
        // 此处不适用
        return null;
    }

    @Override
    protected ArrayList<NameValuePair> getPostArgs(Object... param) {
        // Needs at least five arguments, since param[4] is read here before the type check; the
        // password in param[2] is masked in the log.
        Log.d("loginFactory", "s1=" + param[1] + " s2=***" + " s3=" + param[3] + " s4=" + param[4]);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // param[0] must be an Integer type code; any value other than TYPE_LOGIN_PASSWORD returns
        // null instead of a list.
        if ((Integer) param[0] == TYPE_LOGIN_PASSWORD) {
            params.add(new BasicNameValuePair("username", (String) param[1]));
            params.add(new BasicNameValuePair("password", (String) param[2]));
            params.add(new BasicNameValuePair("version", (String) param[3]));
            params.add(new BasicNameValuePair("uid", (String) param[4]));
        } else {
            params = null;
        }

        return params;
    }

    @Override
    protected UserLoginInfo analysisContent(InputStream stream) throws IOException {
        UserLoginInfo loginInfo = null;
        // A read failure throws IOException to the caller, because this call sits outside the try
        // below.
        String result = inputStream2String(stream);
        // Any decode, JSON or missing-key error is caught and printed. Before UserLoginInfo is
        // created the method returns null; after that it returns a partly filled object.
        try {
            JSONObject jsonResult = new JSONObject(LoginDes3Util.decode(result));
            loginInfo = new UserLoginInfo();

            loginInfo.message = jsonResult.getString("message");
            loginInfo.errCode = jsonResult.getInt("errorCode");
            Log.d("loginFactory", "loginInfo.errCode=" + loginInfo.errCode + " message=" + loginInfo.message);
            // A nonzero errorCode leaves userInfo null, so callers get only errCode and message.
            if (loginInfo.errCode == 0) {
                loginInfo.userInfo = new UserInfo();
                JSONObject resultObj = jsonResult.getJSONObject("result");
                JSONObject userProfileObj = resultObj.getJSONObject("userprofile");
                JSONObject vipinfoObj = resultObj.getJSONObject("vipinfo");
                JSONObject accountinfo = resultObj.getJSONObject("accountinfo");

                Log.d("loginFactory", "userprofile=" + userProfileObj + " vipinfo=" + vipinfoObj);

                loginInfo.userInfo.username = userProfileObj.getString("username");
                // Example: level 3 becomes Lv3.
                loginInfo.userInfo.userLevel = "Lv" + userProfileObj.getString("level");
                loginInfo.userInfo.nickname = userProfileObj.getString("nickname");
                loginInfo.userInfo.userid = accountinfo.getString("ppuid");
                loginInfo.userInfo.token = resultObj.getString("token");
                // Removes the spaces, tabs, carriage returns and newlines from the token, so ab c
                // followed by a newline becomes abc.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(loginInfo.userInfo.token);
                loginInfo.userInfo.token = m.replaceAll("");
                String facepic = userProfileObj.getString("facepic");
                // When the CIBN flag is set, the avatar link's host is switched to the other
                // passport face host; otherwise the link is kept as sent.
                if (CIBNUtils.isCibnFlag()) {
                    facepic = facepic.replace("face.passport-a.example", "face.passport-b.example");
                }
                loginInfo.userInfo.userPic = facepic;
                loginInfo.userInfo.vipType = vipinfoObj.getInt("viptype");
                // These flags arrive as integers, where 1 means true and any other value means
                // false; isvalid below follows the same rule.
                loginInfo.userInfo.isYearVip = vipinfoObj.getInt("isyearvip") == 1;
                loginInfo.userInfo.vipValidDate = vipinfoObj.getString("validdate");
                loginInfo.userInfo.isVipValid = vipinfoObj.getInt("isvalid") == 1;
                loginInfo.userInfo.vipgrade = vipinfoObj.getInt("grade");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginInfo;
    }

    /**
     * Copies the stream one byte at a time until end of stream and decodes the bytes as UTF-8; the
     * stream is not closed here.
     */
    private String inputStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        while ((i = is.read()) != -1) {
            baos.write(i);
        }

        return baos.toString("UTF-8");
    }

}
