/*
 * Wraps a request code and payload in a MessageEvent and posts it on EventBus's default bus.
 */
package com.selnotec.gifmaker.event;

import org.greenrobot.eventbus.EventBus;

public class EventPoster {

    public static final int REQUEST_CODE = 1001;

    public static void post(int requestCode, Object data) {
        MessageEvent event = new MessageEvent();
        event.setCode(requestCode);
        event.setData(data);
        EventBus.getDefault().post(event);
    }
}
