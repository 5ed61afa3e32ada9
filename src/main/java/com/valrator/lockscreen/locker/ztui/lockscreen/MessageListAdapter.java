/*
 * Feeds the lock screen's message cards into a RecyclerView, with one LockScreenCallback per card
 * in the messages list. getItemViewType turns each message's type into a view type, which picks
 * both the layout in onCreateViewHolder and the binder in onBindViewHolder. addMessage merges a
 * new message into an existing card of the same package or appends it. The swipe and move
 * callbacks open, dismiss or reorder cards and send broadcasts for the rest of the app. The
 * messages list is the only shared state: every change to it is followed by the matching notify
 * call, so adapter positions keep indexing the same message.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivia.android.ads.NativeAdViewLoader;
import com.talvivia.android.mediation.sdk.common.AdDialogHelper;
import com.talvivia.android.mediation.sdk.common.view.ViewCallback;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.LockScreenCallback;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.VipPrefs;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.utils.AppListUtils;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.BitmapRecycleImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 锁屏消息Adapter
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeActionListener {
    /**
     * Created once in the constructor from the adapter's context and reused to inflate every card
     * layout.
     */
    private LayoutInflater inflater;
    /**
     * Ordered backing list in which index equals adapter position; the newest or newest-merged
     * card is always at the end.
     */
    private ArrayList<LockScreenCallback> messages;
    private Context context;
    /**
     * Holds the preview image URLs that bindWallpaperHolder and bindStyleHolder load into the
     * three image slots.
     */
    private AppPrefs prefsStore;
    public BasedPrefs appDataManager;
    private boolean hasAdMessage;
    private boolean adLoading = false;

    /**
     * The context passed here is kept for the adapter's whole life: it inflates layouts, reads
     * prefs, sends every broadcast and resolves app icons in the holder constructors.
     */
    public MessageListAdapter(Context context) {
        this.context = context;
        messages = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
        prefsStore = new AppPrefs(this.context);
        appDataManager = new BasedPrefs(LockerApplication.getInstance());
    }

    /**
     * Types 0 and 3 share CommonViewHolder but use different layouts, while types 5 and 6 share
     * both layout and holder and differ only in how they are bound. getItemViewType only returns 0
     * to 6, so each call lands in one of these cases.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_message_layout, parent,
                        false);
                viewHolder = new CommonViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_message_ads_layout, parent,
                        false);
                viewHolder = new AdViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_message_notification_layout,
                        parent, false);
                viewHolder = new NotificationViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_message_weather_layout,
                        parent, false);
                viewHolder = new CommonViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_message_clear_mobile_layout,
                        parent, false);
                viewHolder = new AppIconsViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.item_message_updated_layout,
                        parent, false);
                viewHolder = new ImageMessageViewHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.item_message_updated_layout,
                        parent, false);
                viewHolder = new ImageMessageViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * The switch uses the same view type as onCreateViewHolder, so each cast matches the holder
     * built for that position. A null message leaves a recycled holder showing its earlier
     * content.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LockScreenCallback message = messages.get(position);
        if (message != null) {
            switch (getItemViewType(position)) {
                case 0:
                case 3:
                    bindMessageHolder((CommonViewHolder) holder, message);
                    break;
                case 1:
                    bindAdHolder((AdViewHolder) holder, message);
                    break;
                case 2:
                    bindNotificationHolder((NotificationViewHolder) holder,
                            message);
                    break;
                case 4:
                    bindAppIconsHolder((AppIconsViewHolder) holder, message);
                    break;
                case 5:
                    bindWallpaperHolder((ImageMessageViewHolder) holder, message);
                    break;
                case 6:
                    bindStyleHolder((ImageMessageViewHolder) holder, message);
                    break;
            }
        }
    }

    /**
     * Does nothing at all when the ad switch is on. Without adInfo, a new native ad is requested
     * on every bind and placed into adDetail when it arrives. With adInfo, the holder's own
     * AdDialogHelper shows it, using the shared LockScreenManager.adManager as banner source.
     */
    private void bindAdHolder(final AdViewHolder holder, LockScreenCallback message) {
        if (!new VipPrefs(context).isAdSwitchOn()) {
            if (message.adInfo == null) {
                NativeAdViewLoader adNative = new NativeAdViewLoader(context);
                adNative.setListener(new NativeAdViewLoader.Listener() {
                    @Override
                    public void onAdViewLoaded(View view) {
                        // A recycled holder may still hold a previous ad view, so the container is
                        // emptied first and keeps exactly one ad.
                        if (holder.adDetail.getChildCount() > 0) {
                            holder.adDetail.removeAllViews();
                        }
                        holder.adDetail.addView(view);
                    }

                    @Override
                    public void onAdError(String error) {

                    }

                    @Override
                    public void onAdClicked() {
                        // Tapping the native ad dismisses the lock screen.
                        LockScreenManager.getInstance(context).dismissLockScreen();
                    }
                });
                adNative.loadAd();
            } else {
                final AdDialogHelper dialog = holder.getAdView();
                if (dialog != null) {
                    dialog.setBannerAd(LockScreenManager.adManager);
                    dialog.setViewCallback(new ViewCallback() {
                        @Override
                        public void onViewReady(String tag, final ViewGroup adView) {
                            // The analytics event below is logged on every callback, whatever
                            // the page.
                            Analytics2.logEvent(context,
                                    "锁屏桌面功能点击",
                                    "点击入口",
                                    "锁屏页广告展示");
                        }
                    });
                    // Renders message.adInfo into holder.adDetail using the
                    // item_message_ads_contain layout.
                    dialog.showAd(message.adInfo, holder.adDetail, R.layout.item_message_ads_contain);
                }
            }
        }
    }

    /**
     * notification
     */
    private void bindNotificationHolder(NotificationViewHolder holder,
                                        LockScreenCallback message) {
        // Only title and content come from the message. The icons were gathered and their image
        // views added once, when the holder was created, and binding only hands each view its
        // drawable. Weight 1 spreads the icons evenly across the row.
        holder.title.setText(message.title);
        holder.content.setText(message.content);
        for (int i = 0; i < holder.icons.size(); i++) {
            // Child i always exists: the constructor added one BitmapRecycleImage per entry of
            // icons, and addView without params gives each child LinearLayout.LayoutParams, so the
            // cast below holds. With 3 icons, children 0 to 2 get drawables 0 to 2.
            BitmapRecycleImage imageView = (BitmapRecycleImage) holder.appIcon.getChildAt(i);
            imageView.setImageDrawable(holder.icons.get(i));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params.weight = 1;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * app icons
     */
    private void bindAppIconsHolder(AppIconsViewHolder holder,
                                    LockScreenCallback message) {
        // The icon is cleared when the message has none, so a recycled holder does not keep the
        // previous card's drawable.
        if (message.icon != null) {
            holder.icon.setImageDrawable(message.icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(message.title);
        holder.content.setText(message.content);
        holder.time.setText(LockerUtils.formatHourMinute(message.getTime()));
        // Indices 0 to 3 fill the first row's child i and indices 4 to 7 fill the second row's
        // child i - 4. With 6 icons, i = 5 goes to appIconsTwo child 1. The constructor caps icons
        // at 8, so no index is skipped.
        for (int i = 0; i < holder.icons.size(); i++) {
            if (i < 4) {
                BitmapRecycleImage iconView = (BitmapRecycleImage) holder.appIconsOne.getChildAt(i);
                iconView.setImageDrawable(holder.icons.get(i));
            } else if (i < 8) {
                BitmapRecycleImage iconView = (BitmapRecycleImage) holder.appIconsTwo.getChildAt(i - 4);
                iconView.setImageDrawable(holder.icons.get(i));
            }
        }
    }

    /**
     * common holder
     */
    private void bindMessageHolder(CommonViewHolder holder,
                                   LockScreenCallback message) {
        // A live bitmap wins over the drawable icon. A recycled bitmap is passed over because
        // drawing one throws, and after recycleBitmaps the bitmap field is null, so the card falls
        // back to message.icon.
        holder.title.setText(message.title);
        holder.content.setText(message.content);
        holder.time.setText(LockerUtils.formatHourMinute(message.getTime()));
        if (message.bitmap != null && !message.bitmap.isRecycled()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageBitmap(message.bitmap);
        } else if (message.icon != null) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(message.icon);
        } else {
            // In this branch only the drawable is cleared; the visibility stays whatever the
            // recycled holder last had.
            holder.icon.setImageDrawable(null);
        }
    }

    /**
     * wallpaper holder
     */
    private void bindWallpaperHolder(ImageMessageViewHolder holder,
                                     LockScreenCallback message) {
        // Like the common card, it shows icon, title, content and hour-minute time, then fills
        // three image slots from stored URLs. A missing key yields an empty string, and that is
        // what gets passed to Glide.
        if (message.icon != null) {
            holder.icon.setImageDrawable(message.icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(message.title);
        holder.content.setText(message.content);
        holder.time.setText(LockerUtils.formatHourMinute(message.getTime()));
        String imageOnePath = prefsStore.getString(
                "LATEST_WALLPAPER_URL_ONE", "");
        String imageTwoPath = prefsStore.getString(
                "LATEST_WALLPAPER_URL_TWO", "");
        String imageThreePath = prefsStore.getString(
                "LATEST_WALLPAPER_URL_THREE", "");
        // DiskCacheStrategy.NONE keeps Glide from writing these images to its disk cache,
        // centerCrop fills each slot by cropping, and crossFade fades the loaded image in over the
        // old one.
        com.bumptech.glide.Glide.with(context).load(imageOnePath)
                .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerCrop())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(holder.imageOne);
        com.bumptech.glide.Glide.with(context).load(imageTwoPath)
                .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerCrop())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(holder.imageTwo);
        com.bumptech.glide.Glide.with(context).load(imageThreePath)
                .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerCrop())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(holder.imageThree);

    }

    /**
     * style holder
     */
    private void bindStyleHolder(ImageMessageViewHolder holder,
                                 LockScreenCallback message) {
        // Identical to bindWallpaperHolder except that the three URLs come from the style preview
        // keys. Cards of types 5 and 6 therefore look alike and differ only in which images they
        // show.
        if (message.icon != null) {
            holder.icon.setImageDrawable(message.icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.title.setText(message.title);
        holder.content.setText(message.content);
        holder.time.setText(LockerUtils.formatHourMinute(message.getTime()));
        String imageOnePath = prefsStore
                .getString(
                        "LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_ONE",
                        "");
        String imageTwoPath = prefsStore
                .getString(
                        "LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_TWO",
                        "");
        String imageThreePath = prefsStore
                .getString(
                        "LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_THREE",
                        "");
        com.bumptech.glide.Glide.with(context).load(imageOnePath)
                .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerCrop())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(holder.imageOne);
        com.bumptech.glide.Glide.with(context).load(imageTwoPath)
                .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerCrop())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(holder.imageTwo);
        com.bumptech.glide.Glide.with(context).load(imageThreePath)
                .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).centerCrop())
                .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade()).into(holder.imageThree);

    }

    /**
     * Frees every message's bitmap and nulls the field, so later binds of common cards fall back
     * to the drawable icon. A holder still on screen with one of these bitmaps would then draw a
     * recycled bitmap, so this belongs after the list is no longer shown.
     */
    public void recycleBitmaps() {
        for (int i = 0; i < messages.size(); i++) {
            LockScreenCallback message = messages.get(i);
            if (message.bitmap != null) {
                message.bitmap.recycle();
                message.bitmap = null;
            }
        }
    }

    /**
     * layout status
     */
    @Override
    public int getItemViewType(int position) {
        // Message types 1 to 6 map to the view type of the same number. Every other value,
        // including 0 and negatives, becomes 0, the common card. A message of type 7 therefore
        // renders with item_message_layout.
        int viewType = 0;
        LockScreenCallback message = messages.get(position);
        switch (message.getType()) {
            case 1:
                viewType = 1;
                break;
            case 2:
                viewType = 2;
                break;
            case 3:
                viewType = 3;
                break;
            case 4:
                viewType = 4;
                break;
            case 5:
                viewType = 5;
                break;
            case 6:
                viewType = 6;
                break;
            default:
                break;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Removes the cards of the package, or the card whose id or notification key is the given one
     * (the delete broadcasts carry the notification's id, the panel its key).
     */
    public void removeByPackage(String packageName) {
        // The argument is matched against package name, id and notification key, so one call can
        // remove several cards. It must not be null, since equals is called on it. Walking from
        // the end means a removal never shifts an index still to be visited: with matches at 1 and
        // 3, removing 3 first leaves index 1 in place.
        for (int i = messages.size() - 1; i >= 0; i--) {
            LockScreenCallback message = messages.get(i);
            if (packageName.equals(message.getPackageName()) || packageName.equals(message.getId())
                    || packageName.equals(message.getKey())) {
                messages.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * add the lock screen message
     */
    public void addMessage(LockScreenCallback message) {
        // hasAdMessage is set once an ad message arrives and is never reset here.
        if (message.getType() == 1) {
            hasAdMessage = true;
        }
        boolean added = false;
        // An existing card with the same package is merged with the new message unless the new
        // message comes from the app's own package. For packages in chatPackages, the titles must
        // also be equal, so chat messages with different titles stay separate cards. The added
        // flag stops the loop after the first merge, so at most one card is merged.
        for (int i = 0; !added && i < messages.size(); i++) {
            LockScreenCallback temp = messages.get(i);
            if (temp.getPackageName().equals(message.getPackageName())
                    && !"com.valrator.lockscreen.locker".equals(message.packageName)) {
                if (LockerUtils.chatPackages.contains(message.packageName)) {
                    if (temp.title.equals(message.title)) {
                        // The old card's bitmap is freed and nulled before temp.update(message)
                        // merges in the new data.
                        if (temp.bitmap != null) {
                            temp.bitmap.recycle();
                            temp.bitmap = null;
                        }
                        messages.remove(i);
                        notifyItemRemoved(i);
                        temp.update(message);
                        // The merged card moves to the end. With 5 cards and a match at index 1,
                        // the removal leaves 4 cards, the add lands at index 4, and
                        // notifyItemInserted(4) reports it.
                        messages.add(messages.size(), temp);
                        notifyItemInserted(messages.size() - 1);
                        added = true;
                    }
                } else {
                    if (temp.bitmap != null) {
                        temp.bitmap.recycle();
                        temp.bitmap = null;
                    }
                    messages.remove(i);
                    notifyItemRemoved(i);
                    temp.update(message);
                    messages.add(messages.size(), temp);
                    notifyItemInserted(messages.size() - 1);
                    added = true;
                }
            }
        }
        // When nothing was merged, the message becomes a new card at the end of the list.
        if (!added) {
            messages.add(messages.size(), message);
            notifyItemInserted(messages.size() - 1);
        }
    }

    /**
     * Ad cards with an ad manager present perform the ad's click. Any other card broadcasts an
     * item click with its package name. Types 3 and 4 are then also removed and a delete broadcast
     * is sent for them; all other cards stay in the list after being opened.
     */
    @Override
    public void onSwipedRight(RecyclerView.ViewHolder holder, int position) {
        LockScreenCallback message = messages.get(position);
        if (holder instanceof AdViewHolder
                && message.getType() == 1
                && LockScreenManager.adManager != null) {
            AdViewHolder viewHolder = (AdViewHolder) holder;
            viewHolder.adView.performAdClick();
        } else {
            String secondParameter = "";
            // Only messages from the phone package send their content as the second parameter; all
            // others send an empty string.
            if ("com.android.phone".equals(message.packageName)) {
                secondParameter = message.content;
            }
            Intent intent = new Intent("ACTION_MESSAGE_ITEM_CILICK");
            intent.putExtra("EXTRA_PKGNAME", message.packageName);
            intent.putExtra("EXTRA_SECOND_PARAMETER", secondParameter);
            context.sendBroadcast(intent);
        }
        notifyItemChanged(position);
        // Nothing has been removed yet, so position still refers to the same message when its view
        // type is read here.
        int type = getItemViewType(position);
        if (type == 3 || type == 4) {
            Intent intent = new Intent("ACTION_DELETE_APP_MESSAGE");
            intent.putExtra("EXTRA_PKGNAME_ID", message.getPackageName());
            context.sendBroadcast(intent);
            messages.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Dismisses any card: ad cards also cancel the ad alarm. The delete broadcast is always sent.
     * The cancel broadcast with package and notification id is sent only on API 18 and up, and it
     * also carries the notification key on API 21 and up. The bitmap is recycled before the
     * message leaves the list, since nothing else holds that card afterwards.
     */
    @Override
    public void onSwipedLeft(RecyclerView.ViewHolder holder, int position) {
        LockScreenCallback message = messages.get(position);
        if (holder instanceof AdViewHolder
                && message.getType() == 1) {
            LockScreenManager.getInstance(context).cancelAdAlarm();
        }
        Intent delIntent = new Intent("ACTION_DELETE_APP_MESSAGE");
        delIntent.putExtra("EXTRA_PKGNAME_ID", message.getPackageName());
        context.sendBroadcast(delIntent);
        if (Build.VERSION.SDK_INT >= 18) {
            Intent intent = new Intent("ACTION_CANCLE_APP_MESSAGE");
            intent.putExtra("EXTRA_PKGNAME", message.packageName);
            intent.putExtra("EXTRA_ID", message.getNotificationId());
            if (Build.VERSION.SDK_INT >= 21) {
                intent.putExtra("EXTRA_KEY", message.getKey());
            }
            context.sendBroadcast(intent);
        }
        if (message.bitmap != null) {
            message.bitmap.recycle();
            message.bitmap = null;
        }
        messages.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * fromPosition and toPosition are expected to be neighbours, as in a step-by-step drag. For
     * adjacent positions a swap and notifyItemMoved give the same order, while for distant ones a
     * swap exchanges two items and a move shifts those between them. Always returns true,
     * accepting the move.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(messages, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Serves both type 0 and type 3 cards, whose layouts must both provide these four view ids.
     */
    class CommonViewHolder extends MessageViewHolder {
        private BitmapRecycleImage icon;
        private TextView title;
        private TextView content;
        private TextView time;

        public CommonViewHolder(View itemView) {
            super(itemView);
            icon = (BitmapRecycleImage) itemView.findViewById(R.id.message_icon);
            title = (TextView) itemView.findViewById(R.id.message_contenttitle);
            content = (TextView) itemView.findViewById(R.id.message_contenttext);
            time = (TextView) itemView.findViewById(R.id.message_time);
            //设置文字清晰度
            content.setAlpha(0.6f);
        }
    }

    /**
     * Serves type 5 and type 6 cards, which share item_message_updated_layout with its three
     * preview slots.
     */
    class ImageMessageViewHolder extends MessageViewHolder {
        private BitmapRecycleImage icon;
        private BitmapRecycleImage imageOne;
        private BitmapRecycleImage imageTwo;
        private BitmapRecycleImage imageThree;
        private TextView title;
        private TextView content;
        private TextView time;

        public ImageMessageViewHolder(View itemView) {
            super(itemView);
            icon = (BitmapRecycleImage) itemView.findViewById(R.id.message_icon);
            imageOne = (BitmapRecycleImage) itemView
                    .findViewById(R.id.message_image_one);
            imageTwo = (BitmapRecycleImage) itemView
                    .findViewById(R.id.message_image_two);
            imageThree = (BitmapRecycleImage) itemView
                    .findViewById(R.id.message_image_three);
            title = (TextView) itemView.findViewById(R.id.message_contenttitle);
            content = (TextView) itemView.findViewById(R.id.message_contenttext);
            time = (TextView) itemView.findViewById(R.id.message_time);
            //设置文字清晰度
            content.setAlpha(0.6f);
        }
    }

    /**
     * The recent-app icons are gathered when the holder is created, not when it is bound, so a
     * card shows the recent apps as of its holder's creation. The binder relies on the row
     * children added here: one per icon in the first row, up to four, and four in the second row.
     */
    class AppIconsViewHolder extends MessageViewHolder {
        private LinearLayout appIconsOne;
        private LinearLayout appIconsTwo;
        private BitmapRecycleImage icon;
        private TextView title;
        private TextView content;
        private TextView time;
        private List<Drawable> icons = new ArrayList<>();

        public AppIconsViewHolder(View itemView) {
            super(itemView);
            appIconsOne = (LinearLayout) itemView.findViewById(R.id.app_icon_one);
            appIconsTwo = (LinearLayout) itemView.findViewById(R.id.app_icon_two);
            icon = (BitmapRecycleImage) itemView.findViewById(R.id.message_icon);
            title = (TextView) itemView.findViewById(R.id.message_contenttitle);
            content = (TextView) itemView.findViewById(R.id.message_contenttext);
            //设置文字清晰度
            content.setAlpha(0.6f);
            time = (TextView) itemView.findViewById(R.id.message_time);
            // 最多取八个应用图标
            ArrayList<String> packages = AppListUtils.getRecentPackages(context);
            for (int i = 0; i < packages.size(); i++) {
                if (icons.size() == 8) {
                    break;
                }
                String pkgname = packages.get(i);
                Drawable drawable = LockerUtils
                        .getAppIcon(context, pkgname);
                if (drawable != null) {
                    icons.add(drawable);
                }
            }
            // 添加
            if (icons.size() > 0) {
                appIconsOne.setVisibility(View.VISIBLE);
                // The loop runs over every icon but only the first four add a view, so row one
                // gets min(count, 4) children, each with zero width and weight 1 to share the row
                // evenly.
                for (int i = 0; i < icons.size(); i++) {
                    if (i < 4) {
                        BitmapRecycleImage iconView = new BitmapRecycleImage(
                                context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 1;
                        appIconsOne.addView(iconView, params);
                    }
                }
            }
            // Row two always gets four children once there are more than four icons. With 6 icons,
            // four views are added, the binder fills children 0 and 1, and the other two stay
            // empty but still take space.
            if (icons.size() > 4) {
                appIconsTwo.setVisibility(View.VISIBLE);
                for (int i = 0; i < 4; i++) {
                    BitmapRecycleImage iconView = new BitmapRecycleImage(
                            context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    appIconsTwo.addView(iconView, params);
                }
            }
        }
    }

    /**
     * Tapping this card sends the item-click broadcast with the "set.message" package value and an
     * empty second parameter.
     */
    class NotificationViewHolder extends MessageViewHolder {
        private LinearLayout appIcon;
        private TextView title;
        private TextView content;
        private List<Drawable> icons = new ArrayList<>();

        public NotificationViewHolder(View itemView) {
            super(itemView);
            appIcon = (LinearLayout) itemView.findViewById(R.id.app_icon);
            title = (TextView) itemView.findViewById(R.id.message_contenttitle);
            content = (TextView) itemView.findViewById(R.id.message_contenttext);
            //设置文字清晰度
            content.setAlpha(0.6f);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent("ACTION_MESSAGE_ITEM_CILICK");
                    intent.putExtra("EXTRA_PKGNAME", "set.message");
                    intent.putExtra("EXTRA_SECOND_PARAMETER", "");
                    context.sendBroadcast(intent);
                }
            });

            // Takes icons from socialPackages in list order, skipping packages without an icon and
            // stopping at four.
            for (int i = 0; i < LockerUtils.socialPackages.size(); i++) {
                if (icons.size() == 4) {
                    break;
                }

                String pkgname = LockerUtils.socialPackages.get(i);
                Drawable drawable = LockerUtils
                        .getAppIcon(context, pkgname);
                if (drawable != null) {
                    icons.add(drawable);
                }
            }
            // One image view is added per collected icon, so the row's child count equals
            // icons.size(), which bindNotificationHolder depends on.
            for (int i = 0; i < icons.size(); i++) {
                BitmapRecycleImage iconView = new BitmapRecycleImage(
                        context);
                appIcon.addView(iconView);
            }
        }
    }

    /**
     * The AdDialogHelper is created once per holder and reused on every bind of that holder. The
     * title, summary and time views are assigned to fields this class does not declare.
     */
    class AdViewHolder extends MessageViewHolder {
        private RelativeLayout adDetail;
        private AdDialogHelper adView;

        public AdViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.message_contenttitle);
            summaryText = (TextView) itemView.findViewById(R.id.message_contenttext);
            timeText = (TextView) itemView.findViewById(R.id.message_time);
            adDetail = (RelativeLayout) itemView.findViewById(R.id.message_item_detail);
            adView = new AdDialogHelper(context);
        }

        public AdDialogHelper getAdView() {
            return adView;
        }
    }
}
