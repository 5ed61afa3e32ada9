/*
 * Shows a grid of icon drawables for one category taken from LockStyleConstants.normalIconSets,
 * and reports a tapped cell back to the host. The category arrives through the argument bundle
 * built by newInstance. onCreate caches the host callback and an inflater. onCreateView then loads
 * the icon array and attaches the adapter, so the adapter always sees a filled array. A click on a
 * cell calls onShapeSelected with the category and the cell position.
 */
package com.valrator.lockscreen.locker.activity.password.pattern;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;

/**
 * 数字形状
 */

public class NumberShapeFragment extends Fragment {

    /**
     * Drawable resource ids for the current category, filled by loadShapes before the adapter is
     * attached.
     */
    private int[] shapes;
    /**
     * Used only when the fragment has no argument bundle at all.
     */
    private int category = 2;

    private GridView grid;
    private PatternPickerCallback listener;
    private LayoutInflater inflater;

    /**
     * The category is stored under "EXTRA_CATEGORY" and read back in onCreate, so it also survives
     * the framework recreating the fragment.
     */
    public static NumberShapeFragment newInstance(int category) {
        Bundle args = new Bundle();
        args.putInt("EXTRA_CATEGORY", category);

        NumberShapeFragment fragment = new NumberShapeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The object returned by getActivity() must be a PatternPickerCallback, otherwise this cast throws
        // ClassCastException. Cell inflation uses its application context.
        listener = (PatternPickerCallback) getActivity();
        inflater = LayoutInflater.from(listener.getApplicationContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the bundle exists but lacks the key, getInt yields 0, not the default of 2.
            category = bundle.getInt("EXTRA_CATEGORY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_number_shapes, container, false);
        loadShapes();
        grid = (GridView) view.findViewById(R.id.number_shape);
        grid.setAdapter(new NumberShapeAdapter());
        return view;
    }

    /**
     * The category indexes straight into normalIconSets, so a value outside its range throws here,
     * during onCreateView.
     */
    private void loadShapes() {
        shapes = LockStyleConstants.normalIconSets[category];
    }

    private class NumberShapeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shapes.length;
        }

        @Override
        public Object getItem(int position) {
            return shapes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a recycled cell reuses the holder kept in its tag, so
         * findViewById runs only once per inflated cell.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                ShapeViewHolder holder;
                if (convertView == null) {
                    holder = new ShapeViewHolder();
                    convertView = inflater.inflate(R.layout.item_grid_picture_style_shap,
                            parent, false);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.item_iv);
                    holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                    convertView.setTag(holder);
                } else {
                    holder = (ShapeViewHolder) convertView.getTag();
                }
                holder.imageView.setImageResource(shapes[position]);
                // A new listener is set on every bind because recycled cells show different
                // positions, and an old listener would report the wrong index.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onShapeSelected(category, position);
                    }
                });
            } catch (Exception e) {

            } catch (OutOfMemoryError e) {
                Log.e("OutOfMemoryError", "" + e.getMessage());
            }
            return convertView;
        }

        /**
         * Caches a cell's child views and is stored as that cell's tag.
         */
        private class ShapeViewHolder {
            ImageView imageView;
            LinearLayout layout;
        }
    }

}
