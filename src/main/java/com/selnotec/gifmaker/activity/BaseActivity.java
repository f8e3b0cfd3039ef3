package com.selnotec.gifmaker.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that take no events.
 */
public class BaseActivity extends AppCompatActivity {
}
