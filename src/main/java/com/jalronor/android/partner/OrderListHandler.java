/*
 * Handles the order list fetched during order sync. When the SDK answers status 0 with a non-empty
 * data array, it calls CIBNPaidPackage.updateUser with the task's user id and lets
 * UpdateUserHandler handle the reply. Otherwise it registers with the login id directly, passing
 * on the task's callbacks.
 */
package com.jalronor.android.partner;

import com.evvidor.paidsdk.sdk.CIBNPaidPackage;
import com.belnovio.android.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrderListHandler implements CibnPaidManager.OrderListListener {

    final OrderSyncTask task;

    OrderListHandler(OrderSyncTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onOrderList(JSONObject result) {
        int status = JsonUtil.getJsonInt(result, "status", -1);
        JSONArray array = JsonUtil.getJsonArray(result, "data");
        if (status == 0 && null != array && array.length() > 0) {
            CIBNPaidPackage.getInstance().updateUser(task.userId, new UpdateUserHandler(this));
        } else {
            task.manager.registerUser(task.userId, task.onSuccess,
                    task.onFailure);
        }
    }


}
