/*
 * Shows a grid of shape images for the hosting PictureStyleActivity and reports taps back to it.
 * ShapeAdapter takes its cell count and drawable ids from LockStyleConstants.textColorIds, and
 * each cell's click passes that cell's grid position, not its drawable id, to host.selectShape.
 */
package com.valrator.lockscreen.locker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;

public class ShapePickerFragment extends Fragment {

    private PictureStyleActivity host;
    private GridView gridView;
    private LayoutInflater inflater;

    public static ShapePickerFragment newInstance() {
        return new ShapePickerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (PictureStyleActivity)getActivity();
        // Grid cells are inflated with this application-context inflater, made once here;
        // onCreateView uses the inflater it is handed instead.
        inflater = LayoutInflater.from(host.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_number_shapes, container, false);
        gridView = (GridView) v.findViewById(R.id.number_shape);
        gridView.setAdapter(new ShapeAdapter());
        return v;
    }

    public class ShapeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // One cell per entry, which keeps every position passed to getShapeResource inside the
            // array.
            return LockStyleConstants.textColorIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the drawable id boxed as an Integer.
            return getShapeResource(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ShapeViewHolder holder;
            // A new cell caches its image and layout views in a tag, so a recycled cell skips
            // findViewById.
            if (convertView == null) {
                holder = new ShapeViewHolder();
                convertView = inflater.inflate(R.layout.item_grid_picture_style_shap, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_iv);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ShapeViewHolder) convertView.getTag();
            }
            holder.imageView.setTag(position);
            holder.imageView.setImageResource(getShapeResource(position));
            // The click listener is replaced on every bind because a recycled cell can now stand
            // for a different position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.selectShape(position);
                }
            });
            return convertView;
        }

        private class ShapeViewHolder {
            ImageView imageView;
            LinearLayout itemLayout;
        }

        public Integer getShapeResource(int position) {
            // A position outside the array throws ArrayIndexOutOfBoundsException; the grid only
            // asks for positions below getCount.
            return LockStyleConstants.textColorIds[position];
        }
    }
}
