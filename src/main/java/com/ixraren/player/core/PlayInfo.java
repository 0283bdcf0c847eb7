/*
 * Holds the state of one playback, meaning the config, package and program data plus a status
 * object and extra properties keyed by PropKey, and answers the player's questions from that
 * state. Reads of keys that belong to PlayPackage or PlayProgram are forwarded to the config or
 * program object, so those must be set first. getPlayUrl and getSeekPosition choose what to open
 * and where to start from the program, config and request properties. The onError overloads turn
 * error classes and exceptions into a numeric ID and a summary string, onEvent folds engine events
 * into the status flags, and meassure turns a zoom mode into a display size. Instances cross
 * process boundaries through Parcelable, with TrackInfo and MediaFormat describing the media
 * tracks.
 */
package com.ixraren.player.core;

import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.core.PlayPackage.Mode;
import com.ixraren.player.core.PlayPackage.Quality;
import com.ixraren.player.core.PlayPackage.ZoomMode;
import com.ixraren.player.core.PlayStatus.DataStatus;
import com.ixraren.player.core.PlayStatus.ProgramState;
import com.ixraren.player.core.PlayStatus.ProgramStatus;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectStreamException;
import java.io.SyncFailedException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.Arrays;

/**
 * Acts as a property set whose PROP_CONFIG, PROP_PACKAGE and PROP_PROGRAM values live in fields,
 * while every other key is stored by the base class.
 */
public class PlayInfo extends PropertySet {
  private static final String TAG = "PlayInfo";
  
  /** 当前配置片 */
  public static final PropKey<PlayPackage> PROP_CONFIG = new PropKey<>("配置");
  /** 当前剧集包数据 */
  public static final PropKey<PlayPackage> PROP_PACKAGE = new PropKey<>("剧集");
  /** 当前节目数据 */
  public static final PropKey<PlayProgram> PROP_PROGRAM = new PropKey<>("节目");
  /** 当前节目序号，负值表示播放请求的类型。@see PlayInfo#SEEK_INDEX_XXX */
  public static final PropKey<Integer> PROP_INDEX = new PropKey<>("节目索引");
  /** 当前节目播放位置 */
  public static final PropKey<Integer> PROP_SEEK_TO = new PropKey<>("拖动点");
  /** 当前直播播放位置 */
  public static final PropKey<Long> PROP_LIVE_SEEK_TO = new PropKey<>("直播拖动点");
  /** 播放引擎的能力 */
  public static final PropKey<String[]> PROP_CAPS = new PropKey<>("引擎能力");
  /** 播放宽度 */
  public static final PropKey<Integer> PROP_VIDEO_WIDTH = new PropKey<>("图像长度");
  /** 播放高度 */
  public static final PropKey<Integer> PROP_VIDEO_HEIGHT = new PropKey<>("图像宽度");
  /** 播放时长 */
  public static final PropKey<Integer> PROP_DURATION = new PropKey<>("时长");
  /** 不可拖动 */
  public static final PropKey<Boolean> PROP_NOT_SEEKABLE = new PropKey<>("不可拖动");
  /** 多媒体轨道集 */
  public static final PropKey<TrackInfo[]> PROP_TRACKS = new PropKey<>("媒体轨道集");
  /** 当前声音轨道 */
  public static final PropConfigurableKey<Integer> PROP_AUDIO_TRACK = new PropConfigurableKey<>("声音轨道");
  /** 当前字幕轨道 */
  public static final PropConfigurableKey<Integer> PROP_TEXT_TRACK = new PropConfigurableKey<>("字幕轨道");
  /** 声音会话ID */
  public static final PropKey<Integer> PROP_AUDIO_SESSION_ID = new PropKey<>("声音会话");
  /** 码流URL选择结果 */
  public static final PropConfigurableKey<Integer> PROP_URL_SELECT = new PropConfigurableKey<>("画质选择");
  /** 显示区域 */
  public static final PropKey<Rect> PROP_RECTANGLE = new PropKey<>("显示区域");
  /** 全屏 */
  public static final PropKey<Boolean> PROP_FULL_SCREEN = new PropKey<>("全屏");
  
  /** 播放错误 */
  public static final PropKey<String> PROP_ERROR = new PropKey<>("错误汇总");
  /** 错误ID */
  public static final PropKey<Integer> PROP_ERROR_ID = new PropKey<>("错误ID");
  /** 发生错误时的状态 */
  public static final PropKey<ProgramState> PROP_ERROR_STATE = new PropKey<>("错误阶段");
  /** 错误主码 */
  public static final PropKey<String> PROP_ERROR_CLASS = new PropKey<>("错误主码");
  /** 错误从码 */
  public static final PropKey<Integer> PROP_ERROR_EXTRA = new PropKey<>("错误从码");
  /** 错误描述 */
  public static final PropKey<String> PROP_ERROR_MESSAGE = new PropKey<>("错误描述");
  
  /** 更新中 */
  public static final PropKey<Boolean> PROP_UPDATING = new PropKey<>("更新中");

  /**
   * Position of a key among PlayInfo's declared keys, looked up by PropertySet for this class;
   * getProp uses the PlayPackage and PlayProgram versions of this lookup as a membership test.
   */
  public static int getPropIndex(PropKey<?> key) {
    return PropertySet.getKeyIndex(PlayInfo.class, key);
  }
  
  public static PropKey<?> getPropAt(int index) {
    return PropertySet.getKeyAt(PlayInfo.class, index);
  }
      
  /**
   * A null class goes through onError with class ID 0, the same ID ERROR_UNKNOWN gets from its
   * first place in sWellknownErrorClasses.
   */
  public static final String ERROR_NONE = null;
  public static final String ERROR_UNKNOWN = "unknown";
  public static final String ERROR_SYSTEM = "system";
  public static final String ERROR_NETWORK = "network";
  public static final String ERROR_MEDIA = "media";
  public static final String ERROR_SIGNAL = "tvinput";
  public static final String ERROR_PROVIDER = "provider";
  public static final String ERROR_HTTP = "http";
  
  /**
   * Events 1 to 7 start or end status conditions and are the only ones onEvent acts on; 16 to 19
   * leave the flags unchanged there.
   */
  public static final int EVENT_READY = 1;
  public static final int EVENT_BUFFERING_START = 2;
  public static final int EVENT_BUFFERING_END = 3;
  public static final int EVENT_SEEKING_START = 4;
  public static final int EVENT_SEEKING_END = 5;
  public static final int EVENT_SWITCHING_START = 6;
  public static final int EVENT_SWITCHING_END = 7;
  public static final int EVENT_INFO_CHANGED = 16;
  public static final int EVENT_CONFIG_CHANGED = 17;
  public static final int EVENT_PROGRAM_CHANGED = 18;
  /** 定时事件 */
  public static final int EVENT_PLAY_TIMER = 19;
  
  /** 播放当前节目的请求 */
  public static final int SEEK_INDEX_CURRENT = -1;
  /** 恢复前一次播放状态的请求 */
  public static final int SEEK_INDEX_RESTORE = -2;
  /** 续播请求 */
  public static final int SEEK_INDEX_RESUME = -3;
  /** 重播请求 */
  public static final int SEEK_INDEX_REPLAY = -4;
  /** 下一个节目的起始点 */
  public static final int SEEK_INDEX_NEXT = -5;
  /** 上一个节目的起始点 */
  public static final int SEEK_INDEX_PREV = -6;
  /** 下下一个节目的起始点 */
  public static final int SEEK_INDEX_NEXT2 = -7;
  /** 退出播放 */
  public static final int SEEK_INDEX_CLOSE = -8;
  
  /** 用户操作播放 */
  public static final int SEEK_BY_USER = 1;
  /** 按恢复请求的位置播放 */
  public static final int SEEK_BY_HISTORY = 2;
  /** 按续播请求的位置播放 */
  public static final int SEEK_BY_RESUME = 3;
  /** QoS自动切换的播放 */
  public static final int SEEK_BY_QOS_SWITCH = 4;
  /** 按节目指定的拖动位置播放 */
  public static final int SEEK_BY_FORCE = 5;
  /** 过片头 */
  public static final int SEEK_BY_SKIP_HEAD = 6;
  /** 过片尾 */
  public static final int SEEK_BY_SKIP_TAIL = 7;
  
  /**
   * Config used for defaults such as quality, zoom mode and head/tail skipping, kept apart from
   * the episode package.
   */
  private PlayPackage mConfig;
  private PlayPackage mPackage;
  private PlayProgram mProgram;
  private ProgramStatus mStatus;

  private DataStatus mDataStatus;
  
  public PlayInfo() {
    mStatus = new ProgramStatus();
    mDataStatus = new DataStatus();
  }
  
  /**
   * The config, package and program objects are shared with the source by reference, while the two
   * status objects are built anew from the source's, so status changes on the new instance stay on
   * it.
   */
  public PlayInfo(PlayInfo other) {
    super(other);
    this.mConfig = other.mConfig;
    this.mPackage = other.mPackage;
    this.mProgram = other.mProgram;
    this.mStatus = new ProgramStatus(other.mStatus);
    this.mDataStatus = new DataStatus(other.mDataStatus);
  }

  public PlayInfo(Parcel in) {
    // Runs the default constructor first so the status objects are created before the parcel is
    // read.
    this();
    readFromParcel(in);
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public <E> void setProp(PropKey<E> key, E value) {
    // These three keys are kept in fields and never passed to the base set.
    if (key == PROP_CONFIG)
      mConfig = (PlayPackage) value;
    else if (key == PROP_PACKAGE)
      mPackage = (PlayPackage) value;
    else if (key == PROP_PROGRAM)
      mProgram = (PlayProgram) value;
    else
      super.setProp(key, value);
  }
  
  @Override
  @SuppressWarnings("unchecked")
  public <E> E getProp(PropKey<E> key) {
    // Order matters: the three field keys come first, then any PlayPackage key is answered by
    // mConfig (not mPackage) and any PlayProgram key by mProgram, both of which must be non-null
    // at that point; only the rest reach the base set.
    return key == PROP_CONFIG ? (E) mConfig
        : key == PROP_PACKAGE ? (E) mPackage
        : key == PROP_PROGRAM ? (E) mProgram
        : PlayPackage.getPropIndex(key) >= 0 ? mConfig.getProp(key)
        : PlayProgram.getPropIndex(key) >= 0 ? mProgram.getProp(key)
        : super.getProp(key);
  }
  
  public PlayPackage getConfig() {
    return mConfig;
  }
  
  public PlayPackage getPackage() {
    return mPackage;
  }
  
  public PlayProgram getProgram() {
    return mProgram;
  }
  
  public void setConfig(PlayPackage pack) {
    mConfig = pack;
  }
  
  public void setPackage(PlayPackage pack) {
    mPackage = pack;
  }
  
  public void setProgram(PlayProgram prog) {
    mProgram = prog;
  }
  
  public ProgramStatus getStatus() {
    return mStatus;
  }
  
  public ProgramState getState() {
    return mStatus.getState();
  }
  
  public DataStatus getDataStatus() {
    return mDataStatus;
  }
  
  public void setState(ProgramState state) {
    mStatus.setState(state);
  }
  
  public int getIndex() {
    return mStatus.getIndex();
  }
  
  public void setIndex(int index) {
    mStatus.setIndex(index);
  }
  
  public int getPosition() {
    return mStatus.getPosition();
  }
  
  public void setPosition(int position) {
    mStatus.setPosition(position);
  }
  
  public boolean isIdle() {
    return mStatus.getState() == ProgramState.IDLE;
  }
  
  /**
   * True when the program offers a file descriptor, a single URL or a URL list; getPlayFd and
   * getPlayUrl assume a non-null program.
   */
  public boolean hasPlayUrl() {
    return mProgram != null && (mProgram.hasProp(PlayProgram.PROP_PLAY_FD)
        || mProgram.hasProp(PlayProgram.PROP_PLAY_URL)
        || mProgram.hasProp(PlayProgram.PROP_PLAY_URLS));
  }
  
  public AssetFileDescriptor getPlayFd() {
    return mProgram.getProp(PlayProgram.PROP_PLAY_FD);
  }
  
  /**
   * A single URL wins; without one and without a list the result is null; otherwise an index into
   * the list is reused or chosen, then saved.
   */
  public String getPlayUrl() {
    String url = mProgram.getProp(PlayProgram.PROP_PLAY_URL);
    PlayURL[] urls = mProgram.getProp(PlayProgram.PROP_PLAY_URLS);
    if (url != null) {
    } else if (urls == null) {
      url = null;
    } else {
      // A non-negative saved choice, from an earlier call or set from outside, skips the quality
      // search.
      int idx = getPropDef(PROP_URL_SELECT, -1);
      if (idx < 0) {
        // Wanted quality comes from the config and defaults to HD, so mConfig must be non-null
        // when no choice is saved.
        Quality quality = mConfig.getPropDef(PlayPackage.PROP_QUALITY, Quality.HD);
        int idx1 = -1;
        Quality quality1 = null;
        int idx2 = -1;
        Quality quality2 = null;
        // Quality is compared with compareTo: an exact match stops the loop, otherwise the nearest
        // quality below the wanted one and the nearest above it are tracked, and entries without a
        // quality are ignored.
        for (int i = 0; i < urls.length; i++) {
          Quality q = urls[i].getProp(PlayURL.PROP_QUALITY);
          if (q == quality) {
            idx = i;
            break;
          } else if (q == null) {
          } else if (q.compareTo(quality) < 0) {
            if (quality1 == null || q.compareTo(quality1) > 0) {
              idx1 = i;
              quality1 = q;
            }
          } else {
            if (quality2 == null || q.compareTo(quality2) < 0) {
              idx2 = i;
              quality2 = q;
            }
          }
        }
        // Fallback order is the closest lower quality, then the closest higher one, then index 0;
        // for example with lower, lower-but-closer and higher qualities at indices 0, 1 and 2 and
        // no exact match, index 1 is used.
        if (idx < 0)
          idx = idx1;
        if (idx < 0)
          idx = idx2;
        if (idx < 0)
          idx = 0;
      }
      // An out-of-range saved index gives null and leaves the saved choice untouched.
      if (idx < urls.length) {
        // Storing the index makes later calls return the same stream without searching again.
        setProp(PROP_URL_SELECT, idx);
        url = urls[idx].getUrl();
      } else {
        url = null;
      }
    }
    return url;
  }
  
  /**
   * Returns {position, reason}, where the reason is one of the SEEK_BY values or 0 when none
   * applies; mPackage and mProgram must be non-null.
   */
  public int[] getSeekPosition() {
    int seek = 0;
    int seekr = 0;
    // Live content always starts at 0; for other modes the program's forced position beats a
    // requested position, which beats skipping the head.
    if (mPackage.getProp(PlayPackage.PROP_MODE) != Mode.LIVE) {
      if (mProgram.hasProp(PlayProgram.PROP_SEEK_POS)) {
        seek = mProgram.getProp(PlayProgram.PROP_SEEK_POS);
        seekr = SEEK_BY_FORCE;
      } else if (hasProp(PROP_SEEK_TO)) {
        seek = getProp(PROP_SEEK_TO);
        // Unboxed to int, so PROP_INDEX must be set whenever PROP_SEEK_TO is; indices other than
        // restore, resume and replay leave the reason 0.
        int index = getProp(PROP_INDEX);
        if (index == PlayInfo.SEEK_INDEX_RESTORE) {
          seekr = PlayInfo.SEEK_BY_HISTORY;
        } else if (index == PlayInfo.SEEK_INDEX_RESUME) {
          seekr = PlayInfo.SEEK_BY_RESUME;
        } else if (index == PlayInfo.SEEK_INDEX_REPLAY) {
          seekr = PlayInfo.SEEK_BY_QOS_SWITCH;
        }
      } else {
        // Head skipping needs both the config switch and a positive head position; otherwise
        // playback starts at 0.
        boolean isNeedskipHeadTail = mConfig.getPropDef(PlayPackage.PROP_SKIP_HEAD_TAIL, false);
        int head = mProgram.getPropDef(PlayProgram.PROP_HEAD_POS, 0);
        if (isNeedskipHeadTail && head > 0) {
          seek = head;
          seekr = PlayInfo.SEEK_BY_SKIP_HEAD;
        }
      }
    }
    // A negative tail position marks the tail point measured from zero; a start at or past it is
    // reset to 0 while the reason is kept, e.g. tail -30000 with seek 45000 gives seek 0.
    int tail = mProgram.getPropDef(PlayProgram.PROP_TAIL_POS, 0);
    if (tail < 0 && seek >= -tail) {
      Log.d(TAG, "getSeekPosition: not seek exceed tail " + tail);
      seek = 0;
    }
    return new int[] {seek, seekr};
  }
  
  public void onError(String clazz, int extra) {
    onError(clazz, extra, null);
  }
  
  /**
   * Records the error against the current state: ID is state ordinal times 100 plus a class ID,
   * and the summary is ordinal, two-digit class ID and signed extra.
   */
  public void onError(String clazz, int extra, String msg) {
    ProgramState state = mStatus.getState();
    // Lowercasing lets classes match sWellknownErrorClasses regardless of case.
    if (clazz != null)
      clazz = clazz.toLowerCase();
    // Known classes get their table position, 0 to 6; null and unknown classes get -1 here.
    int idClass = Arrays.asList(sWellknownErrorClasses).indexOf(clazz);
    if (idClass < 0) {
      idClass = 0;
      if (clazz != null && clazz.length() >= 2) {
        int c1 = (int) clazz.charAt(0);
        int c2 = (int) clazz.charAt(1);
        // Unknown classes of two or more lowercase letters map into 10 to 99 from their first two
        // characters, e.g. "io": 10 + 8%9*10 + 14%10 = 94; shorter or null classes stay 0.
        idClass = 10 + (c1 - 'a') % 9 * 10 + (c2 - 'a') % 10;
      }
    }
    // A state with ordinal 3 and class "network" (ID 2) gives error ID 302.
    setProp(PROP_ERROR_ID, state.ordinal() * 100 + idClass);
    // With extra 104 the summary is "3-02+104"; a negative extra already carries its sign, so -5
    // gives "3-02-5".
    setProp(PROP_ERROR, "" + state.ordinal() 
        + "-" + String.format("%02d", idClass) 
        + (extra < 0 ? "" : "+") + extra);
    setProp(PROP_ERROR_STATE, state);
    setProp(PROP_ERROR_CLASS, clazz);
    setProp(PROP_ERROR_EXTRA, extra);
    setProp(PROP_ERROR_MESSAGE, msg);
  }
  
  public void onError(Exception e) {
    onError(null, e);
  }
  
  /**
   * Walks up the superclass chain until a class appears in sExceptionTable by exact identity, so
   * the nearest listed ancestor wins; the final Exception entry ends the search for any exception.
   */
  private static ExceptionItem foundException(Class<? extends Exception> clazz) {
    for (ExceptionItem item : sExceptionTable) {
      if (item.clazz == clazz)
        return item;
    }
    return foundException((Class<? extends Exception>) clazz.getSuperclass());
  }
  
  /**
   * Converts an exception to class, extra and message, then records it with the three-argument
   * onError.
   */
  public void onError(String clazz, Exception e) {
    int extra;
    String msg = e.getMessage();
    // A plain IllegalArgumentException is passed to RemoteException.parse, and the result is
    // checked next.
    if (e instanceof IllegalArgumentException 
        && !(e instanceof RemoteException)) {
      e = RemoteException.parse((IllegalArgumentException) e);
    }
    // A RemoteException is unwrapped to the exception it carries, which is logged and supplies the
    // message.
    if (e instanceof RemoteException) {
      e = ((RemoteException) e).orig();
      Log.w(TAG, "onError", e);
      msg = e.getMessage();
    }
    // A PlayException provides its own class, extra and message, so the table is not used.
    if (e instanceof PlayException) {
      clazz = ((PlayException) e).clazz();
      extra = ((PlayException) e).extra();
      msg = ((PlayException) e).message();
    } else {
      // Table entries offset the extra by 100000, e.g. SocketTimeoutException gives 100110 from
      // its own entry, not the InterruptedIOException one above it in the hierarchy.
      ExceptionItem i = foundException(e.getClass());
      // The catch-all entry's ERROR_UNKNOWN is compared by reference and keeps the caller's class,
      // so a RuntimeException reported as "media" stays "media" with extra 100999.
      if (i.catalog != null && i.catalog != ERROR_UNKNOWN)
        clazz = i.catalog;
      // A zero code defers to getCode, which the base item answers with that same code.
      if (i.code == 0)
        extra = 100000 + i.getCode(e);
      else
        extra = 100000 + i.code;
    }
    onError(clazz, extra, msg);
  }
  
  
  /**
   * Returns true only if the event changed the status flags, found by comparing a snapshot taken
   * before the switch with the flags after it.
   */
  public boolean onEvent(int clazz, int extra) {
    int flags = mStatus.getFlags();
    switch (clazz) {
    case EVENT_READY:
      mStatus.setReady();
      break;
    case EVENT_BUFFERING_START:
      mStatus.setBuffering(true);
      break;
    case EVENT_BUFFERING_END:
      mStatus.setBuffering(false);
      break;
    case EVENT_SEEKING_START:
      mStatus.setSeeking(true);
      break;
    case EVENT_SEEKING_END:
      mStatus.setSeeking(false);
      break;
    case EVENT_SWITCHING_START:
      mStatus.setSwitching(true);
      break;
    case EVENT_SWITCHING_END:
      mStatus.setSwitching(false);
      break;
    default:
    }
    return flags != mStatus.getFlags();
  }
  
  // 输入 size 为显示区域的宽高，输出为按缩放模式计算出的视频显示宽高
  public void meassure(int[] size) {
    // Zoom mode comes from mConfig, defaulting to SCALE, so the config must be set.
    ZoomMode zoom = mConfig.getPropDef(PlayPackage.PROP_ZOOM_MODE, ZoomMode.SCALE);
    // An unknown video size falls back to the display size.
    int width = getPropDef(PROP_VIDEO_WIDTH, size[0]);
    int height = getPropDef(PROP_VIDEO_HEIGHT, size[1]);
    // A non-positive size leaves the array unchanged, so callers keep the display size.
    if (!(width > 0 && height > 0)) {
      Log.d(TAG, "video size get error:width=" + width +
          " height=" + height);
      return;
    }
    int width2 = 0;
    int height2 = 0;
    // FULL stretches to the display; the four size-based modes ignore the display and truncate by
    // integer division.
    switch (zoom) {
    case FULL:
      width2 = size[0];
      height2 = size[1];
      break;
    // NARROW, WIDE and THEATRE substitute 4:3, 16:9 or 21:9 for the video aspect and fall through
    // to SCALE; the zoom checks stop later cases from overwriting the ratio set earlier.
    case NARROW:
      width = 4;
      height = 3;
    case WIDE:
      if (zoom == ZoomMode.WIDE) {
        width = 16;
        height = 9;
      }
    case THEATRE:
      if (zoom == ZoomMode.THEATRE) {
        width = 21;
        height = 9;
      }
    case SCALE:
      // Fits the aspect inside the display: 21:9 on 1920x1080 gives 1920 by 1920*9/21 = 822, and
      // 4:3 gives 1080*4/3 = 1440 by 1080.
      if (size[1] * width > size[0] * height) {
        width2 = size[0];
        height2 = size[0] * height / width;
      } else {
        width2 = size[1] * width / height;
        height2 = size[1];
      }
      break;
    case ORIGINAL:
      width2 = width;
      height2 = height;
      break;
    case TWICE:
      width2 = width * 2;
      height2 = height * 2;
      break;
    case HALF:
      width2 = width / 2;
      height2 = height / 2;
      break;
    case QUARTER:
      width2 = width / 4;
      height2 = height / 4;
      break;
    default:
    }

    size[0] = width2;
    size[1] = height2;
  }
  
  @Override
  public String toString() {
    // Only the status is printed; dump includes the properties as well.
    return mStatus.toString();
  }
  
  /** 播放打印
   * @param dumpper
   */
  @Override
  public void dump(Dumpper dumpper) {
    super.dumpProperties(dumpper);
    dumpper.dump("mStatus", mStatus);
  }
  
  /**
   * Position in this array is the class ID used by onError, so reordering it changes every emitted
   * error ID.
   */
  private static String[] sWellknownErrorClasses = {
    ERROR_UNKNOWN,
    ERROR_SYSTEM,
    ERROR_NETWORK,
    ERROR_MEDIA,
    ERROR_SIGNAL,
    ERROR_PROVIDER,
    ERROR_HTTP,
  };
  
  /**
   * Maps one exception class to an error class and extra code; getCode is what is called for a
   * zero code.
   */
  private static class ExceptionItem {
    Class<? extends Exception> clazz;
    String catalog;
    int code;
    ExceptionItem(Class<? extends Exception> clazz, String catalog, int code) {
      this.clazz = clazz;
      this.catalog = catalog;
      this.code = code;
    }
    int getCode(Exception e) {
      return code;
    }
  }
  /**
   * Matched by exact class while climbing superclasses, so an entry's position here does not
   * affect matching; Exception must stay listed for the search to end.
   */
  private static ExceptionItem[] sExceptionTable = {
    new ExceptionItem(IllegalStateException.class,      ERROR_SYSTEM,  /*EPERM   */1),
    new ExceptionItem(IllegalArgumentException.class,   ERROR_SYSTEM,  /*EINVAL  */22),
    new ExceptionItem(BindException.class,              ERROR_NETWORK, /*EADDRINUSE*/98),
    new ExceptionItem(ConnectException.class,           ERROR_NETWORK, /*ECONNRESET*/104),
    new ExceptionItem(HttpRetryException.class,         ERROR_NETWORK, 512),
    new ExceptionItem(MalformedURLException.class,      ERROR_NETWORK, 513),
    new ExceptionItem(NoRouteToHostException.class,     ERROR_NETWORK, /*EHOSTUNREACH*/113),
    new ExceptionItem(PortUnreachableException.class,   ERROR_NETWORK, /*ECONNRESET*/104),
    new ExceptionItem(ProtocolException.class,          ERROR_NETWORK, /*EPROTO*/71),
    new ExceptionItem(SocketException.class,            ERROR_NETWORK, /*ENOTSOCK*/88),
    new ExceptionItem(SocketTimeoutException.class,     ERROR_NETWORK, /*ETIMEDOUT*/110),
    new ExceptionItem(UnknownHostException.class,       ERROR_NETWORK, 256),
    new ExceptionItem(UnknownServiceException.class,    ERROR_NETWORK, 257),
    new ExceptionItem(URISyntaxException.class,         ERROR_NETWORK, 514),
    new ExceptionItem(CharConversionException.class,    ERROR_SYSTEM,  515),
    new ExceptionItem(EOFException.class,               ERROR_SYSTEM,  /*EPROTO*/71),
    new ExceptionItem(FileNotFoundException.class,      ERROR_SYSTEM,  /*ENOENT*/2),
    new ExceptionItem(InterruptedIOException.class,     ERROR_SYSTEM,  /*EINTR*/4),
    new ExceptionItem(ObjectStreamException.class,      ERROR_SYSTEM,  516),
    new ExceptionItem(SyncFailedException.class,        ERROR_SYSTEM,  /*EPIPE*/32),
    new ExceptionItem(UnsupportedEncodingException.class, ERROR_SYSTEM,517),
    new ExceptionItem(UTFDataFormatException.class,     ERROR_SYSTEM,  518),
    new ExceptionItem(IOException.class,                ERROR_SYSTEM,  /*EIO*/5),
    new ExceptionItem(NullPointerException.class,       ERROR_SYSTEM,  /*EFAULT*/14),
    new ExceptionItem(UnsupportedOperationException.class, ERROR_SYSTEM, /*ENOSYS*/38),
    new ExceptionItem(Exception.class,                  ERROR_UNKNOWN, 999),
  };
  
  // -------------------------------------------------------------------
  //
  // 支持Parcelable
  //
  // -------------------------------------------------------------------
  
  public static final Parcelable.Creator<PlayInfo> CREATOR = new Parcelable.Creator<PlayInfo>() {
    @Override
    public PlayInfo createFromParcel(Parcel source) {
      // Rebuilds an instance through the parcel constructor.
      return new PlayInfo(source);
    }

    @Override
    public PlayInfo[] newArray(int size) {
      return new PlayInfo[size];
    }
  };
  
  // -------------------------------------------------------------------
  //
  // 码流信息
  //
  // -------------------------------------------------------------------
  public static class TrackInfo implements Dumpable {
    public enum Type {
      VIDEO, 
      AUDIO, 
      TEXT,
    }
    
    private Type mType;
    private MediaFormat mFormat;
    
    public TrackInfo(Type type, MediaFormat format) {
      mType = type;
      mFormat = format;
    }
    
    public Type getType() {
      return mType;
    }
    
    /**
     * Falls back to "und" when the format has no language.
     */
    public String getLanguage() {
      String lang = mFormat.getProp(MediaFormat.PROP_LANGUAGE);
      return lang == null ? "und" : lang;
    }
    
    public String getMine() {
      return mFormat.getProp(MediaFormat.PROP_MINE);
    }
    
    public MediaFormat getFormat() {
      return mFormat;
    }
    
    @Override
    public String toString() {
      // Uses the format's deepToString so nested values appear in logs.
      return mType + ", " + mFormat.deepToString();
    }
    
    @Override
    public void dump(Dumpper dumpper) {
      dumpper.dump("mType", mType);
      dumpper.dump("mFormat", mFormat);
    }
    
  }
  
  public static class MediaFormat extends PropertySet {
    public static final PropKey<String> PROP_MINE = new PropKey<>("Mine");
    public static final PropKey<String> PROP_LANGUAGE = new PropKey<>("语言");
    public static final PropKey<Integer> PROP_VIDEO_WIDTH = new PropKey<>("视频宽度");
    public static final PropKey<Integer> PROP_VIDEO_HEIGHT = new PropKey<>("视频高度");
    public static final PropKey<Integer> PROP_FRAME_RATE = new PropKey<>("视频帧率");
    public static final PropKey<Integer> PROP_SAMPLE_RATE = new PropKey<>("音频采样率");
    public static final PropKey<Integer> PROP_CHANNELC_COUNT = new PropKey<>("声道数");
    public static final PropKey<Boolean> PROP_AUDIO_DESCRIPTION = new PropKey<>("旁白解说");
    public static final PropKey<Boolean> PROP_INTERLACED = new PropKey<>("隔行扫描");
    
    public MediaFormat() {
    }

    public MediaFormat(Parcel in) {
      // Fills the format from the parcel through the base readFromParcel.
      readFromParcel(in);
    }
    
    public static final Parcelable.Creator<MediaFormat> CREATOR = new Parcelable.Creator<MediaFormat>() {
      @Override
      public MediaFormat createFromParcel(Parcel source) {
        return new MediaFormat(source);
      }

      @Override
      public MediaFormat[] newArray(int size) {
        return new MediaFormat[size];
      }
    };
    
  }
}
