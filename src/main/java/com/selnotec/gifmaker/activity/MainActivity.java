/*
 * Hosts three tab fragments in one container and switches between them by show and hide, so each
 * keeps its view and state. It refreshes the works list when an event with
 * EventPoster.REQUEST_CODE arrives.
 */
package com.selnotec.gifmaker.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.event.EventPoster;
import com.selnotec.gifmaker.event.MessageEvent;
import com.selnotec.gifmaker.fragment.HomeFragment;
import com.selnotec.gifmaker.fragment.SettingFragment;
import com.selnotec.gifmaker.fragment.WorksFragment;

/**
 * The home screen: tabs 首页, 作品 and 设置. All three fragments are added at start and shown or
 * hidden, so the works list exists when a save or delete elsewhere posts 1001.
 */
public class MainActivity extends BaseAppActivity {
    private HomeFragment homeFragment;
    private WorksFragment worksFragment;
    private SettingFragment settingFragment;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On a fresh start the fragments are created and committed synchronously, so showTab can
        // use them at once. After recreation the fragment manager has restored them, so they are
        // looked up by tag, because adding them again would stack duplicates.
        if (savedInstanceState == null) {
            homeFragment = new HomeFragment();
            worksFragment = new WorksFragment();
            settingFragment = new SettingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, homeFragment, "home")
                    .add(R.id.main_container, worksFragment, "works")
                    .add(R.id.main_container, settingFragment, "setting")
                    .commitNow();
        } else {
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
            worksFragment = (WorksFragment) getSupportFragmentManager().findFragmentByTag("works");
            settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag("setting");
        }
        // The tab order must match the fragment order in showTab, since both are indexed by the
        // same number.
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_works), findViewById(R.id.tab_setting)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        // Runs on every creation, so a recreated screen also comes back on the first tab.
        showTab(0);
    }

    private void showTab(int index) {
        Fragment[] fragments = {homeFragment, worksFragment, settingFragment};
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
            tabs[i].setSelected(i == index);
        }
        // Applied at once, and not rejected if the activity state has already been saved.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void onMoonEvent(MessageEvent event) {
        // Any other event code is ignored.
        if (event.getCode() == EventPoster.REQUEST_CODE) {
            worksFragment.loadRecords();
        }
    }
}
