/*
 * Shows a grid with one cell per entry of LockStyleConstants.textColorIds and reports a chosen
 * color to a registered listener. onCreate caches the hosting BaseLockActivity and an
 * application-context inflater, which the inner adapter uses once onCreateView attaches it to the
 * grid, so onCreate must run first, as the fragment lifecycle ensures. A tap on a cell resolves
 * the color for that cell's resource id and passes it to the ShapeSelectListener, if one has been
 * set.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;

public class NumberShapeFragment extends Fragment {

    private LayoutInflater inflater;
    private BaseLockActivity host;
    private GridView shapeGrid;

    public static NumberShapeFragment newInstance() {
        return new NumberShapeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_number_shapes, container, false);
        shapeGrid = (GridView) v.findViewById(R.id.number_shape);
        ShapeAdapter adapter = new ShapeAdapter();
        shapeGrid.setAdapter(adapter);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value returned by getActivity() must be a BaseLockActivity, or this cast throws
        // ClassCastException.
        host = (BaseLockActivity) getActivity();
        inflater = LayoutInflater.from(host.getApplicationContext());
    }

    /**
     * Receives the color for each tapped cell; stays null until setShapeListener is called.
     */
    public ShapeSelectListener shapeListener;

    public void setShapeListener(ShapeSelectListener shapeListener) {
        this.shapeListener = shapeListener;
    }

    public class ShapeAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getShapeRes(position);
        }

        @Override
        public int getCount() {
            return LockStyleConstants.textColorIds.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated with a null parent and only when no recycled view is offered,
                // so one view can be bound to different positions over time.
                convertView = inflater.inflate(R.layout.item_grid_picture_style_shap, null);
            }

            final ImageView item = (ImageView) convertView.findViewById(R.id.item_iv);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes from the view's tag rather than the captured position,
                    // because the tag is rewritten on every bind below; a view first bound to 0
                    // and later to 5 therefore reports 5.
                    int index = (Integer) item.getTag();
                    // With no listener set, the tap is ignored.
                    if (shapeListener != null) {
                        shapeListener.onShapeSelected(host.getResources().getColor(LockStyleConstants.textColorIds[index]));
                    }
                }
            });
            item.setTag(position);
            item.setImageResource(getShapeRes(position));
            return convertView;
        }

        /**
         * The same id is shown as the cell's image and resolved to a color on click; an index
         * outside the array throws ArrayIndexOutOfBoundsException.
         */
        public Integer getShapeRes(int index) {
            return LockStyleConstants.textColorIds[index];
        }
    }

    public interface ShapeSelectListener {
        public void onShapeSelected(int color);
    }
}
