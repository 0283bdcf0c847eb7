/*
 * Empty DebugLog subclass; everything called through it is defined in DebugLog.
 */
package com.ixraren.player.debug;

public class Log extends DebugLog {

}
