/*
 * Holds the ids one Tangdou parse sends to the playinfo API; uuid is a fresh random UUID as 32
 * uppercase hex digits without dashes.
 */
package com.belnovio.videoparser;

import java.util.UUID;

final class TangdouRequest
{
  final TangdouParser parser;
  String siteId;
  String vid;
  String pid;
  String uuid;
  String videoAddUrl;

  public TangdouRequest(TangdouParser parser)
  {
    this.parser = parser;
    this.siteId = "";
    this.vid = "";
    this.pid = "";
    this.uuid = UUID.randomUUID().toString().trim().replaceAll("-", "").toUpperCase();
    this.videoAddUrl = "";
  }
}
