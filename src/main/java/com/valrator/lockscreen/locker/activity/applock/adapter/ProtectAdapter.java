/*
 * Drives a RecyclerView of app rows whose checkboxes set each item's locked flag, with a header
 * row on top. The constructor copies the given items and inserts a blank placeholder at index 0,
 * so position 0 is always the header and position n shows the caller's item n-1. The header
 * inflates one of two layouts depending on whether a separate app-lock package is installed, and
 * in the banner version its button opens a store page. Toggling a row or its checkbox writes the
 * new state into the AppItem and notifies the SelectionChangeListener. The static helpers tint
 * checkboxes with the theme-derived accentColor.
 */
package com.valrator.lockscreen.locker.activity.applock.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.applock.data.AppItem;
import com.valrator.lockscreen.locker.utils.GooglePlayOpener;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.util.ArrayList;

public class ProtectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<com.valrator.lockscreen.locker.activity.applock.data.AppItem> items = new ArrayList<>();

    private Context context;
    /**
     * View type ids; only position 0 maps to viewTypeHeader.
     */
    private int viewTypeHeader = 0, viewTypeItem = 1;
    private final LayoutInflater inflater;

    private SelectionChangeListener changeListener;
    /**
     * Checked-state tint for the row checkboxes, resolved from the theme when the adapter is
     * built.
     */
    public int accentColor;

    public ProtectAdapter(Context context, ArrayList<com.valrator.lockscreen.locker.activity.applock.data.AppItem> items)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Only the list is copied: later changes to the caller's list do not reach the adapter,
        // but the AppItem objects are shared and their locked flags change in place.
        this.items.addAll(items);
        // Placeholder entry for the header row at position 0
        this.items.add(0, new com.valrator.lockscreen.locker.activity.applock.data.AppItem());

        // Looks up md_widget_color in the theme and falls back to the dialog OK button color from
        // resources when the theme lacks it.
        accentColor = ProtectAdapter.resolveColor(context, R.attr.md_widget_color, context.getResources().getColor(R.color.md_dialog_ok_button));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            accentColor = ProtectAdapter.resolveColor(context, R.attr.md_widget_color, accentColor);
        }
    }

    public void setChangeListener(SelectionChangeListener changeListener)
    {
        this.changeListener = changeListener;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return position == 0 ? viewTypeHeader : viewTypeItem;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        com.valrator.lockscreen.locker.activity.applock.data.AppItem item = items.get(position);

        View itemView = holder.itemView;

        if (holder instanceof BannerHolder)
        {
        }
        else if (holder instanceof ContentHolder)
        {
            ContentHolder contentHolder = (ContentHolder) holder;
            contentHolder.bind(position, itemView);
        }

        // Every row, the header included, is tagged with its AppItem; for the header that is the
        // blank placeholder.
        itemView.setTag(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // When the separate app-lock package is installed the plain header layout is used,
        // otherwise the banner layout. BannerHolder repeats the same check to decide whether to
        // wire the banner button.
        return viewType == viewTypeHeader ? LockerUtils.hasPackage(context, "com.diy.applock") ? new BannerHolder(inflater.inflate(R.layout.item_layout_protect_header, parent, false)) : new BannerHolder(inflater.inflate(R.layout.item_layout_protect_banner, parent, false)) : new ContentHolder(inflater.inflate(R.layout.item_layout_protect_content, parent, false));
    }

    /**
     * Returns the live list with the placeholder included, so real items start at index 1, and
     * edits here change what the adapter shows.
     */
    public ArrayList<com.valrator.lockscreen.locker.activity.applock.data.AppItem> getItems()
    {
        return items;
    }

    private class ContentHolder extends RecyclerView.ViewHolder
    {
        private ImageView iconView;
        private TextView titleView;
        private CheckBox checkBox;

        public ContentHolder(View itemView)
        {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_protect_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_protect_title);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_protect_check);
        }

        /**
         * The click listeners capture position at bind time, and the size check stops a write past
         * the end if the list shrinks later. The checkbox tag holds the item read at bind time,
         * and both that item and items.get(position) are updated.
         */
        void bind(final int position, View itemView)
        {
            iconView.setImageDrawable(items.get(position).icon);
            titleView.setText(items.get(position).appName);

            checkBox.setChecked(items.get(position).locked);
            checkBox.setTag(items.get(position));

            tintCheckBox(checkBox, accentColor);

            checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    CheckBox checkBox = (CheckBox) v;
                    AppItem appItem = (AppItem) checkBox.getTag();
                    appItem.locked = checkBox.isChecked();

                    if (position < items.size())
                    {
                        items.get(position).locked = checkBox.isChecked();
                    }

                    if (changeListener != null)
                    {
                        changeListener.onSelectionChanged();
                    }
                }
            });

            // Clicking anywhere on the row flips the checkbox by hand. setChecked does not fire
            // the checkbox's own click listener, so this listener updates the item and notifies
            // the listener itself.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppItem appItem = (AppItem) checkBox.getTag();
                    if (checkBox.isChecked())
                    {
                        checkBox.setChecked(false);
                    }
                    else
                    {
                        checkBox.setChecked(true);
                    }
                    appItem.locked = checkBox.isChecked();

                    if (position < items.size())
                    {
                        items.get(position).locked = checkBox.isChecked();
                    }

                    if (changeListener != null)
                    {
                        changeListener.onSelectionChanged();
                    }
                }
            });

            // On API 21 and above, a row with exactly two children has the background of a
            // CompoundButton child cleared, checking child 0 before child 1. Rows with any other
            // child count are left alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                ViewGroup viewGroup = (ViewGroup) itemView;
                if(viewGroup.getChildCount() == 2)
                {
                    if(viewGroup.getChildAt(0) instanceof CompoundButton)
                    {
                        viewGroup.getChildAt(0).setBackground(null);
                    }
                    else if(viewGroup.getChildAt(1) instanceof CompoundButton)
                    {
                        viewGroup.getChildAt(1).setBackground(null);
                    }
                }
            }
        }
    }

    private static class BannerHolder extends RecyclerView.ViewHolder
    {
        public BannerHolder(View itemView)
        {
            super(itemView);

            // This is the same check as in onCreateViewHolder, so the button is looked up only
            // when the banner layout was inflated.
            if (!LockerUtils.hasPackage(LockerApplication.getInstance(), "com.diy.applock"))
            {
                Button btnGetFreePremium = ((Button) itemView.findViewById(R.id.btn_applock_banner));
                btnGetFreePremium.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        GooglePlayOpener.openUrl(LockerApplication.getInstance(), "https://app.adjust.com/ADJUST_TRACKER_TOKEN", true);
                    }
                });
            }
        }
    }

    /**
     * Fired after any row or checkbox toggle, once the item's locked flag is already updated.
     */
    public interface SelectionChangeListener
    {
        void onSelectionChanged();
    }

    /**
     * Unchecked boxes take the theme's colorControlNormal, or 0 if the theme lacks it; checked
     * boxes take color.
     */
    public static void tintCheckBox(CheckBox checkBox, int color)
    {
        ColorStateList sl = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{
                        resolveColor(checkBox.getContext(), R.attr.colorControlNormal),
                        color
                }
        );

        // Above API 21 the button tint is set directly. On 21 and below, the support check
        // drawable is wrapped, tinted and installed as the button.
        if (Build.VERSION.SDK_INT > 21)
        {
            checkBox.setButtonTintList(sl);
        }
        else
        {
            Drawable drawable = android.support.v4.graphics.drawable.DrawableCompat.wrap(android.support.v4.content.ContextCompat.getDrawable(checkBox.getContext(), R.drawable.abc_btn_check_material));
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(drawable, sl);
            checkBox.setButtonDrawable(drawable);
        }
    }

    /**
     * Returns 0 when the theme does not define attr.
     */
    public static int resolveColor(Context context, @AttrRes int attr) {
        return resolveColor(context, attr, 0);
    }

    /**
     * fallBackAttr is used as a color value, returned as-is when the theme does not define attr.
     * The finally block recycles the TypedArray on every path, including when getColor throws.
     */
    public static int resolveColor(Context context, @AttrRes int attr, int fallBackAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallBackAttr);
        } finally {
            a.recycle();
        }
    }
}
