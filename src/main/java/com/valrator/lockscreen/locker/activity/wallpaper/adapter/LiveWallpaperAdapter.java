/*
 * Supplies the online wallpaper grid on top of BaseListAdapter, giving every data row a
 * LiveWallpaperHolder whose image Glide loads. Taps go to the adapter's own onClick, which reads
 * the row position from the view tag and passes it to the listener. The base class's loadMore hook
 * is forwarded to listener.onLoadMore, which in the grid fragment requests the next page.
 */
package com.valrator.lockscreen.locker.activity.wallpaper.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseListAdapter;
import com.valrator.lockscreen.locker.activity.wallpaper.online.WallpaperItem;
import com.valrator.lockscreen.locker.utils.LockerUtils;

public class LiveWallpaperAdapter extends BaseListAdapter implements View.OnClickListener {
    private LiveWallpaperListener   listener;
    /**
     * Passed to Glide.with, so image loads follow this fragment's lifecycle.
     */
    private Fragment fragment;

    public LiveWallpaperAdapter(Context context, Fragment fragment, LiveWallpaperListener listener) {
        super(context);
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored: every data row is built from item_wallpaper_live.
        return createHolder(parent, viewType);
    }

    public LiveWallpaperHolder createHolder(ViewGroup parent, int viewType) {
        LiveWallpaperHolder holder = new LiveWallpaperHolder(inflateLayout(R.layout.item_wallpaper_live, parent));
        return holder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LiveWallpaperHolder) holder, position);
    }

    public void bindHolder(LiveWallpaperHolder holder, int position) {
        // Assumes each item in the base list is a WallpaperItem.
        WallpaperItem item = (WallpaperItem) getItem(position);
        holder.bind(item, position);
    }

    @Override
    protected void loadMore() {
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void onClick(View view) {
        if (listener != null) {
            // The tag is the position stored during the last bind. For example, a tap on the
            // fourth cell sends 3 to onItemClick.
            listener.onItemClick((Integer) view.getTag());
        }
    }

    public class LiveWallpaperHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public LiveWallpaperHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.wallpaper_image);
        }

        public void bind(WallpaperItem item, int position) {
            // The position is read back in onClick
            itemView.setTag(position);
            itemView.setOnClickListener(LiveWallpaperAdapter.this);
            // The resized image path is cropped to fill the cell, cached on disk with the ALL
            // strategy, and faded in when it loads.
            Glide.with(fragment).load(LockerUtils.getResizedWallpaperPath(item)).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).transition(
                    new DrawableTransitionOptions().crossFade()).into(new DrawableImageViewTarget(image));
        }
    }

    public interface LiveWallpaperListener {
        void onItemClick(int position);

        void onLoadMore();
    }
}
