package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. It shows offset * 2 + 1 rows; the middle row is the selection.
 * Empty rows pad both ends, so indices passed to the listener count them: with offset 1 the first
 * item is reported as index 1. When the wheel stops it snaps to the nearest row and reports it.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int SETTLE_DELAY_MS = 50;

    private final LinearLayout itemLayout;
    private final List<String> items = new ArrayList<>();
    private final int itemHeight;
    private int offset = 1;
    /** Index in items, padding rows included. */
    private int selectedIndex = 1;
    private boolean selectionPending;
    private OnWheelViewListener listener;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            int row = Math.round(y / (float) itemHeight);
            if (y != row * itemHeight) {
                // The snap scrolls again; the check after it reports the row.
                smoothScrollTo(0, row * itemHeight);
                return;
            }
            selectedIndex = row + offset;
            highlight(selectedIndex);
            if (listener != null && selectedIndex < items.size()) {
                listener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemLayout);
    }

    /** Rows shown above and below the selection; set it before setItems. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        itemLayout.removeAllViews();
        for (String item : items) {
            TextView row = new TextView(getContext());
            row.setText(item);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            row.setSingleLine(true);
            itemLayout.addView(row, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        highlight(selectedIndex);
        requestLayout();
    }

    /** Selects items.get(position) of the list given to setItems (padding not counted). */
    public void setSeletion(int position) {
        selectedIndex = position + offset;
        selectionPending = true;
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (selectionPending) {
            // Scrolling only works once the rows have a size, so the selection waits for layout.
            selectionPending = false;
            scrollTo(0, (selectedIndex - offset) * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        highlight(Math.round(t / (float) itemHeight) + offset);
        removeCallbacks(settle);
        postDelayed(settle, SETTLE_DELAY_MS);
    }

    private void highlight(int index) {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            ((TextView) itemLayout.getChildAt(i)).setTextColor(i == index ? Color.DKGRAY : Color.LTGRAY);
        }
    }
}
