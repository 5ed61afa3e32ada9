/*
 * Shows a grid of shape icons, all tinted one preview color, and reports the tapped cell's
 * position to the hosting PictureStyleActivity through onShapeChanged. The icon resource ids come
 * from the arguments set by newInstance. When there are no arguments they fall back to
 * LockStyleConstants.lockStyleItemIcons. onCreate sets the host, inflater, color and ids, and the
 * fragment lifecycle runs it before onCreateView attaches the ShapeAdapter that reads them.
 */
package com.valrator.lockscreen.locker.activity;

import android.os.Bundle;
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

public class NumberShapeFragment extends android.support.v4.app.Fragment {

    /**
     * Cast in onCreate, so attaching this fragment to any other activity type throws
     * ClassCastException.
     */
    private PictureStyleActivity host;
    private int shapeColor;
    private int[] shapes = LockStyleConstants.lockStyleItemIcons;
    private LayoutInflater inflater;
    private GridView gridView;

    /**
     * The ids travel in the arguments bundle under SHAPE_ITEM and are read back through getArguments() in
     * a(Bundle).
     */
    public static NumberShapeFragment newInstance(int[] shapes) {
        NumberShapeFragment fragment = new NumberShapeFragment();
        Bundle bundle = new Bundle();
        bundle.putIntArray("SHAPE_ITEM", shapes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_number_shapes, container, false);
        gridView = (GridView)v.findViewById(R.id.number_shape);
        gridView.setAdapter(new ShapeAdapter());
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (PictureStyleActivity)getActivity();
        // getView inflates cells with this inflater, built from the application context, not with
        // the one onCreateView receives.
        inflater = LayoutInflater.from(host.getApplicationContext());
        shapeColor = host.getResources().getColor(R.color.picture_style_shape_preview_color);

        Bundle bundle = getArguments();
        // newInstance always stores SHAPE_ITEM, so an instance made there takes its ids from the
        // arguments.
        if (bundle != null) {
            shapes = bundle.getIntArray("SHAPE_ITEM");
        }
    }

    public class ShapeAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getShape(position);
        }

        @Override
        public int getCount() {
            return shapes.length;
        }

        public Integer getShape(int position) {
            // Boxes the drawable id at that position, which is also what getItem hands out.
            return shapes[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the stable id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            try {
                // A new cell is inflated and its holder stored as the view tag; a recycled cell
                // reuses the holder from its tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.item_grid_picture_style_shap, parent, false);
                    holder.icon = (ImageView) convertView.findViewById(R.id.item_iv);
                    holder.container = (LinearLayout) convertView.findViewById(R.id.item_layout);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.icon.setImageResource(shapes[position]);
                // The filter is applied on every bind, so each icon is drawn in the single preview
                // color whatever its own colors.
                holder.icon.setColorFilter(shapeColor);
                // A new listener is set on each bind so a recycled cell reports its current
                // position.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.onShapeChanged(position);

                    }
                });

            } catch (OutOfMemoryError ooe) {
                // If inflation itself fails, convertView is still null and that null is what this
                // method returns.
                Log.e("OutOfMemoryError", "" + ooe.getMessage());
            } catch (Exception e) {
                // The cell is returned as far as it was set up.
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            LinearLayout container;
        }
    }
}
