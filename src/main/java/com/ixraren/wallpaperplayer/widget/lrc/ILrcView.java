/*
 * Declares init, loading LrcRow lists, seeking to a millisecond time with optional animation,
 * scaling and reset.
 */
package com.ixraren.wallpaperplayer.widget.lrc;

import java.util.List;

public interface ILrcView {
	public void init();

	public void setLrcRows(List<LrcRow> listRows);

	public void seekTo(int timeMillis, boolean updateTimeCostPrev,
                       boolean withAnim);

	public void setLrcScalingFactor(float factor);

	public void reset();
}
