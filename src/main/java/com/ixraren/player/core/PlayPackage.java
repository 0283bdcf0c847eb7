/*
 * Holds one playback package: an ordered list of PlayProgram entries, an optional PlayGroup tree
 * root and a transient Context, with its playback settings stored as properties under the static
 * keys declared here. Parcelling can send a large list in pieces. writeToParcel stops before the
 * program that pushes the parcel past a size limit and records that index in mLastWritePosition.
 * It fills the rest of the list with placeholder tags, and the next call sends only the programs
 * from that index on. readFromParcel turns every placeholder into a null slot, so a receiver
 * checks isCompleted and merges the pieces with join.
 */
package com.ixraren.player.core;

import android.app.PendingIntent;
import android.content.Context;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次播放集合.
 * 
 */
@SuppressWarnings("serial")
public class PlayPackage extends PlayElement {

	private final static String TAG = "PlayPackage";
	
	private static final long serialVersionUID = -370004061720351487L;
	
	/**
	 * 播放模式.
	 * 
	 */
	public enum Mode {
		/** VOD */
		VOD,
		/** 直播 */
		LIVE,
		/** 时移直播 */
		SHIFT_LIVE,
		/** 点播直播 */
		VIRTUAL_LIVE,
		/** 插播 */
		SPOTS;
	}
			
	public enum Menu {
		/** 画质菜单 */
		QUALITY,
		/** 音轨菜单 */
		AUDIO_TRACK,
		/** 字幕菜单 */
		TEXT_TRACK,
		/** 周期内选集方式 */
		VISIT_METHOD,
		/** 缩放 */
		ZOOM_MODE,
		/** 片头片尾 */
		SKIP_HEAD_TAIL;	
	}
	
	public enum VisitMethod {
		/** 顺序 */
		SEQUENCE,
		/** 随机 */
		RANDOM,
		/** 单剧播放 */
		SINGLE,
		/** 列表循环顺序 */
		CYCLE_SEQUENCE,
		/** 列表循环随机 */
		CYCLE_RANDOM,
		/** 单剧循环播放 */
		CYCLE_SINGLE,
		/** 全剧随机 */
		FULL_RANDOM,
		/** 抽样播放 */
		SAMPLING;
	}
	
	public enum Quality {
		/** 流畅 */
		SMOOTH,
		/** 高清 */
		SD,
		/** 超清 */
		HD,
		/** 蓝光 */
		BD,
		/** 原画 */
		ORIGINAL,
	};
	
	public enum ZoomMode {
		
		/** 全屏 */
		FULL,
		
		/** 保持画面比例 */
		SCALE,
		
		/** 原片大小 */
		ORIGINAL,
		
		/** 两倍窗口 */
		TWICE,
		
		/** 半屏 */
		HALF,
		
		/** 1/4屏 */
		QUARTER,
		
		/** 4:3 */
		NARROW,
		
		/** 16:9 */
		WIDE,
		
		/** 剧院模式 */
		THEATRE;
	};
	
	
	public static final PropKey<Mode> PROP_MODE;
	
	public static final PropMutableKey<Integer> PROP_START_INDEX;
	public static final PropMutableKey<Integer> PROP_START_TIME;
	public static final PropConfigurableKey<String> PROP_UI_FACTORY;
	public static final PropConfigurableKey<Boolean> PROP_CAN_RESUME;	
	public static final PropConfigurableKey<Boolean> PROP_SKIP_HEAD_TAIL;
	public static final PropConfigurableKey<VisitMethod> PROP_VISIT_METHOD;
	public static final PropConfigurableKey<Quality> PROP_QUALITY;	
	public static final PropConfigurableKey<float[]> PROP_VOLUME;
	public static final PropConfigurableKey<String> PROP_AUDIO_LANG;
	public static final PropConfigurableKey<String> PROP_TEXT_LANG;
	public static final PropConfigurableKey<ZoomMode> PROP_ZOOM_MODE;
	public static final PropMutableKey<Menu[]> PROP_MENUS;
	public static final PropMutableKey<VisitMethod[]> PROP_MENU_VISIT_METHODS;
	public static final PropMutableKey<ZoomMode[]> PROP_MENU_ZOOM_MODES;
	public static final PropMutableKey<PendingIntent[]> PROP_EXTEND_MENUS;
	public static final PropMutableKey<IBinder> PROP_SPOTS_TASK;
	public static final PropMutableKey<PlayAdSpots> PROP_AD_SPOTS;			
	public static final PropConfigurableKey<Boolean> PROP_PERSISTED;
	public static final PropConfigurableKey<Boolean> PROP_DISTINCT;
	
	static {			
		PROP_MODE = new PropKey<Mode>("模式");
		PROP_START_INDEX = new PropMutableKey<Integer>("初始选集");
		PROP_START_TIME = new PropMutableKey<Integer>("初始时刻");
		PROP_UI_FACTORY = new PropConfigurableKey<String>("交互主题");
		PROP_CAN_RESUME = new PropConfigurableKey<Boolean>("可恢复");
		PROP_SKIP_HEAD_TAIL = new PropConfigurableKey<Boolean>("跳过头尾");	
		PROP_VISIT_METHOD = new PropConfigurableKey<VisitMethod>("顺序");
		PROP_QUALITY = new PropConfigurableKey<Quality>("画质");
		PROP_VOLUME = new PropConfigurableKey<float[]>("音量");
		PROP_AUDIO_LANG = new PropConfigurableKey<String>("音轨语言");
		PROP_TEXT_LANG = new PropConfigurableKey<String>("字幕语言");
		PROP_ZOOM_MODE = new PropConfigurableKey<ZoomMode>("缩放");
		PROP_MENUS = new PropMutableKey<Menu[]>("菜单集");
		PROP_MENU_VISIT_METHODS = new PropMutableKey<VisitMethod[]>("顺序菜单集");
		PROP_MENU_ZOOM_MODES = new PropMutableKey<ZoomMode[]>("缩放菜单集");
		PROP_EXTEND_MENUS = new PropMutableKey<PendingIntent[]>("控制菜单集");
		PROP_SPOTS_TASK = new PropMutableKey<IBinder>("插播任务");
		PROP_AD_SPOTS = new PropMutableKey<PlayAdSpots>("插播逻辑");		
		PROP_PERSISTED = new PropConfigurableKey<Boolean>("持久化");
		PROP_DISTINCT = new PropConfigurableKey<Boolean>("单集配置");
	}
	
	/**
	 * The index is resolved through PropertySet against PlayPackage.class, separately from
	 * PlayProgram's keys; getPropAt is the reverse lookup.
	 */
	public static int getPropIndex(PropKey<?> key) {
	   return PropertySet.getKeyIndex(PlayPackage.class, key);
	}
	
	public static PropKey<?> getPropAt(int index) {
	   return PropertySet.getKeyAt(PlayPackage.class, index);
	}
	
	/**
	 * 构造一个空的播放集合.
	 * 
	 */
	public PlayPackage() {
		
	}
	
	/**
	 * 构造一个用于点播单个节目的播放集合.
	 * 
	 * @param url       节目URL
	 */
	public PlayPackage(String url) {
		super(url);
	}
	
	/**
	 * 构造一个用于点播单个节目的播放集合.
	 * 
	 * @param title     剧集名称
	 * @param url       节目URL
	 */
	public PlayPackage(String title, String url) {
		super(title, url);
	}
	
	/**
	 * 复制构造器.
	 * 
	 * @param o
	 */
	public PlayPackage(PlayPackage o) {
		// The programs are copied one by one, but the root group and context are shared with the
		// source. A null source list stays null in the copy.
		super(o);
		mContext = o.mContext;
		mRootGroup = o.mRootGroup;
		List<PlayProgram> prgs = null;
		if (o.mProgramList != null) {
			prgs = new ArrayList<PlayProgram>();
			for (PlayProgram prg : o.mProgramList) {
				prgs.add(new PlayProgram(prg));
			}
		}
		mProgramList = prgs;
	}
		
	/**
	 * 构造一个用于点播多集的播放集合. 
	 * 
	 * @param playProgramList   多个播放节目列表
	 */
	public PlayPackage(List<PlayProgram> playProgramList) {
		// Keeps the caller's list itself rather than a copy, so later changes through either
		// reference show up in both; the root group stays null.
		mProgramList = playProgramList;
	}
	
	/**
	 * True when there are no programs at all, including a null list, or when the last slot holds a
	 * program. A package read from a split parcel has null slots at its tail until the remaining
	 * pieces are joined in.
	 */
	public boolean isCompleted() {
	    int n = getProgramCount();
	    return (n == 0) || (mProgramList.get(n - 1) != null);
	}
	
	/**
	 * Fills each null slot with o's program at the same index and leaves filled slots alone;
	 * nothing happens when the counts differ. Example: this holds programs 0..699 and nulls for
	 * 700..999, and o holds nulls for 0..699 and programs 700..999; after join all 1000 slots are
	 * filled. The programs are shared with o, not copied.
	 */
	public void join(PlayPackage o) {
	    if (getProgramCount() == o.getProgramCount()) {
	        for (int i = 0; i < mProgramList.size(); ++i) {
	            if (mProgramList.get(i) == null) {
	                mProgramList.set(i, o.getProgram(i));
	            }
	        }
	    }
	}
	
	/**
	 * Unparcelling工厂.
	 * 
	 */
	public static final Parcelable.Creator<PlayPackage> CREATOR = new Parcelable.Creator<PlayPackage>() {

		@Override
		public PlayPackage createFromParcel(Parcel in) {
			return new PlayPackage(in);
		}

		@Override
		public PlayPackage[] newArray(int size) {
			return new PlayPackage[size];
		}
	};
	
	/**
	 * Unparcelling构造器.
	 * 
	 * @param in
	 */
	private PlayPackage(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * -1 means no split is pending; a value of 0 or more is the index of the first program the
	 * previous writeToParcel call did not send, and the next call resumes there.
	 */
	private int mLastWritePosition = -1;
	
	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags) {
		super.writeToParcel(dest, parcelableFlags);
		
		// Root group tag: -2 on a continuation call, because the root went with the first piece;
		// -1 for no root; 0 followed by the group itself.
		if (mLastWritePosition >= 0) {
	        dest.writeInt(-2);
	    } else if (mRootGroup == null) {
	        dest.writeInt(-1);
	    } else {
	        dest.writeInt(0);
	        mRootGroup.writeToParcel(dest, parcelableFlags);
	    }
		
		if (mProgramList != null) {
		    // Reserves 4 bytes per program below 512000, so the int placeholders written after a
		    // split still fit; 1000 programs give a limit of 508000. The check uses the parcel's
		    // absolute position, so data written before this package counts too.
		    final int limit = 512000 - mProgramList.size() * 4;
		    int count = 0;
		    final int size = mProgramList.size();
			dest.writeInt(size);
			// On a continuation call, writes -3 for each program sent earlier and clears the split
			// marker, so a later call starts from index 0 unless it splits again.
			if (mLastWritePosition >= 0) {
			    for ( ; count < mLastWritePosition; ++count) {
	                dest.writeInt(-3);
	            }
			    mLastWritePosition = -1;
			}
			int start = dest.dataPosition();
			for ( ; count < size; ++count) {
				PlayProgram p = mProgramList.get(count);
		        if (p == null) {
		            dest.writeInt(-1); // mark program is null.
	            } else {
	                dest.writeInt(0); // mark program is not null.
	                p.writeToParcel(dest, parcelableFlags);
	            }
		        final int end = dest.dataPosition();
		        // The program that crossed the limit is dropped by rewinding to its tag, and its
		        // index becomes the resume point. Example: with limit 508000, if program 700 ends
		        // at 508100, the position goes back to where program 700 began, mLastWritePosition
		        // becomes 700, and -2 is written for 700 through 999.
		        if (end > limit) {
		            Log.d(TAG, "writeToParcel split at index " + count + " position " + end);
		            dest.setDataPosition(start);
		            mLastWritePosition = count;
		            break;
		        }
		        start = end;
			} 
			// Writes -2 for each unsent program, so the number of tags still matches the size
			// written above and the reader can walk the whole list.
			for ( ; count < size; ++count) {
			    dest.writeInt(-2);
			}
		} else {
			dest.writeInt(-1);
		}
	}
	
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // Tag 0 means a group written inline by PlayGroup.writeToParcel. A positive tag is taken
        // as the first int of a value written by writeParcelable, so the position steps back 4
        // bytes and readParcelable reads it whole. Any negative tag leaves the root null.
        int tag = source.readInt();
        if (tag == 0) {
            mRootGroup = PlayGroup.CREATOR.createFromParcel(source);
        } else if (tag > 0) {
            source.setDataPosition(source.dataPosition() - 4);
            this.mRootGroup = source.readParcelable(PlayPackage.class.getClassLoader());
        }
        final int size = source.readInt();
        // Each tag yields one slot. 0 and positive tags are read as programs in the same way as
        // the root group, while -1, -2 and -3 all become null. A size of -1 leaves the list null.
        if (size >= 0) {
            mProgramList = new ArrayList<PlayProgram>();
            for (int i = 0; i < size; ++i) {
                PlayProgram prog = null;
                tag = source.readInt();
                if (tag == 0) {
                    prog = PlayProgram.CREATOR.createFromParcel(source);
                } else if (tag > 0) {
                    source.setDataPosition(source.dataPosition() - 4);
                    prog = source.readParcelable(PlayPackage.class.getClassLoader());
                }
                mProgramList.add(prog);
            }
        }
    }
	
	/**
	 * 设置此集合中的所有可播放节目列表.
	 * 
	 * @param playProgramList
	 */
	public void setProgramList(List<PlayProgram> playProgramList) {
		// Stored by reference, and getProgramList returns that same list.
		mProgramList = playProgramList;
	}
	
	/**
	 * 获取此集合中的所有可播放剧集列表（可能为空）.
	 * 
	 * @return
	 */
	public List<PlayProgram> getProgramList() {
		return mProgramList;
	}
	
	/**
	 * 获取可播放节目数量.
	 * 
	 * @return
	 */
	public int getProgramCount() {
	    return mProgramList == null ? 0 : mProgramList.size();
	}
	
	/**
	 * 获取指定的节目.
	 * 
	 * @param index 节目索引
	 * 
	 * @return 若索引不合法则抛出异常
	 */
	public PlayProgram getProgram(int index) {
		return mProgramList.get(index);
	}
	
	/**
	 * 获取剧集树状结构的根.
	 * 
	 * @return
	 */
	public PlayGroup getRootGroup() {
        return mRootGroup;
    }
	
	/**
     * 设置剧集树状结构的根.
     * 
     * @param mRootGroup
     */
    public void setRootGroup(PlayGroup mRootGroup) {
        this.mRootGroup = mRootGroup;
    }
	
	/**
	 * 获取此播放集合的上下文.
	 * 
	 * @return
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 设置此播放集合的上下文.
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		mContext = context;
	}
	
    @Override
	public void dump(Dumpper dumper) {
		super.dump(dumper);
		dumper.dump("mRootGroup", mRootGroup);
		dumper.dump("mProgramList", mProgramList);
	}

	
	protected List<PlayProgram> mProgramList;
	
	private PlayGroup mRootGroup;
	
	/**
	 * Transient and not parcelled, so a package rebuilt by Java deserialization or from a parcel
	 * has a null context until setContext is called.
	 */
	private transient Context mContext;

}
