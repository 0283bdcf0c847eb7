package com.jalronor.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.Utility;
import com.jalronor.android.CommonService;
import com.jalronor.android.AppContentProvider;

/**
 * Bound service whose binder forwards external requests; each request is carried out by one of the
 * small Runnable classes below.
 */
public class ExternalService extends Service {
    IExternalService.ExternalServiceStub binder = new ExternalService$1(this);
    
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // The shared content provider is created lazily here, because this service may start
        // before anything else has set it up.
        if(BaseContentProvider.Default == null)
        {
            BaseContentProvider.Default = new AppContentProvider();
        }
        ((AppContentProvider)BaseContentProvider.Default).init(this);
        super.onCreate();
        try
        {
            // Started with the application context so the common service does not depend on this
            // service staying bound.
            Intent service = new Intent(getApplicationContext(),CommonService.class);
            startService(service);
        }
        catch(Throwable t)
        {
            // starting the common service is best-effort
        }
        Utility.LogD("Debug", "ExternalService onCreate");
    }

    @Override
    public void onDestroy() {
        Utility.LogD("Debug", "ExternalService stopForeground");
        super.onDestroy();
    }   
}
