/*
 * Carries the search across page requests to the album API; totalCount starts at 200 as a marker
 * that the real count has not been read yet.
 */
package com.belnovio.videoparser;

public final class SohuPagingState {
	final SohuVideoParser2 owner;
    public SohuPagingState(SohuVideoParser2 owner)
    {
        super();
        this.owner = owner;
        this.totalCount = 200;
        this.pageNumber = 1;
        this.loadedCount = 0;
        this.vid = "";
        this.playlistId="";
        this.categoryId = "";
    }

    public int totalCount;

    public int pageNumber;

    public int loadedCount;
    
    public String vid;
    
    public String playlistId;

    public String categoryId;

}
