/*
 * Has the same body as TransferClickListener. It reopens the item's transferData through
 * TileNavigator with the stored context and ignores clicks when transferData is null.
 */
package com.jalronor.android;

import android.content.Context;
import android.view.View;

import com.jalronor.android.model.AppItem;

final class TransferRetryClickListener implements View.OnClickListener {
    final AppItem item;
    final Context context;

    TransferRetryClickListener(AppItem item, Context context) {
        this.item = item;
        this.context = context;
    }
    @Override
    public final void onClick(View v) {
        if (this.item.transferData != null) {
            TileNavigator.open(this.context, this.item.transferData);
        }
    }
}
