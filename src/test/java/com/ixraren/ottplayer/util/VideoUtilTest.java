package com.ixraren.ottplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.ixraren.ottplayer.data.bean.CarsoulProgramListBean;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.VideoBean;
import com.ixraren.ottplayer.data.bean.WatchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the logic layer plays of an EPG detail: a collection (playlink2 as a list) starts at its
 * first episode and goes on episode by episode; a single video (playlink2 as one object) plays
 * its own vid.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUtilTest {

    private static VideoBean detail(String playlink2) {
        VideoBean bean = new VideoBean();
        bean.setEpgVideoBean(new Gson().fromJson("{\"v\":{\"vid\":\"500\",\"title\":\"Show\",\"type\":\"2\","
                + "\"video_list\":{\"playlink2\":" + playlink2 + "}}}", EpgVideoBean.class));
        return bean;
    }

    private static String episode(String id) {
        return "{\"_attributes\":{\"id\":\"" + id + "\",\"title\":\"" + id + "\"}}";
    }

    @Test
    public void collectionPlaysItsEpisodesInOrder() {
        VideoBean bean = detail("[" + episode("501") + "," + episode("502") + "]");
        assertTrue(VideoUtil.isCollection(bean.getEpgVideoBean()));
        assertEquals("501", VideoUtil.getVidByType(0, bean, null));
        EpgVideoBean.VBean.VideoListBean list = bean.getEpgVideoBean().getV().getVideo_list();
        assertEquals("502", list.getNextVideo("501").get_attributes().getId());
        assertNull(list.getNextVideo("502"));
    }

    @Test
    public void singleVideoPlaysItsOwnVid() {
        VideoBean bean = detail(episode("777"));
        assertFalse(VideoUtil.isCollection(bean.getEpgVideoBean()));
        assertEquals("500", VideoUtil.getVidByType(0, bean, null));
        assertEquals("pptv:///vid/500?userType=0", VideoUtil.generateUrlViaVID("500",
                new java.util.HashMap<String, String>() {
                    {
                        put("userType", "0");
                        put("token", "");
                    }
                }));
    }

    @Test
    public void singleVideoHistoryStartsAtItsWatchTime() {
        VideoBean bean = detail(episode("777"));
        // the player saves a new record at position 0 with its total duration
        WatchHistory history = VideoUtil.buildWatchHistroy(
                bean.getEpgVideoBean(), null, "500", 0, 3600, "channel");
        assertEquals(0, history.getWatchTime());
    }

    @Test
    public void carouselProgramListGoesThroughAParcelWithItsChannels() {
        CarsoulProgramListBean.DataBean.ListBean program = new CarsoulProgramListBean.DataBean.ListBean();
        program.setTitle("Show");
        CarsoulProgramListBean.DataBean channel = new CarsoulProgramListBean.DataBean();
        channel.setStation_id(7);
        channel.setTitle("Movies");
        channel.setList(java.util.Collections.singletonList(program));
        CarsoulProgramListBean bean = new CarsoulProgramListBean();
        bean.setData(java.util.Collections.singletonList(channel));
        // as when the list is put in an intent or bundle
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CarsoulProgramListBean copy = CarsoulProgramListBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Movies", copy.getChannelBeanWithId(7).getTitle());
        assertEquals("Show", copy.getCurrentChannel().getCurrentProgram().getTitle());
    }

    @Test
    public void carouselChannelWithoutProgramListResetsToTheFirstPosition() {
        // a channel that came without a program list
        CarsoulProgramListBean.DataBean channel = new CarsoulProgramListBean.DataBean();
        channel.setStation_id(7);
        assertEquals(0, channel.resetCurrPlayPos());
        assertEquals(0, channel.getCurrentProgramPosition());
    }
}
