/*
 * Shows a fixed array of MainTabBean entries as tiles with an icon and a title, and reports taps.
 * Each tile takes its text from tabTitle and its icon from the imgId resource. A tap sends the
 * bean's own index field to the TabListener, not the adapter position. The two differ whenever the
 * array order does not match the beans' index values.
 */
package com.selnotec.gifmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.bean.MainTabBean;

public class MainTabAdapter extends RecyclerView.Adapter<MainTabAdapter.MainTabHolder> {
    
    private Context context;
    
    private MainTabBean[] tabs;
    
    private LayoutInflater inflater;
    
    private TabListener listener;

    public interface TabListener {
        void onTabSelected(int index);
    }

    public MainTabAdapter(Context context, MainTabBean[] tabs) {
        this.context = context;
        // The array is kept by reference and is never changed here.
        this.tabs = tabs;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(MainTabHolder holder, int position) {
        final MainTabBean tab = tabs[position];
        holder.titleView.setText(tab.tabTitle);
        holder.imageView.setImageResource(tab.imgId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onTabSelected(tab.index);
                }
            }
        });
    }

    @Override
    public MainTabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainTabHolder ret = new MainTabHolder(inflater.inflate(R.layout.item_activity_main_tab, parent, false));
        return ret;
    }

    @Override
    public int getItemCount() {
        // A null array shows no tiles.
        return tabs == null ? 0 : tabs.length;
    }

    public class MainTabHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        private TextView titleView;

        public MainTabHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_activity_main_tab);
            titleView = itemView.findViewById(R.id.tv_item_activity_main_tab);
        }
    }
    
    public void setListener(TabListener listener) {
        this.listener = listener;
    }
}
