/*
 * Lets the user pick a filter for the GIF, either from a horizontal list or from the full filter
 * screen, preview it, and adjust its intensity with a slider. initViews binds the views and sets
 * up the slider, and it must run before initData, which builds the list and shows the adapter's
 * original item. Every selection path goes through showFilter: a list tap, a result from the full
 * list, a reset, or the first setup in initData. showFilter updates the preview row, the slider,
 * and the shared renderer, then notifies the callback. Cancel and back restore the original item,
 * while confirm leaves the current choice in place.
 */
package com.selnotec.gifmaker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.activity.AllFilterActivity;
import com.selnotec.gifmaker.adapter.FilterAdapter;
import com.selnotec.gifmaker.bean.FilterItem;
import com.selnotec.gifmaker.gif.gpufilter.GpuFilterRenderer;
import com.selnotec.gifmaker.widget.CommonDecoration;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

/**
 * Panel for choosing a GIF filter. It keeps a single GpuFilterRenderer and swaps the filter inside
 * it, and it reports every change through callback.onFilterSelected.
 */
public class FilterFragment extends BaseGifFragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for AllFilterActivity. onActivityResult acts
     * only when this code arrives together with RESULT_OK.
     */
    public static final int REQUEST_CODE_ALL_FILTER = 10086;

    private RecyclerView filterList;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private LinearLayout moreButton;
    private RangeSeekBar seekBar;

    private FilterAdapter adapter;
    /**
     * Receives intensity changes from the slider. showFilter always sets it to the same item as
     * currentFilter.
     */
    private FilterItem selectedFilter;
    private ImageView backButton;
    private ImageView selectedImage;
    private TextView selectedLabel;
    private TextView titleView;
    private FilterItem currentFilter;
    /**
     * Created on the first showFilter call and only reconfigured afterwards, so the callback
     * always receives the same renderer instance.
     */
    private GpuFilterRenderer gpuFilter;

    /**
     * Sets both selection fields, the label and the thumbnail loaded through Glide before it
     * touches the renderer. It notifies the callback last, so the receiver sees the renderer
     * already holding the new filter.
     */
    private void showFilter(FilterItem filterItem) {
        selectedFilter = filterItem;
        currentFilter = filterItem;

        selectedLabel.setText(filterItem.filterName);

        Glide.with(context).load(filterItem.imagePath).into(selectedImage);

        // A valid item gets the slider reset to 0 and shown in place of the title. Any other item
        // hides the slider and shows the title.
        if (filterItem.isValid()) {
            seekBar.setProgress(0);
            seekBar.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        } else {
            seekBar.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }

        // The renderer is built lazily on the first selection. Later selections only swap its
        // filter.
        if (gpuFilter == null) {
            gpuFilter = new GpuFilterRenderer(filterItem.filter);
        } else {
            gpuFilter.setFilter(filterItem.filter);
        }

        if (callback != null) {
            callback.onFilterSelected(gpuFilter, filterItem);
        }
    }

    /**
     * Needs the views bound by initViews. It builds a horizontal list with a spacing of 10 between
     * items, then shows the original item, so a renderer exists and the callback has been told
     * before any tap.
     */
    @Override public void initData() {
        adapter = new FilterAdapter(context);
        filterList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        filterList.addItemDecoration(new CommonDecoration(context, LinearLayoutManager.HORIZONTAL, 10));
        filterList.setAdapter(adapter);
        adapter.setOnFilterSelectListener(new FilterAdapter.FilterSelectListener() {
            @Override public void onFilterSelected(FilterItem item) {
                selectedFilter = item;
                showFilter(selectedFilter);
            }
        });

        selectedFilter = adapter.getOriginalItem();
        showFilter(selectedFilter);
    }

    @Override public void initViews(View view) {
        cancelButton = view.findViewById(R.id.img_fragment_filter_cancel);
        confirmButton = view.findViewById(R.id.img_fragment_filter_confirm);
        titleView = view.findViewById(R.id.tv_filter_title);
        seekBar = view.findViewById(R.id.sb_fragment_filter);
        backButton = view.findViewById(R.id.img_fragment_filter_back);
        selectedImage = view.findViewById(R.id.img_fragment_filter_selected);
        selectedLabel = view.findViewById(R.id.tv_fragment_filter_selected);
        filterList = view.findViewById(R.id.recycler_fragment_filter_list);
        moreButton = view.findViewById(R.id.ll_fragment_filter_more);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Slider moves are applied to the selected item's intensity. The left value is truncated
        // toward zero by the int cast, so 37.8 becomes 37.
        seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Changes not flagged as coming from the user are ignored.
                if (isFromUser) {
                    selectedFilter.setIntensity((int) leftValue);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the "pos" extra is missing, pos falls back to 0, the first adapter item. The adapter
        // selection is set before showFilter, so the list and the preview point at the same item.
        if ((requestCode == REQUEST_CODE_ALL_FILTER) && resultCode == Activity.RESULT_OK) {
            int pos = data.getIntExtra("pos",0);
            FilterItem item = adapter.getItem(pos);
            adapter.selectItem(item);
            showFilter(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel resets to the original item before closing. Confirm only closes through
        // callback.cancel() and keeps the current filter.
        switch (view.getId()) {
            case R.id.img_fragment_filter_cancel:
                resetFilter();

                if (callback != null) {
                    callback.cancel();
                }
                break;

            case R.id.img_fragment_filter_confirm:
                if (callback != null) {
                    callback.cancel();
                }
                break;

            case R.id.ll_fragment_filter_more:
                Intent intent = new Intent(context, AllFilterActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ALL_FILTER);
                break;
        }
    }

    @Override
    public void onBack() {
        // Back behaves like cancel: the filter is reset before the base back handling runs.
        resetFilter();
        super.onBack();
    }

    /**
     * Clears the adapter selection by passing null, then shows the original item, which also
     * reports that item to the callback.
     */
    @Override public void resetFilter() {
        super.resetFilter();
        adapter.selectItem(null);
        showFilter(adapter.getOriginalItem());
    }

    @Override public int getLayoutId() {
        return R.layout.fragment_filter;
    }
}
