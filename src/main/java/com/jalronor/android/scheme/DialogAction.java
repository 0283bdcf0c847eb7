/*
 * Shows a dialog with one OK button, built from the request's title and msg parameters, and
 * reports the request unhandled only when both parameters are empty.
 */
package com.jalronor.android.scheme;

import android.content.Context;
import android.view.View;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.view.widget.DialogBuilder;

public final class DialogAction implements SchemeAction
{
    @Override
    public final boolean handle(final Context context, final SchemeUri uri)
    {
        boolean handled = false;
        do
        {
            final String title = uri.getStringParam("title");
            final String msg = uri.getStringParam("msg");
            // One non-empty field is enough to show the dialog; breaking here leaves handled
            // false, so SchemeRouter.dispatch returns false.
            if (Utility.stringIsEmpty(title) && Utility.stringIsEmpty(msg))
                break;

            // The layout follows the title: with no title the special-message layout is used, with
            // a title the simple layout. For example, a request with msg only gets
            // dialog_specialmsg_layout.
            final DialogBuilder dialogBuilder = new DialogBuilder(context,
                    Utility.stringIsEmpty(title) ? R.layout.dialog_specialmsg_layout : R.layout.dialog_simple_layout
            );

            if (!Utility.stringIsEmpty(title))
                dialogBuilder.setTitle(title);

            if (!Utility.stringIsEmpty(msg))
                dialogBuilder.setContent(msg);

            dialogBuilder.setPositiveButton(R.string.ok, null);

            Utility.showDialog(dialogBuilder.createDialog((View.OnClickListener) null));
            handled = true;
        } while (false);
        return handled;
    }
}
