/*
 * Holds a result code, a message, a count and a list of channels, each with its own list of
 * programs, and tracks which channel and which program are playing. Channel lookups match on
 * station id. Setting the current channel or program position also computes the following
 * position, wrapping to 0 after the last one. DataBean.resetCurrPlayPos finds the program airing
 * now by a binary search over the programs' begin and end times, which must be sorted and
 * non-overlapping for the search to land on the right entry. The whole object is passed as a
 * Parcelable, with channels and programs carried as Serializable list items.
 */
package com.ixraren.ottplayer.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarsoulProgramListBean implements Parcelable{
	private int code;
	private String message;
	private int count;
	private List<DataBean> data;
	
	/**
	 * Both are indexes into data; the next position is kept in step only through
	 * setCurrentChannelPos.
	 */
	private int currentChannelPos = 0;
	private int nextChannelPos = 0;
	

	public CarsoulProgramListBean(){
		
	}

    /**
     * Returns the first channel whose station id equals id, or null when none matches.
     */
    public DataBean getChannelBeanWithId(int id) {
        for (DataBean data :data) {
            if (data.getStation_id() == id) {
                return data;
            }
        }
        return null;
    }

    /**
     * No match gives 0, the same value as a match at the first position, so callers cannot tell
     * the two apart from the result.
     */
    public int getChannelPosWithId(int id){
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getStation_id() == id) {
                return i;
            }
        }
        return 0;
    }


	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later value.
	 */
	protected CarsoulProgramListBean(Parcel in) {
        code = in.readInt();
        message = in.readString();
        count = in.readInt();
        data = new ArrayList<CarsoulProgramListBean.DataBean>();
        // readList/writeList need DataBean and ListBean to be types a Parcel can write; both are
        // Serializable, so each channel is read back with its programs.
        in.readList(data, DataBean.class.getClassLoader());
        currentChannelPos = in.readInt();
        nextChannelPos = in.readInt();
    }

    /**
     * Android uses this to rebuild the object from a Parcel and to allocate typed arrays of it.
     */
    public static final Creator<CarsoulProgramListBean> CREATOR = new Creator<CarsoulProgramListBean>() {
        @Override
        public CarsoulProgramListBean createFromParcel(Parcel in) {
            return new CarsoulProgramListBean(in);
        }

        @Override
        public CarsoulProgramListBean[] newArray(int size) {
            return new CarsoulProgramListBean[size];
        }
    };

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

    /**
     * The position is not checked here, so it must be a valid index into data.
     */
    public DataBean getCurrentChannel() {
        return data.get(currentChannelPos);
    }

    public int getCurrentChannelPos() {
        return currentChannelPos;
    }

    public int getNextChannelPos() {
		return nextChannelPos;
	}

	public void setNextChannelPos(int nextChannelPos) {
		this.nextChannelPos = nextChannelPos;
	}

	/**
	 * Wraps the next position using count rather than the size of data. With count 3, position 1
	 * gives next 2 and position 2 gives next 0; with count 0, position 0 gives next 0.
	 */
	public void setCurrentChannelPos(int currentChannelPos) {
		this.currentChannelPos = currentChannelPos;
		if (this.currentChannelPos < count -1) {
			setNextChannelPos(this.currentChannelPos + 1);
		} else {
			setNextChannelPos(0);
		}
	}

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "CarsoulProgramListBean [code=" + code + ", message=" + message + ", count=" + count + ", data="
				+ data + "]";
	}
	
	/**
	 * One channel: its identifiers and title, its program list, and the current and next program
	 * positions into that list.
	 */
	public static class DataBean implements Serializable{
		
		private int id;
		private int station_id;
		private int type;
		private String title;
		private List<ListBean> list;
		private int currentProgramPosition = 0;
		private int nextProgramPosition = 0;
		/**
		 * Used by binarySearch to parse begin and end times; isDateCheckedin builds its own
		 * instance instead.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getStation_id() {
			return station_id;
		}
		public void setStation_id(int station_id) {
			this.station_id = station_id;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
        /**
         * Returns the program before the current one, or null at position 0; it does not wrap to
         * the end of the list.
         */
        public ListBean getLastProgram() {
            if (currentProgramPosition == 0) {
                return null;
            }
            return list.get(currentProgramPosition - 1);
        }
		public ListBean getCurrentProgram() {
			return list.get(currentProgramPosition);
		}
        public ListBean getNextProgram() {
            return list.get(nextProgramPosition);
        }

        /**
         * Returns the last program of the list whenever the current program is not already the
         * last one. With five programs and current position 2 it returns index 4; a null or empty
         * list, or a current position on the last entry, gives null.
         */
        public ListBean getAdNextProgram() {
            if (list == null || list.size() == 0 || currentProgramPosition == list.size() - 1) {
                return null;
            }
            return list.get(list.size() - 1);
        }

		public int getCurrentProgramPosition() {
			return currentProgramPosition;
		}

        /**
         * The result is the index found, -1 when no program covers the current time, 0 when a
         * midpoint's times fail to parse, and 0 for a null or empty list.
         */
        public int resetCurrPlayPos() {
            int resetPos = 0;
            Date currDate = new Date();
            long st = System.currentTimeMillis();
            // Resetting first means that if the search finds nothing, the channel stays on its
            // first program, with the next position set to 1, or to 0 for a single program.
            setCurrentProgramPosition(0);
            if (list != null && !list.isEmpty()) {
                // Searches the whole index range; a matching entry sets currentProgramPosition as
                // a side effect.
                resetPos = binarySearch(currDate.getTime(), list, 0, list.size() - 1);
                // Prints the elapsed search time in milliseconds.
                System.out.print("time spending to calcutae loop program:"
                        + (System.currentTimeMillis() - st));
            }
            return resetPos;
        }

        /**
         * Recursive search over indexes sPos to ePos inclusive, assuming programs are sorted by
         * time with half-open intervals from begin to end. Every call that finds a match also
         * moves currentProgramPosition to it.
         */
        private int binarySearch(long timeStamp, List<ListBean> list, int sPos, int ePos){
            // An empty or single-index range returns -1 without checking any program, so a list of
            // one program never matches.
            if (ePos <= sPos) {
                return -1;
            }
            // Two adjacent indexes are checked directly, because the midpoint would equal sPos and
            // the range would stop shrinking.
            if(ePos - sPos == 1){
                if(isDateCheckedin(timeStamp,list.get(sPos))){
                    setCurrentProgramPosition(sPos);
                    return sPos;
                }
                else if(isDateCheckedin(timeStamp,list.get(ePos))){
                    setCurrentProgramPosition(ePos);
                    return ePos;
                } else {
                    return -1;
                }
            }
            else {
                // The midpoint is computed without adding sPos and ePos; for 0 to 9 it is 4, and
                // for 0 to 2 it is 1. Both halves keep mPos, but with three or more indexes mPos
                // lies strictly inside the range, so each recursion gets smaller.
                int mPos = sPos + (ePos - sPos) / 2;
                ListBean bean = list.get(mPos);
                String startTime= bean.getBeginTime();
                String endTime = bean.getEndTime();
                try {
                    Date stat = format.parse(startTime);
                    Date endd = format.parse(endTime);
                    if(stat.getTime()<=timeStamp && endd.getTime() > timeStamp){
                        setCurrentProgramPosition(mPos);
                        return mPos;
                    }
                    else {
                        // A time before the midpoint program goes left and a time after its end
                        // goes right. The final -1 is reached only when the time equals the
                        // midpoint's end exactly, since the end is exclusive.
                        if(timeStamp < stat.getTime())
                            return binarySearch(timeStamp,list,sPos,mPos);
                        else if (timeStamp > endd.getTime())
                            return binarySearch(timeStamp,list,mPos,ePos);
                        else
                            return -1;
                    }


                } catch (ParseException e) {
                    // On a parse failure this returns 0 without changing the current position.
                    e.printStackTrace();
                    return 0;
                }
            }
        }

        /**
         * Checks whether the time stamp lies within the program's begin and end time.
         */
        private boolean isDateCheckedin(long timeStamp, ListBean bean) {
            // A time equal to the end is outside the interval, and a begin or end time that cannot
            // be parsed gives false.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String startTime= bean.getBeginTime();
            String endTime = bean.getEndTime();
            try {
                Date stat = format.parse(startTime);
                Date endd = format.parse(endTime);
                if(stat.getTime()<=timeStamp && endd.getTime() > timeStamp)
                    return true;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }

		/**
		 * The next position wraps around to 0 after the last entry. With three programs, current 2
		 * gives next 0. A null or empty list leaves the next position unchanged.
		 */
		public void setCurrentProgramPosition(int currentProgramPosition) {
			this.currentProgramPosition = currentProgramPosition;
			if (list != null && list.size() > 0) {
	            if (this.currentProgramPosition < list.size() -1) {
	            	setNextProgramPosition(this.currentProgramPosition + 1);
	    		} else {
	    			setNextProgramPosition(0);
	    		}			
			}

		}
		public int getNextProgramPosition() {
			return nextProgramPosition;
		}
		public void setNextProgramPosition(int nextProgramPosition) {
			this.nextProgramPosition = nextProgramPosition;
		}
		public List<ListBean> getList() {
			return list;
		}
		public void setList(List<ListBean> list) {
			this.list = list;
		}
		@Override
		public String toString() {
			return "DataBean [id=" + id + ", station_id=" + station_id + ", type=" + type + ", title=" + title
					+ ", list=" + list + "]";
		}
		/**
		 * One program in the schedule. Every field is a string, and beginTime and endTime must use
		 * the yyyy-MM-dd HH:mm:ss form for DataBean's search to parse them.
		 */
		public static class ListBean implements Serializable{
			private String id;
			private String station_id;
			private String epg_id;
			private String title;
			private String type;
			private String playDate;
			private String duration;
			private String ad_duration;
			private String beginTime;
			private String endTime;
			private String vt;
			private String traceId;
			private String ftAll;
			private String describe;
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
			}
			public String getStation_id() {
				return station_id;
			}
			public void setStation_id(String station_id) {
				this.station_id = station_id;
			}
			public String getEpg_id() {
				return epg_id;
			}
			public void setEpg_id(String epg_id) {
				this.epg_id = epg_id;
			}
			public String getTitle() {
				return title;
			}
			public void setTitle(String title) {
				this.title = title;
			}
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
			public String getPlayDate() {
				return playDate;
			}
			public void setPlayDate(String playDate) {
				this.playDate = playDate;
			}
			public String getDuration() {
				return duration;
			}
			public void setDuration(String duration) {
				this.duration = duration;
			}
			public String getAd_duration() {
				return ad_duration;
			}
			public void setAd_duration(String ad_duration) {
				this.ad_duration = ad_duration;
			}
			
			public String getBeginTime() {
				return beginTime;
			}
			public void setBeginTime(String beginTime) {
				this.beginTime = beginTime;
			}
			public String getEndTime() {
				return endTime;
			}
			public void setEndTime(String endTime) {
				this.endTime = endTime;
			}
			public String getVt() {
				return vt;
			}
			public void setVt(String vt) {
				this.vt = vt;
			}
			public String getTraceId() {
				return traceId;
			}
			public void setTraceId(String traceId) {
				this.traceId = traceId;
			}
			public String getFtAll() {
				return ftAll;
			}
			public void setFtAll(String ftAll) {
				this.ftAll = ftAll;
			}
			
			public String getDescribe() {
				return describe;
			}
			public void setDescribe(String describe) {
				this.describe = describe;
			}
			
			@Override
			public String toString() {
				return "ListBean [id=" + id + ", station_id=" + station_id + ", epg_id=" + epg_id + ", title=" + title
						+ ", type=" + type + ", playDate=" + playDate + ", duration=" + duration + ", ad_duration="
						+ ad_duration + ", beginTime=" + beginTime + ", endTime=" + endTime + ", vt=" + vt
						+ ", traceId=" + traceId + ", ftAll=" + ftAll + ", describe=" + describe + "]";
			}
			
		}
	}

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor.
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeInt(count);
        dest.writeList(data);
        dest.writeInt(currentChannelPos);
        dest.writeInt(nextChannelPos);
    }
}
