/*
 * Empty class; SessionTracker holds one static instance of it.
 */
package com.belnovio.android.tracking;

public final class Lock2
{
}
