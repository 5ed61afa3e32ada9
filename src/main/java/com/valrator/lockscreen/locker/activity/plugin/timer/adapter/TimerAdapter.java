/*
 * Feeds a list view of timer entries from an in-memory list that callers fill with addItems and
 * shrink with removeItem or clear, each of which triggers a redraw. Each row uses one of two
 * layouts chosen by subType: entries with subType 100201 get a two-image layout, all others a
 * title-and-days layout. getView inflates or recycles a row, then routes it by subType to
 * bindCouples, bindCountdown or bindCountup. These binders compute the day figure from the current
 * clock when the row is bound, so the text only changes when rows are redrawn.
 */
package com.valrator.lockscreen.locker.activity.plugin.timer.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.timer.database.TimerData;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.ColorPictureView;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class TimerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Backing list shown by the view; it is created once and never reassigned, so getItems hands
     * out this same instance.
     */
    private List<TimerData> items = new ArrayList<TimerData>();

    public TimerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
     */
    public TimerData getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after removeItem every later row's id shifts and ids are
        // not stable across changes.
        return position;
    }

    /**
     * A null list is ignored with no redraw; otherwise entries are appended after the existing
     * ones, not merged, so adding the same list twice shows each entry twice.
     */
    public void addItems(List<TimerData> itemList) {
        if (itemList != null) {
            items.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void removeItem(int pos) {
        items.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list; changes made through it are not followed by
     * notifyDataSetChanged, so the view won't redraw until something else notifies.
     */
    public List<TimerData> getItems() {
        return items;
    }

    /**
     * Scans every item rather than stopping at the first match, and returns false for an empty
     * list.
     */
    public boolean hasCouples() {
        boolean has = false;
        for (TimerData item : items) {
            // 100201 is the couples sub type
            has = item.subType == 100201 ? true : has;
        }
        return has;
    }

    /**
     * View type values must run from 0 to viewTypeCount - 1, as the adapter contract requires, so
     * the list can keep a separate recycle pool per layout.
     */
    private int couplesViewType = 0;
    private int otherViewType = 1;
    private int viewTypeCount = 2;

    @Override
    public int getItemViewType(int position) {
        // Must agree with the layout choice in getView, since a recycled row is only handed back
        // for the same type and its tag is cast to the matching holder class.
        return items.get(position).subType == 100201 ?
                couplesViewType : otherViewType;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder matching this row's type gets set and the other stays null, so the
        // binder chosen below must match the type.
        OtherHolder holder = null;
        CouplesHolder couplesHolder = null;
        int type = getItemViewType(position);
        // A fresh row is inflated and its child views are looked up once and cached in the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            if (type == couplesViewType) {
                couplesHolder = new CouplesHolder();
                convertView = inflater.inflate(R.layout.item_listview_plug_couples_timer, parent, false);

                couplesHolder.leftImage = (RecyclingImageView) convertView
                        .findViewById(R.id.img_plug_timer_couples_left);
                couplesHolder.rightImage = (RecyclingImageView) convertView
                        .findViewById(R.id.img_plug_timer_couples_right);
                couplesHolder.dayText = (TextView) convertView.findViewById(R.id.tv_plug_timer_day);
                convertView.setTag(couplesHolder);
            } else {
                holder = new OtherHolder();
                convertView = inflater.inflate(R.layout.item_listview_plug_other_timer, parent, false);

                holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_plug_timer_bg);
                holder.icon = (ImageView) convertView.findViewById(R.id.img_plug_timer_icon);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_plug_timer_title);
                holder.dayText = (TextView) convertView.findViewById(R.id.tv_plug_timer_day);
                holder.dayEndText = (TextView) convertView.findViewById(R.id.tv_plug_timer_day_end);
                holder.upImage = (ColorPictureView) convertView
                        .findViewById(R.id.img_plug_timer_up);
                convertView.setTag(holder);
            }
        } else {
            if (type == couplesViewType) {
                couplesHolder = (CouplesHolder) convertView.getTag();
            } else {
                holder = (OtherHolder) convertView.getTag();
            }
        }

        TimerData data = getItemAt(position);
        // Subtypes 100000 and 100002 count up or down depending on data.type, 100001 uses the
        // yearly countdown, and 100201 uses the two-image layout; each non-couple case passes its
        // own icon and color.
        switch (data.subType) {
            case 100000:
                bindCountup(holder, data, R.drawable.plug_timer_other, context.getResources().getColor(R.color.float_plugin_timer_other_normal));
                break;
            case 100001:
                bindCountdown(holder, data, R.drawable.plug_timer_birthday, context.getResources().getColor(R.color.float_plugin_timer_birthday_normal));
                break;
            case 100002:
                bindCountup(holder, data, R.drawable.plug_timer_commemoration, context.getResources().getColor(R.color.float_plugin_timer_commemoration_normal));
                break;
            case 100201:
                bindCouples(couplesHolder, data);
                break;
        }

        return convertView;
    }

    /**
     * Both images come from files whose paths LockerUtils derives from the same iconPath; the day
     * text is the time elapsed since data.time, so a time in the future gives a negative span.
     */
    private void bindCouples(CouplesHolder holder, TimerData data) {
        holder.leftImage.setBackgroundDrawable(LockerUtils.createDrawableFromFile(
                LockerApplication.getInstance().getResources(),
                LockerUtils.getPtLeftPath(data.iconPath)));
        holder.rightImage.setBackgroundDrawable(LockerUtils.createDrawableFromFile(
                LockerApplication.getInstance().getResources(),
                LockerUtils.getPtRightPath(data.iconPath)));
        holder.dayText.setText(CommonUtils.formatDaysWithLabel(context, System.currentTimeMillis() - data.time));
    }

    /**
     * Shows the days until the next yearly recurrence of data.time. If the stored date, normalised
     * by withTime, is after today, the direct difference is shown. Otherwise the month and day are
     * moved into the current year and, if that still falls before today, into the next one. For
     * example, with a stored date of 10 March two years back and today 1 May, 10 March this year
     * has already passed, so curryear is incremented and the count runs to 10 March next year.
     */
    private void bindCountdown(OtherHolder holder, TimerData data, int drawableResourceId, int color) {
        String text = "";
        holder.titleText.setText(data.title);
        ((GradientDrawable) holder.background.getBackground().mutate()).setColor(color);
        holder.upImage.setColor(color);
        holder.dayText.setTextColor(color);
        holder.upImage.setBitmapResource(R.drawable.plug_timer_down);
        holder.icon.setImageResource(drawableResourceId);
        // Set visible on every bind because bindCountup may have hidden it on a recycled row.
        holder.dayEndText.setVisibility(View.VISIBLE);
        int curryear = CommonUtils.getYear(System.currentTimeMillis());
        if (CommonUtils.withTime(data.time, 0, 0) > CommonUtils.withTime(System.currentTimeMillis(), 0, 0)) {
            text = CommonUtils.formatDays(
                    CommonUtils.withTime(data.time, 0, 1) - CommonUtils.withTime(System.currentTimeMillis(), 0, 0));
        } else {
            // the date already passed this year, count down to the next occurrence
            if (CommonUtils.withYearAndTime(data.time, curryear, 0, 1) < CommonUtils.withTime(System.currentTimeMillis(), 0, 0)) {
                curryear++;
            }
            text = CommonUtils.formatDays(
                    CommonUtils.withYearAndTime(data.time, curryear, 0, 1) - CommonUtils.withTime(System.currentTimeMillis(), 0, 0));
        }
        holder.dayText.setText(text);
    }

    /**
     * For type 1002 the days elapsed since data.time are shown with the up arrow. Any other type
     * counts down to data.time with the down arrow, and once the date has passed the pass string
     * replaces the count and the trailing day label is hidden.
     */
    private void bindCountup(OtherHolder holder, TimerData data, int drawableResourceId, int color) {
        String text = "";
        holder.titleText.setText(data.title);
        ((GradientDrawable) holder.background.getBackground().mutate()).setColor(color);
        holder.upImage.setColor(color);
        holder.dayText.setTextColor(color);
        holder.icon.setImageResource(drawableResourceId);
        holder.dayEndText.setVisibility(View.VISIBLE);

        if (data.type == 1002) {
            holder.upImage.setBitmapResource(R.drawable.plug_timer_up);
            text = CommonUtils.formatDays(System.currentTimeMillis() - CommonUtils.withTime(data.time, 0, 0));
        } else {
            holder.upImage.setBitmapResource(R.drawable.plug_timer_down);
            long countDownTime = CommonUtils.withTime(data.time, 0, 1) - CommonUtils.withTime(System.currentTimeMillis(), 0, 0);
            // A negative span means the normalised target lies before today.
            if (countDownTime < 0) {
                text = context.getString(R.string.plugin_timer_pass);
                holder.dayEndText.setVisibility(View.GONE);
            } else {
                text = CommonUtils.formatDays(countDownTime);
            }

        }
        holder.dayText.setText(text);
    }

    /**
     * Caches the child views of the non-couples layout so recycled rows can be rebound without
     * lookups.
     */
    class OtherHolder {
        private ImageView icon;
        private TextView titleText;
        private TextView dayText;
        private TextView dayEndText;
        private ColorPictureView upImage;
        private RelativeLayout background;
    }

    /**
     * Caches the two image views and the day text of the couples layout.
     */
    class CouplesHolder {
        private RecyclingImageView leftImage;
        private RecyclingImageView rightImage;
        private TextView dayText;
    }
}
