/*
 * Uploads a finished statistics URL with a plain HTTP GET through HttpUtils; engine start and stop
 * do nothing.
 */
package com.ixraren.medialib.service.bip;

import com.ixraren.medialib.util.HttpUtils;

public class BipLogServiceImpl implements IBipLogService {

    @Override
    public void uploadLog(String completeURL) {
        HttpUtils.httpGet(completeURL,null);
    }

    @Override
    public void startLogEngine() {

    }

    @Override
    public void stopLogEngine() {

    }
}
