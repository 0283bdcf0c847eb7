/*
 * Resolves a chengzivr.com page URL to a playable download URL by calling the site's detail API
 * with a DES-encrypted request. parse takes a numeric video id and a category id from the page URL
 * into a ChengziRequest. It builds a JSON payload with the current time in seconds, encrypts and
 * Base64-encodes it with encryptDes, and posts it form-encoded. decryptDes turns the Base64 reply
 * back into JSON, and the first content entry's download_url becomes both the SD and HD result. A
 * player User-Agent header is then recorded for the page URL through setUrlExtras, and
 * ParserException code 8 is thrown when no id or no URL is found.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Base64;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChengziParser extends BaseVideoParser{
    /**
     * Extras passed to setUrlExtras; parse stores the serialized header under the key httpHeader,
     * replacing the value from any earlier call on the same instance.
     */
    protected HashMap headers = new HashMap();

    /**
     * Encrypts the UTF-8 bytes with DES/CBC/PKCS5Padding (mode 1 is Cipher.ENCRYPT_MODE) and
     * returns default-flag Base64; any failure is printed and yields the empty fallback instead of
     * an exception.
     */
    private static String encryptDes(String text) {
        String fallback = "";
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(1, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("".getBytes("UTF-8"))), new IvParameterSpec("".getBytes("UTF-8")));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), 0);
        } catch (Throwable th) {
            th.printStackTrace();
            return fallback;
        }
    }

    /**
     * Inverse of encryptDes: Base64-decodes, then decrypts (mode 2 is Cipher.DECRYPT_MODE); key,
     * IV and plaintext use the platform default charset here rather than UTF-8. Malformed Base64
     * or any cipher failure is printed and returns the empty fallback.
     */
    private static String decryptDes(String text) {
        String fallback = "";
        try {
            byte[] decoded = Base64.decode(text, 0);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(2, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("".getBytes())), new IvParameterSpec("".getBytes()));
            return new String(cipher.doFinal(decoded));
        } catch (Throwable th) {
            th.printStackTrace();
            return fallback;
        }
    }


    @Override
    public final boolean matches(Uri uri) {
        // Accepts only non-null URIs whose lowercased host contains chengzivr.com anywhere, so
        // subdomains such as app.chengzivr.com match as well.
        if (uri == null || Utility.stringIsEmpty(uri.getHost()) || uri.getHost().toLowerCase().indexOf("chengzivr.com") < 0) {
            return false;
        }
        return true;
    }


    @Override
    public final HashMap parse(Uri uri) {
        ChengziRequest request = null;
        HashMap pairs = new HashMap();
        String url = uri.toString();
        try {
            request = new ChengziRequest(this);
            if (!Utility.stringIsEmpty(url)) {
                // Captures the digits before html with the dot optional, so a path ending in
                // /12345.html yields 12345.
                String[] videoIdMatch = RegexUtil.match("/([\\d]+)[\\.]?html", url);
                String[] cateIdMatch = RegexUtil.match("", url);
                // Both ids must be non-empty to be copied; otherwise they keep the request's empty
                // defaults and the check below rejects the URL.
                if (!(Utility.stringIsEmpty(videoIdMatch[1]) || Utility.stringIsEmpty(cateIdMatch[1]))) {
                    request.videoId = videoIdMatch[1];
                    request.cateId = cateIdMatch[1];
                }
            }
        }catch (ParserException e) {
            e.printStackTrace();
            request = null;
        }
        // A ParserException while matching discards the request, so that case and a missing video
        // id both end in code 8.
        if (request == null || Utility.stringIsEmpty(request.videoId)) {
            throw new ParserException(8, "info is null");
        }
        if (pairs.size() == 0) {
            try {
                // The payload carries whole seconds, for example 5500 ms becomes 5.
                long currentSeconds = System.currentTimeMillis()/1000;
                String encrypted = encryptDes("{\"video_id\":\"" + request.videoId + "\",\"current_time\":\"" + currentSeconds + "\",\"system\":\"1\",\"cate_id\":\"" + request.cateId + "\"}");
                String body;
                try {
                    // URL-encoding is needed because Base64 output may contain '+', '/', '=' and
                    // line breaks that a form body would otherwise misread.
                    body = "content=" + URLEncoder.encode(encrypted, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this raw fallback is
                    // not expected to run.
                    body = "content=" + encrypted;
                }
                getHttpClient();
                // Sends the extra chengzivr: 1 header; the reply is treated as Base64 ciphertext
                // for decryptDes.
                String response = HttpUtil.post("http://app.chengzivr.com/video/detail", body, new BasicHeader("User-Agent", ""), new BasicHeader("chengzivr", "1"));
                if (!Utility.stringIsEmpty(response)) {
                    String decrypted = decryptDes(response);
                    try {
                        // Only the first element of content is read; a missing or empty array or a
                        // non-object entry leaves pairs empty.
                        JSONArray contentArray = new JSONObject(decrypted).optJSONArray("content");
                        if (contentArray != null && contentArray.length() > 0) {
                            JSONObject item = contentArray.optJSONObject(0);
                            if (item != null) {
                                decrypted = item.optString("download_url");
                                if (!Utility.stringIsEmpty(decrypted)) {
                                    // The single URL is published under both SD and HD so either
                                    // definition plays the same stream.
                                    pairs.put(VideoDefinition.VideoDefinition_SD, decrypted);
                                    pairs.put(VideoDefinition.VideoDefinition_HD, decrypted);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ParserException e) {
                e.printStackTrace();
            }
        }
        // Network, decryption and JSON failures above are only logged, so they surface here as
        // code 8.
        if (pairs.size() <= 0) {
            throw new ParserException(8, "result is zero");
        }
        HashMap headerMap = new HashMap();
        // buildHttpHeader serializes this map, and the result is stored only when it is non-empty.
        headerMap.put("User-Agent", "stagefright/1.2 (Linux;Android 4.4.4)");
        String headerString = buildHttpHeader(headerMap);
        if (!Utility.stringIsEmpty(headerString)) {
            this.headers.put("httpHeader", headerString);
            setUrlExtras(uri.toString(), this.headers);
        }
        return pairs;

    }
}
