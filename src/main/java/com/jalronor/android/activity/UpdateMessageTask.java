/*
 * A Runnable that, when run, tells the given parser view to refresh its message; it holds the
 * activity alongside the view.
 */
package com.jalronor.android.activity;

import com.jalronor.android.view.WebVideoUrlParserView;

final class UpdateMessageTask implements Runnable {
    final WebVideoUrlParserActivity activity;
    final WebVideoUrlParserView view;

    UpdateMessageTask(WebVideoUrlParserActivity webVideoUrlParserActivity, WebVideoUrlParserView webVideoUrlParserView) {
        this.activity = webVideoUrlParserActivity;
        this.view = webVideoUrlParserView;
    }

    public final void run() {
        // The null check makes a task built without a view do nothing.
        if (this.view != null) {
            this.view.updateMessage();
        }
    }
}
