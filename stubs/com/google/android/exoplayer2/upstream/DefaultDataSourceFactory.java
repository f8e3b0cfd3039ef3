/*
 * Stand-in for ExoPlayer's DefaultDataSourceFactory (com.google.android.exoplayer2.upstream), which
 * no registry here serves; the stand-in player reads local files itself.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
