/*
 * Records user-interface events as serialized records, holds them in a text buffer, and uploads
 * them in batches together with device and user metadata. Callers on any thread use the onEvent
 * overloads. Each one wraps a matching fillEvent call in a Runnable and queues it on operateList.
 * A single worker thread started by init runs those tasks one at a time, in order. Each fillEvent
 * builds a BipAct, serializes it against startTime and lastEventTime, and appends the result to
 * mBuffer. When the queue is empty and mBuffer holds more than SEND_LENGTH_LIMIT characters,
 * sendToServer queues an upload that pairs the buffer with the metaMaps built by initMeta.
 */
package com.ixraren.epg.model.bip;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixraren.epg.dac.DACService;
import com.ixraren.epg.model.bip.entity.BipAct;
import com.ixraren.epg.model.bip.uploadlog.BipHttpVolleyBase;
import com.ixraren.epg.model.logclient.PostResult;
import com.ixraren.epg.passport.UserInfo;
import com.ixraren.epg.sp.UserInfoFactory;
import com.ixraren.epg.utils.AtvUtils;
import com.ixraren.epg.utils.DateUtils;
import com.ixraren.epg.utils.NetWorkUtil;
import com.ixraren.epg.utils.UriUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton. Every counter, buffer and flag below is read and written by the one
 * worker thread, apart from the enqueue path and the length check in sendToServer.
 */
public class BipManager {

    /**
     * Threshold, in characters of mBuffer, that must be exceeded before the idle worker queues an
     * upload; a buffer of exactly 1024 characters waits for more events.
     */
    private static final int SEND_LENGTH_LIMIT = 1024;
    private static BipManager mInstance;
    private static String TAG = "Gank";
    /**
     * Static, so it is shared across init calls. Once the stop task from exit sets it, the worker
     * loop ends at its next check, and tasks still queued are never run.
     */
    private static boolean stopped = false;
    /**
     * Set by the upload task and normally cleared by it before it returns. It only stays true if
     * that task throws partway, and then the next fillEvent resets startTime and clears it.
     */
    private static boolean sending = false;
    public static Context sContext;
    public static String COMMUNAL = "launcher.ixraren.com/v3/";
    public static String DIVISION = "_";
    public static String SPACE = " ";
    public static String NOSPACE = "";
    private Thread QueueTask;
    /**
     * True only while the worker is blocked in operateList.wait(); addTask reads it to decide
     * whether a notify is needed.
     */
    private boolean waiting = false;

    public String NAVIGATION = "navigation";

    public String PLAY = "play";
    public String PLAY_LIVE = "play_live";
    public String PLAY_LOCAL = "play_local";
    public String PLAY_SPORTSLIVE = "play_sportslive";

    public String LIVE = "live";

    public String CLICK = "clk";
    public String SELECT = "select";

    /**
     * These prefixes contain a full-width low line rather than an ASCII underscore, and they are
     * prepended to filter values as they stand.
     */
    private String mType = "filter＿type.";
    private String mYear = "filter＿year.";
    private String mSort = "filter＿sort.";
    private String mFilter = "filter＿sports.";

    /**
     * Pt codes that fillEvent compares with equals to choose the playback page; any other code,
     * including null, maps to PLAY_LOCAL.
     */
    public static final String VT_PPVOD = "3";
    public static final String VT_ZALNERA2 = "4";
    public static final String TYPE_SPORT_LIVE = "5";

    /**
     * FIFO of pending work. Its own monitor guards both the list and the waiting flag.
     */
    private ArrayList<Runnable> operateList = new ArrayList<Runnable>();
    /**
     * Both values are passed to BipAct.serilEvent. lastEventTime stays -1 until the first event is
     * recorded. startTime is reset by init and after each upload.
     */
    private long startTime = -1, lastEventTime = -1;
    /**
     * Insertion-ordered, so the metadata entries reach getBipData in the order initMeta put them.
     */
    protected LinkedHashMap<String, String> metaMaps = new LinkedHashMap<>();

    /**
     * Accumulates serialized events until an upload task copies it into the act field and clears
     * it.
     */
    private StringBuffer mBuffer = new StringBuffer();
    /**
     * Queued first by init, so that metadata is gathered on the worker thread rather than on the
     * caller's thread.
     */
    private Runnable initTask = new Runnable() {
        @Override
        public void run() {
            initMeta();
        }
    };

    private BipManager() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still get a single instance.
     */
    public static synchronized BipManager getInstance() {
        if (mInstance == null) {
            mInstance = new BipManager();
        }
        return mInstance;
    }

    /**
     * Starts a new worker thread on each call. sContext must be set beforehand, because initMeta
     * reads resources and user info from it.
     */
    public void init() {
        startTime = System.currentTimeMillis();
        // Clears the static flags so that a call after exit starts a worker that keeps running.
        stopped = false;
        sending = false;
        waiting = false;
        QueueTask = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every exception is swallowed, including the InterruptedException from wait, so
                // one failing task drops only its own event and the loop keeps going.
                while (!stopped) {
                    try {
                        // The monitor is held while a task runs, so an addTask call from another
                        // thread blocks until that task returns.
                        synchronized (operateList) {
                            if (operateList.size() > 0) {
                                Runnable task = operateList.remove(0);
                                try {
                                    task.run();
                                } catch (Exception e) {
                                }
                            } else {
                                // The size check runs only when the queue is empty. For example,
                                // with 1500 buffered characters sendToServer queues an upload
                                // task, and the next pass of the loop runs it.
                                if (mBuffer.length() > SEND_LENGTH_LIMIT) {
                                    sendToServer();
                                } else {
                                    // Re-entering the monitor already held is allowed in Java, so
                                    // this nested block does not deadlock.
                                    synchronized (operateList) {
                                        // waiting tells addTask it must notify the thread. It is
                                        // set while the operateList monitor is held, so a notify
                                        // cannot slip in between setting the flag and calling
                                        // wait.
                                        waiting = true;
                                        // wait releases the operateList monitor so that addTask
                                        // can enter; after a notify the loop checks stopped and
                                        // the queue again.
                                        operateList.wait();//no more operate to process.
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Added before start, so initMeta runs ahead of any task queued after this call.
        operateList.add(initTask);
        QueueTask.start();
    }

    private void initMeta() {
        // Date and time are taken once, when the metadata is built, and every later upload carries
        // these same values.
        metaMaps.put("d", DateUtils.dateToString(new Date(), "yyyyMMdd"));
        metaMaps.put("t", DateUtils.dateToString(new Date(), "HHmmss"));
        metaMaps.put("plt", "launcher");
        metaMaps.put("edt", "0");
        // The version name and code are joined with a dot; for example, name 2.1 and code 35 give
        // 2.1.35.
        metaMaps.put("ver", AtvUtils.getAppVersionName() + "." + AtvUtils.getAppVersionCode() + "");
        metaMaps.put("vab", "0");
        metaMaps.put("osv", Build.ID);
        metaMaps.put("dve", Build.MODEL);
        // A generated UUID and the MAC address joined by a vertical bar.
        metaMaps.put("pid", AtvUtils.generateUUID() + "|" + NetWorkUtil.getMacAddress(sContext));
        // scra holds the screen height in pixels and scrb the width.
        metaMaps.put("scra", sContext.getResources().getDisplayMetrics().heightPixels + "");
        metaMaps.put("scrb", sContext.getResources().getDisplayMetrics().widthPixels + "");
        // uerInfo is null when no user is logged in.
        UserInfo uerInfo = new UserInfoFactory(sContext).getLoginedUserInfo();
        metaMaps.put("uid", uerInfo != null ? uerInfo.username : "");
        // "1" only when a user is logged in and isVipValid is true; with no user, or a non-VIP
        // user, it is "0".
        metaMaps.put("vip", uerInfo != null ? uerInfo.isVipValid ? "1" : "0" : "0");
        metaMaps.put("o", UriUtils.Channel);
        metaMaps.put("serial", Build.SERIAL);
    }

    /**
     * Notifies only when the worker has flagged that it is waiting. Clearing the flag first means
     * one wait is matched by one notify.
     */
    private void addTask(Runnable task) {
        synchronized (operateList) {
            operateList.add(task);
            if (waiting) {
                waiting = false;
                operateList.notify();
            }
        }
    }

    /**
     * Every onEvent overload follows the same pattern. It drops the event silently while sContext
     * is null; otherwise it captures its arguments and queues the matching fillEvent, so the
     * record is built later on the worker thread and in call order.
     */
    public void onEvent(final String curTag, final String endTag, final String endAdd, final String loc) {
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(curTag, endTag, endAdd, loc);
                }
            });
        }
    }

    public void onEvent(final int contentType, final int contentId, final String fromTag, final String curTag, final String curAdd, final String endTag, final String channelName, final String vvid, final int position, final int columnNum) {
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(contentType, contentId, fromTag, curTag, curAdd, endTag, channelName, vvid, position, columnNum);
                }
            });
        }
    }

    /**
     * Logs the page and section at once on the caller's thread, before the sContext check, so the
     * log line appears even when the event is dropped.
     */
    public void onEvent(final int contentType, final int contentId, final String fromTag, final String curTag, final String curAdd, final String pageName, final String filter_sort, final String filter_year, final String event, final String clickEvent) {
        Log.i("HIPPO", curTag + ":" + curAdd);
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(contentType, contentId, fromTag, curTag, curAdd, pageName, filter_sort, filter_year, event, clickEvent);
                }
            });
        }
    }

    public void onEvent(final String fromTag, final String curTag, final String endTag, final String sectionName, final String channelName, final String vvid, final int position) {
        Log.i("HIPPO", curTag);
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(fromTag, curTag, endTag, sectionName, channelName, vvid, position);
                }
            });
        }
    }

    public void onEvent(final String fromTag, final String curTag, final String endTag, final String sectionName, final String channelName, final String vvid, final String location) {
        Log.i("HIPPO", curTag);
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(fromTag, curTag, endTag, sectionName, channelName, vvid, location);
                }
            });
        }
    }

    public void onEvent(final String fromTag, final String curTag, final String desc, final String event, final String clickEvent) {
        Log.i("HIPPO", curTag);
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(fromTag, curTag, desc, event, clickEvent);
                }
            });
        }
    }

    /**
     * Overload for player events, in which the Pt code chooses the page instead of a tag.
     */
    public void onEvent(final String fromTag, final String Pt, final String event, final String clickEvent, final String channelName, final String vvid, final int qualitybefore, final int qualityafter, final String position, final String select_year, final String select_month, final String select_title, final String epsdid, final String select_serial) {
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(fromTag, Pt, event, clickEvent, channelName, vvid, qualitybefore, qualityafter, position, select_year, select_month, select_title, epsdid, select_serial);
                }
            });
        }
    }

    public void onEvent(final String fromTag, final String curTag, final String event, final String sectionName, final int position) {
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(fromTag, curTag, event, sectionName, position);
                }
            });
        }
    }

    public void onEvent(final String fromTag, final String curTag, final String endTag, final String pageName, final String sectionName, final String channelName, final String vvid, final String k, final int position) {
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(fromTag, curTag, endTag, pageName, sectionName, channelName, vvid, k, position);
                }
            });
        }
    }

    public void onEvent(final String fromTag, final String Pt, final String event, final String clickEvent, final String channelName, final String vvid, final String select_pn, final String select_sn, final String select_cn, final String select_vvid) {
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(fromTag, Pt, event, clickEvent, channelName, vvid, select_pn, select_sn, select_cn, select_vvid);
                }
            });
        }
    }

    public void onEvent(final String fromTag, final String curTag, final String endTag, final String event, final String clickEvent, final String desc) {
        if (sContext != null) {
            if (mInstance == null) {
                mInstance = BipManager.getInstance();
            }
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    mInstance.fillEvent(fromTag, curTag, endTag, event, clickEvent, desc);
                }
            });
        }
    }

    /**
     * The upload task is queued before the stop task, and tasks run in order, so a pending buffer
     * is handed to the upload before stopped becomes true. addTask wakes the worker if it is
     * waiting.
     */
    public static void exit() {
        if (mInstance != null) {
            mInstance.sendToServer();
            mInstance.addTask(new Runnable() {
                @Override
                public void run() {
                    stopped = true;
                }
            });
        }
    }

    /**
     * Records a move event with no from page. Nothing is recorded when curTag is null, as in most
     * overloads here.
     */
    private void fillEvent(String curTag, String endTag, String endAdd, String loc) {
        // The upload task runs on this same thread, so sending is only still true here if that
        // task threw before resetting it; restarting the clock keeps durations from counting from
        // an upload that failed.
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        final BipAct act = new BipAct();
        if (curTag != null) {
            // Spaces are stripped from the tag, and the COMMUNAL prefix turns it into a page path;
            // for example, curTag "home page" becomes launcher.ixraren.com/v3/homepage.
            act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
            if (endTag != null) {
                act.endPage = COMMUNAL + endTag.replace(SPACE, NOSPACE);
            }
            if (endAdd != null) {
                act.endPage += DIVISION + endAdd.replace(SPACE, NOSPACE);
            }
            act.event = EventType.mv.name();
            act.operate = CLICK;
            act.location = loc == null ? null : loc.replace(SPACE, NOSPACE);
            // If serilEvent returns null, decode throws inside the try, the exception is ignored,
            // and the null check below keeps the null out of mBuffer.
            StringBuffer sb = act.serilEvent(lastEventTime, startTime);
            try {
                Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
            } catch (Exception e) {
            }
            if (sb != null) {
                mBuffer.append(sb);
            }
            // Stamped after the event is appended, so the next event is timed from the end of this
            // one.
            lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Records a click in a content grid and derives its row and column from a 1-based position.
     */
    private void fillEvent(final int contentType, final int contentId, String fromTag, String curTag, String curAdd, String endTag, final String channelName, final String vvid, int position, int columnNum) {
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        final BipAct act = new BipAct();
        if (fromTag != null) {
            act.fromPage = COMMUNAL + fromTag.replace(SPACE, NOSPACE);
        }
        if (curTag != null) {
            act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
            if (endTag != null) {
                act.endPage = COMMUNAL + endTag.replace(SPACE, NOSPACE);
            }
            if (curAdd != null) {
                // The section, with spaces stripped, is appended to the event page after an
                // underscore.
                act.eventPage += DIVISION + curAdd.replace(SPACE, NOSPACE);
            }
            act.event = EventType.mv.name();
            act.operate = CLICK;
            act.pageName = curTag != null ? curTag.replace(SPACE, NOSPACE) : null;
            act.sectionName = curAdd != null ? curAdd.replace(SPACE, NOSPACE) : null;
            act.channelName = channelName;
            act.vvid = vvid;

            // For type 3 the position is mapped onto a grid of columnNum columns. With columnNum
            // 4, position 6 gives 6 % 4 = 2, so row 6 / 4 + 1 = 2 and column 2. Position 8 gives
            // remainder 0, so row 2 and column 4. A columnNum of 0 throws ArithmeticException, and
            // the worker loop drops that event.
            if (contentType == 3) {
                act.columnNum = columnNum;
                act.row = position % columnNum != 0 ? position / columnNum + 1 : position / columnNum;
                act.column = position % columnNum != 0 ? position % columnNum : columnNum;
            } else if (contentType == 7) {
                act.row = position % 2 != 0 ? 1 : 2;
                act.column = position % 2 != 0 ? position / 2 + 1 : position / 2;
            }

            if (endTag != null) {
                act.clickEvent = endTag.replace(SPACE, NOSPACE);
            }
            // For any other content type, row and column keep whatever BipAct starts them with.
            act.location = "list." + act.row + "." + act.column;
            StringBuffer sb = act.serilEvent(lastEventTime, startTime);
            try {
                Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
            } catch (Exception e) {
            }
            if (sb != null) {
                mBuffer.append(sb);
            }
            lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Records a filter click. For type 3 the sort and year get their prefixes; for type 7 the page
     * name goes into filter_sort with the sports prefix.
     */
    private void fillEvent(final int contentType, final int contentId, final String fromTag, String curTag, String curAdd, String pageName, final String filter_sort, final String filter_year, final String event, final String clickEvent) {
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        final BipAct act = new BipAct();
        if (fromTag != null) {
            act.fromPage = COMMUNAL + fromTag.replace(SPACE, NOSPACE);
        }
        if (curTag != null) {
            act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
            if (curAdd != null) {
                act.eventPage += DIVISION + curAdd.replace(SPACE, NOSPACE);
            }
            act.event = event;
            act.operate = CLICK;
            if (contentType == 3) {
                if(filter_sort!=null){
                    act.filter_sort = mSort + filter_sort.replace(SPACE, NOSPACE);
                }
                if(filter_year!=null){
                    act.filter_year = mYear + filter_year.replace(SPACE, NOSPACE);
                }
            } else if (contentType == 7) {
                if (pageName != null) {
                    act.filter_sort = mFilter + pageName.replace(SPACE, NOSPACE);
                }
            }
            act.clickEvent = clickEvent;
            StringBuffer sb = act.serilEvent(lastEventTime, startTime);
            try {
                Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
            } catch (Exception e) {
            }
            if (sb != null) {
                mBuffer.append(sb);
            }
            lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Records a click in the play history, located by position; for example, position 2 gives
     * history.2.
     */
    private void fillEvent(final String fromTag, final String curTag, final String endTag, final String sectionName, String channelName, final String vvid, final int position) {
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        final BipAct act = new BipAct();
        if (fromTag != null) {
            act.fromPage = COMMUNAL + fromTag.replace(SPACE, NOSPACE);
        }
        if (curTag != null) {
            act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
            if (endTag != null) {
                act.endPage = COMMUNAL + endTag.replace(SPACE, NOSPACE);
            }
            act.event = EventType.mv.name();
            act.operate = CLICK;
            act.pageName = curTag != null ? curTag.replace(SPACE, NOSPACE) : null;
            act.sectionName = sectionName != null ? sectionName.replace(SPACE, NOSPACE) : null;
            act.channelName = channelName;
            act.vvid = vvid;
            act.clickEvent = "playhistory";
            act.location = "history." + position;
            StringBuffer sb = act.serilEvent(lastEventTime, startTime);
            try {
                Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
            } catch (Exception e) {
            }
            if (sb != null) {
                mBuffer.append(sb);
            }
            lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Like the history overload, but the location is passed in as given and the click is labelled
     * playnav.
     */
    private void fillEvent(String fromTag, String curTag, String endTag, String sectionName, String channelName, String vvid, String location) {
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        final BipAct act = new BipAct();
        if (fromTag != null) {
            act.fromPage = COMMUNAL + fromTag.replace(SPACE, NOSPACE);
        }
        if (curTag != null) {
            act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
            if (endTag != null) {
                act.endPage = COMMUNAL + endTag.replace(SPACE, NOSPACE);
            }
            act.event = EventType.mv.name();
            act.operate = CLICK;
            act.pageName = curTag != null ? curTag.replace(SPACE, NOSPACE) : null;
            act.sectionName = sectionName != null ? sectionName.replace(SPACE, NOSPACE) : null;
            act.channelName = channelName;
            act.vvid = vvid;
            act.clickEvent = "playnav";
            act.location = location;
            StringBuffer sb = act.serilEvent(lastEventTime, startTime);
            try {
                Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
            } catch (Exception e) {
            }
            if (sb != null) {
                mBuffer.append(sb);
            }
            lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * The desc value is stored as channelName here, and the event and click names come from the
     * caller.
     */
    private void fillEvent(String fromTag, final String curTag, final String desc, String event, final String clickEvent) {
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        BipAct act = new BipAct();
        if (fromTag != null) {
            act.fromPage = COMMUNAL + fromTag.replace(SPACE, NOSPACE);
        }
        if (curTag != null) {
            act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
            act.event = event;
            act.operate = CLICK;
            act.clickEvent = clickEvent;
            if (desc != null) {
                act.channelName = desc;
            }
            StringBuffer sb = act.serilEvent(lastEventTime, startTime);
            try {
                Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
            } catch (Exception e) {
            }
            if (sb != null) {
                mBuffer.append(sb);
            }
            lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Always records, because the page comes from Pt rather than a tag; Pt 4, for example, gives
     * launcher.ixraren.com/v3/play_live. Unlike the other overloads, fromPage is stored without
     * the COMMUNAL prefix.
     */
    private void fillEvent(final String fromTag, final String Pt, String event, final String clickEvent, String channelName, final String vvid, final int qualitybefore, final int qualityafter, final String position, final String select_year, final String select_month, final String select_title, final String epsdid, final String select_serial) {
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        BipAct act = new BipAct();
        if (fromTag != null) {
            act.fromPage = fromTag.replace(SPACE, NOSPACE);
        }
        String curTag;
        if (VT_PPVOD.equals(Pt)) {
            curTag = PLAY;
        } else if (TYPE_SPORT_LIVE.equals(Pt)) {
            curTag = PLAY_SPORTSLIVE;
        } else if (VT_ZALNERA2.equals(Pt)) {
            curTag = PLAY_LIVE;
        } else {
            curTag = PLAY_LOCAL;
        }
        act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
        act.event = event;
        act.operate = CLICK;
        act.channelName = channelName;
        act.vvid = vvid;
        act.clickEvent = clickEvent;
        act.qualitybefore = qualitybefore;
        act.qualityafter = qualityafter;
        act.position = position;
        act.select_year = select_year;
        act.select_month = select_month;
        act.select_title = select_title;
        act.epsdid = epsdid;
        act.select_serial = select_serial;
        StringBuffer sb = act.serilEvent(lastEventTime, startTime);
        try {
            Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
        } catch (Exception e) {
        }
        if (sb != null) {
            mBuffer.append(sb);
        }
        lastEventTime = System.currentTimeMillis();
    }

    /**
     * Location is the page tag, with spaces stripped, followed by the position; for example,
     * curTag "my apps" and position 3 give myapps.3.
     */
    private void fillEvent(final String fromTag, final String curTag, final String event, String sectionName, final int position) {
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        final BipAct act = new BipAct();
        if (fromTag != null) {
            act.fromPage = COMMUNAL + fromTag.replace(SPACE, NOSPACE);
        }
        if (curTag != null) {
            act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
            act.event = event;
            act.operate = CLICK;
            act.pageName = curTag != null ? curTag.replace(SPACE, NOSPACE) : null;
            act.sectionName = sectionName;
            if (curTag != null) {
                act.location = curTag.replace(SPACE, NOSPACE) + "." + position;
            }
            StringBuffer sb = act.serilEvent(lastEventTime, startTime);
            try {
                Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
            } catch (Exception e) {
            }
            if (sb != null) {
                mBuffer.append(sb);
            }
            lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * A non-empty search key records a location under the section; for example, section movie at
     * position 3 gives searchlist_movie.3. An empty or null key files the click under hot words.
     */
    private void fillEvent(final String fromTag, final String curTag, final String endTag, final String pageName, final String sectionName, String channelName, final String vvid, final String k, int position) {
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        final BipAct act = new BipAct();
        if (fromTag != null) {
            act.fromPage = COMMUNAL + fromTag.replace(SPACE, NOSPACE);
        }
        if (curTag != null) {
            act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
            if (endTag != null) {
                act.endPage = COMMUNAL + endTag.replace(SPACE, NOSPACE);
            }
            act.event = EventType.mv.name();
            act.operate = CLICK;
            act.pageName = pageName;
            act.sectionName = sectionName;
            act.channelName = channelName;
            act.vvid = vvid;
            if (k != null && !k.equals("")) {
                act.location = "searchlist_" + sectionName + "." + position;
                act.searchKey = k;
            } else {
                act.location = "searchlist_hotwords." + position;
            }
            StringBuffer sb = act.serilEvent(lastEventTime, startTime);
            try {
                Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
            } catch (Exception e) {
            }
            if (sb != null) {
                mBuffer.append(sb);
            }
            lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Player selection event. Whatever fromTag is passed, fromPage is left null.
     */
    private void fillEvent(String fromTag, String pt, String event, final String clickEvent, String channelName, final String vvid, String select_pn, String select_sn, String select_cn, String select_vvid) {
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        final BipAct act = new BipAct();
        act.fromPage = null;
        String curTag;
        if (VT_PPVOD.equals(pt)) {
            curTag = PLAY;
        } else if (TYPE_SPORT_LIVE.equals(pt)) {
            curTag = PLAY_SPORTSLIVE;
        } else if (VT_ZALNERA2.equals(pt)) {
            curTag = PLAY_LIVE;
        } else {
            curTag = PLAY_LOCAL;
        }
        act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
        act.event = event;
        act.operate = CLICK;
        act.channelName = channelName;
        act.vvid = vvid;
        act.clickEvent = clickEvent;
        act.select_pn = select_pn;
        act.select_sn = select_sn;
        act.select_cn = select_cn;
        act.select_vvid = select_vvid;
        StringBuffer sb = act.serilEvent(lastEventTime, startTime);
        try {
            Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
        } catch (Exception e) {
        }
        if (sb != null) {
            mBuffer.append(sb);
        }
        lastEventTime = System.currentTimeMillis();
    }

    /**
     * Here desc is stored as channelDesc, not channelName, and no operate value is assigned.
     */
    private void fillEvent(String fromTag, String curTag, String endTag, final String event, final String clickEvent, String desc) {
        if (BipManager.sending) {
            startTime = System.currentTimeMillis();
            BipManager.sending = false;
        }
        final BipAct act = new BipAct();
        if (fromTag != null) {
            act.fromPage = COMMUNAL + fromTag.replace(SPACE, NOSPACE);
        }
        if (curTag != null) {
            act.eventPage = COMMUNAL + curTag.replace(SPACE, NOSPACE);
            if (endTag != null) {
                act.endPage = COMMUNAL + endTag.replace(SPACE, NOSPACE);
            }
            act.event = event;
            act.clickEvent = clickEvent;
            act.channelDesc = desc;
            StringBuffer sb = act.serilEvent(lastEventTime, startTime);
            try {
                Log.i(TAG, "log=" + URLDecoder.decode(sb.toString(), "utf-8"));
            } catch (Exception e) {
            }
            if (sb != null) {
                mBuffer.append(sb);
            }
            lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Queues the upload instead of running it, so mBuffer is read when the task runs and includes
     * every event queued ahead of it.
     */
    private void sendToServer() {
        if (mBuffer.length() > 0) {
            addTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        BipManager.sending = true;
                        LinkedHashMap<String, String> metaData = new LinkedHashMap<>();
                        // The whole buffer goes under the single act key, and the metadata goes
                        // separately.
                        metaData.put("act", mBuffer.toString());
                        // Copies the map entries into arrays, in insertion order, because
                        // getBipData takes Map.Entry arrays.
                        Map.Entry<String, String>[] metaItems = new Map.Entry[metaMaps.size()];
                        Set<Map.Entry<String, String>> metas = metaMaps.entrySet();
                        int index2 = 0;
                        for (Map.Entry<String, String> meta : metas) {
                            metaItems[index2] = meta;
                            index2++;
                        }
                        Map.Entry<String, String>[] metaInfo = new Map.Entry[metaData.size()];
                        Set<Map.Entry<String, String>> m = metaData.entrySet();
                        int index = 0;
                        for (Map.Entry<String, String> m1 : m) {
                            metaInfo[index] = m1;
                            index++;
                        }
                        PostResult result1 = DACService.getBipData(metaItems, metaInfo);
                        Log.i(TAG, result1.getUrl() + result1.getParams());
                        if (result1 != null && result1.getUrl() != null && result1.getParams() != null) {
                            // The log is only posted on an available non-mobile network. Either
                            // way the buffer is cleared once a URL and parameters exist, so events
                            // buffered while on mobile data or offline are discarded.
                            if (NetWorkUtil.isNetworkAvailable(sContext) && !NetWorkUtil.isMobileNetwork(sContext)) {
                                BipHttpVolleyBase bipHttp = BipHttpVolleyBase.getInstance();
                                // Both listeners are cleared, so this call ignores the upload's
                                // outcome.
                                bipHttp.setHttpEventLisenner(null);
                                bipHttp.setHttpErrorLisenner(null);
                                bipHttp.uploadBipLog(1, result1.getUrl(), result1.getParams());
                                mBuffer.setLength(0);
                            } else {
                                mBuffer.setLength(0);
                            }
                        }
                        BipManager.sending = false;
                        // Restarts the clock that the next serialized event is measured from.
                        startTime = System.currentTimeMillis();

                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * The channel is a static field of BipAct, so it applies to every event serialized afterwards.
     */
    public void setChannel(String channel) {
        BipAct.channel = channel;
    }

    /**
     * Only mv is used in this class, and its name() gives the literal mv.
     */
    public enum EventType {
        mv,
        rf,
        tk,
        st,
        ex;
    }
}
