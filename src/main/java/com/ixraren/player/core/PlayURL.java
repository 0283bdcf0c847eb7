/*
 * Pairs a URL string with a property set, so each entry in a program's PROP_PLAY_URLS array can
 * carry its own properties, such as a quality under PROP_QUALITY. Parcelling writes the inherited
 * properties first and then the URL through writeSerializable. readFromParcel reads them back in
 * that same order.
 */
package com.ixraren.player.core;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("serial")
public class PlayURL extends PropertySet {

	private static final long serialVersionUID = -370004061720351487L;

	public final static PropMutableKey<PlayPackage.Quality> PROP_QUALITY;
	
	static {
	    PROP_QUALITY = new PropMutableKey<PlayPackage.Quality>("画质");
	}
	
	/**
     * Default constructor.
     */
	public PlayURL() {
		
	}
	
	/**
     * Constructs a <code>PlayURL</code> with a url.
     * 
     * @param url
     */
	public PlayURL(String url) {
		mUrl = url;
	}
	
	/**
	 * Unparcelling constructor.
	 * 
	 * @param in
	 */
	public PlayURL(Parcel in) {
		readFromParcel(in);
	}
	
	/**
     * Unparcelling factory of play result URL.
     * 
     */
    public static final Parcelable.Creator<PlayURL> CREATOR = new Parcelable.Creator<PlayURL>() {

        @Override
        public PlayURL createFromParcel(Parcel in) {
            return new PlayURL(in);
        }

        @Override
        public PlayURL[] newArray(int size) {
            return new PlayURL[size];
        }
    };
    
	@Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        super.writeToParcel(dest, parcelableFlags);
        dest.writeSerializable(mUrl);
    }
    
    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        // The cast holds because writeToParcel writes only a String or null here; a null URL reads
        // back as null.
        this.mUrl = (String)source.readSerializable();
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    public void setUrl(String url) {
        this.mUrl = url;
    }
    
    @Override
	public String toString() {
		// Prints the URL first, or null when it is unset, followed by the PropertySet text.
		return mUrl + ", mProps: " + super.toString();
	}
	
	private String mUrl;
}
