/*
 * Maps an editor mode number to a tool fragment and shows it in the activity's frame_activity_main
 * container. showFragment creates the fragment, attaches the shared callback, replaces whatever
 * the container held, and commits. Mode 8 is handled differently: createFragment itself opens the
 * text sticker fragment in edit mode, passes the options from setTextStickerOptions, and commits a
 * replace.
 */
package com.selnotec.gifmaker.editor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.fragment.BaseGifFragment;
import com.selnotec.gifmaker.fragment.ClipFragment;
import com.selnotec.gifmaker.fragment.FilterFragment;
import com.selnotec.gifmaker.fragment.ImageStickerFragment;
import com.selnotec.gifmaker.fragment.PaintStickerFragment;
import com.selnotec.gifmaker.fragment.PreviewFragment;
import com.selnotec.gifmaker.fragment.TextStickerFragment;
import com.selnotec.gifmaker.player.Player;
import com.selnotec.gifmaker.gif.sticker.TextStickerOptionBean;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {
    private AppCompatActivity activity;
    private BaseGifFragment.FragmentCallback callback;
    private Player dataSource;
    private Map<Integer, BaseGifFragment> fragments = new HashMap<>();
    /**
     * Must be set before mode 8 is requested; otherwise the bundle carries null options.
     */
    private TextStickerOptionBean textStickerOptions;

    public FragmentFactory(AppCompatActivity act, BaseGifFragment.FragmentCallback fc, Player dataSource) {
        this.activity = act;
        this.callback = fc;
        this.dataSource = dataSource;

    }

    public void setTextStickerOptions(TextStickerOptionBean textStickerOptions) {
        this.textStickerOptions = textStickerOptions;
    }

    /**
     * Modes 0 to 4 follow MainTabBean's index order, 8 is text editing and 9 is preview. Any other
     * value returns null.
     */
    public BaseGifFragment createFragment(int mode) {

        BaseGifFragment fragment;
        switch (mode) {
            case 0:
                fragment = new ImageStickerFragment();
                break;
            case 3:
                fragment = new PaintStickerFragment();
                break;
            case 4:
                fragment = new ClipFragment();
                break;
            case 2:
                fragment = new FilterFragment();
                break;
            case 1:
                fragment = TextStickerFragment.newInstance(null);
                break;

            case 8:
                // text sticker in edit mode, shown immediately
                Bundle bundle = new Bundle();
                // The option bean goes into the bundle as Serializable under the key
                // textStickerOptionBean, alongside currentMode 1.
                bundle.putInt("currentMode", 1);
                bundle.putSerializable("textStickerOptionBean", textStickerOptions);
                fragment = TextStickerFragment.newInstance(bundle);
                fragment.setCallback(callback);
                // The transaction is committed here, so a mode 8 caller gets back a fragment
                // already scheduled for display.
                FragmentManager manager = activity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frame_activity_main, fragment);
                transaction.commit();
                break;

            case 9:
                fragment = new PreviewFragment();
                break;

            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * replace removes the fragment currently in the container, so one tool shows at a time. commit
     * only schedules the change, so the returned fragment may not be attached yet.
     */
    public BaseGifFragment showFragment(int mode) {
        BaseGifFragment fragment = createFragment(mode);
        fragment.setCallback(callback);
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frame_activity_main, fragment);
        transaction.commit();
        return fragment;
    }
}
