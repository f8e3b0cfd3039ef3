/*
 * Stand-in for ExoPlayer's DataSource (com.google.android.exoplayer2.upstream), which no registry
 * here serves: only the factory type the app names.
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
