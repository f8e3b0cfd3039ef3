/*
 * A full-screen picture pager: it reads a list of paths and a start index from the launching
 * intent and closes when a picture is tapped, running any return transition.
 */
package com.selnotec.gifmaker.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.CommonPictureAdapter;

import java.util.ArrayList;

/**
 * Pages through the picture list from "image_path", opened at "pos"; a tap on a picture closes it.
 */
public class CommonPictureActivity extends BaseAppActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_picture);
        // Unchecked cast: the extra must have been put as an ArrayList of String, and a missing
        // extra gives null here.
        ArrayList<String> paths = (ArrayList<String>) getIntent().getSerializableExtra("image_path");
        CommonPictureAdapter adapter = new CommonPictureAdapter(this, paths);
        // Plays the shared-element return transition if one was set up, otherwise simply finishes.
        adapter.setOnPictureClickListener(position -> supportFinishAfterTransition());
        ViewPager pager = findViewById(R.id.vp_common_picture);
        pager.setAdapter(adapter);
        // Without "pos" the pager opens at the first picture.
        pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }
}
