/*
 * Backs a ListView of locally stored pattern sets, one row per PatternItem with a title, an icon,
 * a remove icon and an on/off switch. Type 1001 icons come from a built-in drawable array, and
 * other icons are loaded by Glide from the item's file path. Every notifyDataSetChanged first
 * recounts the switched-on items into atMostOneOpen. While that flag is true, the switch of an
 * item that is on is disabled and its remove icon is hidden, so the row cannot turn off or remove
 * the last item that is on. Switch changes update the item in place and are then reported through
 * OnOpenStateChangeListener.
 */
package com.valrator.lockscreen.locker.activity.password.pattern.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class PatternAdapter extends BaseAdapter {
    private static final String TAG = PatternAdapter.class.getName();

    /**
     * getItems returns this list itself, not a copy, so callers that change it directly must call
     * notifyDataSetChanged themselves.
     */
    private List<PatternItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean editMode = false;
    private Context context;
    /**
     * True when at most one item has openOrClose == 1. It is recomputed in notifyDataSetChanged
     * and in the switch listener.
     */
    private boolean atMostOneOpen = false;
    /**
     * Told after a switch changes an item's openOrClose; it may be null.
     */
    private OnOpenStateChangeListener listener;

    public interface OnOpenStateChangeListener {
        void onOpenChanged(PatternItem item);
    }

    public PatternAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnOpenStateChangeListener listener) {
        this.listener = listener;
    }

    public void addItems(List<PatternItem> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addItem(PatternItem item) {
        if (item != null) {
            this.items.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Uses List.remove, so a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        this.items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Positions from 0 to size() are valid; size() appends at the end.
     */
    public void insertItem(int position, PatternItem item) {
        this.items.add(position, item);
        notifyDataSetChanged();
    }

    public List<PatternItem> getItems() {
        return items;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isAtMostOneOpen() {
        return atMostOneOpen;
    }

    /**
     * Returns the first item in list order whose resourceType is 1002, or null when there is none.
     */
    public PatternItem findOnlineItem() {
        for (PatternItem patternItem : items) {
            if (patternItem.resourceType == 1002) {
                return patternItem;
            }
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is recounted before the base refresh so that the getView calls it triggers see
        // the current count.
        updateAtMostOneOpen();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PatternViewHolder holder;
        // convertView is non-null only for a recycled row, which already has its holder stored as
        // the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lock_pattern_local, parent, false);
            holder = new PatternViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PatternViewHolder) convertView.getTag();
        }

        final PatternItem item = this.items.get(position);
        holder.title.setText(item.title);

        // 设置icon
        if (item.resourceType == 1001) { // 内置资源
            // The item's category is used as an index into the icon array, so it must be within
            // that array's bounds.
            holder.icon.setImageResource(LockStyleConstants.patternChristmasIcons[item.category]);
        } else {
            String url = LockerUtils.getNormalPath(item.filePath, 1);
            Glide.with(context).load(url).apply(new RequestOptions().centerCrop())
                    .transition(new DrawableTransitionOptions().crossFade()).into(holder.icon);
        }

        // The remove icon shows only in edit mode and only for type 1002 items, and it stays
        // hidden on the one remaining switched-on item.
        if (editMode && item.resourceType == 1002) {
            if (atMostOneOpen && item.openOrClose == 1) {
                // 隐藏删除按钮
                holder.removeIcon.setVisibility(View.GONE);
            } else {
                holder.removeIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.removeIcon.setVisibility(View.GONE);
        }

        // 设置开关
        if (atMostOneOpen && item.openOrClose == 1) {
            holder.switchButton.setEnabled(false);
        } else {
            holder.switchButton.setEnabled(true);
        }
        // The listener of the item a recycled row showed before goes first, so showing this
        // item's state does not switch that item.
        holder.switchButton.setOnCheckedChangeListener(null);
        holder.switchButton.setChecked(item.openOrClose == 1, false);
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The item is changed in place, so its new state is kept in this adapter's list
                // before the listener is told.
                item.openOrClose = isChecked ? 1 : 0;
                // Example: one item is on and a second is switched on. The flag goes false and the
                // refresh recounts 2, which re-enables the first item's disabled switch. If none
                // were on, the refresh recounts 1 and disables this one.
                if (isChecked && atMostOneOpen) {
                    atMostOneOpen = false;
                    notifyDataSetChanged();
                } else if (!isChecked) {
                    updateAtMostOneOpen();
                    if (atMostOneOpen) {
                        notifyDataSetChanged();
                    }
                }
                if (listener != null) {
                    listener.onOpenChanged(item);
                }
            }
        });
        return convertView;
    }

    class PatternViewHolder {
        public RecyclingImageView icon;
        public TextView title;
        public RecyclingImageView removeIcon;
        public SwitchButton switchButton;

        public PatternViewHolder(View view) {
            icon = (RecyclingImageView) view.findViewById(R.id.icon);
            title = (TextView) view.findViewById(R.id.title);
            removeIcon = (RecyclingImageView) view.findViewById(R.id.click_remove);
            switchButton = (SwitchButton) view.findViewById(R.id.switch_button);
        }
    }

    /**
     * Counts only openOrClose == 1, so any other value counts as off.
     */
    private void updateAtMostOneOpen() {
        int openCount = 0;
        for (PatternItem item : getItems()) {
            if (item.openOrClose == 1) {
                openCount++;
            }
        }
        atMostOneOpen = openCount <= 1;
    }
}
