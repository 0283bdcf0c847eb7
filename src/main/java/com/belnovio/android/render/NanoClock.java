/*
 * TimeSource backed by System.nanoTime, whose readings are meaningful only as differences between
 * two calls.
 */
package com.belnovio.android.render;

public final class NanoClock
  implements TimeSource
{
  @Override
  public final long now()
  {
    return System.nanoTime();
  }
}
