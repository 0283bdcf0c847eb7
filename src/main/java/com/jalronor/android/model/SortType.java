/*
 * Keys by which lists can be sorted, with None for no ordering.
 */
package com.jalronor.android.model;

public enum SortType {
	FileName, FolderName, Duration, Size, Ext, FileCount, PlayDate, SiteName, None
}
