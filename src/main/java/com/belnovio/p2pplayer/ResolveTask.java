/*
 * Runs a CibnP2pResolver channel resolve on its own thread, then records stats, and publishes any
 * Throwable as an error result.
 */
package com.belnovio.p2pplayer;

final class ResolveTask
  implements Runnable
{
  final CibnP2pResolver owner;
  final String url;
  
  ResolveTask(CibnP2pResolver owner, String url)
  {
    this.owner = owner;
    this.url = url;
  }
  
  @Override
  public final void run()
  {
    try
    {
      owner.resolveChannelUrl(url);
      owner.recordStats();
    }
    catch (Throwable e)
    {
      owner.publish("error://Throwable");
    }
  }
}
