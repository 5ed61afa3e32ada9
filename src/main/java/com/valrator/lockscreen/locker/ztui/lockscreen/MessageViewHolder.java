/*
 * Holds a message row's views and fills them from a LockScreenCallback item: the title, the
 * content and the time formatted as hour and minute. The thumbnail comes from the item's icon or
 * is loaded from a URL through Glide. As a SwipeBackgroundHolder, it changes the row background
 * during a swipe and resets it afterwards.
 */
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

public class MessageViewHolder extends RecyclerView.ViewHolder implements SwipeBackgroundHolder {
    public TextView titleText;
    public TextView summaryText;
    public TextView timeText;
    public BitmapRecycleImage thumbnail;

    /**
     * The view fields are not assigned here; they must be set before any bind method runs, since
     * each bind method dereferences them.
     */
    public MessageViewHolder(View v) {
        super(v);
    }

    // 4 = left, 8 = right
    @Override
    public void setSwipeBackground(int swipeDirection, int color) {
        // Both directions apply the same argument as a background resource, so the value must be a
        // resource id; any other direction leaves the background unchanged.
        if (swipeDirection == 4) {
            itemView.setBackgroundResource(color);
        } else if (swipeDirection == 8) {
            itemView.setBackgroundResource(color);
        }
    }

    @Override
    public void clearSwipeBackground() {
        // Color 0 is fully transparent, which removes the swipe background.
        itemView.setBackgroundColor(0);
    }


    public void bindPayload(LockScreenCallback lockScreenCallback, int itemChanged) {
    }

    public void bindThumbnail(LockScreenCallback item) {
        if (item.getIcon() != null) {
            thumbnail.setImageDrawable(item.getIcon());
        } else {
            thumbnail.setImageDrawable(null);
        }
    }


    /**
     * Loads with no disk cache, center-cropped and with a cross-fade; a null or empty URL hides
     * the view instead.
     */
    public void loadThumbnail(Context context, String imageUrl, ImageView imageView) {
        if (!TextUtils.isEmpty(imageUrl)) {
            com.bumptech.glide.Glide.with(context).load(imageUrl).apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerCrop())
                    .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

    }


    public void bindAll(LockScreenCallback item) {

        titleText.setText(item.getTitle());
        summaryText.setText(item.getContent());
        timeText.setText(LockerUtils.formatHourMinute(item.getTime()));

    }

    public void bindTitleAndTime(LockScreenCallback item) {

        titleText.setText(item.getTitle());
        timeText.setText(LockerUtils.formatHourMinute(item.getTime()));

    }

    public void bindTitleAndSummary(LockScreenCallback item) {
        titleText.setText(item.getTitle());
        summaryText.setText(item.getContent());
    }
}
