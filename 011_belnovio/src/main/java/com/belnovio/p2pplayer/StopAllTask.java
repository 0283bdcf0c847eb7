package com.belnovio.p2pplayer;

final class StopAllTask
  implements Runnable
{
  final CgtvPlayer owner;
  
  StopAllTask(CgtvPlayer cgtv)
  {
    this.owner = cgtv;
  }
  
  @Override
  public final void run()
  {
    HttpHelper.sendRequest(String.format("http://127.0.0.1:%d/cmd.xml?cmd=stop_all_chan", new Object[] { Integer.valueOf(9906) }));
  }
}
