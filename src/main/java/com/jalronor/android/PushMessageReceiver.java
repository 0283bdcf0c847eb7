/*
 * Handles push-service broadcasts whose action strings are the app's package name plus a fixed
 * suffix. A REGISTER broadcast clears PushMessageHelper and then registers again, and UNREGISTER
 * is only logged. A MESSAGE broadcast reads the JSON payload at body.custom and copies it into a
 * Bundle. Its integer tag is mapped to an OperationDispatcher operation ordinal, and the bundle is
 * passed to OperationDispatcher.dispatch.
 */
package com.jalronor.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalronor.android.config.AppSettings;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String packageName = AppSettings.getPackageName();
        // The package name is read at run time, so the expected actions follow the installed
        // package, and a null action never matches any branch.
        if ((packageName + ".intent.action.REGISTER").equals(action)) {
            Utility.LogD("my", action);
            PushMessageHelper.clear();
            PushMessageHelper.register();
        } else if ((packageName + ".intent.action.UNREGISTER").equals(action)) {
            Utility.LogD("my", action);
        } else if ((packageName + ".intent.action.MESSAGE").equals(action)) { //推送消息
            String message = intent.getStringExtra("EXTRA_KEY_MSG");
            Utility.LogD("my", "receive push message: " + message);
            try {
                // For a message {"body":{"custom":{"tag":2,"x":"y"}}} this descends body, then
                // custom, and yields {"tag":2,"x":"y"}, which becomes the bundle.
                JSONObject push_data = JsonUtil.getJsonObject(JsonUtil.getJsonObject(JsonUtil.getJsonObject(message),
                        "body"), "custom");
                int tag = Utility.parseInt(push_data.get("tag"));
                if (push_data != null) {
                    Bundle bundle = OperationDispatcher.jsonToBundle(push_data);
                    // The operation travels as an ordinal, so the receiving side must decode it
                    // with the same OperationType constant order; tags other than 1 to 4 add no
                    // operation key but are still dispatched.
                    switch (tag) {
                        case 1:
                            bundle.putInt("operation", OperationDispatcher.OperationType.INSERT_MYFAVORITE.ordinal());
                            break;
                        case 2:
                            bundle.putInt("operation", OperationDispatcher.OperationType.WEIXINBIND.ordinal());
                            break;
                        case 3:
                            bundle.putInt("operation", OperationDispatcher.OperationType.FUNCTIONS_OPERATION.ordinal());
                            break;
                        case 4:
                            bundle.putInt("operation", OperationDispatcher.OperationType.USERMESSAGE.ordinal());
                            break;
                    }
                    OperationDispatcher.dispatch(bundle);
                }
            }catch (Exception e) {
            }
        }
    }
}
