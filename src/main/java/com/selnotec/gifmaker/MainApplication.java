package com.selnotec.gifmaker;

import android.app.Application;
import android.content.Context;

import com.selnotec.gifmaker.event.EventSubscriberIndex;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: app-wide contexts, an in-memory hand-off between screens, the database and the
 * EventBus index.
 */
public class MainApplication extends Application {
    public static Context context;
    public static Context appContext;
    public static MainApplication instance;
    private static final Map<String, Object> DATA = new HashMap<>();
    // installDefaultEventBus throws once a default bus exists, e.g. for a second Application in
    // one process.
    private static boolean eventBusInstalled;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        appContext = getApplicationContext();
        instance = this;
        LitePal.initialize(this);
        if (!eventBusInstalled) {
            EventBus.builder().addIndex(new EventSubscriberIndex()).installDefaultEventBus();
            eventBusInstalled = true;
        }
    }

    /** A null value clears the key. */
    public static void putData(String key, Object value) {
        if (value == null) {
            DATA.remove(key);
        } else {
            DATA.put(key, value);
        }
    }

    public static Object getData(String key) {
        return DATA.get(key);
    }
}
