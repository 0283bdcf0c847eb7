/*
 * Turns one playlink and its detail record into a playable program, then loads its play data
 * through a streaming SDK. The constructor sets the vid, play type, title, description and image.
 * update() sends one request and blocks on mCondition until the SDK callback arrives or cancel()
 * releases it. It then parses the play XML and sets head/tail and live-time props. Next it fetches
 * a URL for each known quality one at a time, reusing the same condition for each wait, and
 * publishes the list as PROP_PLAY_URLS. getUrl, getFt and getRid read that stored result.
 */
package com.ixraren.medialib;

import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalnera.streamingsdk.PPStreamingSDK;
import com.ixraren.epg.detail.PlaylinkObj;
import com.ixraren.epg.play.model.DtObj;
import com.ixraren.epg.play.model.FileItem;
import com.ixraren.epg.play.model.PlayObj;
import com.ixraren.epg.play.model.Stream;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.medialib.data.ChannelDetailInfo;
import com.ixraren.medialib.service.gstreamer.util.GstUtil;
import com.ixraren.medialib.service.streamsdk.PlayForStreamSDKFactory;
import com.ixraren.medialib.service.streamsdk.util.StreamSDKUtil;
import com.ixraren.medialib.util.Condition;
import com.ixraren.medialib.util.P2PEngineUtilNew;
import com.ixraren.medialib.util.UriHelper;
import com.ixraren.player.core.PlayException;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayURL;
import com.ixraren.player.debug.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PPTVPlayProgram extends PlayProgram
{
    private static final String TAG = "PPTVPlayProgram";

    private String mVid;
    /**
     * New random UUID on every update call; null until the first update.
     */
    private String mVvid;
    private String mPlayType;
    /**
     * Quality-ordered URL list from the last update that completed; setVidType resets it to null.
     */
    private PlayURL[] mUrls;
    private long mServerTime = -1;
    private static final long LIVE_SHIFT_OFFSET = 0;
    /**
     * Uptime in milliseconds at the end of the last update that completed; stays -1 if none has.
     */
    private long mLastUpdateTime = -1;

    public PlayObj mPlayObj;
    public String mPlayXml;
    private long mStartTime = -1;
    /**
     * Shared by update's waits and cancel(); update resets it first, then re-arms it with clear()
     * before each per-quality request.
     */
    private Condition mCondition = new Condition();

    protected List<String> mParams;

    protected PPTVPlayProgram(List<String> params)
    {
        mParams = params;
    }

    /**
     * Rewrites each of several fixed host names in the URL to one replacement host; a null URL is
     * returned as null.
     */
    public static String checkUrl(
        String url)
    {
        if (url !=null)
        {
            String newUrl = "mirror-host.example";
            url = url.replace("video-portal.example", newUrl);
            url = url.replace("stream-portal.example", newUrl);
            url = url.replace("stream-portal-cn.pelveno", newUrl);
            url = url.replace("cdn-portal.example", newUrl);
        }
        return url;
    }

    public void setVidType(
        String vid,
        String type)
    {
        mVid = vid;
        mPlayType = type;
        // Dropping the cached URLs makes getUrl(Quality) return null until update runs again for
        // the new vid.
        mUrls = null;
    }

    public String getVid()
    {
        return mVid;
    }
    /**
     * Only for detail type 4: returns the second dash-separated part of the title, so "12-Finale"
     * gives "Finale". A title without a dash, or any other type, gives null.
     */
    private String getDescription(String title,ChannelDetailInfo CDinfo){
        if(CDinfo.getVodDetailObj().getType() == 4){
            String[] totalStr = title.split("-");
            if(totalStr.length >= 2){
                return totalStr[1];
            }
        }
        return null;
    }
	/**
	 * Episode-style types wrap an all-digit title, so "5" becomes "第5集". Type 4 wraps the part
	 * before the first dash, so "12-Finale" becomes "第12期". When nothing was built, the title is
	 * returned unchanged.
	 */
	private String getFixedTitle(String title,ChannelDetailInfo CDinfo){
        int type = CDinfo.getVodDetailObj().getType();
        StringBuilder result = new StringBuilder();
        if(type == 2 || type == 3 || type == 211310 || type == 210784)
        {
            if(TextUtils.isDigitsOnly(title))
            {
                result.append("第").append(title).append("集");
            }
        } else if(type == 4){
            String[] totalStr = title.split("-");
            title = totalStr[0];
            result.append("第").append(title == null ? "" : title).append("期");
        }
        return TextUtils.isEmpty(result.toString()) ? title : result.toString();
	}

    public PPTVPlayProgram(List<String> params, PlaylinkObj channel, ChannelDetailInfo CDinfo)
    {
        this(params);

	String vt = CDinfo.getVt();

        setVidType(channel.getId(), UriHelper.getPlayType(vt));
        putExtra().putString("vid", mVid);
        setProp(PlayProgram.PROP_URL, "pptv:///vid/" + mVid);
        // The episode-style title is only applied when the detail lists more than one playlink;
        // otherwise the title prop is left as it was.
        if(CDinfo.getVodDetailObj().getPlayLinkObjs().size() > 1){
            setProp(PlayProgram.PROP_TITLE, getFixedTitle(channel.getTitle(),CDinfo));
        }
        setProp(PlayProgram.PROP_DESCRIPTION, getDescription(channel.getTitle(),CDinfo));
        setProp(PlayProgram.PROP_IMAGE_URL, checkUrl(channel.getSloturl()));
    }

    public void update(PlayInfo param) throws Exception {
        Log.d(TAG, "update" + param);
        mVvid = UUID.randomUUID().toString();
        // Works on a copy so mParams stays the same across calls: id is always replaced, while
        // playType and vvid are added only if absent.
        List<String> params = new ArrayList<String>(mParams);
        UriUtils.replace(params, "id", mVid);
        UriHelper.addMissing(params, "playType", mPlayType);
        UriHelper.addMissing(params, "vvid", mVvid);
        Log.d(TAG, "params="+params);

        mCondition.reset();

        // One-slot array so the anonymous callback can hand the SDK response back to this method.
        final PPStreamingSDK.ResponseInfo[] respinfo = new PPStreamingSDK.ResponseInfo[1];
        final PPStreamingSDK.Streaming_Callback callback = new PPStreamingSDK.Streaming_Callback()
        {
            // Only the first invoke is kept, so once cancel has released the wait with a null
            // response, a late SDK reply cannot overwrite it or finish the condition again.
            private boolean mCalled;

            @Override
            public void invoke(
                long handle,
                long param2,
                PPStreamingSDK.ResponseInfo response,
                Object extra)
            {
                if (!mCalled)
                {
                    mCalled = true;
                    respinfo[0] = response;
                    
                    mCondition.finish();
                }
            }};

        // on cancel, release the waiter with an empty response
        mCondition.clear(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.invoke(0, 0, null, null);
                }});

        PlayForStreamSDKFactory factory = new PlayForStreamSDKFactory();

        // The returned handle is used again for the per-quality URL requests and is closed in the
        // finally block.
        long streamSDKHandle = factory.syncDownloadPlayInfo(params, callback);
        try
        {
            // False means the wait was cancelled; update returns without throwing and without
            // touching the URL list.
            if (!mCondition.waitFor())
            {
                Log.w(TAG, "cancel request 1");
                return;
            }

            if (respinfo[0] == null)
            {
                throw new PlayException("provider", 100201);
            }

            String bipinfo = respinfo[0].bipInfo;
            Log.d(TAG, bipinfo);
            // bipInfo is read as a URI; an errordetail query parameter marks a failure. The
            // message joins the detail with bipInfo after removing every colon.
            Uri uri = Uri.parse(bipinfo);
            String errordetail = uri.getQueryParameter("errordetail");
            if (errordetail != null)
            {
                throw new PlayException(errordetail + ":" + bipinfo.replace(":", ""));
            }

            String playXml = respinfo[0].playInfo;
            Log.d(TAG, playXml);
            mPlayXml = playXml;
            if (playXml == null) 
            {
                throw new PlayException("provider", 100202);
            }

            PlayObj boxPlay = factory.analysisContent(playXml);
            mPlayObj = boxPlay;
                
            String type = UriHelper.dealWithType(params, true);
            P2PEngineUtilNew.setPlayInfo(mVid, type, playXml);

            // Only for vt "3": start and end times become head and tail positions, each only when
            // positive.
            if ("3".equals(boxPlay.getVt()))
            {
                int strTime = (int)boxPlay.getStrTime();   
                if (strTime > 0)
                {           
                    setProp(PlayProgram.PROP_HEAD_POS, strTime);   

                }
                int endTime = boxPlay.getEndTime();   
                if (endTime > 0)
                {           
                    setProp(PlayProgram.PROP_TAIL_POS, endTime);    

                }
            }

            mServerTime = getServerTime(boxPlay.getDtObjs().get(0).getSt());

            // Live start is the server time minus the stream delay in seconds. For example, a
            // server time of 1000012345 ms with a delay of 30 gives 999982345, which the rounding
            // below turns into 999980000.
            if ("4".equals(boxPlay.getVt()) || "5".equals(boxPlay.getVt()))
            {
                mStartTime = ((mServerTime - Integer.parseInt(
                        boxPlay.getChannelObj().getStream().delay) * 1000) );
                // align to a 5 second boundary
                mStartTime = (mStartTime / 5000L) * 5000L;
                setProp(PlayProgram.PROP_LIVE_CURRENT, mStartTime);
                long starttime = mStartTime;
                Log.d(TAG,"set LiveStartTime="+mStartTime);

                setProp(PlayProgram.PROP_LIVE_TIME, starttime);   
            }

            // When fdn is 1, fd is converted from seconds to milliseconds and stored as a negative
            // tail position, so an fd of 10 gives -10000.
            if(boxPlay.getChannelObj().getFdn()==1)
            {
                putExtra().putInt("fd", boxPlay.getChannelObj().getFd()*1000);
                putExtra().putInt("fdn", boxPlay.getChannelObj().getFdn());
                putExtra().putInt("dur", boxPlay.getChannelObj().getDur());
                setProp(PlayProgram.PROP_TAIL_POS, -boxPlay.getChannelObj().getFd()*1000);
            }

            boolean isLive = UriHelper.isLive(mPlayType);
            boolean isSupportGst =  GstUtil.isSupportGst(); 

            if(isSupportGst)
            {
                 GstUtil.setPlayInfo(playXml,mVid);
                 if(isLive){
                	 // basetime is given in seconds. If mStartTime is still -1, integer division
                	 // gives "0".
                	 UriHelper.addMissing(params, "basetime", String.valueOf(mStartTime / 1000));
                    
                 }
            }

            List<PlayURL> urls = new ArrayList<PlayURL>();
            // Each ft value is an index into sQualities. Values outside it are skipped, so
            // positions in the URL list need not equal ft values.
            for (int i=0; i<boxPlay.getFtList().size(); i++)
            {


                int tempFt = boxPlay.getFtList().get(i);
                if (tempFt < 0 || tempFt >= sQualities.length)
                {
                    continue;
                }

                final PlayURL tempURL = new PlayURL();
                tempURL.setProp(PlayURL.PROP_QUALITY, sQualities[tempFt]);

                // Re-arms the condition for the next wait; false means cancel already happened, so
                // update stops before sending another request.
                if (!mCondition.clear())
                {
                    return;
                }

                // The finally block always finishes the condition, even when setting the URL
                // throws, so the wait below cannot hang on a failed result.
                StreamSDKUtil.getPlayUrlByFt(streamSDKHandle, tempFt, new PPStreamingSDK.Streaming_Callback()
                    {
                        @Override
                        public void invoke(long handle, long param2, PPStreamingSDK.ResponseInfo result, Object cookie)
                        {
                            try
                            {
                                tempURL.setUrl(special(result.playUrl));
                            }
                            catch (Exception e)
                            {
                                Log.w(TAG, "failed to get url which ft is" + tempFt + " : " + e);
                            }
                            finally
                            {
                                mCondition.finish();
                            }
                        }
                    }, null);

                if (!mCondition.waitFor())
                {
                    Log.w(TAG, "cancel request 2");
                    return;
                }

                if (isSupportGst)
                {
                	// With GStreamer support, the SDK URL is wrapped by GstUtil using the live
                	// flag, vid, ft and the params, including basetime.
                	tempURL.setUrl(GstUtil.makeGstP2pUrl(isLive,mVid, tempFt, params,tempURL.getUrl()));   
                }

                urls.add(tempURL);
            }

            // The list is published only after every quality has been fetched; an early return or
            // exception leaves the previous list in place.
            mUrls = urls.toArray(new PlayURL[urls.size()]);
            setProp(PlayProgram.PROP_PLAY_URLS, mUrls);
            mLastUpdateTime = SystemClock.uptimeMillis();
        } finally {
            StreamSDKUtil.closeInfo(streamSDKHandle);
        }

    }

    /**
     * Parses st with the Date(String) constructor and returns it as epoch milliseconds.
     */
    private long getServerTime(String st) 
    {
        Date date = new Date(st);
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal.getTimeInMillis();
    }

    /**
     * Returns the URL unchanged only when chunked is enabled and the device check fails. Otherwise
     * it removes "&chunked=true", or else "chunked=true&", so "a?x=1&chunked=true" becomes
     * "a?x=1".
     */
    private String special(String url) 
    {
        // strip the chunked flag when chunked transfer is disabled or unsupported by the device
        if (PptvPlayProviderFactory.chunked && !isHisenseVidaa()) 
        {
            return url;
        }

        if (url.contains("&chunked=true")) 
        {
            return url.replace("&chunked=true", "");
        } 
        else if (url.contains("chunked=true&")) 
        {
            return url.replace("chunked=true&", "");
        }
        return url;
    }

    /**
     * True only when all four Build fields match the fixed values.
     */
    private boolean isHisenseVidaa() 
    {
        if ( "MSD6A828".equals(Build.DEVICE) && "VIDAA_TV".equals(Build.PRODUCT) 
            && "VIDAA_TV".equals(Build.MODEL) && "Hisense".equals(Build.MANUFACTURER))
        {
            return true;
        }
        return false;
    }

    /**
     * ft is a position in the published URL list, not an SDK ft number; a negative or too-large
     * index gives null.
     */
    public PlayURL getUrl(int ft)
    {
        Log.e(TAG,"getUrl index="+ft);
        PlayURL[] urls = getProp(PlayProgram.PROP_PLAY_URLS);
        return (urls != null && ft >= 0 && urls.length > ft)? urls[ft] : null;
    }

    /**
     * Maps the URL at that position back to its ft through its quality's index in sQualities. A
     * missing URL counts as SMOOTH, giving 0, and an unknown quality gives -1.
     */
    public int getFt(int ft_index)
    {
        int idx = -1;
        PlayURL url = getUrl(ft_index);
        PlayPackage.Quality quality = (url == null)? PlayPackage.Quality.SMOOTH :
            url.getProp(PlayURL.PROP_QUALITY);
        idx = Arrays.asList(sQualities).indexOf(quality);
        return idx;
    }

    /**
     * Looks up the rid of the first stream item whose ft matches. Without a loaded PlayObj, a
     * stream or a match, it returns null.
     */
    public String getRid(int ft_index)
    {
        String rid = null;
        int target_ft = getFt(ft_index);
        if((target_ft >= 0 && mPlayObj != null))
        {
            Stream stream = mPlayObj.getChannelObj().getStream();
            if(stream!=null)
            {
                for(FileItem f:stream.getItemList())
                {
                    if(f.getFt() == target_ft)
                    {
                        rid = f.getRid();
                        break;
                    }
                }
            }
        }
        return rid;
    }

    /**
     * Picks the exact quality if present. Otherwise it takes the highest quality below the
     * request, then the lowest above it, then index 0. With SD and BD loaded, asking for HD
     * returns SD. The ordering comes from the enum's compareTo.
     */
    public PlayURL getUrl(PlayPackage.Quality qvalue)
    {
        int idx = -1;
        int idx1 = -1;
        PlayPackage.Quality quality1 = null;
        int idx2 = -1;
        PlayPackage.Quality quality2 = null;

        // With no URLs loaded, or an empty URL array, null is returned.
        if (mUrls == null || mUrls.length == 0)
        {
            return null;
        }

        for (int i=0; i<mUrls.length; i++)
        {
            PlayPackage.Quality quality0 = mUrls[i].getProp(PlayURL.PROP_QUALITY);
            if (quality0 == qvalue)
            {
                idx = i;

                break;
            }
            else
            {
                if (quality0 == null)
                {
                    continue;
                }

                // URLs with no quality are skipped here, so they are only chosen through the
                // index-0 fallback.
                if (quality0.compareTo(qvalue) < 0)
                {
                    if (quality1 == null || quality0.compareTo(quality1) > 0)
                    {
                        idx1 = i; quality1 = quality0;
                    }
                }
                else
                {
                    if (quality2 == null || quality0.compareTo(quality2) < 0)
                    {
                        idx2 = i; quality2 = quality0;
                    }
                }
            }
        }

        if (idx < 0) 
        {
            idx = idx1;
        }

        if (idx < 0) 
        {
            idx = idx2;
        }

        if (idx < 0) 
        {
            idx = 0;
        }

        return mUrls[idx];
    }

    public boolean cancel()
    {
        // Releases any wait in update; the first wait then sees the null response sent by the
        // clear runnable.
        mCondition.cancel();

        return true;
    }

    // 按清晰度从低到高排列
    private final static PlayPackage.Quality[] sQualities =
    {
        PlayPackage.Quality.SMOOTH,
        PlayPackage.Quality.SD,
        PlayPackage.Quality.HD,
        PlayPackage.Quality.BD,
        PlayPackage.Quality.ORIGINAL,
    };

    /**
     * Changes on each update call; null before the first.
     */
    public String getVvid()
    {
        return mVvid;
    }
}
