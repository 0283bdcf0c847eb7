/*
 * Reports a package's playback state as a snapshot that can be parcelled between processes. The
 * snapshot combines a package-level state, a ProgramStatus for the current program and a
 * DataStatus for download progress. ProgramStatus packs the buffer percent into the low byte and
 * four flags into bits 0x100 to 0x800 of one AtomicInteger. Each of those updates goes through a
 * compare-and-set loop, so a flag change and a percent change made on different threads do not
 * erase each other's bits. States are parcelled as enum ordinals, and the copy constructors
 * produce independent snapshots.
 */
package com.ixraren.player.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.ixraren.player.debug.Log;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayStatus implements Parcelable {

	public static final String TAG = "PlayStatus";
	
	public enum PackageState {
		
		FREE,
		
		STARTING,
		
		PLAYING,
		
		PAUSED,
		
		STOPPING,
		
		STOPPED,
		
		ERROR
	};

	public enum ProgramState {
		
	    IDLE,

		INITIALIZING,

		INITIALIZED,

		PREPARING,

		PREPARED,

		STARTED,

		PAUSED,

		COMPLETED,

		STOPPED,

		ERROR
	};

	public static class ProgramStatus implements Parcelable, Serializable {
	    private static final long serialVersionUID = -370004061720351487L;

        private final static int PROGRAM_FLAG_BUFFERING = 0x100;
	    private final static int PROGRAM_FLAG_SEEKING = 0x200;
	    private final static int PROGRAM_FLAG_READY = 0x400;
	    private final static int PROGRAM_FLAG_SWITCHING = 0x800;
	    private final static int PROGRAM_FLAGS = 0xf00;
	    
	    public ProgramStatus() {
	    }
	    
	    /**
	     * Reads the four ints in the order writeToParcel writes them; the state is rebuilt from
	     * its ordinal, so reordering ProgramState changes what an existing parcel decodes to.
	     */
	    private ProgramStatus(Parcel source) {
	        mIndex = source.readInt();
	        mState = ProgramState.values()[source.readInt()];
	        mPosition = source.readInt();
	        mFlagsAndPercent.set(source.readInt());
	    }
	    
	    public ProgramStatus(ProgramStatus status) {
	        this.mIndex = status.mIndex;
	        this.mState = status.mState;
	        this.mPosition = status.mPosition;
	        this.mBufferPercent = status.mBufferPercent;
	        mFlagsAndPercent = new AtomicInteger(status.mFlagsAndPercent.get());
	    }
	    
	    /**
	     * Moving to another program also zeroes the position, the buffer percent and every flag,
	     * including ready; the state is left for the caller to set.
	     */
	    public void setIndex(int index) {
	    	this.mIndex = index;
	    	this.mPosition = 0;
	    	mFlagsAndPercent.set(0);
	    }
	    
		public void setState(ProgramState state) {
			this.mState = state;
		}
		
		public void setPosition(int position) {
			this.mPosition = position;
		}
		
		public void setBufferPercent(int percent) {
		    // Keeps the flag bits of the current value and puts the percent below them, retrying
		    // when another thread changed the value between the read and the compare-and-set.
		    // Example: 0x432 (ready, 50%) with percent 80 becomes 0x450.
		    int old = mFlagsAndPercent.get();
			int value = (old & PROGRAM_FLAGS) | percent;
			while (!mFlagsAndPercent.compareAndSet(old, value)) {
			    old = mFlagsAndPercent.get();
			    value = (old & PROGRAM_FLAGS) | percent;
			}
		}
		
		public void setBuffering(boolean buffering) {
		    setFlag(PROGRAM_FLAG_BUFFERING, buffering);
		}
		
		public void setSeeking(boolean seeking) {
		    setFlag(PROGRAM_FLAG_SEEKING, seeking);
		}
		
		/**
		 * Only setIndex clears the ready flag again, together with all other flags.
		 */
		public void setReady() {
		    setFlag(PROGRAM_FLAG_READY, true);
		}
		
		public void setSwitching(boolean switching) {
		    setFlag(PROGRAM_FLAG_SWITCHING, switching);
		}
		
		/**
		 * Uses the same compare-and-set retry as setBufferPercent, recomputing the new value from
		 * each fresh read. Example: setting seeking on 0x432 gives 0x632, and clearing it gives
		 * 0x432 again.
		 */
		private void setFlag(int flag, boolean set) {
            int old = mFlagsAndPercent.get(), value;
            if (set) {
                value = old | flag;
            } else {
                value = old & ~flag;
            }
            while (!mFlagsAndPercent.compareAndSet(old, value)) {
                old = mFlagsAndPercent.get();
                if (set) {
                    value = old | flag;
                } else {
                    value = old & ~flag;
                }
            }
        }
		
		public int getIndex() {
			return mIndex;
		}
		
		public ProgramState getState() {
			return mState;
		}
		
		public int getPosition() {
			return mPosition;
		}
		
		public int getBufferPercent() {
			return mFlagsAndPercent.get() & 0xff;
		}
		
		public boolean isBuffering() {
		    return getFlag(PROGRAM_FLAG_BUFFERING);
		}
		
		public boolean isSeeking() {
		    return getFlag(PROGRAM_FLAG_SEEKING);
		}
		
		public boolean isReady() {
            return getFlag(PROGRAM_FLAG_READY);
        }
		
		public boolean isSwitching() {
            return getFlag(PROGRAM_FLAG_SWITCHING);
        }
		
		private boolean getFlag(int flag) {
            return (mFlagsAndPercent.get() & flag) != 0;
        }
		
		public boolean isPlaying() {
		    return mState == ProgramState.STARTED;
		}
		
		public boolean isPrepared() {
		    // Tests bit 2 of the ordinal. That bit is set for PREPARED (4), STARTED (5), PAUSED
		    // (6) and COMPLETED (7), and clear for IDLE through PREPARING and for STOPPED (8) and
		    // ERROR (9). Adding or moving constants changes this result.
		    return (mState.ordinal() & 4) == 4;
		}
		
		public int getFlags() {
            return mFlagsAndPercent.get() & PROGRAM_FLAGS;
		}
		
		/**
		 * An overload rather than an override of Object.equals, comparing only index and position;
		 * state, percent and flags are ignored.
		 */
		public boolean equals(ProgramStatus other) {
			return this.mIndex == other.mIndex && this.mPosition == other.mPosition;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(mIndex);
			sb.append("/");
			sb.append(mState);
			sb.append("[");
			sb.append(mPosition);
			sb.append("][");
			sb.append(getBufferPercent());
			sb.append("%]");
			if (isReady()) sb.append("[Ready]");
			if (isBuffering()) sb.append("[Buffering]");
			if (isSeeking()) sb.append("[Seeking]");
			return sb.toString();
		}
		
		/**
		 * Java deserialization runs neither the field initializers nor the read of the transient
		 * packed value. Both are therefore set to defaults before the stream is read, so flags and
		 * percent always come back as 0. A read failure is only logged.
		 */
		private void readObject(ObjectInputStream in) {
		    mState = ProgramState.IDLE;
		    mFlagsAndPercent = new AtomicInteger(0);
		    try {
                in.defaultReadObject();
            } catch (Exception e) {
                Log.w(TAG, "readObject", e);
            }
		}
		
		@Override
        public int describeContents() {
            return 0;
        }
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		    // Unlike Java serialization, the parcel carries the packed flags and percent; the
		    // order must match the Parcel constructor.
		    dest.writeInt(mIndex);
		    dest.writeInt(mState.ordinal());
		    dest.writeInt(mPosition);
		    dest.writeInt(mFlagsAndPercent.get());
		}
		
		public static final Parcelable.Creator<ProgramStatus> CREATOR = new Parcelable.Creator<ProgramStatus>() {
		    
		    @Override
            public ProgramStatus createFromParcel(Parcel source) {
		        return new ProgramStatus(source);
		    }
		    
		    @Override
            public ProgramStatus[] newArray(int size) {
                return new ProgramStatus[size];
            }
		};
		
		private int mIndex = 0;

		private ProgramState mState = ProgramState.IDLE;
		
		private int mPosition = 0;

		private int mBufferPercent = 0;
		// low byte holds the buffer percent, bits 0xf00 hold the program flags
		private transient AtomicInteger mFlagsAndPercent = new AtomicInteger(0); 
		
	};
	
	public static class DataStatus implements Parcelable {
	    
	    public DataStatus() {
	        
	    }
	    
	    /**
	     * Only speed, byte end and time end are parcelled, so an unparcelled DataStatus has an
	     * update time of 0.
	     */
	    private DataStatus(Parcel source) {
	        mSpeed = source.readInt();
	        mByteEnd = source.readInt();
	        mTimeEnd = source.readInt();
	    }
	    
	    public DataStatus(DataStatus o) {
	        // Through apply, the copy gets the current uptime as its update time rather than the
	        // source's time.
	        apply(o);
	    }

        public long getUpdateTime() {
            return mUpdateTime;
        }
        
        /**
         * 获取下载速度.
         * 
         * @return       下载速度
         */
        public int getSpeed() {
            return mSpeed;
        }
        
        /**
         * 设置下载速度.
         * 
         * @param speed      下载速度
         */
        public void setSpeed(int speed) {
            this.mSpeed = speed;
        }
        
        public int getByteEnd() {
            return mByteEnd;
        }
        
        public void setByteEnd(int byteEnd) {
            mByteEnd = byteEnd;
        }
        
        public int getTimeEnd() {
            return mTimeEnd;
        }
        
        public void setTimeEnd(int timeEnd) {
            mTimeEnd = timeEnd;
        }
        
        public void apply(DataStatus o) {
            // Stamps the time with SystemClock.uptimeMillis, milliseconds since boot not counting
            // deep sleep, so getUpdateTime tells when values were last applied. The single-field
            // setters leave the time unchanged.
            mUpdateTime = SystemClock.uptimeMillis();
            mSpeed = o.mSpeed;
            mByteEnd = o.mByteEnd;
            mTimeEnd = o.mTimeEnd;
        }
        
        public void reset() {
            mUpdateTime = 0;
            mSpeed = 0;
            mByteEnd = 0;
            mTimeEnd = 0;
        }
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mSpeed);
            dest.writeInt(mByteEnd);
            dest.writeInt(mTimeEnd);
        }
        
        public static final Parcelable.Creator<DataStatus> CREATOR = new Parcelable.Creator<DataStatus>() {
            
            @Override
            public DataStatus createFromParcel(Parcel source) {
                return new DataStatus(source);
            }
            
            @Override
            public DataStatus[] newArray(int size) {
                return new DataStatus[size];
            }
        };
        
        private long mUpdateTime;
        
        private int mSpeed;
        
        private int mByteEnd;
        
        private int mTimeEnd;
	}

	public PlayStatus() {

	}
	
	private PlayStatus(Parcel source) {
	    // Fields are read in the order writeToParcel writes them; readParcelable returns null
	    // where a null nested status was written.
	    mPackageState = PackageState.values()[source.readInt()];
	    mProgramStatus = source.readParcelable(PlayStatus.class.getClassLoader());
	    mDataStatus = source.readParcelable(PlayStatus.class.getClassLoader());
	}
	
	/**
	 * Copies the nested statuses into new objects, so later changes to the source do not reach
	 * this copy; a null one stays null.
	 */
	public PlayStatus(PlayStatus status) {
		this.mPackageState = status.mPackageState;
		if (status.mProgramStatus != null) {
			this.mProgramStatus = new ProgramStatus(status.mProgramStatus);
		}
		if (status.mDataStatus != null) {
		    this.mDataStatus = new DataStatus(status.mDataStatus);
		}
	}
	
	public void setPackageState(PackageState state) {
		mPackageState = state;
	}
	
	public void setProgramStatus(ProgramStatus status) {
		mProgramStatus = status;
	}
	
	public void setDataStatus(DataStatus status) {
	    mDataStatus = status;
	}

	public PackageState getPackageState() {
		return mPackageState;
	}
	
	public ProgramStatus getProgramStatus() {
		return mProgramStatus;
	}

	public DataStatus getDataStatus() {
	    return mDataStatus;
    }
	
	/**
	 * 播放集合是否处于播放或暂停状态.
	 * 
	 * @return
	 */
	public boolean isPackageStarted() {
	    // Only PLAYING and PAUSED count; STARTING and STOPPING do not.
	    return (mPackageState == PackageState.PLAYING) 
	    		|| (mPackageState == PackageState.PAUSED);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(mPackageState);
		sb.append("/");
		if (mProgramStatus == null) {
			sb.append("<null>");
		} else {
			sb.append(mProgramStatus);
		}
		return sb.toString();
	}
	
	@Override
    public int describeContents() {
        return 0;
    }
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeInt(mPackageState.ordinal());
	    dest.writeParcelable(mProgramStatus, flags);
	    dest.writeParcelable(mDataStatus, flags);
	}
	
	public static final Parcelable.Creator<PlayStatus> CREATOR = new Parcelable.Creator<PlayStatus>() {
	    
	    @Override
        public PlayStatus createFromParcel(Parcel source) {
	        return new PlayStatus(source);
	    }
	    
	    @Override
        public PlayStatus[] newArray(int size) {
            return new PlayStatus[size];
        }
	};
	
	/**
	 * A new status starts as FREE, with no program or data status.
	 */
	private PackageState mPackageState = PackageState.FREE;

	private ProgramStatus mProgramStatus;
	
	private DataStatus mDataStatus;
}
