package com.tellevo;

import android.app.Activity;

import com.tellevo.handler.StartupHandler;
import com.tellevo.proxy.NetTextProxy;

public class AppManager extends a.b.a.c.b.a_2 {
    private static AppManager sInstance = null;

    public static a.b.a.c.b.a_2 getManager() {
        return getInstance();
    }

    /**
     * The singleton is created lazily without synchronization; calls from two threads at once
     * could create two instances.
     */
    public static AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    @Override
    protected void b() {
        super.b();

        a(StartupHandler.STARTUP_ACTION, new StartupHandler());
    }

    @Override
    protected void c() {
        super.c();
    }

    /**
     * Every lookup overwrites AppConfig.netTextProxy, so a key that does not map to a NetTextProxy
     * fails on the cast.
     */
    @Override
    public a.b.a.b.j a(String key) {
        a.b.a.b.j obj = super.a(key);
        AppConfig.netTextProxy = (NetTextProxy) obj;
        return obj;
    }

    public void registerActivity(Activity activity) {
        a(StartupHandler.STARTUP_ACTION, activity);
    }

}
