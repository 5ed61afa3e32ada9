/*
 * Turns a list of TimerData records into inflated item views stacked in one LinearLayout given at
 * construction. populate clears the container, then for each record createItemView picks a layout
 * and bind method by subType and placeViewAt inserts the view at the record's list position, so
 * child order matches list order. Subtypes 100000 and 100002 go through bindCountdownItem, 100001
 * through bindTimerItem and 100201 through bindCouplesItem; the first three share one layout and
 * differ only in icon and color. Day counts are computed against System.currentTimeMillis() at
 * bind time, so the texts change only when populate runs again.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.ColorPictureView;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

import java.util.List;

public class TimerPluginListBuilder {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Target layout whose children populate owns; any existing children are removed before adding.
     */
    private LinearLayout timerContainer;

    public TimerPluginListBuilder(Context context, LinearLayout timerContainer) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.timerContainer = timerContainer;
    }

    public void populate(List<TimerData> timerDatas) {
        // After clearing, each slot is empty when reached, so the removal branch in placeViewAt
        // never fires here and the container ends with exactly one child per record.
        timerContainer.removeAllViews();
        int index = 0;
        for (TimerData timerData : timerDatas) {
            placeViewAt(createItemView(timerData), index);
            index++;
        }
    }

    /**
     * Only the four case values are handled. A fresh view is inflated per call, so changes made
     * while binding, such as a hidden label, never carry over to another record.
     */
    private View createItemView(TimerData timerData) {
        View timerItem = null;

        switch (timerData.subType) {

            case 100000:
                timerItem = inflateLayout(R.layout.item_list_plug_timer_other_lock);
                bindCountdownItem(timerItem, timerData, R.drawable.plug_timer_other,
                        mContext.getResources().getColor(R.color.float_plugin_timer_other_normal));
                break;

            case 100001:
                timerItem = inflateLayout(R.layout.item_list_plug_timer_other_lock);
                bindTimerItem(timerItem, timerData, R.drawable.plug_timer_birthday,
                        mContext.getResources().getColor(R.color.float_plugin_timer_birthday_normal));
                break;

            case 100002:
                timerItem = inflateLayout(R.layout.item_list_plug_timer_other_lock);
                bindCountdownItem(timerItem, timerData, R.drawable.plug_timer_commemoration,
                        mContext.getResources().getColor(R.color.float_plugin_timer_commemoration_normal));
                break;

            case 100201:
                timerItem = inflateLayout(R.layout.item_list_plug_timer_couples_lock);
                bindCouplesItem(timerItem, timerData);
                break;

        }
        timerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return timerItem;
    }

    /**
     * The two backgrounds are decoded from file paths that LockerUtils derives from the single
     * iconPath. The day text is set only for type 1002, and from the raw stored time rather than a
     * withTime-normalised one; other types keep the layout's own text.
     */
    private void bindCouplesItem(View timerItem, TimerData timerData) {

        RecyclingImageView left = (RecyclingImageView) timerItem.findViewById(R.id.img_plug_timer_couples_left);
        RecyclingImageView right = (RecyclingImageView) timerItem.findViewById(R.id.img_plug_timer_couples_right);
        TextView dayText = (TextView) timerItem.findViewById(R.id.tv_plug_timer_day);


        left.setBackgroundDrawable(LockerUtils.createDrawableFromFile(LockerApplication.getInstance().getResources(), LockerUtils.getPtLeftPath(timerData.iconPath)));
        right.setBackgroundDrawable(LockerUtils.createDrawableFromFile(LockerApplication.getInstance().getResources(), LockerUtils.getPtRightPath(timerData.iconPath)));

        // 1002: the timer counts up from its start time
        if (timerData.type == 1002) {
            dayText.setText(CommonUtils.formatDaysWithLabel(mContext, System.currentTimeMillis() - timerData.time));
        }
    }

    private void bindTimerItem(View timerItem, TimerData timerData, int icon, int color) {
        RelativeLayout bgLayout = (RelativeLayout) timerItem.findViewById(R.id.rl_plug_timer_bg);
        ImageView iconImageView = (ImageView) timerItem.findViewById(R.id.img_plug_timer_icon);
        TextView titleTv = (TextView) timerItem.findViewById(R.id.tv_plug_timer_title);
        TextView dayTv = (TextView) timerItem.findViewById(R.id.tv_plug_timer_day);
        ColorPictureView upImageView = (ColorPictureView) timerItem.findViewById(R.id.img_plug_timer_up);
        // mutate() gives this item's background its own drawable state, so setColor recolors only
        // this item and not other views using the same resource; the cast requires the layout
        // background to be a GradientDrawable.
        GradientDrawable gradientDrawable = (GradientDrawable) bgLayout.getBackground().mutate();
        titleTv.setText(timerData.title);
        gradientDrawable.setColor(color);
        upImageView.setColor(color);
        dayTv.setTextColor(color);
        iconImageView.setImageResource(icon);
        int nowYear = CommonUtils.getYear(System.currentTimeMillis());
        String days;
        // Both instants go through the same withTime(...,0,0) normalisation before comparing; when
        // the stored date is still ahead, the count runs straight to it.
        if (CommonUtils.withTime(timerData.time, 0, 0) > CommonUtils.withTime(System.currentTimeMillis(), 0, 0)) {
            days = CommonUtils.formatDays(CommonUtils.withTime(timerData.time, 0, 1) - CommonUtils.withTime(System.currentTimeMillis(), 0, 0));
        } else {
            // next anniversary: this year, or next year if it has already passed
            int year = CommonUtils.withYearAndTime(timerData.time, nowYear, 0, 1) < CommonUtils.withTime(System.currentTimeMillis(), 0, 0) ? nowYear + 1 : nowYear;
            // Example: if the stored date moved into nowYear is already before today, year is
            // nowYear + 1 and the count targets next year's occurrence; otherwise it targets this
            // year's.
            days = CommonUtils.formatDays(CommonUtils.withYearAndTime(timerData.time, year, 0, 1) - CommonUtils.withTime(System.currentTimeMillis(), 0, 0));
        }
        dayTv.setText(days);
    }

    /**
     * Type 1002 shows the up arrow and time elapsed since the start; any other type shows the down
     * arrow and time remaining, or the plugin_timer_pass string once that is negative.
     */
    private void bindCountdownItem(View timerItem, TimerData timerData, int icon, int color) {
        RelativeLayout bgLayout = (RelativeLayout) timerItem.findViewById(R.id.rl_plug_timer_bg);
        ImageView iconImageView = (ImageView) timerItem.findViewById(R.id.img_plug_timer_icon);
        TextView titleTv = (TextView) timerItem.findViewById(R.id.tv_plug_timer_title);
        TextView dayTv = (TextView) timerItem.findViewById(R.id.tv_plug_timer_day);
        TextView dayEndTv = (TextView) timerItem.findViewById(R.id.tv_plug_timer_day_end);
        ColorPictureView imageViewUpDown = (ColorPictureView) timerItem.findViewById(R.id.img_plug_timer_up);
        GradientDrawable gradientDrawable = (GradientDrawable) bgLayout.getBackground().mutate();
        titleTv.setText(timerData.title);
        gradientDrawable.setColor(color);
        imageViewUpDown.setColor(color);
        dayTv.setTextColor(color);
        iconImageView.setImageResource(icon);
        String days;
        if (timerData.type == 1002) {
            imageViewUpDown.setBitmapResource(R.drawable.plug_timer_up);
            // Only the start is normalised; the current instant is used as is.
            days = CommonUtils.formatDays(System.currentTimeMillis() - CommonUtils.withTime(timerData.time, 0, 0));
        } else {
            imageViewUpDown.setBitmapResource(R.drawable.plug_timer_down);
            long time = CommonUtils.withTime(timerData.time, 0, 1) - CommonUtils.withTime(System.currentTimeMillis(), 0, 0);
            // A negative remainder means the target is past, so the trailing day label is hidden
            // and only the pass string shows.
            if (time < 0) {
                days = mContext.getString(R.string.plugin_timer_pass);
                dayEndTv.setVisibility(View.GONE);
            } else {
                days = CommonUtils.formatDays(time);
            }
        }
        dayTv.setText(days);
    }

    private View inflateLayout(int resId) {
        // With a null root the XML root's layout params are not applied; addView later gives the
        // view the container's defaults.
        return mInflater.inflate(resId, null);
    }

    /**
     * Replaces the child at position if present, then inserts there; a null view just leaves the
     * slot removed. position must not exceed the child count or addView throws.
     */
    private void placeViewAt(View view, int position) {
        if (timerContainer.getChildAt(position) != null) {
            timerContainer.removeViewAt(position);
        }
        if (view != null) {
            timerContainer.addView(view, position);
        }
    }
}
