/*
 * Shows a blocking progress dialog that the user cannot dismiss with back or an outside touch,
 * with an optional line of tip text.
 */
package com.selnotec.gifmaker.dialog;

import android.content.Context;
import android.widget.TextView;

import com.selnotec.gifmaker.R;

public class OperateProgressDialog extends BaseDialog{
    private TextView tripsText;

    /**
     * The tips are written into the view that bindViews looks up, so that lookup must have
     * happened by the time this(context) returns.
     */
    public OperateProgressDialog(Context context, String tips) {
        this(context);
        tripsText.setText(tips);
    }

    public OperateProgressDialog(Context context) {
        super(context);
    }



    @Override
    protected void setupViews() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }


    @Override
    protected void bindViews() {
        tripsText = findViewById(R.id.tv_trips);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_operate_progress;
    }
}
