/*
 * Manages a sticker tools panel that is inflated once and added to or removed from a parent view
 * group, and that edits one bound StickerItem. bindSticker syncs the lock button and the rotate
 * and scale bars to the item, and registers this view as the item's move listener, so moves made
 * elsewhere update the bars through onMove. User input on the bars, the nudge buttons and the lock
 * button writes back to the sticker, and edits are reported through onChanged. The sticker stays
 * null until bindSticker runs, so it must be bound before the controls are used.
 */
package com.selnotec.gifmaker.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnotec.gifmaker.R;
import com.selnotec.gifmaker.gif.sticker.BaseSticker;
import com.selnotec.gifmaker.gif.sticker.StickerItem;

public class StickerToolsView implements View.OnClickListener, BaseSticker.MoveListener{

    private Context context;
    private ViewGroup parent;
    private LayoutInflater inflater;
    private View root;
    /**
     * Tracks whether root is currently in parent, so attach never adds it twice and detach never
     * removes it when absent.
     */
    private boolean attached = false;
    private StickerItem sticker;
    private ImageView confirmButton;
    private TextView editButton;
    private SeekBar rotateBar;
    private SeekBar scaleBar;
    private RelativeLayout container;
    private ImageView lockButton;
    private StickerToolsListener listener;
    private TextView moveLeftButton;
    private TextView moveRightButton;
    private TextView moveUpButton;
    private TextView moveDownButton;

    public StickerToolsView( Context context, ViewGroup parent ) {
        this.context    = context;
        this.parent     = parent;
        this.inflater   = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent supplies layout params, but adding is deferred to attach.
        this.root       = inflater.inflate( R.layout.fragment_sticker_tools, this.parent, false );
        this.confirmButton = root.findViewById( R.id.img_fragment_sticker_tools_confirm );
        this.editButton = root.findViewById( R.id.tv_fragment_sticker_tools_edit );
        this.rotateBar  = root.findViewById( R.id.sb_fragment_sticker_tools_rotate );
        this.scaleBar   = root.findViewById( R.id.sb_fragment_sticker_tools_scale );
        this.container  = root.findViewById( R.id.rl_fragment_sticker_tools );
        this.lockButton = root.findViewById( R.id.img_fragment_sticker_tools_locking );
        this.moveLeftButton = root.findViewById( R.id.tv_fragment_sticker_tools_moveLeft );
        this.moveRightButton = root.findViewById( R.id.tv_fragment_sticker_tools_moveRight );
        this.moveUpButton = root.findViewById( R.id.tv_fragment_sticker_tools_moveUp );
        this.moveDownButton = root.findViewById( R.id.tv_fragment_sticker_tools_moveDown );
        bindListeners();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener( this );
        lockButton.setOnClickListener( this );
        editButton.setOnClickListener( this );
        moveLeftButton.setOnClickListener( this );
        moveRightButton.setOnClickListener( this );
        moveUpButton.setOnClickListener( this );
        moveDownButton.setOnClickListener( this );
        // Consuming every touch on the panel keeps it from reaching views beneath the panel.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch( View v, MotionEvent event) {
                return true;
            }
        });
        rotateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                // Only user drags write to the sticker. Programmatic setProgress calls from
                // bindSticker and onMove are ignored here, so syncing the bars never feeds back
                // into the sticker or fires onChanged.
                if( fromUser ) {
                    sticker.setRotation( progress );
                    if ( listener != null ) {
                        listener.onChanged();
                    }
                }
            }

            @Override public void onStartTrackingTouch( SeekBar seekBar ) {}
            @Override public void onStopTrackingTouch( SeekBar seekBar ) {}
        });
        scaleBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                if( fromUser ) {
                    // The bar works in percent, so progress 150 gives scale 1.5.
                    float percent = ( progress * 1.0f ) / 100;
                    sticker.setScale( percent );
                    if ( listener != null ) {
                        listener.onChanged();
                    }
                }
            }

            @Override public void onStartTrackingTouch( SeekBar seekBar ) {}

            @Override public void onStopTrackingTouch( SeekBar seekBar ) {}
        });
    }

    @Override
    public void onMove( float scale, float rotation ) {
        rotation = rotation % 360;
        if ( rotation <= 0 ) {
            rotation += 360;
        }
        scaleBar.setProgress( (int)(scale * 100) );
        rotateBar.setProgress( (int)rotation );
    }

    public boolean isAttached() {
        return attached;
    }

    public void detach() {
        if ( attached ) {
            parent.removeView( root );
            attached = false;
        }
    }

    public void bindSticker( StickerItem item ) {
        if ( item.isLocked() ) {
            lockButton.setSelected(true);
        } else {
            lockButton.setSelected(false);
        }
        this.sticker = item;
        // The edit button shows only for stickers whose type is 1.
        setEditVisible( item.getType() == 1 );
        item.setOnMoveListener( this );

        // Uses the same (0, 360] folding as onMove.
        float rotation = item.getRotation();
        rotation = rotation % 360;
        if ( rotation <= 0 ) {
            rotation += 360;
        }

        rotateBar.setProgress( (int)rotation );
        scaleBar.setProgress( (int)(item.getScale() * 100) );
    }

    public void setEditVisible( boolean visible ) {
        if ( visible ) {
            editButton.setVisibility( View.VISIBLE );
        } else {
            editButton.setVisibility( View.GONE );
        }
    }

    public void setListener( StickerToolsListener listener ) {
        this.listener = listener;
    }

    public void attach() {
        if ( !attached ) {
            parent.addView( root );
            attached = true;
        }

    }

    @Override
    public void onClick( View v ) {
        // The confirm button deselects the sticker, notifies the listener and then removes the
        // panel. The lock button flips the sticker's lock and mirrors it in the button's selected
        // state. Each nudge button moves the sticker 2 units and does nothing while the sticker is
        // locked.
        switch ( v.getId() ) {
            case R.id.img_fragment_sticker_tools_confirm:
                sticker.setSelected(false);
                if ( listener != null ) {
                    listener.onConfirm();
                }
                detach();
                break;
            case R.id.img_fragment_sticker_tools_locking:
                if ( sticker.isLocked() ) {
                    sticker.setLocked(false);
                    lockButton.setSelected(false);
                } else {
                    sticker.setLocked(true);
                    lockButton.setSelected(true);
                }
                break;
            case R.id.tv_fragment_sticker_tools_edit:
                listener.onEdit( sticker );
                break;
            case R.id.tv_fragment_sticker_tools_moveLeft:
                if ( !sticker.isLocked() ) {
                    sticker.translate( -2,0 );
                    if ( listener != null ) {
                        listener.onChanged();
                    }
                }
                break;
            case R.id.tv_fragment_sticker_tools_moveRight:
                if ( !sticker.isLocked() ) {
                    sticker.translate( 2, 0 );
                    if ( listener != null ) {
                        listener.onChanged();
                    }
                }
                break;
            case R.id.tv_fragment_sticker_tools_moveUp:
                if ( !sticker.isLocked() ) {
                    sticker.translate( 0, -2 );
                    if ( listener != null ) {
                        listener.onChanged();
                    }
                }
                break;
            case R.id.tv_fragment_sticker_tools_moveDown:
                if ( !sticker.isLocked() ) {
                    sticker.translate( 0, 2 );
                    if ( listener != null ) {
                        listener.onChanged();
                    }
                }
                break;
        }
    }

    /**
     * onEdit is raised by the edit button, onConfirm by the confirm button, and onChanged after
     * each rotate, scale or nudge change the user makes.
     */
    public interface StickerToolsListener {
        void onEdit( StickerItem item );
        void onConfirm();
        void onChanged();
    }
}
