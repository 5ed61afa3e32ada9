package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.lockscreen.LockScreenCallback;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.BitmapRecycleImage;

/**
 * The child views are public and not set by the constructor, so they must be assigned before any
 * bind method runs.
 */
public class MessageViewHolder extends RecyclerView.v implements SwipeBackgroundHolder {
    public TextView titleText;
    public TextView summaryText;
    public TextView timeText;
    public BitmapRecycleImage thumbnail;

    public MessageViewHolder(View v) {
        super(v);
    }

    // 4 = left, 8 = right
    @Override
    public void setSwipeBackground(int swipeDirection, int color) {
        // Both directions take the given value as a resource id.
        if (swipeDirection == 4) {
            a.setBackgroundResource(color);
        } else if (swipeDirection == 8) {
            a.setBackgroundResource(color);
        }
    }

    @Override
    public void clearSwipeBackground() {
        // 0 is a fully transparent color.
        a.setBackgroundColor(0);
    }


    public void bindPayload(LockScreenCallback lockScreenCallback, int itemChanged) {
    }

    public void bindThumbnail(LockScreenCallback item) {
        // A null icon clears the previous image so a reused holder shows none.
        if (item.getIcon() != null) {
            thumbnail.setImageDrawable(item.getIcon());
        } else {
            thumbnail.setImageDrawable(null);
        }
    }


    public void loadThumbnail(Context context, String imageUrl, ImageView imageView) {
        // A null or empty url hides imageView with GONE. A later non-empty url does not change its
        // visibility here.
        if (!TextUtils.isEmpty(imageUrl)) {
            com.bumptech.glide.c_2.b(context).a(imageUrl).a(new com.bumptech.glide.f.f().b(com.bumptech.glide.b.b.h.b).f())
                    .a(new com.bumptech.glide.b.d.c.b_2().d()).a(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

    }


    public void bindAll(LockScreenCallback item) {

        titleText.setText(item.getTitle());
        summaryText.setText(item.getSummary());
        timeText.setText(LockerUtils.formatHourMinute(item.getTime()));

    }

    /**
     * Leaves summaryText as it was.
     */
    public void bindTitleAndTime(LockScreenCallback item) {

        titleText.setText(item.getTitle());
        timeText.setText(LockerUtils.formatHourMinute(item.getTime()));

    }

    public void bindTitleAndSummary(LockScreenCallback item) {
        titleText.setText(item.getTitle());
        summaryText.setText(item.getSummary());
    }
}
