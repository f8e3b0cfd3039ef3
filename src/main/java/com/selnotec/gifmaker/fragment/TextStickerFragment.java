/*
 * Edits a text sticker. The text field, color strip and picker dialog, the sliders for alpha,
 * shadow and stroke width, the stroke and style toggles and the typeface grid all write into one
 * shared TextStickerOptionBean. That bean's change listener redraws the preview view. initViews
 * binds the views and wires the listeners; initData then attaches the font presenter, fills the
 * typeface grid and calls bindOption, which needs the views already bound. The save button hands
 * the result to the host callback, as a new sticker when mode is 0 and as an update otherwise.
 */
package com.selnotec.gifmaker.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.adapter.ColorListAdapter;
import com.selnotec.gifmaker.adapter.TextStickerTypefaceAdapter;
import com.selnotec.gifmaker.dialog.ColorPickerDialog;
import com.selnotec.gifmaker.editor.contract.StickerContract;
import com.selnotec.gifmaker.font.FontStickerPresenter;
import com.selnotec.gifmaker.gif.sticker.TextStickerOptionBean;
import com.selnotec.gifmaker.gif.sticker.TextStyle;
import com.selnotec.gifmaker.util.AppUtils;
import com.selnotec.gifmaker.util.KeyboardObserver;
import com.selnotec.gifmaker.views.CircleColorView;
import com.selnotec.gifmaker.views.TextPreviewView;
import com.selnotec.gifmaker.widget.CommonDecoration;
import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本贴图编辑模块
 */
public class TextStickerFragment
        extends BaseGifFragment implements StickerContract.StickerPresenter, View.OnClickListener {

    private TabLayout tabLayout;
    private ImageView saveButton;
    private ImageView clearButton;
    private RecyclerView colorRecycler;
    private ColorListAdapter colorAdapter;
    private RelativeLayout inputLayout;
    private EditText editText;
    private CircleColorView colorPreview;
    private LinearLayout moreColorLayout;
    private RelativeLayout styleLayout;
    private RelativeLayout typefaceLayout;
    private TextPreviewView previewView;
    private RecyclerView typefaceRecycler;
    private TextStickerTypefaceAdapter typefaceAdapter;
    private RangeSeekBar alphaSeekBar;
    private RangeSeekBar shadowSeekBar;
    private RangeSeekBar strokeWidthSeekBar;
    private TextView whiteStrokeView;
    private TextView blackStrokeView;
    private TextView boldView;
    private TextView underlineView;
    private TextView italicView;
    private TextView strikeView;
    /**
     * Read from the "currentMode" argument. 0 means a new sticker is being made and any other
     * value edits an existing one (see onClick); 1 also restores initialText in prepareContent.
     */
    private int mode;
    /**
     * The bean every control writes into and the preview draws from. bindOption replaces it and
     * resetState sets it to null, so listeners read the field at call time instead of holding a
     * reference.
     */
    private TextStickerOptionBean textOption;
    private List<TextStyle> typefaces;
    private FontStickerPresenter presenter;
    /**
     * Content of the sticker passed in the arguments, captured in initViews before any editing so
     * that prepareContent can put it back into the text field.
     */
    private String initialText;

    /**
     * Option panels in the same order as the tabs from setupTabs, so a tab position is also an
     * index here.
     */
    private List<View> panels = new ArrayList<>();

    public TextStickerFragment() {
    }

    /**
     * Copies the stroke-width slider into the option as an int, dropping the fraction, so 4.7 is
     * stored as 4.
     */
    private void setupStrokeWidthListener() {
        strokeWidthSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                textOption.setStrokeWidth((int) leftValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    /**
     * Must run after initViews has bound the views, because each setup step uses a view field.
     */
    private void initOptionViews() {
        setupColorList();
        setupAlphaListener();
        setupStrokeWidthListener();
    }

    private void setupTabs() {
        // Titles for the custom-style tab and the typeface tab; their order must match the order
        // of panels.
        String[] titles = { "自定义", "字体" };
        for (String title : titles) {
            TabLayout.Tab tab = tabLayout.newTab();
            // Each tab gets a custom view so that setTabBold can find its label later; a tab
            // without one would make setTabBold fail.
            View tabView = LayoutInflater.from(context).inflate(R.layout.item_tab, tabLayout, false);
            TextView tv_item_tab = tabView.findViewById(R.id.tv_item_tab);
            tv_item_tab.setText(title);
            tab.setCustomView(tabView);
            tabLayout.addTab(tab);
        }
        // The listener is added after the tabs, and the first tab is already selected while it is
        // added, so it never gets onTabSelected; initViews bolds it by hand.
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        setTabBold(tab, true);
                        showPanel(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        setTabBold(tab, false);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                }
        );
    }

    private void setupTypefaceList() {
        // The presenter must already be created and attached, as initData does before calling
        // this.
        typefaces = presenter.loadFonts();
        typefaceAdapter = new TextStickerTypefaceAdapter(context, typefaces);
        typefaceAdapter.setSelectListener(
                new TextStickerTypefaceAdapter.SelectListener() {
                    @Override
                    public void onSelected(TextStyle textTypeface) {
                        // The chosen typeface goes straight into the current option, whichever one
                        // is bound at that moment.
                        textOption.setTextTypeface(textTypeface);
                    }
                }
        );
        // Two-column vertical grid of typefaces.
        GridLayoutManager layoutManager =
                new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        typefaceRecycler.setLayoutManager(layoutManager);
        typefaceRecycler.setHasFixedSize(true);
        typefaceRecycler.setAdapter(typefaceAdapter);
    }

    /**
     * Arguments may carry "currentMode" and a serialized "textStickerOptionBean"; both are read in
     * initViews and in initData.
     */
    public static TextStickerFragment newInstance(Bundle args) {
        TextStickerFragment fragment = new TextStickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Toggles fake bold on the label's paint. It depends on the custom view that setupTabs
     * inflates for every tab.
     */
    private void setTabBold(TabLayout.Tab tab, boolean isBold) {
        View tabView = tab.getCustomView();
        TextView tv_item_tab = tabView.findViewById(R.id.tv_item_tab);
        tv_item_tab.getPaint().setFakeBoldText(isBold);
    }

    private void setupAlphaListener() {
        alphaSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Alpha is stored as the slider value truncated to an int.
                textOption.setAlpha((int) leftValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    private void setupColorList() {

        colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorListAdapter(context);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.addItemDecoration(new CommonDecoration(context, 0, 10));

        // The swatch starts with the adapter's default color before any option is bound;
        // bindOption overwrites it.
        colorPreview.setCustomColor(colorAdapter.getDefaultColor());

        colorAdapter.setOnColorSelectListener(
                new ColorListAdapter.ColorSelectListener() {
                    @Override
                    public void onColorSelected(int position, int color) {
                        colorPreview.setCustomColor(color);
                        // The swatch and the option are updated together so the swatch keeps
                        // showing the option's color.
                        textOption.setTextColor(color);
                    }
                }
        );
    }

    private void setupShadowListener() {
        shadowSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The slider works in tenths: a slider value of 25 gives a shadow radius of 2.5,
                // and bindOption multiplies by 10 to move the slider back.
                textOption.setShadowRadius(leftValue / 10);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    public void bindOption(TextStickerOptionBean textOption) {
        // Tab 0 and its panel are both set explicitly, because select() on a tab that is already
        // selected only reaches onTabReselected, which does nothing.
        tabLayout.getTabAt(0).select();
        showPanel(0);

        if (textOption == null) {
            // The text is cleared while textOption still holds its old value. Both callers that
            // pass null have already set the field to null, so the watcher skips the write.
            editText.setText("");
            this.textOption = new TextStickerOptionBean();
            this.textOption.setTextColor(Color.parseColor("#FFFFFFFF"));
            colorPreview.setCustomColor(Color.parseColor("#FFFFFFFF"));
            // typefaceAdapter is created in setupTypefaceList, so it can still be null if
            // bindOption runs before that.
            if (typefaceAdapter != null) {
                this.typefaceAdapter.setSelectedIndex(0);
            }
            // Slider and option both get 4 explicitly, so they agree whether or not setProgress
            // calls the slider listener.
            this.strokeWidthSeekBar.setProgress(4.0f);
            this.textOption.setStrokeWidth(4);
        } else {
            this.textOption = textOption;
            // Setting the text fires the watcher, which writes the same content back into this
            // option.
            editText.setText(this.textOption.getContent());
            colorPreview.setCustomColor(this.textOption.getTextColor());
            alphaSeekBar.setProgress(this.textOption.getAlpha());
            // This reverses the division in the shadow listener: a radius of 2.5 puts the slider
            // at 25.
            shadowSeekBar.setProgress(this.textOption.getShadowRadius() * 10);
            strokeWidthSeekBar.setProgress(this.textOption.getStrokeWidth());

            // textStroke 1 means a white outline and 2 a black one, so at most one toggle ends up
            // selected; 0 leaves both off.
            whiteStrokeView.setSelected(this.textOption.getTextStroke() == 1);
            blackStrokeView.setSelected(this.textOption.getTextStroke() == 2);
            boldView.setSelected(this.textOption.isBold());
            italicView.setSelected(this.textOption.isItalic());
            underlineView.setSelected(this.textOption.isUnderline());
            strikeView.setSelected(this.textOption.isThrough());
            if (typefaceAdapter != null) {
                this.typefaceAdapter.selectByName(this.textOption.getTextTypeface());
            }
        }

        // The listener is registered on each newly bound option, so any change it reports redraws
        // the preview, which is pointed at the same object below.
        this.textOption.setOnOptionChangeListener(
                new TextStickerOptionBean.OptionChangeListener() {
                    @Override
                    public void onOptionChanged() {
                        previewView.invalidate();
                    }
                }
        );
        previewView.setTextStickerOptionBean(this.textOption);
    }

    @Override
    public Context getViewContext() {
        return context;
    }

    @Override
    public void initData() {
        // The arguments are read again here, so the option bindOption adopts below is the one
        // taken from the bundle at this point.
        if (getArguments() != null) {
            mode = getArguments().getInt("currentMode", 0);
            textOption = (TextStickerOptionBean) getArguments().getSerializable("textStickerOptionBean");
        }

        // The presenter is attached with this fragment as its view before setupTypefaceList asks
        // it for fonts; onDestroy detaches it.
        presenter = new FontStickerPresenter();
        presenter.attachView(this);

        setupTypefaceList();
        bindOption(textOption);
    }

    @Override
    public void initViews(View view) {
        if (getArguments() != null) {
            mode = getArguments().getInt("currentMode", 0);
            textOption = (TextStickerOptionBean) getArguments().getSerializable("textStickerOptionBean");
            // Original content kept for prepareContent; it is null when no option was passed.
            initialText = textOption == null ? null : textOption.getContent();
        }

        inputLayout = view.findViewById(R.id.rl_fragment_text_sticker_input);
        editText = view.findViewById(R.id.edt_fragment_text_sticker);
        // The field is cleared before the text watcher is added further down, so this reaches no
        // option.
        editText.setText("");
        // Hides the host's title while the soft keyboard is up and shows it again when the
        // keyboard goes away.
        KeyboardObserver observer = new KeyboardObserver(inputLayout);
        observer.addListener(new KeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                callback.onHideTitle(true);
            }

            @Override
            public void onKeyboardHidden() {
                callback.onHideTitle(false);
            }
        });

        saveButton = view.findViewById(R.id.img_fragment_text_sticker_save);
        clearButton = view.findViewById(R.id.img_fragment_text_sticker_clear);
        tabLayout = view.findViewById(R.id.tab_fragment_text_sticker);
        colorRecycler = view.findViewById(R.id.recycler_fragment_text_sticker_color);
        colorPreview = view.findViewById(R.id.color_fragment_text_sticker_selected);
        moreColorLayout = view.findViewById(R.id.ll_fragment_text_sticker_color_more);
        styleLayout = view.findViewById(R.id.rl_text_sticker_style);
        typefaceLayout = view.findViewById(R.id.rl_text_sticker_typeface);
        typefaceRecycler = view.findViewById(R.id.recycler_text_sticker_typeface);
        previewView = view.findViewById(R.id.preview_text_sticker);
        alphaSeekBar = view.findViewById(R.id.sb_text_sticker_alpha);
        shadowSeekBar = view.findViewById(R.id.sb_text_sticker_shadow);
        strokeWidthSeekBar = view.findViewById(R.id.sb_text_sticker_stroke_width);


        whiteStrokeView = view.findViewById(R.id.tv_text_sticker_strokewhite);
        blackStrokeView = view.findViewById(R.id.tv_text_sticker_strokeblack);
        boldView = view.findViewById(R.id.tv_text_sticker_b);
        underlineView = view.findViewById(R.id.tv_text_sticker_u);
        italicView = view.findViewById(R.id.tv_text_sticker_i);
        strikeView = view.findViewById(R.id.tv_text_sticker_t);

        moreColorLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        whiteStrokeView.setOnClickListener(this);
        blackStrokeView.setOnClickListener(this);
        boldView.setOnClickListener(this);
        underlineView.setOnClickListener(this);
        italicView.setOnClickListener(this);
        strikeView.setOnClickListener(this);
        whiteStrokeView.setSelected(false);
        blackStrokeView.setSelected(false);

        // Index 0 must be the style panel for tab 0 and index 1 the typeface grid for tab 1.
        panels.add(styleLayout);
        panels.add(typefaceLayout);


        initOptionViews();
        setupShadowListener();
        setupTabs();
        // Bolds the first tab by hand, since it was selected before the tab listener existed.
        setTabBold(tabLayout.getTabAt(0), true);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The content is copied on every keystroke without trimming; trimming happens only
                // when saving in new mode.
                String newStr = s.toString();
                if (TextUtils.isEmpty(newStr)) {
                    newStr = "";
                }

                // textOption is null between resetState clearing it and bindOption creating a new
                // one, and the write is skipped then.
                if (textOption != null) {
                    textOption.setContent(newStr);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_text_sticker_save:
                // Without a callback the save button does nothing.
                if (callback != null) {
                    // 0: 新建贴图, 其他: 修改已有贴图
                    if (mode == 0) {
                        // Empty text while creating a new sticker closes the editor through cancel
                        // and adds nothing.
                        if (AppUtils.isEmpty(editText.getText().toString())) {
                            callback.cancel();
                            return;
                        } else {
                            // The trimmed text replaces the content typed so far before the option
                            // is handed to the host.
                            textOption.setContent(AppUtils.trimOrEmpty(editText.getText().toString()));
                            callback.onTextOptionChanged(textOption);
                        }
                    } else {
                        // An existing sticker cannot be emptied: a toast is shown and the editor
                        // stays open.
                        if (AppUtils.isEmpty(editText.getText().toString())) {
                            Toast.makeText(context, "文字不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // update takes no argument; the edits have already gone into the bound
                            // option as they were made.
                            callback.update();
                        }
                    }
                    // Both saving paths close the editor through cancel after the host has been
                    // told.
                    callback.cancel();
                }
                break;

            case R.id.img_fragment_text_sticker_clear:
                editText.setText("");
                break;

            case R.id.ll_fragment_text_sticker_color_more:
                // A color from the dialog takes the same route as the color strip, updating the
                // swatch and the option together.
                ColorPickerDialog dialog = new ColorPickerDialog(context);
                dialog.setCallback(
                        1,
                        new ColorPickerDialog.OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int position, int color) {
                                colorPreview.setCustomColor(color);
                                textOption.setTextColor(color);
                            }
                        }
                );
                dialog.show();
                break;

            case R.id.tv_text_sticker_strokewhite:
                // The two stroke toggles form one exclusive choice: turning white on turns black
                // off, and turning either one off stores 0.
                whiteStrokeView.setSelected(!whiteStrokeView.isSelected());
                if (whiteStrokeView.isSelected()) blackStrokeView.setSelected(false);
                textOption.setTextStroke(whiteStrokeView.isSelected() ? 1 : 0);
                break;

            case R.id.tv_text_sticker_strokeblack:
                blackStrokeView.setSelected(!blackStrokeView.isSelected());
                if (blackStrokeView.isSelected()) whiteStrokeView.setSelected(false);
                textOption.setTextStroke(blackStrokeView.isSelected() ? 2 : 0);
                break;

            case R.id.tv_text_sticker_b:
                // Each style toggle flips its own selected state and copies the new state into the
                // option.
                boldView.setSelected(!boldView.isSelected());
                textOption.setBold(boldView.isSelected());
                break;

            case R.id.tv_text_sticker_u:
                underlineView.setSelected(!underlineView.isSelected());
                textOption.setUnderline(underlineView.isSelected());
                break;

            case R.id.tv_text_sticker_i:
                italicView.setSelected(!italicView.isSelected());
                textOption.setItalic(italicView.isSelected());
                break;

            case R.id.tv_text_sticker_t:
                strikeView.setSelected(!strikeView.isSelected());
                textOption.setThrough(strikeView.isSelected());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void prepareContent() {
        // Only mode 1 puts the original content back into the field, passed through
        // AppUtils.trimOrEmpty, before the base class runs.
        if (mode == 1) {
            editText.setText(AppUtils.trimOrEmpty(initialText));
        }

        super.prepareContent();
    }


    @Override
    public void resetState() {
        super.resetState();
        // Clearing the field makes bindOption build a fresh default option, and it keeps the text
        // watcher from writing into the old one.
        textOption = null;
        previewView.invalidate();
        bindOption(textOption);

        // Resets the controls that bindOption leaves alone in the null case, starting with the
        // typeface grid.
        typefaceAdapter.setSelectedIndex(0);
        whiteStrokeView.setSelected(false);
        blackStrokeView.setSelected(false);
        boldView.setSelected(false);
        underlineView.setSelected(false);
        italicView.setSelected(false);
        strikeView.setSelected(false);
        // The watcher writes this empty text into the new default option.
        editText.setText("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_sticker;
    }

    /**
     * Shows only the panel at pos and hides the others; a pos outside the list hides them all.
     */
    public void showPanel(int pos) {
        for (int i = 0; i < panels.size(); i++) {
            View panel = panels.get(i);
            if (pos == i) {
                panel.setVisibility(View.VISIBLE);
            } else {
                panel.setVisibility(View.GONE);
            }
        }
    }
}
