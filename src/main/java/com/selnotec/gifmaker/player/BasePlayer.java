/*
 * Holds the state the players share: the context, a speed defaulting to 1, start and end positions
 * bounding playback, and the CompletionListener a player notifies once it is ready.
 */
package com.selnotec.gifmaker.player;

import android.content.Context;

public abstract class BasePlayer implements Player {
    protected float speed=1.f;
    protected long startPosition;
    protected long endPosition;
    protected CompletionListener completeListener;
    protected Context context;

    public BasePlayer(Context context) {
        this.context=context;
    }

    @Override
    public void setCompleteListener(CompletionListener completeListener){
        this.completeListener=completeListener;
    }
    public interface CompletionListener{
        public void complete();
    }




}
