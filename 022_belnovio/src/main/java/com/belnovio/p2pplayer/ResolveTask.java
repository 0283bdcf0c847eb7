package com.belnovio.p2pplayer;

final class ResolveTask
  implements Runnable
{
  final ReconnectPlayer owner;
  final String url;
  
  ResolveTask(ReconnectPlayer paramReconnectPlayer, String paramString)
  {
    owner = paramReconnectPlayer;
    url = paramString;
  }
  
  @Override
  public final void run()
  {
    try
    {
      owner.resolve(url);
      owner.clearStats();
    }
    catch (Throwable localThrowable)
    {
      owner.playUrl = "error://Throwable";
    }
  }
}
