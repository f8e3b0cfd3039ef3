/*
 * Shows the filters from AllFilterAdapter in a three-column grid. When a caller started it for a
 * result, it returns the tapped item's adapter position with RESULT_OK.
 */
package com.selnotec.gifmaker.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.AllFilterAdapter;

/**
 * Every filter in a grid; a tap returns its position as "pos".
 */
public class AllFilterActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_filter);
        // The return icon finishes without setting a result, so a caller waiting for one gets
        // RESULT_CANCELED.
        findViewById(R.id.img_all_filter_return).setOnClickListener(v -> finish());
        AllFilterAdapter adapter = new AllFilterAdapter(this);
        adapter.setOnItemClickListener(position -> {
            setResult(RESULT_OK, new Intent().putExtra("pos", position));
            finish();
        });
        RecyclerView list = findViewById(R.id.recycler_all_filter);
        // Three cells per row, laid out as the adapter supplies its items.
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(adapter);
    }
}
