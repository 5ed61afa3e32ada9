/*
 * Splits a list of TimerData records across two LinearLayouts: the first three item views go to
 * the top container and any further ones to the bottom, whose pixel height is then stored for
 * getHeight. Each view is built by createItemView, which picks a layout and bind method from
 * subType, and is placed by setViewAt at its slot. The top container is cleared on each populate,
 * while the bottom one is overwritten slot by slot and then trimmed, so old children beyond the
 * new count are dropped. Day counts use System.currentTimeMillis() at bind time.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class TimerPluginSplitListBuilder {
    private Context mContext;
    private LayoutInflater mInflater;

    private LinearLayout topContainer;
    private LinearLayout bottomContainer;
    /**
     * Pixel height of the bottom rows from the last populate that had at least three records; zero
     * until then.
     */
    private int height;

    public TimerPluginSplitListBuilder(Context context, LinearLayout topContainer, LinearLayout bottomContainer) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
    }

    /**
     * Meaningful only after populate has run with three or more records.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Puts the first three items into the top container and the rest into the bottom one.
     */
    public void populate(List<TimerData> timerDatas) {
        int index = 0;
        // A missing container makes populate a no-op that leaves height unchanged.
        if (topContainer == null || bottomContainer == null) {
            return;
        }
        // Only the top is cleared; the bottom is reconciled below by replacing and trimming.
        topContainer.removeAllViews();
        // With fewer than three records every item goes to the top, and neither the bottom
        // container nor height is touched, so both keep what an earlier populate left. index and
        // tmpIndex move together, so slot and list position match.
        if (timerDatas.size() < 3) {
            int tmpIndex = 0;
            while (index < timerDatas.size()) {
                addItemToGroup(topContainer, timerDatas, tmpIndex, index);
                index++;
                tmpIndex++;
            }
        } else {
            // Fills top slots 0 to 2 from records 0 to 2, leaving index at 3.
            int tmpIndex = 0;
            while (tmpIndex < 3) {
                addItemToGroup(topContainer, timerDatas, index, tmpIndex);
                index++;
                tmpIndex++;
            }
            // Record i goes to bottom slot index - 3, which equals i - 3. Example with five
            // records: records 3 and 4 overwrite bottom slots 0 and 1, and index ends at 5.
            for (int i = 3; i < timerDatas.size(); i++) {
                addItemToGroup(bottomContainer, timerDatas, index - 3, i);
                index++;
            }
            // index - 3 is the number of bottom items just written; leftovers from a longer
            // earlier list are removed from the end, so with five records a bottom that held four
            // children drops to two.
            while (bottomContainer.getChildCount() > index - 3) {
                bottomContainer.removeViewAt(bottomContainer.getChildCount() - 1);
            }
            // Each bottom row counts as one setting_list_heigh_one dimension: five records give
            // twice that value, exactly three give zero.
            height = (int) (mContext.getResources().getDimension(R.dimen.setting_list_heigh_one) * (index - 3));
        }
    }

    /**
     * Binds the record at list position j and places it in slot index of viewGroup; the slot comes
     * before the list position in the argument order.
     */
    private void addItemToGroup(ViewGroup viewGroup, List<TimerData> timerDatas, int index, int j) {
        TimerData timerData = timerDatas.get(j);
        View timerItem = createItemView(timerData);
        setViewAt(viewGroup, timerItem, index);
    }

    /**
     * Only the four case values are handled; a fresh view per call keeps state set while binding
     * one record out of the others.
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
     * Backgrounds come from files whose paths LockerUtils derives from iconPath; the day text is
     * written only for type 1002, from the raw stored time.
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
        // mutate() detaches this background from shared drawable state so the color set next
        // affects only this item; the cast fails unless the background is a GradientDrawable.
        GradientDrawable gradientDrawable = (GradientDrawable) bgLayout.getBackground().mutate();
        titleTv.setText(timerData.title);
        gradientDrawable.setColor(color);
        upImageView.setColor(color);
        dayTv.setTextColor(color);
        iconImageView.setImageResource(icon);
        int nowYear = CommonUtils.getYear(System.currentTimeMillis());
        String days;
        // When the normalised stored date is after today's, the count runs straight to it;
        // otherwise the branch below targets the yearly recurrence.
        if (CommonUtils.withTime(timerData.time, 0, 0) > CommonUtils.withTime(System.currentTimeMillis(), 0, 0)) {
            days = CommonUtils.formatDays(CommonUtils.withTime(timerData.time, 0, 1) - CommonUtils.withTime(System.currentTimeMillis(), 0, 0));
        } else {
            // next anniversary: this year, or next year if it has already passed
            int year = CommonUtils.withYearAndTime(timerData.time, nowYear, 0, 1) < CommonUtils.withTime(System.currentTimeMillis(), 0, 0) ? nowYear + 1 : nowYear;
            // If this year's occurrence is already earlier than today, year becomes nowYear + 1
            // and the count targets next year's date.
            days = CommonUtils.formatDays(CommonUtils.withYearAndTime(timerData.time, year, 0, 1) - CommonUtils.withTime(System.currentTimeMillis(), 0, 0));
        }
        dayTv.setText(days);
    }

    /**
     * Type 1002 counts up from the normalised start to now; other types count down to the target
     * and, once the remainder is negative, show plugin_timer_pass with the trailing label hidden.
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
            days = CommonUtils.formatDays(System.currentTimeMillis() - CommonUtils.withTime(timerData.time, 0, 0));
        } else {
            imageViewUpDown.setBitmapResource(R.drawable.plug_timer_down);
            // The target uses withTime(...,0,1) and today withTime(...,0,0), the same pairing as
            // bindTimerItem's countdown.
            long time = CommonUtils.withTime(timerData.time, 0, 1) - CommonUtils.withTime(System.currentTimeMillis(), 0, 0);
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
        // With a null root the item gets the parent's default layout params when added.
        return mInflater.inflate(resId, null);
    }

    /**
     * Removes the child at position, then inserts view there, so repopulating overwrites slots in
     * place; position may be at most the child count, which holds here because slots are filled in
     * rising order.
     */
    private void setViewAt(ViewGroup viewGroup, View view, int position) {
        if (viewGroup.getChildAt(position) != null) {
            viewGroup.removeViewAt(position);
        }
        if (view != null) {
            viewGroup.addView(view, position);
        }
    }
}
