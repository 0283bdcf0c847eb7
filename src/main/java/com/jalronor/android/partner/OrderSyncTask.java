/*
 * Serves as the success task of the device registration that initThenRun starts for a logged-in,
 * unbound user. If registration succeeded, it clears the bound flag and queries orders through
 * OrderListHandler, which carries this user id and callbacks.
 */
package com.jalronor.android.partner;

// Syncs existing orders to the logged-in user once the anonymous registration is done
final class OrderSyncTask implements Runnable {

    final CibnPaidManager manager;
    final String userId;
    final Runnable onSuccess;
    final Runnable onFailure;

    OrderSyncTask(CibnPaidManager manager, String userId, Runnable onSuccess, Runnable onFailure) {
        super();
        this.manager = manager;
        this.userId = userId;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        if (this.manager.registered) {
            this.manager.saveUserState(false);
            manager.queryOrderList(new OrderListHandler(this));
        }
    }

}
