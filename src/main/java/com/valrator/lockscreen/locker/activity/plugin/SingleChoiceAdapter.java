/*
 * Backs a single-choice list of strings, each row holding a title and a radio button tinted with
 * one accent color. The checked row is whichever position equals selectedIndex at bind time, so a
 * caller changes the selection with setSelectedIndex followed by notifyDataSetChanged to rebind
 * the rows. The static helpers resolve theme color attributes and build a checked/unchecked tint,
 * used by this adapter and callable from elsewhere.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;

public class SingleChoiceAdapter extends BaseAdapter {
    /**
     * When true, getView records the selected row's radio button in selectedButton; when false
     * that field is left as it is.
     */
    public boolean selectable;

    @LayoutRes
    private final int layoutId;
    private final String[] items;
    private int selectedIndex;
    private Context context;
    public RadioButton selectedButton;
    public int tintColor;
    private boolean multiLineFirst;

    public SingleChoiceAdapter(Context context, String[] items, int selectedIndex, @LayoutRes int layoutRes, boolean multiLineFirst) {
        this.items = items;
        this.layoutId = layoutRes;
        this.context = context;
        this.selectedIndex = selectedIndex;
        // The tint is the theme's md_widget_color, falling back to the md_dialog_ok_button color
        // when the theme does not set it.
        tintColor = resolveAttrColorOr(context, R.attr.md_widget_color,context.getResources().getColor(R.color.md_dialog_ok_button));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tintColor = resolveAttrColorOr(context, R.attr.md_widget_color, tintColor);
        }
        this.multiLineFirst = multiLineFirst;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("WrongViewCast")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }

        final TextView titleView = (TextView) convertView.findViewById(R.id.title);
        final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.control);
        // Selection is decided from selectedIndex on every bind, so a recycled row is unchecked
        // again once it no longer matches.
        final boolean selected = selectedIndex == position;
        tintRadioButton(radioButton, tintColor);
        radioButton.setChecked(selected);
        if (selected && selectable) {
            selectedButton = radioButton;
        }
        titleView.setText(items[position]);
        // With multiLineFirst, row 0 shows the music_other_content_one string instead of its item:
        // the part before its first newline is styled as a title, and the rest, from the newline
        // to the end, as content.
        if (multiLineFirst && position == 0) {
            String content = context.getString(R.string.music_other_content_one);
            SpannableString spannableStringBuilder = new SpannableString(content);
            spannableStringBuilder.setSpan(new TextAppearanceSpan(context, R.style.text_style_title), 0, content.indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new TextAppearanceSpan(context, R.style.text_style_content), content.indexOf("\n"), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }

        // The tag joins position and item, e.g. position 2 with item "B" gives "2:B".
        convertView.setTag(position + ":" + items[position]);

        // on Lollipop and above, drop the compound button's own background
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup vg = (ViewGroup) convertView;
            // Only a row with exactly two children is touched, and only the first CompoundButton
            // among those two loses its background.
            if (vg.getChildCount() == 2) {
                if (vg.getChildAt(0) instanceof CompoundButton) {
                    vg.getChildAt(0).setBackground(null);
                } else if (vg.getChildAt(1) instanceof CompoundButton) {
                    vg.getChildAt(1).setBackground(null);
                }
            }
        }
        return convertView;
    }

    public static void tintRadioButton(RadioButton view, int color) {
        // A state list uses its first matching entry: an unchecked button gets the theme's
        // colorControlNormal, a checked one gets the given color.
        final ColorStateList sl = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        }, new int[]{
                resolveAttrColor(view.getContext(), R.attr.colorControlNormal),
                color
        });
        // The comparison is strict, so Lollipop itself takes the else branch, wrapping the compat
        // radio drawable and tinting it through DrawableCompat; later releases tint the button
        // directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            view.setButtonTintList(sl);
        }else {
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(view.getContext(), R.drawable.abc_btn_radio_material));
            DrawableCompat.setTintList(drawable, sl);
            view.setButtonDrawable(drawable);
        }
    }

    /**
     * Falls back to 0, which as a color int is fully transparent, when the attribute is not set.
     */
    public static int resolveAttrColor(Context context, @AttrRes int attr) {
        return resolveAttrColorOr(context, attr, 0);
    }

    /**
     * Reads one attribute from the context's theme and returns def when it is not set; the
     * TypedArray is recycled in finally, so it is released even if getColor throws.
     */
    public static int resolveAttrColorOr(Context context, @AttrRes int attr, int def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, def);
        } finally {
            a.recycle();
        }
    }
}
