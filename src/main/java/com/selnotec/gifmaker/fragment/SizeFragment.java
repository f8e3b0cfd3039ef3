/*
 * Shows a horizontal list of GIF size options in a RecyclerView, with two icon buttons beside it.
 * initViews finds the views and wires the clicks. initData needs the RecyclerView found there, and
 * attaches the layout manager, a spacing decoration and GifSizeAdapter.
 */
package com.selnotec.gifmaker.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.GifSizeAdapter;
import com.selnotec.gifmaker.widget.CommonDecoration;

public class SizeFragment extends BaseGifFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageView cancelIcon;
    private ImageView confirmIcon;
    private GifSizeAdapter sizeAdapter;

    @Override
    public void initData() {
        sizeAdapter = new GifSizeAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        // The decoration is created horizontal to match the layout manager's direction.
        recyclerView.addItemDecoration(new CommonDecoration(context, GridLayoutManager.HORIZONTAL, 13));
        recyclerView.setAdapter(sizeAdapter);
    }

    @Override
    public void initViews(View view) {
        cancelIcon = view.findViewById(R.id.img_fragment_size_cancel);
        confirmIcon = view.findViewById(R.id.img_fragment_size_confirm);
        recyclerView = view.findViewById(R.id.recycler_fragment_size);

        cancelIcon.setOnClickListener(this);
        confirmIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both icons behave the same way: when a callback has been set, its cancel() is invoked;
        // with no callback, the click does nothing.
        switch (v.getId()){
            case R.id.img_fragment_size_cancel:
                if (callback != null) {
                    callback.cancel();
                }
                break;
            case R.id.img_fragment_size_confirm:
                if (callback!=null){
                    callback.cancel();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_size;
    }
}
