/*
 * Detail codes for tracking, grouped by hundreds: 1xx playback, 2xx requests, 3xx data errors, 4xx
 * partner transfers, 5xx plugin loading and syncing. getCode returns the fixed code, which differs
 * from ordinal().
 */
package com.belnovio.android.tracking;

public enum TrackDetail
{
  Default(0),
  Play_WebVideo(100),
  Play_VodPlayList(101),
  Play_Live(102),
  Play_Other(103),
  Play_Switch_Parse(104),
  Play_Switch_NoParse(105),
  Play_Switch_Live(106),
  Request_OK(200),
  Request_Error(201),
  DataError_Video_Offline(300),
  Partner_WillTransfer(400),
  Partner_Transfer(401),
  Partner_Install(402),
  PluginLoad_Success(500),
  PluginLoad_Failed_ClassLoader(501),
  PluginLoad_Failed_LoadClass(502),
  PluginLoad_Failed_Instance(503),
  PluginSync_Will(504),
  PluginSync_Success(505),
  PluginSync_Failed_Download(506),
  PluginSync_Failed_Reload(507);

  private int code;

  private TrackDetail(int code)
  {
    this.code = code;
  }

  public final int getCode()
  {
    return this.code;
  }
}
