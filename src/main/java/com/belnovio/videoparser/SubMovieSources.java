/*
 * Holds the mp4 and p2s gcids read from a sub-movie data script; each stays empty when not found.
 */
package com.belnovio.videoparser;

public final class SubMovieSources
{
  public SubMovieSources(KankanParser parser)
  {
    this.parser = parser;
    this.mp4Gcid = "";
    this.p2sGcid = "";
  }

  final KankanParser parser;
  public String mp4Gcid;
  public String p2sGcid;
}
