/*
 * A card whose blur_layout child, once the card is inflated, opens SettingsActivity when it is
 * tapped.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.SettingsActivity;

public class CardViewGaussianBlur extends CardView implements View.OnClickListener {

    private RelativeLayout blurLayout;

    public CardViewGaussianBlur(Context context) {
        this(context,null);
    }

    public CardViewGaussianBlur(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CardViewGaussianBlur(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated children must include blur_layout as a RelativeLayout. Otherwise the cast
        // or the listener call fails in onFinishInflate.
        blurLayout = (RelativeLayout)findViewById(R.id.blur_layout);
        blurLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than blur_layout are ignored.
        if (v.getId() == R.id.blur_layout) {
            // Starts the activity from the view's own context, whatever context inflated the card.
            Intent intent = new Intent(getContext(), SettingsActivity.class);
            getContext().startActivity(intent);
        }
    }
}
