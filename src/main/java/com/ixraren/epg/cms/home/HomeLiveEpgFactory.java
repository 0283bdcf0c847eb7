/*
 * Parses an XML schedule for one channel into a HomeLiveEpgInfo and keeps only today's programs
 * that have not yet ended. The constructor takes today's date and the current time once, so every
 * comparison in a parse uses that snapshot. A start-element event opens a ProgramInfo for a
 * qualifying parade. The matching end-element event names it from the element text and appends it
 * to the list.
 */
package com.ixraren.epg.cms.home;

import com.ixraren.epg.HttpXmlFactoryBase;
import com.ixraren.epg.utils.CommonUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HomeLiveEpgFactory extends HttpXmlFactoryBase<HomeLiveEpgInfo> {

    private HomeLiveEpgInfo mEpgInfo;
    private ProgramInfo mProgram;
    private String mCurDate;
    private long mCurTime;
    /**
     * start is true while inside the parade_list dated today; match is true while inside a parade
     * in it that ends after now.
     */
    private boolean start;
    private boolean match;

    public HomeLiveEpgFactory(int tv_id) {
        mEpgInfo = new HomeLiveEpgInfo();
        mEpgInfo.content_id = tv_id;
        // The date is joined to the parade times and parsed as "yyyy-MM-dd HH:mm:ss", so the times
        // compare correctly only when the date has that shape and the attributes read HH:mm:ss.
        mCurDate = CommonUtils.getCurrentDate();
        mCurTime = CommonUtils.getCurrentTime();
    }

    @Override
    protected void xmlStartElement(String uri, HomeLiveEpgInfo epgInfo,
                                   Attributes attributes) throws SAXException {
        if (uri.equals("parade_list")) {
            String matchDate = attributes.getValue("date");
            if (matchDate.equals(mCurDate)) {
                start = true;
            }
        }
        if (start && uri.equals("parade")) {
            // begin_time holds the end_time attribute here; a parade is taken only when its end is
            // strictly after the snapshot, so one ending exactly now is skipped.
            String begin_time = attributes.getValue("end_time");
            long t = CommonUtils.tryParseLong(mCurDate + " " + begin_time, "yyyy-MM-dd HH:mm:ss");
            if (mCurTime < t) {
                match = true;

                mProgram = new ProgramInfo();
                String begin_str = attributes.getValue("begin_time");
                long begin_t = CommonUtils.tryParseLong(mCurDate + " " + begin_str, "yyyy-MM-dd HH:mm:ss");
                mProgram.begin = begin_t;
                mProgram.end = t;
                // Keeps the first five characters of each time, so a begin of "19:30:00" and an
                // end of "20:15:00" give "19:30-20:15".
                mProgram.time = begin_str.substring(0, Math.min(5, begin_str.length())) + "-"
                        + begin_time.substring(0, Math.min(5, begin_time.length()));
            }
        }
    }

    @Override
    protected void xmlEndElement(String uri, String value, HomeLiveEpgInfo epgInfo)
            throws SAXException {
        // match is cleared after each add, so only a parade that itself ends after now is added.
        if (start && match && uri.equals("parade")) {
            mProgram.name = value;
            mEpgInfo.list.add(mProgram);
            match = false;
        }
        // Closing today's list clears both flags, so parades in lists with other dates are never
        // added.
        if (uri.equals("parade_list")) {
            start = false;
            match = false;
        }
    }

    @Override
    protected HomeLiveEpgInfo createContent() {
        // The events fill mEpgInfo rather than the epgInfo argument, and this returns that same
        // instance, created in the constructor.
        return mEpgInfo;
    }

    @Override
    protected String createUri(List<String> params) {
        return null;
    }

}
