/*
 * Shows a stop button during preview. Pressing it, or releasing the fragment, tells the callback
 * the preview closed, and the button also closes the fragment through cancel.
 */
package com.selnotec.gifmaker.fragment;

import android.view.View;
import android.widget.ImageView;

import com.selnotec.gifmaker.R;

/**
 * 预览fragment
 */

public class PreviewFragment extends BaseGifFragment {
    private ImageView stopButton;   //停止按钮

    @Override
    public void initData() {}

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview;
    }

    @Override
    public void initViews(View rootView) {
        stopButton = rootView.findViewById(R.id.img_fragment_preview_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onPreviewClosed();
                    callback.cancel();
                }
            }
        });
    }

    @Override
    public void release() {
        // The close notice is sent before the base release runs.
        callback.onPreviewClosed();
        super.release();
    }

}
