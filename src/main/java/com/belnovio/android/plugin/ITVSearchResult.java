package com.belnovio.android.plugin;

import java.util.List;

/**
 * One page of search items plus the total count, as a long.
 */
public interface ITVSearchResult {
	public List<ITVSearchResultItem> getItems();
	public long getTotal();
}
