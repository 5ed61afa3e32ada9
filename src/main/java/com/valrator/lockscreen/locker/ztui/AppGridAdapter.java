/*
 * Feeds a RecyclerView grid of app icons that can be preceded by up to two native ad cells.
 * setApps loads the package names, and getItemCount adds the ad slots reserved at construction.
 * Each bind either shows an ad from the shared application ad list or loads icons through
 * NotificationAppScanner and picks the one for that cell. Clicks on app cells report an index into
 * the app list with the ad slots already subtracted, and getPackageName takes that index directly.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.applauncher.cache.AppLauncherItem;
import com.valrator.lockscreen.locker.activity.plugin.notification.NotificationAppScanner;
import com.valrator.lockscreen.locker.prefs.VipPrefs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String CLASS_NAME = AppGridAdapter.class.getCanonicalName();
    private OnAppClickListener listener;

    /**
     * Field initializers run before this body, so adList already refers to
     * LockerApplication.sAdList when adCount is computed below.
     */
    public AppGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        settings = new VipPrefs(this.context);

        // adCount is fixed here from the list size at construction, capped at the two ad
        // positions. When the switch is on, it stays 0 and no slots are reserved.
        if (!settings.isAdSwitchOn()) {
            adCount = Math.min(adList.size(), 2);
        }
        notificationPlugin = NotificationAppScanner.getInstance(this.context);
    }

    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds both collections from scratch, so a repeated call replaces the apps instead of
     * appending to them. packageNames keeps every entry in order, duplicates included. packageSet
     * keeps each package once in first-seen order, so the input a, b, a gives three list entries
     * and two set entries.
     */
    public void setApps(ArrayList<AppLauncherItem> apps) {
        packageNames.clear();
        packageSet.clear();
        for (int i = 0; i < apps.size(); i++) {
            packageNames.add(apps.get(i).pkgName);
        }
        for(int i = 0; i <packageNames.size(); i++) {
            packageSet.add(packageNames.get(i));
        }
    }

    /**
     * Takes an app index, not an adapter position: pass the value delivered to onAppClick, which
     * already has the ad slots removed. Any index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public String getPackageName(int position){
        return packageNames.get(position);
    }

    private NotificationAppScanner notificationPlugin;
    private ArrayList<String> packageNames = new ArrayList<>();
    private Set<String> packageSet = new LinkedHashSet<>();
    private LayoutInflater inflater;
    private Context context;
    private VipPrefs settings;
    private int adCount;
    private List<com.pingstart.adsdk.model.NativeAd> adList = LockerApplication.sAdList;

    @Override
    public int getItemCount() {
        // Example: five apps and two reserved ad slots give seven cells, with positions 0 and 1
        // for ads and 2 to 6 for apps.
        return packageNames.size() + adCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves ad and app cells alike, and bindItem turns the ad badge on or off for
        // each position.
        View view = inflater.inflate(R.layout.app_grid_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppViewHolder holder = (AppViewHolder) viewHolder;
        holder.bindItem(position);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public ImageView adImageView;

        public AppViewHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.app_logo);
            adImageView = (ImageView) itemView.findViewById(R.id.app_ad_img);
        }

        public void bindItem(final int position) {
            // The ad branch takes only positions 0 and 1, only inside the reserved count, and only
            // while the switch is still off. The preference is read again on every bind, so
            // turning the switch on after construction sends reserved slots to the blanking path
            // below.
            if (adCount > 0 && position <= 1 && position < adCount
                    && !new VipPrefs(context).isAdSwitchOn()) {
                com.pingstart.adsdk.model.NativeAd nativeAd = adList.get(position);
                // Glide fetches the icon image into logoView, then the mediation SDK's bindView is
                // given the same ad and view.
                com.bumptech.glide.Glide.with(context).load(nativeAd.getIconUrl()).into(logoView);
                com.talvivia.android.mediation.sdk.ads.nativead.NativeAd.getInstance().bindView(nativeAd, logoView);
                logoView.setVisibility(View.VISIBLE);
                adImageView.setVisibility(View.VISIBLE);
            } else {
                adImageView.setVisibility(View.GONE);
                // A reserved ad slot that the ad branch rejected is left empty and unclickable
                // instead of showing an app, which keeps app indices equal to position minus
                // adCount.
                if (position < adCount) {
                    logoView.setImageDrawable(null);
                    logoView.setOnClickListener(null);
                    return;
                }
                try {
                    // Icons for the whole packageSet are reloaded on every bind, then indexed by
                    // position minus the ad slots. If anything throws, the holder is cleared.
                    List<Drawable> icons = new ArrayList<>();
                    notificationPlugin.loadIcons(icons, packageSet);
                    // Example: adCount 2 and position 4 read icon 2. An index past the end of the
                    // loaded list throws, and the catch below then clears the cell.
                    if (icons.get(position - adCount) != null) {
                        logoView.setImageDrawable(icons.get(position - adCount));
                        logoView.setVisibility(View.VISIBLE);
                        logoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    // position is final and captured, so the reported index is the
                                    // one this holder was bound with.
                                    listener.onAppClick(position - adCount);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(CLASS_NAME, "Failed to bind app icon", e);
                    logoView.setImageDrawable(null);
                    logoView.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Receives the app index, which is the adapter position minus adCount.
     */
    public interface OnAppClickListener {
        void onAppClick(int position);
    }
}
