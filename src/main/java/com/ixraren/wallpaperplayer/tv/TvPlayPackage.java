/*
 * Presents a TV input's channel list as a play package built on a base package. The constructor
 * applies the base first, merges the input package over it, and then adopts the input's program
 * list and root group. A channel chosen by name becomes the start index. When that name resolves
 * to index 0, the package stays pending, so updateIndex keeps re-resolving the channel and update
 * keeps refreshing the list from the input. A successful favorite toggle or a pending refresh
 * replaces the program list with the input's current one.
 */
package com.ixraren.wallpaperplayer.tv;

import com.ixraren.framework.tv.Channel;
import com.ixraren.framework.tv.TvChannelManager;
import com.ixraren.framework.tv.TvInput;
import com.ixraren.player.core.PlayGroup;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;

public class TvPlayPackage extends PlayPackage {

    private static final long serialVersionUID = -370004061720351487L;

    private static final String TAG = "TvPlayPackage";
    /**
     * Source of the program list, the root group and channel-to-index lookups; the no-argument
     * constructor leaves it null.
     */
    private TvInputPackage mInput = null;
    /**
     * Set by selectChannel when the chosen channel maps to index 0, and cleared by updateIndex
     * once a lookup yields an index above 0.
     */
    private boolean mPending = false;
    private String mInitSelect = null;

    private PlayPackage mBase;

    public TvPlayPackage() {

    }

    public TvPlayPackage(PlayPackage base, TvInputPackage input) {
        mBase = base;
        mInput = input;
        apply(mBase);
        merge(mInput, 1);
        // Taken from the input after the merge, so the package lists the input's programs.
        setProgramList(mInput.getProgramList());
    }

    @Override
    public PlayGroup getRootGroup() {
        return mInput.getRootGroup();
    }

    void selectChannel(String name) {
        Log.e(TAG, "selectChannel name: " + name);
        mInitSelect = name;
        int index = mInput.getProgramIndex(name);
        // Index 0 still becomes the start index below, but the choice is marked pending so that
        // updateIndex re-resolves it later.
        if (index == 0) {
            mPending = true;
        }
        if (index >= 0) {
            Log.e(TAG, "selectChannel index: " + index);
            setProp(PROP_START_INDEX, index);
        }
    }

    int updateIndex(TvChannelManager tvChannelManager, int index) {
        int programIndex;
        // While pending, the requested name wins; with no name, the set's current channel decides,
        // and -1 comes back if there is none.
        if (mPending) {
            Log.i(TAG, "updateIndex pending: " + mInitSelect);
            if (mInitSelect == null) {
                Channel channel = tvChannelManager.getCurrentChannel();
                if (channel == null) {
                    return -1;
                }
                int channelId = channel.getProp(Channel.PROP_ID);
                Log.i(TAG, "updateIndex current channel: " + channelId);
                programIndex = mInput.getProgramIndex(channelId);
            } else {
                programIndex = mInput.getProgramIndex(mInitSelect);
            }
            if (programIndex > 0) {
                mPending = false;
            }
        } else {
            // A channel id of -1 on the program means it follows whatever channel the set is tuned
            // to.
            TvPlayProgram program = (TvPlayProgram) getProgram(index);
            int channelId = program.getChannelId();
            if (channelId == -1) {
                Channel channel = tvChannelManager.getCurrentChannel();
                if (channel == null) {
                    return -1;
                }
                channelId = channel.getProp(Channel.PROP_ID);
            }
            programIndex = mInput.getProgramIndex(channelId);
        }
        Log.i(TAG, "updateIndex result index: " + programIndex);
        return programIndex;
    }

    boolean update(TvChannelManager tvChannelManager, Object lock) {
        boolean updated = false;
        // Only a pending package pulls a fresh list from the input; otherwise false comes back and
        // the list is left as it is.
        if (mPending) {
            updated = mInput.update(tvChannelManager, lock);
            setProgramList(mInput.getProgramList());
        }
        return updated;
    }

    void cancelUpdate(Object lock) {
        mInput.cancelUpdate(lock);
    }

    boolean toggleChannelFavorite(int channelId) {
        boolean success = mInput.toggleChannelFavorite(channelId);
        if (success) {
            setProgramList(mInput.getProgramList());
        }
        return success;
    }

    public TvInput getInput() {
        return mInput.getInput();
    }

    public TvInputPackage getParent() {
        return mInput;
    }

    @Override
    public void dump(Dumpper dumpper) {
        super.dump(dumpper);

        dumpper.dump("mBase", mBase);
        dumpper.dump("mInput", mInput);
        dumpper.dump("mPending", mBase);
        dumpper.dump("mInitSelect", mInitSelect);
    }

}
