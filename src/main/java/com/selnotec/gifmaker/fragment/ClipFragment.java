/*
 * The crop panel. initViews sizes the crop view's parent to the host's mask view, wires cancel and
 * confirm, and fills the ratio list. The picture's size can arrive before or after the views
 * exist, so setSize and initData both call applySize, which acts only once both are present.
 * Confirm sends the crop rectangle with the crop view's size and scales, then closes the panel
 * through cancel.
 */
package com.selnotec.gifmaker.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.GifCropAdapter;
import com.selnotec.gifmaker.bean.LabelItem;
import com.selnotec.gifmaker.bean.RectInfo;
import com.selnotec.gifmaker.bean.Size;
import com.selnotec.gifmaker.views.CropImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop panel: a crop frame laid exactly over the host's preview box (the bounds of
 * mask_activity_main) and a list of ratios. Confirm reports the crop in the crop view's pixels.
 */
public class ClipFragment extends BaseGifFragment {
    private CropImageView cropView;
    private GifCropAdapter adapter;
    private Size size;

    /** The picture's size; applied once the crop view is measured. */
    public void setSize(Size size) {
        this.size = size;
        applySize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_clip;
    }

    @Override
    public void initViews(View rootView) {
        cropView = rootView.findViewById(R.id.crop_fragment_clip);
        // The mask's width and height are copied once, at the moment this panel's views are
        // created.
        View mask = requireActivity().findViewById(R.id.mask_activity_main);
        ((View) cropView.getParent()).setLayoutParams(new LinearLayout.LayoutParams(mask.getWidth(), mask.getHeight()));
        rootView.findViewById(R.id.img_fragment_clip_cancel).setOnClickListener(v -> callback.cancel());
        rootView.findViewById(R.id.img_fragment_clip_confirm).setOnClickListener(v -> {
            callback.onCropChanged(new RectInfo(cropView.getCropRect(), cropView.getWidth(), cropView.getHeight(),
                    cropView.getWidthScale(), cropView.getHeightScale()));
            callback.cancel();
        });
        RecyclerView ratioList = rootView.findViewById(R.id.recycler_fragment_clip);
        ratioList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        List<LabelItem> ratios = new ArrayList<>();
        // Each entry pairs a label with a width/height ratio; for example 3:4 is 0.75. The first
        // entry carries -1 instead of a ratio.
        ratios.add(new LabelItem("自由", -1));
        ratios.add(new LabelItem("1:1", 1f));
        ratios.add(new LabelItem("3:4", 3f / 4));
        ratios.add(new LabelItem("4:3", 4f / 3));
        ratios.add(new LabelItem("9:16", 9f / 16));
        ratios.add(new LabelItem("16:9", 16f / 9));
        adapter = new GifCropAdapter(context, ratios);
        adapter.setOnRatioSelectListener(ratio -> cropView.setRatio(ratio));
        ratioList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        applySize();
    }

    private void applySize() {
        if (cropView == null || size == null) {
            return;
        }
        // Deferred to the crop view's message queue, so the size is applied after the pending
        // layout instead of during setSize or initData. Selecting the first ratio follows it.
        cropView.post(() -> {
            cropView.setOriginalSize(size);
            adapter.selectFirst();
        });
    }
}
