/*
 * Builds a synthetic package of numbered test programs for driving the player without real
 * content. The constructor takes up to three numeric path segments from getUriPaths() as the
 * program total, the group size and the programs per group. load() fills the package extras with
 * sample values of each basic type, creates the programs with optional head and tail positions,
 * and builds a group tree over them. update() regenerates one program's per-quality URLs and its
 * four-entry live schedule, stamping an expiry one minute ahead; the nested Factory creates the
 * provider for a given url.
 */
package com.ixraren.wallpaperplayer.test;

import android.os.Bundle;

import com.ixraren.player.PlayTaskBox;
import com.ixraren.player.core.BigArray;
import com.ixraren.player.core.PlayGroup;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayURL;
import com.ixraren.player.provider.BasePlayProvider;
import com.ixraren.player.provider.PlayProvider;
import com.ixraren.player.provider.PlayProviderFactory;

import java.util.ArrayList;
import java.util.List;

public class TestPlayProvider extends BasePlayProvider {
	private String TestUrl = "http://10.200.69.53/ppbox2/movies/mp4/yu.mp4?a=1";
	private int mTotal = 100;
	private int mGroupPerGroup = 5;
	private int mProgramPerGroup = 4;

	public TestPlayProvider(PlayTaskBox box, String url) {
		super(new TestPlayPackage(url));
		
		List<String> args = getUriPaths();
		if (args.size() > 0) {
			// Integer.parseInt throws NumberFormatException if a segment is not a number, so the
			// provider cannot be built from such a url.
			mTotal = Integer.parseInt(args.get(0));
		}
		if (args.size() > 1) {
			// A second segment sets both sizes at once and a third overrides only programs per
			// group: paths "50/3" give 50 programs with 3 and 3, while "50/3/6" give 3 and 6.
			mProgramPerGroup = mGroupPerGroup = Integer.parseInt(args.get(1));
		}
		if (args.size() > 2) {
			mProgramPerGroup = Integer.parseInt(args.get(2));
		}
	}

	@Override
	protected void load() {
		Bundle extra = mPackage.putExtra();
		extra.putInt("int", 0);
		extra.putString("string", "0");
		extra.putIntArray("int[]", new int[]{0, 1});
		extra.putStringArray("string[]", new String[]{"0", "1"});

		// The -1 defaults mean no head or tail, because setHeadTail only applies values above
		// zero.
		int head = getProviderParam("head", -1);
		int tail = getProviderParam("tail", -1);
		
		ArrayList<PlayProgram> programList = new ArrayList<PlayProgram>();
		for (int i = 0; i < mTotal; i++) {
			// Indices start at 1, so titles run from "Test program 1" to "Test program <mTotal>".
			TestPlayProgram program = new TestPlayProgram(i + 1, TestUrl);
			program.setHeadTail(head, tail);
			programList.add(program);
		}
		
		mPackage.setProgramList(programList);
		
		// A zero group size from the url skips the tree, leaving the root group unset.
		if (mGroupPerGroup > 0 && mProgramPerGroup > 0) {
			mPackage.setRootGroup(PlayGroup.createGroupTree(mTotal, mGroupPerGroup, mProgramPerGroup));
		}
	}

	@Override
	protected void update(PlayProgram prg) {
		((TestPlayProgram) prg).update();
	}

	private static class TestPlayProgram extends PlayProgram {
		private int mIndex;
		private String mUrl;
		
		TestPlayProgram(int index, String url) {
			mIndex = index;
			mUrl = url;
			setProp(PROP_TITLE, "Test program " + index + " (Long title for scroll)");
			update();
			// Play URLs stay empty after construction, so they appear only once update() is called
			// again through the provider.
			setProp(PROP_PLAY_URLS, null);
		}
		
		void setHeadTail(int head, int tail) {
			if (head > 0) {
				setProp(PROP_HEAD_POS, head);
			}
			if (tail > 0) {
				setProp(PROP_TAIL_POS, tail);
			}
		}
		
		public void update() {
			// The array is indexed by Quality ordinal, one URL per quality; "&ft=" is appended
			// directly, relying on the base url already having a query string.
			PlayURL[] urls = new PlayURL[PlayPackage.Quality.values().length];
			for (PlayPackage.Quality q : PlayPackage.Quality.values()) {
				PlayURL purl = new PlayURL(mUrl + "&ft=" + q.ordinal());
				purl.setProp(PlayURL.PROP_QUALITY, q);
				urls[q.ordinal()] = purl;
			}
			setProp(PROP_PLAY_URLS, urls);
			setProp(PROP_IMAGE_URL, "http://images.example/sp423/2015/10/22/16050587815.jpg");
			
			PlayProgram[] epgs = new PlayProgram[4];
			long now = System.currentTimeMillis();
			for (int i = 0; i < epgs.length; i++) {
				PlayProgram epg = new EpgProgram(now, mIndex, i + 1);
				epgs[i] = epg;
			}
			setProp(PROP_LIVE_PROGRAMS, BigArray.wrap(epgs));
			setProp(PlayProgram.PROP_EXPIRE, now + 60000);
		}
		
		private static class EpgProgram extends PlayProgram {
			EpgProgram(long now, int index1, int index2) {
				// Entries start 10 minutes apart (600000 ms): entry 1 at now, entry 2 at now plus
				// 10 minutes, entry 4 at now plus 30 minutes.
				long time = now + 600000 * (index2 - 1);
				setProp(PROP_LIVE_TIME, time);
				setProp(PROP_DURATION, 10 * 60 * 1000);
				setProp(PROP_TITLE, "Test prog " + index1 + " epg " + index2);
				String desc = "This is the description of prog " + index1 + " epg " + index2 + " time " + time;
				// Entry n gets n extra description lines, so later entries are longer.
				for (int i = 0; i < index2; i++) {
					desc += "\nlong description long description long description long description";
				}
				setProp(PROP_DESCRIPTION, desc);
			}
		}
	}

	private static class TestPlayPackage extends PlayPackage {
		TestPlayPackage(String url) {
			super("Test package", url);
			setProp(PROP_MODE, Mode.VIRTUAL_LIVE);
		}
	}
	
	public static class Factory extends PlayProviderFactory {
		@Override
		public PlayProvider create(PlayTaskBox player, String url) {
			return new TestPlayProvider(player, url);
		}
	}
}
