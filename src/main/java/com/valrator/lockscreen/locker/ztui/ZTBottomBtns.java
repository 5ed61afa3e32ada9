/*
 * A LinearLayout holding up to two card-wrapped buttons, positive and cancel, inflated from
 * zt_bottom_btns. Their labels come from ZTPref styleable attributes. A card is made visible when
 * its label is non-empty or when a click listener is set for it, and the getters return the cards
 * rather than the buttons.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.R;

public class ZTBottomBtns extends LinearLayout {

    private String positiveText;
    private String cancelText;

    private Button positiveButton;
    private Button cancelButton;

    private CardView positiveLayout;

    private CardView cancelLayout;

    public ZTBottomBtns(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes 9 and 10 are positions in the ZTPref styleable array. A missing attribute gives
        // null, which isEmpty treats as empty, so that card keeps the visibility from the layout.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZTPref);
        positiveText = a.getString(9);
        cancelText = a.getString(10);
        a.recycle();
        // The children are added here, so the lookups in onFinishInflate find them. That method
        // runs only when this view is itself inflated from XML, and the setters below rely on the
        // fields it fills.
        inflate(getContext(), R.layout.zt_bottom_btns, this);
    }

    @Override
    protected void onFinishInflate() {
        positiveButton = (Button) findViewById(R.id.positive_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        positiveLayout = (CardView) findViewById(R.id.layout_positive);
        cancelLayout = (CardView) findViewById(R.id.layout_cancel);
        if (!TextUtils.isEmpty(positiveText)) {
            positiveLayout.setVisibility(VISIBLE);
            positiveButton.setText(positiveText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelLayout.setVisibility(VISIBLE);
            cancelButton.setText(cancelText);
        }
        setGravity(Gravity.CENTER);
    }

    public View getPositiviBtn() {
        return positiveLayout;
    }

    public View getCancelBtn() {
        return cancelLayout;
    }

    /**
     * The listener goes on the inner Button, not on the card returned by getPositiviBtn, and
     * setting it forces the card visible.
     */
    public void setPositiveBtnClickListener(OnClickListener listener) {
        positiveLayout.setVisibility(VISIBLE);
        positiveButton.setOnClickListener(listener);
    }

    public void setCancelBtnClickListener(OnClickListener listener) {
        cancelLayout.setVisibility(VISIBLE);
        cancelButton.setOnClickListener(listener);
    }
}
