/*
 * Prebuilt EventBus subscriber index that lets the bus find BaseAppActivity's onMoonEvent handler
 * without scanning by reflection. The static block registers that single entry, which receives
 * MessageEvent on the main thread. getSubscriberInfo returns null for any other class, which
 * leaves that class to EventBus's own lookup.
 */
package com.selnotec.gifmaker.event;

import com.selnotec.gifmaker.activity.BaseAppActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventSubscriberIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;
    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();
        // The true flag tells EventBus to also check BaseAppActivity's superclasses for handlers.
        putIndex(new SimpleSubscriberInfo(BaseAppActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMoonEvent", MessageEvent.class, ThreadMode.MAIN),
        }));
    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        }

        return null;
    }
}
