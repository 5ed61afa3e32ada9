package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valrator.lockscreen.locker.R;

/**
 * Stand-in for the DragSortListView library widget, which no registry serves: a ListView whose
 * rows are dragged by the view with id drag_handle_id (XML) and dropped on another row, reported
 * as drop(from, to), and removed by a tap on the view with id click_remove_id, reported as
 * remove(which). The adapter makes the change. Only the members the app calls are here.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private final int dragHandleId;
    private final int clickRemoveId;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private int dragFrom = INVALID_POSITION;
    private int removeAt = INVALID_POSITION;
    private View dragView;
    private float downY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
        dragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
        clickRemoveId = a.getResourceId(R.styleable.DragSortListView_click_remove_id, 0);
        a.recycle();
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragFrom = INVALID_POSITION;
                removeAt = INVALID_POSITION;
                int position = pointToPosition((int) x, (int) y);
                if (position != INVALID_POSITION) {
                    View row = getChildAt(position - getFirstVisiblePosition());
                    if (dropListener != null && touches(row, dragHandleId, x, y)) {
                        dragFrom = position;
                        dragView = row;
                        downY = y;
                        return true;
                    }
                    if (removeListener != null && touches(row, clickRemoveId, x, y)) {
                        removeAt = position;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragFrom != INVALID_POSITION) {
                    dragView.setTranslationY(y - downY);
                    return true;
                }
                if (removeAt != INVALID_POSITION) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragFrom != INVALID_POSITION) {
                    dragView.setTranslationY(0);
                    int from = dragFrom;
                    dragFrom = INVALID_POSITION;
                    dropListener.drop(from, dropPosition(x, y));
                    return true;
                }
                if (removeAt != INVALID_POSITION) {
                    int which = removeAt;
                    removeAt = INVALID_POSITION;
                    if (pointToPosition((int) x, (int) y) == which) {
                        removeListener.remove(which);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragView != null) {
                    dragView.setTranslationY(0);
                }
                dragFrom = INVALID_POSITION;
                removeAt = INVALID_POSITION;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The row under the finger; above or below the rows, the first or last one shown. */
    private int dropPosition(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            position = getChildCount() > 0 && y < getChildAt(0).getTop()
                    ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        return position;
    }

    private boolean touches(View row, int id, float x, float y) {
        View target = id == 0 ? null : row.findViewById(id);
        if (target == null || !target.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        target.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(target, rect);
        return rect.contains((int) x, (int) y);
    }
}
