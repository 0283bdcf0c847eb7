/*
 * Worker body for SohuWebResolver: runs the expiry-window check, then records stats.
 */
package com.belnovio.p2pplayer;

final class SohuWebTask
  implements Runnable
{
  final SohuWebResolver owner;
  final String url;
  
  SohuWebTask(SohuWebResolver owner, String url)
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
      // On failure the input url is published unchanged rather than an error string.
      owner.publish(url);
    }
  }
}
