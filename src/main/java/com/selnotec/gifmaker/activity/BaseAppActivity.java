package com.selnotec.gifmaker.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selnotec.gifmaker.event.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's screens: each is registered with EventBus while it exists. The index
 * (EventSubscriberIndex) names onMoonEvent on this class, so it is declared here.
 */
public class BaseAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onMoonEvent(MessageEvent event) {
    }
}
