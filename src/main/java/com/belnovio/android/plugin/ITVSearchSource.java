package com.belnovio.android.plugin;

/**
 * Search request: a keyword plus page number and page count.
 */
public interface ITVSearchSource {
	public String getKeyword();
	public int getPageNumber();
	public int getPageCount();
}
