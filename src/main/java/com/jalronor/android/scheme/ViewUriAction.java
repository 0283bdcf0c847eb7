/*
 * Hands a link with a foreign scheme to the system as an ACTION_VIEW intent built from the full
 * link text, and always reports success.
 */
package com.jalronor.android.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class ViewUriAction implements SchemeAction
{
    @Override
    public final boolean handle(final Context context, final SchemeUri uri)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getUriString())));
        return true;
    }
}
