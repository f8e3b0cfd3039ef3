/*
 * Pages through a list of picture sources in a ViewPager, with one zoomable PhotoView per page
 * loaded by Glide. instantiateItem inflates and attaches the page and returns the page view itself
 * as the page key. isViewFromObject matches that key by identity, and destroyItem removes it. Taps
 * on a picture report its position to a PictureClickListener.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.selnotec.gifmaker.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class CommonPictureAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> pictures;
    private PictureClickListener listener;

    public CommonPictureAdapter(Context context, List<String> images) {
        this.context = context;
        this.pictures = images;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnPictureClickListener(PictureClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        if (pictures == null) {
            return 0;
        }
        return pictures.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.item_common_picture, container, false);
        PhotoView photoView = itemView.findViewById(R.id.photo_item_common_picture);
        Glide.with(context).load(pictures.get(position)).into(photoView);
        // The adapter must attach the page itself. The ViewPager only receives the returned key.
        container.addView(itemView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The page position captured at creation is reported.
                    listener.onPictureClick(position);
                }
            }
        });
        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface PictureClickListener {
        void onPictureClick(int position);
    }
}
