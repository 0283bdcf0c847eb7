/*
 * Worker body for QiyiM3u8Resolver: resolves the url, then records stats, and turns any Throwable
 * into an error result.
 */
package com.belnovio.p2pplayer;

final class QiyiM3u8Task
  implements Runnable
{
  final QiyiM3u8Resolver owner;
  final String url;
  
  QiyiM3u8Task(QiyiM3u8Resolver owner, String url)
  {
    this.owner = owner;
    this.url = url;
  }
  
  @Override
  public final void run()
  {
    try
    {
      owner.resolve(url);
      owner.recordStats();
    }
    catch (Throwable e)
    {
      // Stats are not recorded on this path.
      owner.publish("error://Throwable");
    }
  }
}
