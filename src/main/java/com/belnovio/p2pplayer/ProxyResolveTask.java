package com.belnovio.p2pplayer;

final class ProxyResolveTask
  implements Runnable
{
  final ProxyStreamResolver owner;
  final String url;
  
  ProxyResolveTask(ProxyStreamResolver owner, String url)
  {
    this.owner = owner;
    this.url = url;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // recordStats runs only after a normal return, so stats record the proxy url actually
      // produced.
      this.owner.resolveUrl(this.url);
      this.owner.recordStats();
    }
    catch (Throwable e)
    {
      // resolveUrl can throw from the stream close in its finally block; this keeps an error
      // marker visible to the owner.
      this.owner.publish("error://Throwable");
    }
  }
}
