/*
 * Declares a public class with no declared fields, constructors or methods.
 */
package com.belnovio.android.net.share;

public class OOBCommandConnection
{
}
