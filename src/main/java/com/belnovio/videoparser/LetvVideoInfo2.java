/*
 * Holds one parse's state: the album and video indices from the URL, the decoded list, and the
 * title, vid and site chosen from it.
 */
package com.belnovio.videoparser;

final class LetvVideoInfo2
{
  final LetvParser parser;
  public int albumIndex;
  public int videoIndex;
  public String videoInfoList;
  public String sourceSite;
  public String title;
  public String vid;

  LetvVideoInfo2(LetvParser parser)
  {
    this.parser = parser;
    this.albumIndex = 0;
    this.videoIndex = 0;
    this.videoInfoList = "";
    this.sourceSite = "";
    this.title = "";
    this.vid = "";
  }
}
