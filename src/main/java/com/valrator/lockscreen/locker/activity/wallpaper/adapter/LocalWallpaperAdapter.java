/*
 * Lists local wallpaper file paths in a RecyclerView, marking the selected one and, in delete
 * mode, offering a delete button on the other rows. Callers fill the list through getPaths and set
 * the selection and mode with setters. Taps go out through LocalWallpaperListener: selecting
 * reports the row's current position, and delete also passes its path. The adapter never drops a
 * path on its own; the caller has to call removeAt.
 */
package com.valrator.lockscreen.locker.activity.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.valrator.lockscreen.locker.R;

import java.util.ArrayList;

public class LocalWallpaperAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Returned as-is by getPaths, so callers change this list directly and must notify the adapter
     * themselves; only removeAt and setDeleteMode notify here.
     */
    private ArrayList<String> paths;
    /**
     * Defaults to 0. setSelectedPosition does not notify, so the check mark moves only when rows
     * are bound again.
     */
    private int selectedPos;
    private boolean deleteMode;
    private LocalWallpaperListener listener;

    public LocalWallpaperAdapter(Context context) {
        deleteMode = false;
        paths = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(LocalWallpaperListener listener) {
        this.listener = listener;
    }
    public ArrayList<String> getPaths() {
        return paths;
    }
    public void setSelectedPosition(int position) {
        selectedPos = position;
    }
    public void removeAt(int position) {
        // Out-of-range positions are ignored; otherwise the path is dropped and only that row is
        // animated out.
        if (position < paths.size()) {
            paths.remove(position);
            notifyItemRemoved(position);
        }
    }
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        // Rebinds every row so that the delete buttons show or hide at once.
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LocalWallpaperHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_wallpaper_local, parent, false);
        return new LocalWallpaperHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LocalWallpaperHolder) holder, position);
    }

    public void bindHolder(LocalWallpaperHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class LocalWallpaperHolder extends RecyclerView.ViewHolder {
        ImageView deleteButton;
        ImageView image;
        ImageView selectedMark;

        public LocalWallpaperHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.background_image);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_image);
            selectedMark = (ImageView) itemView.findViewById(R.id.select_image);
        }

        void bind(int position) {
            String path = paths.get(position);
            Glide.with(context).load(path).apply(new RequestOptions().centerCrop()).transition(new DrawableTransitionOptions().crossFade()).into(image);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (listener != null) {
                        // Reads the position at click time, not the bound one, so it stays correct
                        // after earlier rows were removed.
                        int position = getAdapterPosition();
                        listener.onItemSelect(position);
                    }
                }
            });
            // With selectedPos 2, only row 2 shows the mark; the other rows use INVISIBLE, which
            // keeps the mark's space in the layout.
            if (position == selectedPos) {
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.INVISIBLE);
            }
            // The first wallpaper and the selected one cannot be deleted
            if (!deleteMode || position == 0 || position == selectedPos) {
                deleteButton.setVisibility(View.INVISIBLE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition can be -1 while a row is being removed or re-laid
                        // out, and this check keeps that from reaching paths.get.
                        if (position >= 0 && position < paths.size()) {
                            String imagePath = paths.get(position);
                            listener.onItemDelete(position, imagePath);
                        }
                    }
                }
            });
        }
    }

    public interface LocalWallpaperListener {
        void onItemDelete(int position, String str);
        void onItemSelect(int position);
    }
}
