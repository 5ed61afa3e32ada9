/*
 * Listens for clicks on its own feedback and rate_star children, opening feedback through
 * ShareUtils or app rating through AppActions.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.tracking.AppActions;
import com.valrator.lockscreen.locker.utils.ShareUtils;

public class LinearLayoutFeedback extends LinearLayout implements View.OnClickListener {
    public LinearLayoutFeedback(Context context) {
        this(context, null);
    }

    public LinearLayoutFeedback(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutFeedback(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Listeners are attached only after inflation, when the children exist. A layout lacking
        // either id would throw here.
        findViewById(R.id.feedback).setOnClickListener(this);
        findViewById(R.id.rate_star).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.feedback:
                ShareUtils.openFeedback(getContext());
                break;
            case R.id.rate_star:
                AppActions.rateApp(getContext());
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
