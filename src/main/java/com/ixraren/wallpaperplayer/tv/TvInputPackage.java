/*
 * Holds the channels of one TV input as a playable package. The constructor sets the menu
 * properties and publishes a list view over still-empty collections. update() fetches the input's
 * channels from a TvChannelManager and rebuilds the programs, favorites and id and name indexes.
 * It then republishes the list view and play groups. The view shows a placeholder, then every
 * channel, and, when favorites exist, a second placeholder followed by the favorite channels.
 * getProgramIndex and toggleChannelFavorite work on that layout, and cancelUpdate stops an update
 * that is still waiting for channels, using the shared wallpaper monitor.
 */
package com.ixraren.wallpaperplayer.tv;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixraren.framework.tv.Channel;
import com.ixraren.framework.tv.TvChannelManager;
import com.ixraren.framework.tv.TvInput;
import com.ixraren.player.core.PlayGroup;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class TvInputPackage extends PlayPackage {
    private static final String TAG = "TvInputPackage";

    /**
     * Shared placeholder returned at list position 0 and at the position just before the
     * favorites.
     */
    private static final TvPlayProgram sFakeProgram = new FakeTvPlayProgram();
    /**
     * Display titles per input type; types without an entry keep the input's own name as title.
     */
    private static final Map<TvInput.Type, String> sTypeNameMap = new TreeMap<TvInput.Type, String>();

    static {
        sTypeNameMap.put(TvInput.Type.ATV, "模拟电视");
        sTypeNameMap.put(TvInput.Type.DTV, "数字电视");
        sTypeNameMap.put(TvInput.Type.AV, "视频");
        sTypeNameMap.put(TvInput.Type.COMPONENT, "分量");
        sTypeNameMap.put(TvInput.Type.VGA, "电脑");
    }

    private TvInput mInput = null;
    /**
     * True only after an update that produced at least one program; until then both
     * getProgramIndex overloads return 0.
     */
    private boolean mUpdated = false;
    private boolean mUpdating = false;
    private boolean mCanceled = false;
    /**
     * Programs in channel order; mFavorites holds indexes into this list in ascending order.
     */
    private List<TvPlayProgram> mPrograms;
    private List<Integer> mFavorites;
    /**
     * Both maps give an index into mPrograms, not a list position; callers add 1 for the leading
     * placeholder.
     */
    private Map<Integer, Integer /*mPrograms*/> mProgramsById;
    private Map<String, Integer /*mPrograms*/> mProgramsByName;

    TvInputPackage(TvInput input, Context context, TvMenuGroupMaker menu) {
        mInput = input;
        mPrograms = new ArrayList<TvPlayProgram>();
        mFavorites = new ArrayList<Integer>();
        mProgramsById = new TreeMap<Integer, Integer>();
        mProgramsByName = new TreeMap<String, Integer>();

        setupMenu(menu);
        setProgramList(makeProgramList(mPrograms, mFavorites));
    }

    /**
     * Live view over the two lists, not a copy. With 3 programs and favorites [0,2], size is
     * 1+3+1+2 = 7. Positions are 0 placeholder, 1..3 programs[0..2], 4 placeholder, 5 programs[0],
     * 6 programs[2].
     */
    private static List<PlayProgram> makeProgramList(final List<TvPlayProgram> programs, final List<Integer> favorites) {
        return new AbstractList<PlayProgram>() {
            @Override
            public PlayProgram get(int location) {
                int programCount = programs.size();
                int favoriteCount = favorites.size();

                if (location == 0) {
                    return sFakeProgram;
                } else if (location <= programCount) {
                    return programs.get(location - 1);
                } else if (favorites.isEmpty()) {
                    throw new IndexOutOfBoundsException(
                            "location: " + location + " size: 1+" + programCount);
                } else if (location == programCount + 1) {
                    return sFakeProgram;
                } else if (location <= programCount + favoriteCount + 1) {
                    // Position programCount+2 maps to the first favorite. In the example, position
                    // 6 gives 6-3-2 = 1, so favorites[1] = 2.
                    return programs.get(favorites.get(location - programCount - 2));
                } else {
                    throw new IndexOutOfBoundsException(
                            "location: " + location + " size: 1+" + programCount
                                    + "+1+" + favoriteCount);
                }
            }

            @Override
            public int size() {
                int programCount = programs.size() + 1;
                // Counts the second placeholder only when there is at least one favorite.
                int favoriteCount = favorites.isEmpty() ? 0 : 1;
                favoriteCount += favorites.size();

                return programCount + favoriteCount;
            }
        };
    }

    /**
     * The title is first the input's name, then replaced by the type title when sTypeNameMap has
     * one. Only DTV inputs also get audio and text track menus.
     */
    private void setupMenu(TvMenuGroupMaker menu) {
        setProp(PROP_TITLE, mInput.getProp(TvInput.PROP_NAME));
        String title = sTypeNameMap.get(mInput.getProp(TvInput.PROP_TYPE));
        if (title != null) {
            setProp(PROP_TITLE, title);
        }
        setProp(PROP_MODE, Mode.LIVE);
        setProp(PROP_ZOOM_MODE, ZoomMode.WIDE);
        setProp(PROP_EXTEND_MENUS, menu.make(mInput));
        if (mInput.getProp(TvInput.PROP_TYPE) == TvInput.Type.DTV) {
            setProp(PlayPackage.PROP_MENUS, new Menu[]{Menu.ZOOM_MODE, Menu.AUDIO_TRACK, Menu.TEXT_TRACK});
        } else {
            setProp(PlayPackage.PROP_MENUS, new Menu[]{Menu.ZOOM_MODE});
        }
        
        
        if(mInput.getProp(TvInput.PROP_TYPE) == TvInput.Type.HDMI){
        	setProp(PlayPackage.PROP_MENU_ZOOM_MODES,new ZoomMode[]{ZoomMode.WIDE, ZoomMode.NARROW});
        }else{
        	setProp(PlayPackage.PROP_MENU_ZOOM_MODES,new ZoomMode[]{ZoomMode.WIDE, ZoomMode.NARROW});
        }
    }

    /**
     * Converts a channel id into a list position. A program at index 2 gives position 3. An
     * unknown id gives -1, and 0 is returned before any successful update.
     */
    synchronized int getProgramIndex(int channelId) {
        if (!mUpdated) {
            return 0;
        }

        Integer i = mProgramsById.get(channelId);
        if (i == null) {
            Log.e(TAG, "getProgramIndex not found: channelId=" + channelId);
            return -1;
        }

        return i + 1;
    }

    /**
     * Tries the exact name first; lower-case names are also keys after update. If the name is not
     * found, it is parsed as a channel id, so "12" finds channel id 12 when no channel is named
     * "12". A parse failure just leaves the result not found.
     */
    synchronized int getProgramIndex(String name) {
        if (name == null || !mUpdated) {
            return 0;
        }

        Integer i = mProgramsByName.get(name);

        if (i == null) {
            try {
                int channelId = Integer.parseInt(name);
                i = mProgramsById.get(channelId);
            } catch (Exception e) {
            }
        }

        if (i == null) {
            Log.e(TAG, "getProgramIndex not found: name=" + name);
            return -1;
        }

        return i + 1;
    }

    /**
     * Group ranges follow the list layout. With 3 programs and 2 favorites, channels get (1,4),
     * favorites get (5,7) and the root gets (0,7), where 7 is the list size.
     */
    private void makePlayGroup() {
    	List<PlayGroup> plist=new ArrayList<PlayGroup>();
    	int listCount = mPrograms.size();
    	int favoriteCount = mFavorites.size();
    	PlayGroup pge = new PlayGroup("频道列表", 1, listCount + 1);
    	PlayGroup pgf = new PlayGroup("频道收藏", listCount + 2, listCount + favoriteCount + 2);
    	plist.add(pge);
    	plist.add(pgf);
    	PlayGroup pg = new PlayGroup("", 0, listCount + favoriteCount + 2, plist);
    	setRootGroup(pg);
    }
  
    @SuppressLint("DefaultLocale")
    synchronized boolean update(TvChannelManager manager, Object wallpaper) {
        Log.d(TAG, "update");

        if (mUpdating) {
            throw new IllegalStateException("TvInputPackage is updating");
        }
        mCanceled = false;
        List<Channel> channels = manager.getChannelsByInputId(mInput.getId());
        // A null channel list means channels are not yet available. The loop retries every 100 ms
        // until a list arrives or cancelUpdate sets mCanceled.
        while (channels == null) {
            try {
                wallpaper.wait(100);
            } catch (Exception e) {
                Log.w(TAG, "update", e);
            }
            if (mCanceled) {
                mUpdating = false;
                // Wakes cancelUpdate, which polls mUpdating while waiting on the same monitor.
                wallpaper.notifyAll();
                Log.d(TAG, "update canceled");
                return false;
            }
            Log.d(TAG, "update try again");
            channels = manager.getChannelsByInputId(mInput.getId());
        }
        mUpdating = false;

        // New collections are built aside and swapped in at the end, so the published list view
        // stays consistent during the loop.
        List<TvPlayProgram> 	programs = new ArrayList<TvPlayProgram>();
        List<Integer>       	favorites = new ArrayList<Integer>();
        Map<Integer, Integer>  	programsById = new TreeMap<Integer, Integer>();
        Map<String, Integer>   	programsByName = new TreeMap<String, Integer>();

        for (Channel channel : channels) {
            // The favorite index is taken before the add below, so it equals this channel's future
            // index and favorites stay ascending.
            if (channel.getProp(Channel.PROP_FAVORITE) != 0) {
                favorites.add(programs.size());
            }

            int id = channel.getProp(Channel.PROP_ID);
            String name = channel.getProp(Channel.PROP_DISPLAY_NAME);
            Log.d(TAG, "update channel, id: " + id + ", name: " + name);

            TvPlayProgram program;
            // Programs are matched to the previous update by display name. A matched program is
            // reused with the new channel and a refreshed EPG; otherwise a new program is created.
            Integer index = mProgramsByName.get(name);
            if (index != null) {
                program = mPrograms.get(index);
                program.setChannel(channel);
                program.updateEpg();
            } else {
                program = new TvPlayProgram(channel);
            }

            programsById.put(id, programs.size());
            // Each name is stored as given and lower-cased. For a channel "ABC" at index 4, both
            // "ABC" and "abc" map to 4. A later channel with the same name or id overwrites the
            // earlier entry.
            programsByName.put(name, programs.size());
            programsByName.put(name.toLowerCase(), programs.size());
            programs.add(program);
        }

        // Any rename, reorder, added or removed channel, or changed favorite flag makes this true.
        boolean favoriteChanged = !mProgramsByName.equals(programsByName) || !mFavorites.equals(favorites);
        mPrograms = programs;
        mFavorites = favorites;
        mProgramsById = programsById;
        mProgramsByName = programsByName;
        setProgramList(makeProgramList(mPrograms, mFavorites));
        makePlayGroup();
        // A list with no channels leaves the package marked not updated, so index lookups keep
        // returning 0.
        mUpdated = !mPrograms.isEmpty();
        return favoriteChanged;
    }

    /**
     * Sets the cancel flag and wakes the waiting update loop, then polls until mUpdating is false.
     * The caller must hold the monitor of wallpaper for notifyAll and wait.
     */
    void cancelUpdate(Object wallpaper) {
        mCanceled = true;
        wallpaper.notifyAll();
        while (mUpdating) {
            try {
                wallpaper.wait(100);
            } catch (Exception e) {
                Log.w(TAG, "update", e);
            }
        }
    }

    boolean isChannelFavorite(int channelId) {
        Integer index = mProgramsById.get(channelId);
        if (index == null) {
            return false;
        }

        return mFavorites.contains(index);
    }

    /**
     * The favorite flag is written to the channel first; if that write fails, nothing local
     * changes and false is returned.
     */
    synchronized boolean toggleChannelFavorite(int channelId) {
        Integer index = mProgramsById.get(channelId);
        if (index == null) {
            return false;
        }

        boolean favorite = !mFavorites.contains(index);
        if (!mPrograms.get(index).getChannel().setProp(Channel.PROP_FAVORITE, favorite ? 1 : 0)) {
            return false;
        }

        // Works on a copy, so the list behind the current view changes only when the new view is
        // set. Because index is an Integer, remove drops the value rather than a position.
        List<Integer> favorites = new ArrayList<Integer>(mFavorites);
        favorites.remove(index);
        if (favorite) {
            // Inserts before the first larger index to keep ascending order. For [1,4], adding 3
            // gives [1,3,4] and adding 5 is appended. Setting index to null marks that it was
            // placed.
            for (int i = 0; i < favorites.size(); ++i) {
                if (favorites.get(i) > index) {
                    favorites.add(i, index);
                    index = null;
                    break;
                }
            }
            if (index != null) {
                favorites.add(index);
            }
        }
        mFavorites = favorites;
        setProgramList(makeProgramList(mPrograms, mFavorites));
        makePlayGroup();
        return true;
    }

    TvInput getInput() {
        return mInput;
    }

    @Override
    public void dump(Dumpper dumper) {
        super.dump(dumper);
        dumper.dump("mInput", mInput);
        dumper.dump("mUpdated", mUpdated);
        dumper.dump("mUpdating", mUpdating);
        dumper.dump("mCanceled", mCanceled);
        dumper.dump("mFavorites", mFavorites);
        dumper.dump("mProgramsById", mProgramsById);
        dumper.dump("mProgramsByName", mProgramsByName);
    }
}
