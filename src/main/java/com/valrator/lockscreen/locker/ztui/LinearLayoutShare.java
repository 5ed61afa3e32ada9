package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.utils.AppUtils;

/**
 * A row of share targets. A child whose tag is a package name shares to that app and is hidden
 * when the app is not installed; a child without a tag is the "other" target.
 */
public class LinearLayoutShare extends LinearLayout implements View.OnClickListener {

    public interface OnClickShareListener {
        void onShareApp(String packageName);

        void onShareOther();
    }

    private OnClickShareListener listener;

    public LinearLayoutShare(Context context) {
        super(context);
    }

    public LinearLayoutShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setOnClickListener(this);
            if (child.getTag() != null && !AppUtils.isAppInstalled(getContext(), child.getTag().toString())) {
                child.setVisibility(GONE);
            }
        }
    }

    public void setOnClickShareListener(OnClickShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v.getTag() != null) {
            listener.onShareApp(v.getTag().toString());
        } else {
            listener.onShareOther();
        }
    }
}
