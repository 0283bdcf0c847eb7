/*
 * Declares one method that turns a string into a list of LrcRow objects.
 */
package com.ixraren.wallpaperplayer.widget.lrc;

import java.util.List;

public interface ILrcParser {
	public List<LrcRow> getLrcRows(String strLrc);
}
