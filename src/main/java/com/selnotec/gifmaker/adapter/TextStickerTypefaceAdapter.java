/*
 * Lists font styles as preview tiles, lets the user pick one and downloads fonts that are not yet
 * on the device. Each TextStyle carries its own UI state: italic marks the selected tile, size
 * drives the download icon (1 shows the download icon, 2 the in-progress icon, 0 none), and color
 * 1 means fontPath points at a downloaded font file. A click on a size-1 tile starts a download;
 * any other click selects the style, builds its Typeface when needed and reports it through
 * SelectListener. A successful download selects the style at once.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.d.task.DownloadTask;
import com.selnotec.gifmaker.gif.sticker.TextStyle;
import com.selnotec.gifmaker.util.BitmapUtils;

import java.io.File;
import java.util.List;

public class TextStickerTypefaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TextStyle> typefaces;
    private Context context;
    private LayoutInflater inflater;

    private SelectListener listener;

    public TextStickerTypefaceAdapter(Context context, List<TextStyle> typefaces){
        this.context = context;
        this.typefaces = typefaces;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TextStickerTypefaceHolder(inflater.inflate(R.layout.item_dialog_text_sticker_typeface, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        TextStickerTypefaceHolder holder = (TextStickerTypefaceHolder) viewHolder;
        bindItem(holder, i);
    }

    /**
     * Binds straight from the shared TextStyle objects, so state changed by clicks or downloads
     * shows up on the next rebind.
     */
    private void bindItem(final TextStickerTypefaceHolder holder, final int position){
        final TextStyle style = typefaces.get(position);
        if (style.italic){
            holder.background.setBackgroundResource(R.drawable.bg_btn_font_selected);
        }else {
            holder.background.setBackgroundResource(R.drawable.bg_btn_font);
        }
        // The asset preview bitmap is loaded once and cached on the style for later binds.
        if (style.preview == null) {
            style.preview = BitmapUtils.loadAssetBitmap(context, style.fileName);
        }
        holder.previewImage.setImageBitmap(style.preview);
        if (style.size == 1) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadIcon.setImageResource(R.drawable.font_download);
        } else if (style.size == 0) {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
        } else if (style.size == 2) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadIcon.setImageResource(R.drawable.font_downloading);
        }
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting size to 2 before downloading means a second click during the download
                // falls to the else branch and selects the style rather than starting another
                // download.
                if (style.size == 1) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setImageResource(R.drawable.font_downloading);
                    style.size = 2;
                    downloadFont(style, holder, position);
                } else {
                    selectTypeface(style);
                }
            }
        });
    }

    /**
     * Compares by reference, so only the exact instance from the list is flagged; a style not in
     * the list leaves every tile unselected. The Typeface is built from fontPath only for
     * downloaded styles (color 1) that have none yet. setSelectListener must be called before any
     * selection reaches here.
     */
    private void selectTypeface(TextStyle style){
        for (TextStyle value : typefaces) {
            if (value == style) {
                value.italic = true;
            } else {
                value.italic = false;
            }
        }
        if (style.typeface == null && style.color == 1) {
            style.typeface = Typeface.createFromFile(new File(style.fontPath));
        }
        notifyDataSetChanged();
        listener.onSelected(style);
    }

    private void downloadFont(final TextStyle style, final TextStickerTypefaceHolder holder, final int position){
        // Fonts are stored in a fonts folder under the app's external files directory, created on
        // first use.
        String fontPack = context.getExternalFilesDir("").getAbsolutePath() +
                "/fonts";
        File fontP = new File(fontPack);
        if (!fontP.exists()) {
            fontP.mkdirs();
        }

        // The target file is named after fontName with a .ttf extension, so two styles with the
        // same fontName share one file.
        DownloadTask downloadTask = new DownloadTask(style.fontUrl, fontPack + File.separator + style.fontName + ".ttf", context);
        downloadTask.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void onResult(Boolean success, String path, String msg) {
                // On success the style becomes local (color 1, size 0) and is selected;
                // selectTypeface then clears the flag on every other style. On failure size
                // returns to 1 so the download icon comes back and the tile can be tapped again.
                if (success) {
                    style.color = 1;
                    style.fontPath = path;
                    style.size = 0;
                    style.italic = true;
                    // position was captured at bind time, so it refers to the row the download
                    // started from.
                    notifyItemChanged(position);
                    selectTypeface(style);
                } else {
                    style.color = 2;
                    style.fontPath = path;
                    style.size = 1;
                    notifyItemChanged(position);
                }
            }
        });
        downloadTask.execute();
    }

    public void setSelectListener(SelectListener listener){
        this.listener = listener;
    }

    /**
     * An index outside the list leaves no style selected; a null list is ignored.
     */
    public void setSelectedIndex(int tIndex){
        if (typefaces != null) {
            for (int index = 0; index < typefaces.size(); ++index) {
                TextStyle style = typefaces.get(index);
                if (index == tIndex) {
                    style.italic = true;
                } else {
                    style.italic = false;
                }
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        return typefaces == null ? 0 : typefaces.size();
    }

    public void setTypefaces(List<TextStyle> typefaces){
        this.typefaces = typefaces;
        notifyDataSetChanged();
    }

    /**
     * Flags every style whose fontName equals the given one, so duplicate names are all selected;
     * a null argument changes nothing.
     */
    public void selectByName(TextStyle defaultTextStyle){
        if (defaultTextStyle != null) {
            for (TextStyle style : typefaces) {
                if (style.fontName.equals(defaultTextStyle.fontName)) {
                    style.italic = true;
                }else {
                    style.italic = false;
                }
            }
            notifyDataSetChanged();
        }
    }

    public class TextStickerTypefaceHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private RelativeLayout background;
        private ImageView downloadIcon;

        public TextStickerTypefaceHolder(@NonNull View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.img_item_text_sticker_typeface_preview);
            background = itemView.findViewById(R.id.rl_item_text_sticker_typeface);
            downloadIcon = itemView.findViewById(R.id.img_item_text_sticker_typeface_download);
        }
    }

    public interface SelectListener{
        void onSelected(TextStyle style);
    }
}
