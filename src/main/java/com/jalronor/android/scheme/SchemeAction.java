/*
 * The common contract: each handler acts on a parsed request and returns whether it handled it.
 */
package com.jalronor.android.scheme;

import android.content.Context;

public interface SchemeAction
{
    boolean handle(final Context context, final SchemeUri uri);
}
