package com.drarito.android.cpush.core;

/**
 * Stand-in for the push SDK's message store; the stand-in client keeps nothing.
 */
public class PushPersistence {
}
