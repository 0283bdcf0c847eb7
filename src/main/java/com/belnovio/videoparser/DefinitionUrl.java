/*
 * Pairs a play URL with its definition, which is stored as the int from VideoDefinition.intValue.
 */
package com.belnovio.videoparser;

import com.belnovio.android.model.VideoDefinition;

public final class DefinitionUrl
{
  public DefinitionUrl(String url, VideoDefinition def)
  {
    this.url = url;
    this.definition = VideoDefinition.intValue(def);
  }

  public String url;
  public int definition;
}
