/*
 * Names five collection kinds: None, Single, List, Season and Year.
 */
package com.jalronor.android.model;

public enum WebVideoCollectionType {
	None,Single,List,Season,Year
}
