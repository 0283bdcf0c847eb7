package com.belnovio.p2pplayer;

final class SohuWebTask
  implements Runnable
{
  final SohuWebResolver owner;
  final String url;
  
  SohuWebTask(SohuWebResolver paramSohuWebResolver, String paramString)
  {
    owner = paramSohuWebResolver;
    url = paramString;
  }
  
  @Override
  public final void run()
  {
    try
    {
      owner.resolve(url);
      owner.recordStats();
    }
    catch (Throwable localThrowable)
    {
      owner.publish(url);
    }
  }
}
