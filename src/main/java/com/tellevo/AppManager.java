/*
 * Lazily creates one shared PureMVC facade. initializeController maps STARTUP_ACTION to
 * StartupHandler, so registerActivity starts the app by sending that notification with the
 * activity as its body.
 */
package com.tellevo;

import android.app.Activity;

import org.puremvc.java.interfaces.IProxy;
import org.puremvc.java.patterns.facade.Facade;

import com.tellevo.handler.StartupHandler;
import com.tellevo.proxy.NetTextProxy;

public class AppManager extends Facade {
    private static AppManager sInstance = null;

    public static Facade getManager() {
        return getInstance();
    }

    public static AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    @Override
    protected void initializeController() {
        super.initializeController();

        // A new StartupHandler is built from this factory for each STARTUP_ACTION notification.
        registerCommand(StartupHandler.STARTUP_ACTION, StartupHandler::new);
    }

    @Override
    protected void initializeModel() {
        super.initializeModel();
    }

    @Override
    public IProxy retrieveProxy(String key) {
        // Whatever key is asked for, the found proxy is cast and stored, so AppConfig.netTextProxy
        // holds the last proxy retrieved.
        IProxy obj = super.retrieveProxy(key);
        AppConfig.netTextProxy = (NetTextProxy) obj;
        return obj;
    }

    public void registerActivity(Activity activity) {
        sendNotification(StartupHandler.STARTUP_ACTION, activity);
    }

}
