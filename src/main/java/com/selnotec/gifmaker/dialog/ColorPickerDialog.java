/*
 * Lets the user pick a color from a preset grid or a custom picker and hands it back with a
 * request id. Both panels write the same selectedColor, so switching tabs carries the current
 * choice along: the custom tab loads it into the picker and hex label, and the save button reports
 * it through the listener set by setCallback. Cancel only dismisses.
 */
package com.selnotec.gifmaker.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.ColorPickerAdapter;
import com.selnotec.gifmaker.views.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView customTab;
    private TextView presetTab;
    private RecyclerView colorList;

    private RelativeLayout presetPanel;
    private RelativeLayout customPanel;
    private TextView hexText;
    private ImageView cancelButton;
    private ImageView saveButton;
    private ColorPickerView colorPickerView;

    private OnColorSelectedListener listener;
    /**
     * Passed back unchanged with the color; stays -1 unless setCallback supplies one.
     */
    private int requestId = -1;
    /**
     * Shown when the custom tab opens before any color is picked; its initializer runs after the
     * constructor's hooks, which do not assign it.
     */
    private int selectedColor = 0xFFFF0000;

    public interface OnColorSelectedListener {
        void onColorSelected(int requestId, int color);
    }

    public ColorPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected void bindViews() {
        titleView = findViewById(R.id.tv_dialog_color_picker_title);
        presetPanel = findViewById(R.id.rl_dialog_color_picker_list);
        colorList = findViewById(R.id.recycler_dialog_color_picker);
        customTab = findViewById(R.id.tv_dialog_color_picker_custom);
        customPanel = findViewById(R.id.rl_dialog_color_picker_custom);
        colorPickerView = findViewById(R.id.selector_dialog_color_picker);
        presetTab = findViewById(R.id.tv_dialog_color_picker_preset);
        hexText = findViewById(R.id.tv_dialog_color_picker);
        cancelButton = findViewById(R.id.img_dialog_color_picker_cancel);
        saveButton = findViewById(R.id.img_dialog_color_picker_save);
        customTab.setOnClickListener(this);
        presetTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Each drag in the custom picker updates the shared color and keeps the hex label in step.
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                selectedColor = color;
                // A color formats as eight hex digits, and dropping the first two leaves RGB.
                // 0xFFFF0000 gives FFFF0000, shown as #FF0000.
                String hex = String.format("%08X", selectedColor);
                hex = hex.substring(2, hex.length());
                hexText.setText("#" + hex);
            }
        });
    }

    @Override
    protected void setupViews() {
        List<ColorPickerAdapter.ColorItem> colors = new ArrayList<>();
        // One ColorItem per preset; with five grid columns the 20 presets fill four rows.
        for (int color : PRESET_COLORS) {
            ColorPickerAdapter.ColorItem item = new ColorPickerAdapter.ColorItem();
            item.color = color;
            colors.add(item);
        }
        ColorPickerAdapter adapter = new ColorPickerAdapter(colors, context);
        colorList.setLayoutManager(new GridLayoutManager(context, 5));
        colorList.setAdapter(adapter);
        adapter.setOnColorPickerListener(new ColorPickerAdapter.ColorPickerListener() {
            @Override
            public void onColorPicked(int position, int color) {
                // A grid tap only records the color; nothing is reported until save.
                selectedColor = color;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_color_picker;
    }

    @Override
    protected boolean isBottomGravity() {
        return false;
    }

    /**
     * Must be called before the user can tap save, because save calls the listener directly.
     */
    public void setCallback(int requestId, OnColorSelectedListener listener) {
        this.requestId = requestId;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_dialog_color_picker_preset) {
            // Switching tabs swaps panel visibility and title but keeps selectedColor.
            titleView.setText("选择颜色");
            customPanel.setVisibility(View.GONE);
            presetPanel.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_dialog_color_picker_custom) {
            titleView.setText("自定义颜色");
            customPanel.setVisibility(View.VISIBLE);
            presetPanel.setVisibility(View.GONE);
            // Syncs the picker and label to the current choice, which may have come from a preset
            // tap.
            colorPickerView.setColor(selectedColor);
            String hex = String.format("%08X", selectedColor);
            hex = hex.substring(2, hex.length());
            hexText.setText("#" + hex);
        } else if (id == R.id.img_dialog_color_picker_save) {
            // Reports the request id with whichever color was set last, from either panel.
            listener.onColorSelected(requestId, selectedColor);
            dismiss();
        } else if (id == R.id.img_dialog_color_picker_cancel) {
            dismiss();
        }
    }

    /**
     * Packed color ints in grid order, read by setupViews.
     */
    public static final int[] PRESET_COLORS = new int[]{
            -16777216, -1, -1025123, -2184053,
            -12302701, -12424526, -894100, -689887,
            -8293075, -8039775, -7964526, -1097418,
            -5413017, -5621954, -14772929, -10108267,
            -2500925, -3965440, -11263, -7386312
    };
}
