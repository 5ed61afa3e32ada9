/*
 * Shows a grid of nine images from a directory and reports a tapped cell's image paths to the
 * host. The directory path comes through the argument bundle built by newInstance. onCreateView
 * calls loadPictures before attaching the adapter. loadPictures fills two parallel arrays only
 * when the directory holds exactly 18 entries: one from LockerUtils.getNormalPath and one from
 * getPressedPath, for indexes 1 to 9. Cells load the first array's image with Glide, and a click
 * passes both paths at that position to onPictureSelected.
 */
package com.valrator.lockscreen.locker.activity.password.pattern;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.io.File;

/**
 * 本地的图形密码
 */

public class PicturePatternFragment extends Fragment {

    /**
     * Paths from getNormalPath, one per cell; this is null when the directory did not qualify.
     */
    private String[] imagePaths;
    /**
     * Paths from getPressedPath, parallel to imagePaths by index.
     */
    private String[] imageNames;

    private String path;
    private GridView grid;
    private PatternPickerCallback listener;
    private LayoutInflater inflater;

    /**
     * The key is named "EXTRA_CATEGORY" but holds the directory path string here.
     */
    public static PicturePatternFragment newInstance(String path) {
        Bundle args = new Bundle();
        args.putString("EXTRA_CATEGORY", path);

        PicturePatternFragment fragment = new PicturePatternFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The object returned by getActivity() must be a PatternPickerCallback or this cast throws. Cell
        // inflation uses its application context.
        listener = (PatternPickerCallback) getActivity();
        inflater = LayoutInflater.from(listener.getApplicationContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            path = bundle.getString("EXTRA_CATEGORY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_number_shapes, container, false);
        loadPictures();
        grid = (GridView) view.findViewById(R.id.number_shape);
        grid.setAdapter(new PictureAdapter());
        return view;
    }

    /**
     * If the path is null or empty, is missing, is not a directory, or its entry count is anything
     * other than 18, both arrays stay null and the grid shows no cells.
     */
    private void loadPictures() {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                int count = file.listFiles().length;
                if (count == 18) {
                    imagePaths = new String[9];
                    // Loop values 1 to 9 map to array slots 0 to 8, so i=1 lands at index 0.
                    for (int i = 1; i <= 9; i++) {
                        String name = LockerUtils.getNormalPath(path, i);
                        imagePaths[i - 1] = name;
                    }

                    imageNames = new String[9];
                    for (int i = 1; i <= 9; i++) {
                        String name = LockerUtils.getPressedPath(path, i);
                        imageNames[i - 1] = name;
                    }
                }
            }
        }
    }

    private class PictureAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array yields zero cells, so getView never indexes a null array.
            return imagePaths == null ? 0 : imagePaths.length;
        }

        @Override
        public Object getItem(int position) {
            return imagePaths == null ? null : imagePaths[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                PictureViewHolder holder;
                if (convertView == null) {
                    holder = new PictureViewHolder();
                    convertView = inflater.inflate(R.layout.item_grid_picture_style_shap,
                            parent, false);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.item_iv);
                    holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                    convertView.setTag(holder);
                } else {
                    holder = (PictureViewHolder) convertView.getTag();
                }
                // Glide is bound to this fragment so its requests follow the fragment's lifecycle;
                // it center-crops the image into the cell and cross-fades it in.
                com.bumptech.glide.Glide.with(PicturePatternFragment.this)
                		.load(imagePaths[position])
                		.apply(new com.bumptech.glide.request.RequestOptions().centerCrop())
                		.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(holder.imageView);

                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the normal and pressed paths from the same index as one matching
                        // pair.
                        listener.onPictureSelected(imagePaths[position], imageNames[position]);
                    }
                });
            } catch (Exception e) {

            } catch (OutOfMemoryError e) {
                Log.e("OutOfMemoryError", "" + e.getMessage());
            }

            return convertView;
        }

        private class PictureViewHolder {
            ImageView imageView;
            LinearLayout layout;
        }
    }

}
