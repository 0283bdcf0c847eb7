package com.belnovio.p2pplayer;

final class ResolveTask
  implements Runnable
{
  final CibnP2pResolver owner;
  final String url;
  
  ResolveTask(CibnP2pResolver paramReconnectPlayer, String paramString)
  {
    owner = paramReconnectPlayer;
    url = paramString;
  }
  
  @Override
  public final void run()
  {
    try
    {
      owner.resolveChannelUrl(url);
      owner.recordStats();
    }
    catch (Throwable localThrowable)
    {
      owner.publish("error://Throwable");
    }
  }
}
