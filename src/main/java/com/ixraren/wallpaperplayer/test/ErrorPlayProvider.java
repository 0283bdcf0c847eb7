/*
 * Play provider for testing how the player handles failures. It builds a package of programs that
 * cycle through a failing URL, no URL and a working URL. Every update request throws. The program
 * count comes from the first URI path segment and defaults to 100. Factory is the entry point,
 * creating one provider per task box and URL.
 */
package com.ixraren.wallpaperplayer.test;

import com.ixraren.player.PlayTaskBox;
import com.ixraren.player.core.PlayException;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.provider.BasePlayProvider;
import com.ixraren.player.provider.PlayProvider;
import com.ixraren.player.provider.PlayProviderFactory;

import java.util.ArrayList;
import java.util.List;

class ErrorPlayProvider extends BasePlayProvider {

    private int mTotal = 100;
    private String OkUrl = "http://10.200.69.53/ppbox2/movies/mp4/yu.mp4";
    private String ErrorUrl = "http://10.200.69.53/ppbox2/movies/mp4/yu11.mp4";

    public ErrorPlayProvider(PlayTaskBox box, String url) {
        super("Error package", url);
        List<String> args = getUriPaths();
        // Integer.parseInt throws NumberFormatException if the first path segment is not a whole
        // number. Without any segment the default count is kept.
        if (args.size() > 0) {
            mTotal = Integer.parseInt(args.get(0));
        }
    }

    @Override
    protected void load() {
        // A negative count ends loading with a PlayException. A count of zero gives an empty
        // program list.
        if (mTotal < 0) {
            throw new PlayException("provider", 4444, "mTotal < 0");
        }
        ArrayList<PlayProgram> programList = new ArrayList<PlayProgram>();
        for (int j = 0; j < mTotal; ++j) {
        	PlayProgram program;
        	// The kind of program repeats every three indexes. For example, a count of 5 gives:
        	// failing URL, null URL, working URL, failing URL, null URL.
        	if (j % 3 == 0) {
        		program = new ErrorPlayProgram(j, ErrorUrl);
        	} else if (j % 3 ==1) {
        		program = new ErrorPlayProgram(j, null);
        	} else {
        		program = new ErrorPlayProgram(j, OkUrl);
        	}
            programList.add(program);
        }
        mPackage.setProgramList(programList);
    }

    @Override
    public void update(PlayProgram program, PlayInfo request) {
        // Every update fails, so each program request runs into the player's error path.
        throw new PlayException("test", 1111, "fdsgasdg");
    }

    private static class ErrorPlayProgram extends PlayProgram {
        /**
         * The index is zero-based, so the title counts from 1.
         */
        ErrorPlayProgram(int index, String url) {
            setProp(PlayProgram.PROP_TITLE, "Error program " + (index + 1));
            setProp(PlayProgram.PROP_TITLE, "Segments");
            setProp(PlayProgram.PROP_PLAY_URL, url);
            setProp(PlayProgram.PROP_IMAGE_URL, "http://img24.example/sp423/2015/10/22/16050587815.jpg");
        }
    }

    public static class Factory extends PlayProviderFactory{
        @Override
        public PlayProvider create(PlayTaskBox box, String url) {
            return new ErrorPlayProvider(box, url);
        }
    }

}
