/*
 * Finishes order sync from the updateUser reply: only status 0 with a data object holding a
 * nonzero resultCode counts as updated. On update it marks the manager registered and bound and
 * runs the task's success callback. Otherwise, including a null result, it runs the failure
 * callback if there is one.
 */
package com.jalronor.android.partner;

import com.evvidor.paidsdk.sdk.listener.CIBNPaidOnUpdateUserListener;
import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

final class UpdateUserHandler implements CIBNPaidOnUpdateUserListener {

    final OrderListHandler handler;

    UpdateUserHandler(OrderListHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onUpdateUser(JSONObject result) {
        boolean updated = false;
        if (null != result && result.has("status")) {
            int status = JsonUtil.getJsonInt(result, "status", -1);
            if (status == 0) {
                JSONObject data = JsonUtil.getJsonObject(result, "data");
                if (null != data && data.has("resultCode")) {
                    // For example, {"status":0,"data":{"resultCode":1}} counts as updated, while
                    // resultCode 0 or a missing data object leads to failure.
                    status = JsonUtil.getJsonInt(data, "resultCode", 0);
                    if (status != 0) {
                        updated = true;
                    }
                }
            }
        }
        if (updated) {
            handler.task.manager.registered = true;
            handler.task.manager.saveUserState(true);
            if (null != handler.task.onSuccess) {
                handler.task.onSuccess.run();
            }
        } else if (null != handler.task.onFailure) {
            handler.task.onFailure.run();
        }
    }

}
