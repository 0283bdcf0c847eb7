/*
 * Tracking event types, each with a fixed numeric code, and SessionTracker passes getCode() to the
 * plugin. Codes do not follow declaration order (AppStart is 15 but follows codes up to 22), so
 * ordinal() cannot replace them.
 */
package com.belnovio.android.tracking;

public enum TrackEvent
{
  Open(0),
  WillPlay(10),
  BeginParse(11),
  EndParse(12),
  BeginPlay(13),
  EndPlay(14),
  Quit_WillPlay_WebVideo_Network(17),
  Quit_WillPlay_WebVideo_Server(18),
  Quit_WillPlay_WebVideo_UNKNOWN(22),
  Quit_WillPlay_Live_NoSource(19),
  Quit_WillPlay_Live_NoChannel(20),
  Quit_Parse_Failed(21),
  AppStart(15),
  AppEnd(16),
  RequestTrack(50),
  RequestCDNTrack(51),
  IndexResDownload(60),
  IndexResLoad(61),
  IndexResDownloadError(62),
  DataError(70),
  Partner(80),
  PluginLoad(90),
  PluginSync(91),
  PageView(100),
  Action(101),
  Close(999);

  private int code;

  private TrackEvent(int code)
  {
    this.code = code;
  }

  public final int getCode()
  {
    return this.code;
  }
}
