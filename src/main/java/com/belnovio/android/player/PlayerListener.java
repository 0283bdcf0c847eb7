/*
 * An empty interface with no methods to implement.
 */
package com.belnovio.android.player;

public interface PlayerListener {
}
