/*
 * Callback for export progress, given as now out of sum, and completion.
 */
package com.selnotec.gifmaker.editor.export;

public interface EncodeListener {
    void onProgress( int now, int sum );

    void onFinish( boolean success );
}
