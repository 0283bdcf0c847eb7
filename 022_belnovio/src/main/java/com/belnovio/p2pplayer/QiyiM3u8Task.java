package com.belnovio.p2pplayer;

final class QiyiM3u8Task
  implements Runnable
{
  final QiyiM3u8Resolver owner;
  final String url;
  
  QiyiM3u8Task(QiyiM3u8Resolver paramQiyiM3u8Resolver, String paramString)
  {
    owner = paramQiyiM3u8Resolver;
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
      owner.publish("error://Throwable");
    }
  }
}
