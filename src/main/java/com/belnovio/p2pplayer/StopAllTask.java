package com.belnovio.p2pplayer;

final class StopAllTask
  implements Runnable
{
  final CibnP2pResolver owner;
  
  StopAllTask(CibnP2pResolver owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    HttpHelper.fetchPage(String.format("http://127.0.0.1:%d/cmd.xml?cmd=stop_all_chan", new Object[] { Integer.valueOf(9906) }));
  }
}
