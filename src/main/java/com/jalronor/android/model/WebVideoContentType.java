/*
 * Two kinds of web video content: official movie or featurette.
 */
package com.jalronor.android.model;

public enum WebVideoContentType {
	OfficialMovie,
	Featurette
}
