package com.cyledor.cocosplay.tiny.callback;

/**
 * Stand-in for the CocosPlay game SDK's listener of the same name (the SDK itself, which would call
 * it, is not part of this build): the host only registers it.
 */
public interface CocosPlayDemoGameEndedListener
{
}
