/*
 * Opens whatever the request describes by converting it to TransferData and passing it straight to
 * TileNavigator.open, and always reports the request handled.
 */
package com.jalronor.android.scheme;

import android.content.Context;

import com.jalronor.android.TileNavigator;
import com.jalronor.android.model.TransferData;

public final class TransferAction implements SchemeAction
{
    @Override
    public final boolean handle(final Context context, final SchemeUri uri)
    {
        final TransferData transferData = new TransferData(uri);
        TileNavigator.open(context, transferData);
        return true;
    }
}
