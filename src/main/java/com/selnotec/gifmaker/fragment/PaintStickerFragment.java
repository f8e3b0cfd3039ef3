/*
 * Hosts a hand-drawn sticker editor with three tools, pen, arrow and eraser, each with its own
 * panel. It forwards the user's color, width, tool and undo or redo choices to a HandPaintView.
 * initViews finds the views and fills panelViews in tab order. initData then wires the color
 * lists, seek bars, tabs and history callback, and shows the first panel. The selected tab
 * position serves both as the panel index for showPanel and as the mode passed to setMode.
 * Confirming hands the drawn bitmap to the callback and closes the editor, while resetState
 * returns the tabs and colors to their defaults.
 */
package com.selnotec.gifmaker.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.ColorListAdapter;
import com.selnotec.gifmaker.dialog.ColorPickerDialog;
import com.selnotec.gifmaker.gif.handpaint.HandPaintView;
import com.selnotec.gifmaker.views.CircleColorView;
import com.selnotec.gifmaker.widget.CommonDecoration;
import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 手绘贴图
 */
public class PaintStickerFragment extends BaseGifFragment implements View.OnClickListener {
    private RelativeLayout titleLayout;            //标题栏布局
    private ImageView cancelImage;                  //取消按钮
    private ImageView confirmImage;                 //完成按钮
    private ImageView backImage;                    //后退按钮
    private ImageView forwardImage;                 //前进按钮
    private RecyclerView normalColorRecycler;       //普通类型颜色列表
    private RecyclerView arrowColorRecycler;        //箭头类型颜色列表
    private LinearLayout colorLayout;               //画笔颜色布局
    private LinearLayout arrowColorMoreLayout;               //箭头类型画笔颜色更多布局
    private LinearLayout colorMoreLayout;           //普通类型画笔颜色更多布局
    private CircleColorView normalSelectedColorView;      //普通类型当前画笔颜色
    private CircleColorView arrowSelectedColorView;      //箭头类型当前画笔颜色
    private TabLayout tabLayout;                    //标签tab
    private RelativeLayout normalLayout;                //普通类型画笔
    private RelativeLayout arrowLayout;                 //箭头类型笔
    private RelativeLayout eraserLayout;                //橡皮擦面板
    private RangeSeekBar sizeSeekBar;               //画笔大小选择条
    private RangeSeekBar eraserSizeSeekBar;               //橡皮擦大小选择条
    private ColorListAdapter normalColorAdapter;      //普通颜色列表适配器
    private ColorListAdapter arrowColorAdapter;        //箭头类型颜色列表适配器
    private HandPaintView handPaintView;              //手绘贴纸View
    /**
     * Panels are added in tab order (normal, arrow, eraser), so a tab position is also an index
     * into this list for showPanel.
     */
    private List<View> panelViews = new ArrayList<>();  //面板View

    @Override
    public void initData() {
        initNormalPanel();
        initArrowPanel();
        initEraserPanel();
        initTabs();
        initOperateCallback();
        showPanel(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_paint_sticker;
    }

    @Override
    public void initViews(View rootView) {
        handPaintView = rootView.findViewById(R.id.hp_fragment_paint_sticker);
        titleLayout = rootView.findViewById(R.id.rl_fragment_paint_sticker_title);
        cancelImage = rootView.findViewById(R.id.img_fragment_paint_sticker_cancel);
        confirmImage = rootView.findViewById(R.id.img_fragment_paint_sticker_confirm);
        colorLayout = rootView.findViewById(R.id.ll_fragment_paint_sticker_color);
        normalSelectedColorView = rootView.findViewById(R.id.color_fragment_paint_sticker_selected);
        normalColorRecycler = rootView.findViewById(R.id.recycler_fragment_paint_sticker_color);
        colorMoreLayout = rootView.findViewById(R.id.ll_fragment_paint_sticker_color_more);
        tabLayout = rootView.findViewById(R.id.tab_fragment_paint_sticker);
        backImage = rootView.findViewById(R.id.img_fragment_paint_sticker_back);
        forwardImage = rootView.findViewById(R.id.img_fragment_paint_sticker_forward);
        normalLayout = rootView.findViewById(R.id.rl_paint_sticker_normal);
        arrowLayout = rootView.findViewById(R.id.rl_paint_sticker_arrow);
        arrowSelectedColorView = rootView.findViewById(R.id.color_paint_sticker_arrow_selected);
        arrowColorRecycler = rootView.findViewById(R.id.recycler_paint_sticker_arrow_color);
        arrowColorMoreLayout = rootView.findViewById(R.id.ll_paint_sticker_color_arrow_more);
        eraserLayout = rootView.findViewById(R.id.rl_paint_sticker_eraser);
        sizeSeekBar = rootView.findViewById(R.id.sb_fragment_paint_sticker_size);
        eraserSizeSeekBar = rootView.findViewById(R.id.sb_paint_sticker_eraser_size);
        panelViews.add(normalLayout);
        panelViews.add(arrowLayout);
        panelViews.add(eraserLayout);
        cancelImage.setOnClickListener(this);
        confirmImage.setOnClickListener(this);
        colorMoreLayout.setOnClickListener(this);
        backImage.setOnClickListener(this);
        forwardImage.setOnClickListener(this);
    }

    private void initNormalPanel() {
        normalColorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
        //初始化普通类型颜色列表适配器
        normalColorAdapter = new ColorListAdapter(context);
        normalColorRecycler.setAdapter(normalColorAdapter);
        normalColorRecycler.addItemDecoration(new CommonDecoration(context, LinearLayoutManager.HORIZONTAL, 10));
        // The swatch and the paint view get the same starting color so the shown color matches
        // what is drawn. resetState applies the same value again.
        normalSelectedColorView.setCustomColor(Color.parseColor("#FF1E953F"));
        handPaintView.setNormalColor(Color.parseColor("#FF1E953F"));
        // A tapped list color updates both the swatch and the view's pen color. The arrow list
        // below keeps its own separate color through setArrowColor.
        normalColorAdapter.setOnColorSelectListener(new ColorListAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int position, int color) {
                normalSelectedColorView.setCustomColor(color);
                handPaintView.setNormalColor(color);
            }
        });

        // The listener is attached only after this call and ignores changes not made by the user.
        // The starting value of 20 therefore moves the thumb but is never sent to handPaintView.
        sizeSeekBar.setProgress(20f);
        sizeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar seekBar, float min, float max, boolean isFromUser) {
                if (isFromUser) {
                    // The thumb value is truncated, so 20.8 becomes a width of 20.
                    handPaintView.setWidth((int) min);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar seekBar, boolean right) {}

            @Override
            public void onStopTrackingTouch(RangeSeekBar seekBar, boolean right) {}
        });
    }

    private void initArrowPanel() {
        arrowColorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        arrowColorAdapter = new ColorListAdapter(context);
        arrowColorRecycler.setAdapter(arrowColorAdapter);
        arrowColorRecycler.addItemDecoration(new CommonDecoration(context, LinearLayoutManager.HORIZONTAL, 10));
        arrowSelectedColorView.setCustomColor(Color.parseColor("#FF1E953F"));
        handPaintView.setArrowColor(Color.parseColor("#FF1E953F"));
        arrowColorAdapter.setOnColorSelectListener(new ColorListAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int position, int color) {
                arrowSelectedColorView.setCustomColor(color);
                handPaintView.setArrowColor(color);
            }
        });


    }

    private void initEraserPanel() {
        // As with the pen bar, 30 only places the thumb; handPaintView receives an eraser width
        // once the user drags.
        eraserSizeSeekBar.setProgress(30f);
        eraserSizeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar seekBar, float min, float max, boolean isFromUser) {
                if (isFromUser) {
                    handPaintView.setEraserWidth((int) min);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar seekBar, boolean right) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar seekBar, boolean right) {
            }
        });
    }

    private void initTabs() {
        // The three labels are created in the same order as panelViews, so position 0 is pen, 1 is
        // arrow and 2 is eraser.
        String[] tabTexts = new String[]{"画笔", "箭头", "橡皮擦"};
        for (String text : tabTexts) {
            TabLayout.Tab tab = tabLayout.newTab();
            // Each tab gets an inflated custom view holding tv_item_tab, which setTabBold depends
            // on.
            View tabView = LayoutInflater.from(this.context).inflate(R.layout.item_tab, tabLayout, false);
            TextView textView = tabView.findViewById(R.id.tv_item_tab);
            textView.setText(text);
            tab.setCustomView(tabView);
            tabLayout.addTab(tab);
        }
        // TabLayout selects the first tab it is given while none is selected. Tab 0 is therefore
        // already selected before this listener exists, and that first selection never reaches
        // onTabSelected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabBold(tab, true);
                showPanel(tab.getPosition());
                // Positions 0 and 1 map to modes 0 and 1. Any other position, here only the eraser
                // tab, gives mode 2.
                if (tab.getPosition() == 0) {
                    handPaintView.setMode(0);
                } else if (tab.getPosition() == 1) {
                    handPaintView.setMode(1);
                } else {
                    handPaintView.setMode(2);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabBold(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Because the first selection happened before the listener was added, its bold text and
        // mode 0 are applied by hand here.
        setTabBold(tabLayout.getTabAt(0), true);
        handPaintView.setMode(0);
    }

    private void initOperateCallback() {
        handPaintView.setOperateCallback(new HandPaintView.OperateCallback() {
            @Override
            public void onHistoryChanged(boolean isBackwardAble, boolean isForwardAble) {
                // The selected state shows whether each history step is available. Clicks still
                // check canUndo or canRedo themselves.
                backImage.setSelected(isBackwardAble);
                forwardImage.setSelected(isForwardAble);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_fragment_paint_sticker_cancel:
                if (callback != null) {
                    callback.cancel();
                }
                break;
            case R.id.img_fragment_paint_sticker_confirm:
                if (callback != null) {
                    // A null bitmap means nothing is added, but the editor is still closed through
                    // cancel. With no callback set, confirm does nothing.
                    Bitmap bitmap = handPaintView.getPaintBit();
                    if (bitmap != null) {
                        callback.onBitmapAdded(bitmap);
                    }
                    callback.cancel();
                }
                break;
            case R.id.ll_fragment_paint_sticker_color_more:
                // Only the pen panel's more button is registered with this handler.
                showColorDialog();
                break;
            case R.id.img_fragment_paint_sticker_back:
                if (handPaintView.canUndo()) {
                    this.handPaintView.undo();
                }
                break;
            case R.id.img_fragment_paint_sticker_forward:
                if (handPaintView.canRedo()) {
                    this.handPaintView.redo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The picked color goes only to the pen swatch and setNormalColor, never to the arrow color.
     */
    private void showColorDialog() {
        ColorPickerDialog dialog = new ColorPickerDialog(this.context);
        dialog.setCallback(1, new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int position, int color) {
                normalSelectedColorView.setCustomColor(color);
                handPaintView.setNormalColor(color);
            }
        });
        dialog.show();
    }

    private void setTabBold(TabLayout.Tab tab, boolean bold) {
        // Relies on the custom view set in initTabs; a tab without one would fail here with a
        // NullPointerException.
        TextView textView = tab.getCustomView().findViewById(R.id.tv_item_tab);
        textView.getPaint().setFakeBoldText(bold);
    }

    @Override
    public void resetState() {
        super.resetState();
        // If another tab was selected, this goes through onTabSelected, which shows the pen panel
        // and sets mode 0. If tab 0 already was selected, only onTabReselected fires and the panel
        // stays as it is.
        tabLayout.getTabAt(0).select();
        handPaintView.clearAll();
        // Both swatches and both paint colors go back to the starting color used in the init
        // methods. Brush and eraser sizes are not reset here.
        normalSelectedColorView.setCustomColor(Color.parseColor("#FF1E953F"));
        arrowSelectedColorView.setCustomColor(Color.parseColor("#FF1E953F"));
        handPaintView.setArrowColor(Color.parseColor("#FF1E953F"));
        handPaintView.setNormalColor(Color.parseColor("#FF1E953F"));
    }

    public void showPanel(int index) {
        // For an index from 0 to 2, exactly one panel becomes visible; an index outside that range
        // hides all three. For index 1, the normal and eraser panels become GONE and the arrow
        // panel VISIBLE.
        for (int i = 0; i < panelViews.size(); i++) {
            View pannelView = panelViews.get(i);
            if (i == index) {
                pannelView.setVisibility(View.VISIBLE);
            } else {
                pannelView.setVisibility(View.GONE);
            }
        }
    }
}
