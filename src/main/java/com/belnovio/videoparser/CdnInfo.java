/*
 * Holds a CDN lookup result: the CdnServer list, the check parameters and a gcid.
 */
package com.belnovio.videoparser;

import java.util.ArrayList;

public final class CdnInfo
{
  public CdnInfo(KankanParser parser)
  {
    this.parser = parser;
  }

  public ArrayList servers;
  public CheckParams checkParams;
  public String gcid;
  final KankanParser parser;
}
