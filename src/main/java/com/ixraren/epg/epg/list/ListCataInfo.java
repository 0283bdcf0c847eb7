/*
 * One category entry from ListCataFactory: numeric id, display title and query text.
 */
package com.ixraren.epg.epg.list;

public class ListCataInfo {
	public int id;
	public String title;
	public String query;

}
