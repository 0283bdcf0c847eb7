/*
 * Fetches a play description over HTTP and turns its XML into a PlayObj with channel, live, point,
 * file, stream, dt and logo parts. syncDownloadBoxpaly walks a fixed host list and sets host
 * before each attempt. createUri builds the boxplay.api URL from that host and writes the shared
 * UriUtils.Play_Type; doNetworkRequest fetches the body, keeps it in playRes and hands it to
 * analysisContent. xmlStartElement and xmlEndElement build the tree through the object fields,
 * using preTag to decide which parent an item, url or text child belongs to. The dt and logo
 * handlers write to the playObj field that createContent fills rather than to the content
 * argument, so createContent must run before those tags arrive.
 */
package com.ixraren.epg.play;

import android.util.Log;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.play.model.BoxPlay;
import com.ixraren.epg.play.model.ChannelObj;
import com.ixraren.epg.play.model.DtObj;
import com.ixraren.epg.play.model.File;
import com.ixraren.epg.play.model.FileItem;
import com.ixraren.epg.play.model.LiveObj;
import com.ixraren.epg.play.model.Logo;
import com.ixraren.epg.play.model.PlayObj;
import com.ixraren.epg.play.model.Point;
import com.ixraren.epg.play.model.PointItem;
import com.ixraren.epg.play.model.Stream;
import com.ixraren.epg.utils.UriUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the boxplay XML into one PlayObj; the parser fields keep state between callbacks, so one
 * instance serves one request.
 */
public class PlayFactory extends HttpXmlFactoryBase<PlayObj> {

    /**
     * Primary host, the first entry of the retry order in syncDownloadBoxpaly.
     */
    private static final String PALY_HOST = UriUtils.PlayHost;
    private static final String BACKUP_HOST1 = "http://203.0.113.1/";
    private static final String BACKUP_HOST2 = "http://203.0.113.2/";
    /**
     * Second host in the retry order.
     */
    private static final String CDN_HOST = UriUtils.CDNHost;
    /**
     * Raw body of the most recent 200 response read by doNetworkRequest, copied into sourceRes on
     * success.
     */
    private String playRes;
    /**
     * Base URL for createUri; it stays null until syncDownloadBoxpaly assigns it.
     */
    protected String host;

    /**
     * Chooses the default play type in createUri and sends userType as "1" or "0".
     */
    protected boolean isVip = false;
    /**
     * Sent as the open parameter, "1" when true and "0" otherwise.
     */
    private boolean isOpen = false;

    public PlayFactory(boolean isVip) {
        this.isVip = isVip;
    }

    public PlayFactory(boolean isVip, boolean isOpen) {
        this.isVip = isVip;
        this.isOpen = isOpen;
    }

    /**
     * Tries the play host, then the CDN, then the backup host, and stops at the first non-null
     * result; BACKUP_HOST2 is never tried.
     */
    public BoxPlay syncDownloadBoxpaly(List<String> param) throws IOException {
        // Array order is the priority order: a later host is used only when every earlier one gave
        // a null result.
        String[] arrPlayHost = {
                PALY_HOST, CDN_HOST, BACKUP_HOST1
        };
        BoxPlay result = null;
        for (String host : arrPlayHost) {
            // createUri reads this field, so it must be set before each attempt.
            this.host = host;
            result = syncDownloaDatas(param);
            if (result != null) {
                ((PlayObj)result).sourceRes = this.playRes;
                break;
            }
        }

        return result;
    }

    /**
     * The element fields below hold the most recently started object of each kind, so later tags
     * can attach children to it.
     */
    private ChannelObj channelObj;
    private LiveObj liveObj;
    private Point point;
    private List<PointItem> pointItemList;
    private PointItem pointItem;
    private File file;
    private List<FileItem> fileItemList;
    private Stream stream;
    private List<FileItem> streamItemList;
    private FileItem filetItem;
    private FileItem streamItem;
    private Logo logo;
    private Logo.LogoItem logoItem;
    private ArrayList<Logo.LogoItem> logoList;


    private PlayObj playObj;
    private List<DtObj> dtObjs;
    private DtObj dtObj;
    private HttpGet mHttpConnect;
    /**
     * Name of the last container tag started, in its original case; item, url and dt text children
     * are routed by it.
     */
    private String preTag;


    @Override
    protected PlayObj doNetworkRequest(List<String> param) {

        try {
            // createUri also rewrites the static UriUtils.Play_Type before any network call.
            String uriStr = createUri(param);
            Log.i("httpfactorybase", uriStr);
            BasicHttpParams params = new BasicHttpParams();
            // The same value serves as both the connect timeout and the read timeout.
            HttpConnectionParams.setConnectionTimeout(params, getConnectTimeout());// 设置连接超时和 Socket 超时
            HttpConnectionParams.setSoTimeout(params, getConnectTimeout());
            DefaultHttpClient httpclient = new DefaultHttpClient(params);//Http请求
            mHttpConnect = new HttpGet(uriStr);
            HttpResponse response = httpclient.execute(mHttpConnect);
            // Any other status falls through to return null, so syncDownloadBoxpaly moves on to
            // the next host.
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream _stream = null;
                // The whole body is read into memory as UTF-8 text before parsing.
                String resultStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                // The raw text is kept before parsing so it is there even if parsing fails.
                playRes = resultStr;
                // The text is encoded back to UTF-8 bytes so the parser receives a stream.
                _stream = new ByteArrayInputStream(resultStr.getBytes("UTF-8"));
                try {
                    return analysisContent(_stream);
                } finally {
                    if (_stream != null) {
                        _stream.close();
                    }
                }

            }
        } catch (MalformedURLException e) {
            Log.e("httpfactorybase", e.toString());
        } catch (IOException e) {
            Log.e("httpfactorybase", e.toString());
        }

        return null;
    }


    @Override
    protected void xmlStartElement(String name, PlayObj content, Attributes attributes) throws SAXException {
        // The error code is stored as given, and parsing continues.
        if ("error".equalsIgnoreCase(name)) {
            String code = attributes.getValue("code");
            content.setError(code);
        } else if ("channel".equalsIgnoreCase(name)) {
            channelObj = new ChannelObj();
            content.setChannelObj(channelObj);
            channelObj.setId(attributes.getValue("id"));
            // Integer.valueOf throws NumberFormatException when dur, fdn or fd is missing or not a
            // number.
            channelObj.setDur(Integer.valueOf(attributes.getValue("dur")));
            channelObj.setVt(attributes.getValue("vt"));
            channelObj.setNm(attributes.getValue("nm"));
            channelObj.setPno(attributes.getValue("pno"));
            channelObj.setFdn(Integer.valueOf(attributes.getValue("fdn")));

            channelObj.setFd(Integer.valueOf(attributes.getValue("fd")));

        } else if ("live".equalsIgnoreCase(name)) {
            liveObj = new LiveObj();
            liveObj.setStart(attributes.getValue("start"));
            liveObj.setEnd(attributes.getValue("end"));
            // A live, point, file or stream tag before any channel tag fails with a
            // NullPointerException.
            channelObj.setLiveObj(liveObj);
        } else if ("point".equalsIgnoreCase(name)) {
            point = new Point();
            channelObj.setPoint(point);
        } else if (preTag != null && "point".equalsIgnoreCase(preTag) && "item".equalsIgnoreCase(name)) {
            // Each item list is created once and reused, so a second point, file or stream element
            // adds to the same list.
            if (pointItemList == null) {
                pointItemList = new ArrayList<PointItem>();
                point.setItemList(pointItemList);
            }
            pointItem = new PointItem();
            pointItem.setType(attributes.getValue("type"));
            pointItem.setTime(Integer.valueOf(attributes.getValue("time")));
            pointItem.setTitle(attributes.getValue("title"));
            pointItemList.add(pointItem);

        } else if ("file".equalsIgnoreCase(name)) {
            file = new File();
            file.setCur(Integer.valueOf(attributes.getValue("cur")));
            channelObj.setFile(file);
        } else if (preTag != null && "file".equalsIgnoreCase(preTag) && "item".equalsIgnoreCase(name)) {
            if (fileItemList == null) {
                fileItemList = new ArrayList<FileItem>();
                file.setItemList(fileItemList);
            }
            filetItem = new FileItem();
            filetItem.setBitrate(attributes.getValue("bitrate"));
            filetItem.setFt(Integer.valueOf(attributes.getValue("ft")));
            filetItem.setRid(attributes.getValue("rid"));
            filetItem.setWidth(Integer.valueOf(attributes.getValue("width")));
            filetItem.setHeight(Integer.valueOf(attributes.getValue("height")));
            filetItem.setVip(Integer.valueOf(attributes.getValue("vip")));

            fileItemList.add(filetItem);
        } else if ("stream".equalsIgnoreCase(name)) {
            stream = new Stream();
            stream.delay = attributes.getValue("delay");
            stream.interval = attributes.getValue("interval");
            stream.cft = Integer.valueOf(attributes.getValue("cft"));
            channelObj.setStream(stream);
        } else if (preTag != null && "stream".equalsIgnoreCase(preTag) && "item".equalsIgnoreCase(name)) {
            if (streamItemList == null) {
                streamItemList = new ArrayList<FileItem>();
                stream.setItemList(streamItemList);
            }
            streamItem = new FileItem();
            streamItem.setBitrate(attributes.getValue("bitrate"));
            streamItem.setFt(Integer.valueOf(attributes.getValue("ft")));
            streamItem.setRid(attributes.getValue("rid"));
            streamItem.setWidth(Integer.valueOf(attributes.getValue("width")));
            streamItem.setHeight(Integer.valueOf(attributes.getValue("height")));
            streamItem.setVip(Integer.valueOf(attributes.getValue("vip")));

            streamItemList.add(streamItem);
        } else if ("dt".equalsIgnoreCase(name)) {
            if (dtObjs == null) {
                dtObjs = new ArrayList<DtObj>();
                // Attaches the list to the playObj field, not to the content argument.
                playObj.setDtObjs(dtObjs);
            }
            dtObj = new DtObj();
            // ft is optional on dt; without it the DtObj keeps its default ft.
            if (attributes.getValue("ft") != null) {
                dtObj.setFt(Integer.valueOf(attributes.getValue("ft")));
            }
            dtObjs.add(dtObj);
        } else if ("img".equalsIgnoreCase(name)) {
        } else if ("logo".equalsIgnoreCase(name)) {
            logo = new Logo();
            logo.setAlign(attributes.getValue("align"));
            logo.setAx(Double.parseDouble(attributes.getValue("ax")));
            logo.setAy(Double.parseDouble(attributes.getValue("ay")));
            // Unlike the item lists, a fresh logo list is made for each logo element.
            logoList = new ArrayList<Logo.LogoItem>();
        } else if ("logo".equalsIgnoreCase(preTag) && "url".equalsIgnoreCase(name)) {
            logoItem = new Logo.LogoItem();
            logoItem.setExt(attributes.getValue("ext"));
        } else if ("e".equals(name)) {
        }

        // Only these container tags change preTag; "drag" appears twice in the test.
        if ("file".equalsIgnoreCase(name) || "channel".equalsIgnoreCase(name) ||
                "dt".equalsIgnoreCase(name) || "drag".equalsIgnoreCase(name) || "stream".equalsIgnoreCase(name)
                || "point".equalsIgnoreCase(name) || "logo".equalsIgnoreCase(name) || "drag".equalsIgnoreCase(name)
                || "e".equalsIgnoreCase(name) || "rtmp".equalsIgnoreCase(name)) {
            // Example: after <dt> and before the next container tag, preTag is "dt", so sh, st,
            // bwt, bh, port and key text ends up in that DtObj.
            preTag = name;
        }
    }

    @Override
    protected void xmlEndElement(String name, String value, PlayObj content) throws SAXException {
        // End tags without text are skipped, including a logo end tag, so an empty logo element is
        // never attached.
        if (value == null)
            return;
        // Text children of dt go to the most recent DtObj.
        if (preTag != null && "dt".equalsIgnoreCase(preTag) && dtObj != null) {
            // The dt text fields are trimmed before storing; a name not listed here is dropped.
            if ("sh".equalsIgnoreCase(name)) {
                dtObj.setSh(value.toString().trim());

            } else if ("st".equalsIgnoreCase(name)) {
                dtObj.setSt(value.toString().trim());
            } else if ("bwt".equalsIgnoreCase(name)) {
                dtObj.setBwt(value.toString().trim());
            } else if ("bh".equalsIgnoreCase(name)) {
                dtObj.setBh(value.toString().trim());
            } else if ("port".equalsIgnoreCase(name)) {
                dtObj.setPort(value.toString().trim());
            } else if ("key".equalsIgnoreCase(name)) {
                dtObj.setK(value.toString().trim());
            }


        }
        if ("logo".equalsIgnoreCase(name)) {
            logo.setLogos(logoList);
            playObj.setLogo(logo);
        } else if ("logo".equalsIgnoreCase(preTag) && "url".equalsIgnoreCase(name)) {
            logoItem.setUrl(value);
            logoList.add(logoItem);
            // Cleared so that each url start tag creates a fresh item.
            logoItem = null;
        }
        // Uh is read whatever preTag is, so it may appear anywhere in the document.
        if ("uh".equalsIgnoreCase(name)) {

            playObj.setUh(value.toString().trim());
        }
    }

    @Override
    protected PlayObj createContent() {
        // One PlayObj is reused across calls, so a retry on another host adds to the same object.
        if (playObj == null) {
            // Created only on the first call of this factory instance.
            playObj = new PlayObj();
        }
        return playObj;
    }

    @Override
    protected String createUri(List<String> param) {
        // A "type=" parameter overrides the shared static play type; the first match wins.
        boolean typeSet = false;
        for (int i = 0; i < param.size(); i++) {
            if (param.get(i).startsWith("type=")) {
                // The text after the five-character prefix becomes the type; for example
                // "type=ppbox.launcher" yields "ppbox.launcher".
                UriUtils.Play_Type = param.get(i).substring(5);
                typeSet = true;
                break;
            }
        }
        // Without a type parameter the static play type follows this factory's VIP flag.
        if (!typeSet) {
            UriUtils.Play_Type = isVip ? "ppbox.launcher.vip" : "ppbox.launcher";
        }

        // Both flags are sent as "1" or "0".
        String open = isOpen ? "1" : "0";
        String userType = isVip ? "1" : "0";
        // Missing defaults are filled in: open and userType come from the constructor flags, and
        // content defaults to need_drag.
        UriUtils.addMissing(param);
        UriUtils.addMissing(param, "open", open);
        UriUtils.addMissing(param, "userType", userType);
        UriUtils.addMissing(param, "content","need_drag");
        // The host set by syncDownloadBoxpaly gives the base, so a direct call before it uses a
        // null host.
        return UriUtils.createUri(host, "boxplay.api", param);
    }

}
