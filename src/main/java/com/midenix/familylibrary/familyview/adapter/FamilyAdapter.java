package com.midenix.familylibrary.familyview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.midenix.familylibrary.R;
import com.midenix.familylibrary.data.model.AppInfo;
import com.midenix.familylibrary.util.AppIntentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the family apps. Tapping a row opens the app when it is installed, otherwise its store
 * page.
 */
public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.AppViewHolder> {

    /**
     * Marks the host of the list; the adapter calls nothing on it.
     */
    public interface AdapterCallback {
    }

    private final Context context;
    private List<AppInfo> apps = new ArrayList<>();
    private AdapterCallback callback;

    public FamilyAdapter(Context context) {
        this.context = context;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.family_list_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final AppInfo app = apps.get(position);
        holder.titleView.setText(app.getTitle());
        holder.descriptionView.setText(app.getDescription());
        Glide.with(context).load(app.getIconUrl()).into(holder.iconView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppIntentHelper.isAppInstalled(context, app.getPackageName())) {
                    AppIntentHelper.launchApp(context, app.getPackageName());
                } else {
                    AppIntentHelper.openAppStore(context, app.getLink(), app.getPackageName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;
        final TextView descriptionView;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.family_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.family_item_title);
            descriptionView = (TextView) itemView.findViewById(R.id.family_item_description);
        }
    }
}
