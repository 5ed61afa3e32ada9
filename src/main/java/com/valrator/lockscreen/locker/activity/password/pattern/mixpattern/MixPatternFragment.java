/*
 * Shows the stored patterns in a grid led by an add entry, and forwards each tap to
 * LockMixPatternActivity.onPatternSelected. loadPatterns reads PatternDao, seeding built-in
 * entries when storage is empty, refills the adapter and sets it on the grid. It runs from
 * onViewCreated and again when the activity asks. selectPattern appends one item. The host must be
 * a LockMixPatternActivity, because onCreate casts it.
 */
package com.valrator.lockscreen.locker.activity.password.pattern.mixpattern;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternDao;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.util.ArrayList;
import java.util.List;

public class MixPatternFragment extends Fragment {

    /**
     * Assigned in onViewCreated and used by loadPatterns.
     */
    private GridView gridView;
    private LockMixPatternActivity activity;
	private LayoutInflater layoutInflater;
	private PatternGridAdapter adapter;

    private PatternDao store;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (LockMixPatternActivity) getActivity();
	      // Inflater from the application context, used by the adapter to inflate grid cells.
	      layoutInflater = LayoutInflater.from(LockerApplication.getInstance());

        store = new PatternDao(getActivity());
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_mix_pattern, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = (GridView) view.findViewById(R.id.gv_mix_pattern);

        loadPatterns();
    }

    /**
     * The whole load is inside the try block, so any exception stops it silently.
     */
    public void loadPatterns() {
        try {
            List<PatternItem> items = store.queryAll();

            // When storage is null or empty, the four built-in entries are created and
            // persisted, so later loads read them back.
            if (items == null || (items != null && items.size() == 0)) {
                items = this.store.insertBuiltInPatterns();
            }

            // leading entry that opens the pattern manager
            PatternItem item = new PatternItem();
	          item.resourceType = -1;
            // The add entry is prepended after seeding, so it is never stored. For example, three
            // stored patterns give four cells, with the add entry at position 0.
            items.add(0, item);

            // Reusing the adapter means clearing first, so a reload replaces the list instead of
            // duplicating it.
            if (this.adapter != null) {
                this.adapter.clearPatterns();
            } else {
                this.adapter = new PatternGridAdapter();
            }

            this.adapter.addPatterns(items);

	          gridView.setAdapter(this.adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Appends the item as the last cell and refreshes the grid. No cell is marked as selected.
     */
    public void selectPattern(PatternItem item) {
        if (adapter != null) {
            adapter.addPattern(item);
        }
    }

    /**
     * Keeps its own list. addPatterns copies the given items into it, and each change notifies the
     * grid.
     */
    class PatternGridAdapter extends BaseAdapter {

	      List<PatternItem> items = new ArrayList<PatternItem>();

        public PatternGridAdapter() {
        }

        public void addPatterns(List<PatternItem> items) {
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        public void addPattern(PatternItem item) {
            this.items.add(item);
            this.notifyDataSetChanged();
        }

        public void clearPatterns() {
            this.items.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids shift when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PatternItemHolder holder = null;

            // A new cell stores its holder in the view tag, and recycled cells read the holder
            // back from that tag.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_grid_picture_style_shap, parent, false);
                holder = new PatternItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PatternItemHolder) convertView.getTag();
            }

	          final PatternItem item = this.items.get(position);

            // Local items index patternChristmasIcons by category, so category must be within that
            // array's range. Online items load through Glide from LockerUtils.getNormalPath with
            // center crop and a crossfade.
            if (item.resourceType == 1001) { // local
                holder.imageView.setImageResource(LockStyleConstants.patternChristmasIcons[item.category]);
            } else if (item.resourceType == 1002) { // online
	              com.bumptech.glide.Glide.with(MixPatternFragment.this)
			              .load(LockerUtils.getNormalPath(item.filePath, 1))
			              .apply(new com.bumptech.glide.request.RequestOptions().centerCrop())
			              .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(holder.imageView);
            } else if (item.resourceType == -1) {
                holder.imageView.setImageResource(R.drawable.pattern_add_small);
            }

            // The listener is set on every bind, so a recycled cell always reports the item it
            // shows now.
            holder.layout.setOnClickListener(new View.OnClickListener() {
		            @Override public void onClick(View v) {
			            activity.onPatternSelected(item);
		            }
	            });

            return convertView;
        }

        class PatternItemHolder {
            ImageView imageView;
            LinearLayout layout;

            public PatternItemHolder(View view){
                imageView= (ImageView) view.findViewById(R.id.item_iv);
                layout = (LinearLayout) view.findViewById(R.id.item_layout);
            }
        }
    }

}
