/*
 * Drives a RecyclerView of lock-screen notification rows held as LockScreenCallback items, and
 * updates the static LockScreenConfig.messages list at the same indices on most edits. Each item's
 * type (1–8, anything else counts as 0) selects the row layout and the holder class. Whenever rows
 * are present, a single type-8 footer carrying a clear-all button sits at the end. Swipes, row
 * clicks and clear-all all funnel into deletePosition. That method recycles the row's bitmap,
 * broadcasts a cancel intent, removes the footer once it is the only row left and then notifies
 * the OnAllClearedListener.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.lockscreen.LockScreenCallback;
import com.valrator.lockscreen.locker.lockscreen.LockScreenConfig;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.prefs.AppPrefs;
import com.valrator.lockscreen.locker.utils.AppListUtils;
import com.valrator.lockscreen.locker.utils.DebugLog;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.BitmapRecycleImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeActionListener {
    public static String TAG = NotifyAdapter.class.getName();

    private Context context;
    /**
     * Message rows come first and the footer, when present, is always last, which keeps a
     * message's index equal to its index in LockScreenConfig.messages.
     */
    private ArrayList<LockScreenCallback> items;
    private LayoutInflater inflater;
    private OnAllClearedListener listener;

    /**
     * Set when a type-1 row is inserted. AdViewHolder then clears its stale images and registers
     * the ad view once before resetting this flag.
     */
    private boolean adShown;
    /**
     * Guards against a second footer. It is reset when deletePosition drops the footer after the
     * last message goes, or clears both lists.
     */
    private boolean footerAdded;

    private AppPrefs prefs;

    public NotifyAdapter(Context context, OnAllClearedListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(this.context);
        this.prefs = new AppPrefs(this.context);
        this.listener = listener;
    }

    /**
     * Appends the given items without adding them to LockScreenConfig.messages, then adds the
     * footer if the list is now non-empty and refreshes every row.
     */
    public void addItems(List<LockScreenCallback> items) {
        if(this.items != null) {
            (this.items)
                    .addAll(items);

            if((this.items)
                    .size() > 0)
                addFooter();

            this.notifyDataSetChanged();
        }
    }

    // Appends the footer row (type 8) that holds the clear-all button
    public void addFooter() {
        if(!footerAdded) {
            footerAdded = true;
            // The footer is an ordinary item of type 8 whose title and extra are the text "8". It
            // is added at the current end, so the insert is reported at size minus one.
            LockScreenCallback ad = new LockScreenCallback();
            ad.setType(8);
            ad.setTitle(String.valueOf(8));
            ad.setExtra(String.valueOf(8));
            (this.items)
                    .add((this.items)
                            .size(), ad);
            this.notifyItemInserted((this.items)
                    .size() - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v;

        // View types 5, 6 and 7 share the updated layout and holder. Types 0 and 3 share
        // NotificationViewHolder but inflate different layouts. Because getItemViewType only
        // returns 0–8, the null default is never returned in practice.
        switch (viewType) {
        case 0:
            v = this.inflater.inflate(R.layout.item_notify_layout, parent, false);
            vh = new NotifyAdapter.NotificationViewHolder(v);
            break;
        case 1:
            v = this.inflater.inflate(R.layout.item_notify_ads_layout, parent, false);
            vh = new NotifyAdapter.AdViewHolder(v);
            break;
        case 2:
            v = this.inflater.inflate(R.layout.item_notify_notification_layout, parent, false);
            vh = new NotifyAdapter.SingleIconRowViewHolder(v);
            break;
        case 3:
            v = this.inflater.inflate(R.layout.item_notify_weather_layout, parent, false);
            vh = new NotifyAdapter.NotificationViewHolder(v);
            break;
        case 4:
            v = this.inflater.inflate(R.layout.item_notify_clear_mobile_layout, parent, false);
            vh = new NotifyAdapter.DoubleIconRowViewHolder(v);
            break;
        case 5:
            v = this.inflater.inflate(R.layout.item_notify_updated_layout, parent, false);
            vh = new NotifyAdapter.UpdatedViewHolder(v);
            break;
        case 6:
            v = this.inflater.inflate(R.layout.item_notify_updated_layout, parent, false);
            vh = new NotifyAdapter.UpdatedViewHolder(v);
            break;
        case 7:
            v = this.inflater.inflate(R.layout.item_notify_updated_layout, parent, false);
            vh = new NotifyAdapter.UpdatedViewHolder(v);
            break;
        case 8:
            v = this.inflater.inflate(R.layout.item_message_clear, parent, false);
            vh = new NotifyAdapter.ClearViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        LockScreenCallback msg = this.items.get(pos);
        if(msg != null) {
            // The footer is bound with a null message, because ClearViewHolder only wires its
            // button.
            switch (this.getItemViewType(pos)) {
            case 0:
            case 3:
                ((NotifyAdapter.NotificationViewHolder)holder).bindPayload(msg, pos);
                break;
            case 1:
                ((NotifyAdapter.AdViewHolder)holder).bindPayload(msg, pos);
                break;
            case 2:
                ((NotifyAdapter.SingleIconRowViewHolder)holder).bindPayload(msg, pos);
                break;
            case 4:
                ((NotifyAdapter.DoubleIconRowViewHolder)holder).bindPayload(msg, pos);
                break;
            case 5:
                ((NotifyAdapter.UpdatedViewHolder)holder).bindPayload(msg, pos);
                break;
            case 6:
                ((NotifyAdapter.UpdatedViewHolder)holder).bindPayload(msg, pos);
                break;
            case 7:
                ((NotifyAdapter.UpdatedViewHolder)holder).bindPayload(msg, pos);
                break;
            case 8:
                ((NotifyAdapter.ClearViewHolder)holder).bindPayload((LockScreenCallback)null, pos);
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Item types 1–8 map to the same view type, and any other value falls back to 0, the plain
        // notification row. For example, an item of type 9 is shown with item_notify_layout.
        int type = 0;
        switch (this.items.get(position).getType()) {
        case 1:
            type = 1;
            break;
        case 2:
            type = 2;
            break;
        case 3:
            type = 3;
            break;
        case 4:
            type = 4;
            break;
        case 5:
            type = 5;
            break;
        case 6:
            type = 6;
            break;
        case 7:
            type = 7;
            break;
        case 8:
            type = 8;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return this.size();
    }

    /**
     * Reports 0 when the list is null, so getItemCount is safe before any data is set.
     */
    public int size() {
        return this.items == null?0:this.items.size();
    }

    public void removeByPackage(String _packageName) {
        // A match is removed from both lists at the same index, and i is stepped back so that the
        // element which shifts into slot i is checked on the next pass. A final full refresh
        // follows the per-row removal notices.
        for (int i = 0; i < this.items.size(); i++) {
            LockScreenCallback messageItem = this.items.get(i);
            String packageName = messageItem.getKey();
            if (packageName.equals(_packageName)) {
                LockScreenConfig.messages.remove(i);
                this.items.remove(i);
                this.notifyItemRemoved(i);
                i--;
            }
        }
        this.notifyDataSetChanged();
    }

    public void insertItem(LockScreenCallback m) {
        if(m.getType() == 1) {
            this.adShown = true;
        }
        this.notifyDataSetChanged();
        // Set when an existing row absorbs the new data, in which case the new object itself is
        // never added.
        boolean ex = false;
        for(int i = 0; i < this.items.size(); ++i) {
            LockScreenCallback msg = (this.items).get(i);
            // An existing row matches when its key equals the new one, the new item is not from
            // this app's own package, and either the package is not a chat app or the titles are
            // equal. For example, a chat message with the same key but a new title is not matched,
            // so it gets a row of its own at the top.
            if(msg.getKey().equals(m.getKey()) && !"com.valrator.lockscreen.locker".equals(m.getPackageName())
                    && (!LockerUtils.chatPackages.contains(m.getPackageName()) || msg.getTitle().equals(m.getTitle()))) {
                ex = true;
                this.recycleBitmap(msg);
                (this.items)
                        .remove(i);
                this.notifyItemRemoved(i);
                // The old object is updated in place with the new data and moved to index 0 in
                // both lists, so its old bitmap is recycled first.
                msg.update(m);
                (this.items)
                        .add(0, msg);
                LockScreenConfig.messages.remove(i);
                LockScreenConfig.messages.add(0, msg);
                this.notifyItemInserted(0);
            }
        }

        // With no match, the new item goes to index 0 in both lists. The footer is then ensured,
        // which does nothing if it is already present.
        if(!ex) {
            LockScreenConfig.messages.add(0, m);
            (this.items)
                    .add(0, m);
            this.notifyItemInserted(0);
        }

        this.addFooter();
        DebugLog.logWarning(TAG, "==========onItemInsert==============>>>1:" + m.getType() + "&" + m.getPackageName() + "&" + this.items.size() + "&" + ex);
    }

    @Override
    public void onSwipedRight(RecyclerView.ViewHolder holder, int pos) {
        this.onSwipedLeft(holder, pos);
    }

    @Override
    public void onSwipedLeft(RecyclerView.ViewHolder holder, int pos) {
        this.deletePosition(pos);
    }

    @Override
    public boolean onItemMove(int fromPos, int toPos) {
        Collections.swap(this.items, fromPos, toPos);
        // The static list is swapped only when both indices fall inside it. For example, with 3
        // messages and the footer at index 3, a move between 2 and 3 reorders only the adapter's
        // list.
        if(fromPos < LockScreenConfig.messages.size() && toPos < LockScreenConfig.messages.size()) {
            Collections.swap(LockScreenConfig.messages, fromPos, toPos);
        }
        this.notifyItemMoved(fromPos, toPos);
        return true;
    }

    public void onItemClick(RecyclerView.ViewHolder holder, LockScreenCallback msg, int pos) {
        DebugLog.logWarning(TAG, "==========onItemClick==============>>>1:" + pos + "&" + holder + "&" + msg.getType());
        // A type-1 row in an AdViewHolder with an ad manager present has its click forwarded to
        // the thumbnail view. Every other row broadcasts its package name instead.
        boolean showedBg = holder instanceof NotifyAdapter.AdViewHolder && msg.getType() == 1;
        if(showedBg && LockScreenManager.adManager != null) {
            ((NotifyAdapter.AdViewHolder)holder).thumbnail.performClick();
        } else {
            // Only items from com.android.phone pass their extra as the second parameter; for all
            // others an empty string is sent.
            String e = "com.android.phone".equals(msg.getPackageName())?msg.getExtra():"";
            Intent i = new Intent("ACTION_MESSAGE_ITEM_CILICK");
            i.putExtra("EXTRA_PKGNAME", msg.getPackageName());
            i.putExtra("EXTRA_SECOND_PARAMETER", e);
            this.context.sendBroadcast(i);
        }

        // After acting on the click, the row is deleted through the swipe path and
        // LockScreenConfig is told that the messages changed.
        this.notifyItemChanged(pos);
        this.onSwipedLeft(holder, pos);
        LockScreenConfig.getInstance(this.context).notifyChanged();
        Analytics2.logEvent(context, "\u9501\u5c4f\u4e0a\u62c9\u901a\u77e5\u6309\u94ae\u70b9\u51fb", "\u901a\u77e5\u540d\u79f0", "\u5177\u4f53\u901a\u77e5\u680f\u70b9\u51fb");
    }

    public void clearAll() {
        if(this.items != null) {
            int size = this.size();

            // Deletes index 0 size-1 times, because the footer removes itself once it is alone.
            // For example, 3 messages plus the footer give a size of 4 and 3 passes. The third
            // pass leaves only the footer, which deletePosition then drops before firing
            // onAllCleared.
            for(int i = 0; i < size - 1; ++i) {
                this.deletePosition(0);
            }
        }

    }

    private void deletePosition(int pos) {
        DebugLog.logWarning(TAG, "==========deletePosition==============>>>1:" + pos + "&" + this.items.size());
        // An index past the end wipes both lists and resets the footer guard, but the listener is
        // not called on this path.
        if(pos >= this.items.size()) {
            LockScreenConfig.messages.clear();
            this.items.clear();
            this.footerAdded = false;
            this.notifyDataSetChanged();
        } else {
            LockScreenCallback msg = this.items.get(pos);
            // Deleting an ad row also cancels the pending ad alarm.
            if(msg.getType() == 1) {
                LockScreenManager.getInstance(this.context).cancelAdAlarm();
            }

            // The bitmap is recycled before the row is removed, so a holder that binds this object
            // afterwards falls back to bindThumbnail.
            this.recycleBitmap(msg);
            (this.items)
                    .remove(pos);
            this.notifyItemRemoved(pos);
            // Only the footer is left, so drop it as well
            if((this.items)
                    .size() == 1) {
                (this.items)
                        .remove(0);
                this.notifyItemRemoved(0);
                this.footerAdded = false;
                if(this.listener != null) {
                    this.listener.onAllCleared();
                }
            }

            // The footer and rows beyond the static list skip this step. For a real message, the
            // entry is removed from LockScreenConfig.messages, LockScreenManager is told about its
            // key, and on API 18 and above a cancel broadcast is sent with the package name and
            // notification id. On API 21 and above the key is added to that broadcast.
            if(msg.getType() != 8 && pos < LockScreenConfig.messages.size()) {
                LockScreenConfig.messages.remove(pos);
                LockScreenManager.getInstance(this.context).showMessageWithFlag(msg.getKey(), true);
                Intent bg;
                if(Build.VERSION.SDK_INT >= 18) {
                    bg = new Intent("ACTION_CANCLE_APP_MESSAGE");
                    bg.putExtra("EXTRA_PKGNAME", msg.getPackageName());
                    bg.putExtra("EXTRA_ID", msg.getNotificationId());
                    if(Build.VERSION.SDK_INT >= 21) {
                        bg.putExtra("EXTRA_KEY", msg.getKey());
                    }

                    this.context.sendBroadcast(bg);
                }
            }

        }
    }

    /**
     * Recycling frees the pixel memory, and nulling the reference lets NotificationViewHolder
     * detect that no usable bitmap remains.
     */
    public void recycleBitmap(LockScreenCallback msg) {
        if(msg.getBitmap() != null) {
            msg.getBitmap()
                    .recycle();
            msg.setBitmap((Bitmap)null);
        }

    }

    /**
     * Holder for types 5, 6 and 7: an icon, title, summary and time, plus three preview images.
     */
    class UpdatedViewHolder extends MessageViewHolder {
        private BitmapRecycleImage imageOne;
        private BitmapRecycleImage imageTwo;
        private BitmapRecycleImage imageThree;

        public UpdatedViewHolder(View v) {
            super(v);
            this.thumbnail = (BitmapRecycleImage)v.findViewById(R.id.message_icon);
            this.titleText = (TextView)v.findViewById(R.id.message_contenttitle);
            this.summaryText = (TextView)v.findViewById(R.id.message_contenttext);
            this.timeText = (TextView)v.findViewById(R.id.message_time);
            this.imageOne = (BitmapRecycleImage)v.findViewById(R.id.message_image_one);
            this.imageTwo = (BitmapRecycleImage)v.findViewById(R.id.message_image_two);
            this.imageThree = (BitmapRecycleImage)v.findViewById(R.id.message_image_three);
            this.summaryText.setAlpha(0.6F);
        }

        @Override
        public void bindPayload(final LockScreenCallback msg, final int pos) {
            super.bindPayload(msg, pos);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than taken from pos, because
                    // inserts and removals shift rows after binding. NO_POSITION means the row is
                    // already leaving the list.
                    int p = UpdatedViewHolder.this.getAdapterPosition();
                    if(p != RecyclerView.NO_POSITION) {
                        NotifyAdapter.this.onItemClick(UpdatedViewHolder.this, msg, p);
                    }
                }
            });
            this.bindThumbnail(msg);
            this.bindAll(msg);
            String one;
            String two;
            String three;
            // The preference keys depend on the type: 5 uses wallpaper URLs, 6 uses main-screen
            // style preview URLs and any other type uses news URLs. A missing key passes an empty
            // string to loadThumbnail.
            if(msg.getType() == 5) {
                one = NotifyAdapter.this.prefs.getString("LATEST_WALLPAPER_URL_ONE", "");
                two = NotifyAdapter.this.prefs.getString("LATEST_WALLPAPER_URL_TWO", "");
                three = NotifyAdapter.this.prefs.getString("LATEST_WALLPAPER_URL_THREE", "");
            } else if(msg.getType() == 6) {
                one = NotifyAdapter.this.prefs.getString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_ONE", "");
                two = NotifyAdapter.this.prefs.getString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_TWO", "");
                three = NotifyAdapter.this.prefs.getString("LATEST_MAIN_SCREEN_STYLE_PREVIEW_URL_THREE", "");
            } else {
                one = NotifyAdapter.this.prefs.getString("LATEST_NEWS_URL_ONE", "");
                two = NotifyAdapter.this.prefs.getString("LATEST_NEWS_URL_TWO", "");
                three = NotifyAdapter.this.prefs.getString("LATEST_NEWS_URL_THREE", "");
            }

            this.loadThumbnail(NotifyAdapter.this.context, one, this.imageOne);
            this.loadThumbnail(NotifyAdapter.this.context, two, this.imageTwo);
            this.loadThumbnail(NotifyAdapter.this.context, three, this.imageThree);
        }
    }

    /**
     * Holder for type 4. It shows up to eight recent-app icons in two rows of four, and the icons
     * are gathered once when the holder is created, not on each bind.
     */
    class DoubleIconRowViewHolder extends MessageViewHolder {
        private LinearLayout iconRowOne;
        private LinearLayout iconRowTwo;
        private List<Drawable> drawables = new ArrayList<>();

        public DoubleIconRowViewHolder(View v) {
            super(v);
            this.iconRowOne = (LinearLayout)v.findViewById(R.id.app_icon_one);
            this.iconRowTwo = (LinearLayout)v.findViewById(R.id.app_icon_two);
            this.thumbnail = (BitmapRecycleImage)v.findViewById(R.id.message_icon);
            this.titleText = (TextView)v.findViewById(R.id.message_contenttitle);
            this.summaryText = (TextView)v.findViewById(R.id.message_contenttext);
            this.summaryText.setAlpha(0.6F);
            this.timeText = (TextView)v.findViewById(R.id.message_time);
            ArrayList<String> packages = AppListUtils.getRecentPackages(NotifyAdapter.this.context);

            int i;
            String packageName;
            Drawable drawable;
            // Packages without an icon are skipped, and collection stops at 8 icons or when the
            // recent list runs out.
            for(i = 0; i < packages.size() && this.drawables.size() != 8; ++i) {
                packageName = packages.get(i);
                drawable = LockerUtils.getAppIcon(NotifyAdapter.this.context, packageName);
                if(drawable != null) {
                    this.drawables.add(drawable);
                }
            }

            // The first row receives one image view per icon, up to 4. For example, 3 icons give 3
            // views and leave the second row hidden.
            if(this.drawables.size() > 0) {
                this.iconRowOne.setVisibility(View.VISIBLE);

                for(i = 0; i < this.drawables.size(); ++i) {
                    if(i < 4) {
                        BitmapRecycleImage e = new BitmapRecycleImage(NotifyAdapter.this.context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2);
                        params.weight = 1.0F;
                        this.iconRowOne.addView(e, params);
                    }
                }
            }

            // With more than 4 icons, the second row always receives 4 views, even if fewer icons
            // remain to fill them. For example, 6 icons fill only 2 of those 4 views.
            if(this.drawables.size() > 4) {
                this.iconRowTwo.setVisibility(View.VISIBLE);

                for(i = 0; i < 4; ++i) {
                    BitmapRecycleImage image = new BitmapRecycleImage(NotifyAdapter.this.context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2);
                    params.weight = 1.0F;
                    this.iconRowTwo.addView(image, params);
                }
            }

        }

        @Override
        public void bindPayload(final LockScreenCallback msg, final int pos) {
            super.bindPayload(msg, pos);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = DoubleIconRowViewHolder.this.getAdapterPosition();
                    if(p != RecyclerView.NO_POSITION) {
                        NotifyAdapter.this.onItemClick(DoubleIconRowViewHolder.this, msg, p);
                    }
                }
            });
            this.bindThumbnail(msg);
            this.bindTitleAndTime(msg);

            // Icons 0–3 go into the first row and icons 4–7 into the second, at the child index
            // minus 4.
            for(int i = 0; i < this.drawables.size(); ++i) {
                if(i < 4) {
                    ((BitmapRecycleImage)this.iconRowOne.getChildAt(i)).setImageDrawable(this.drawables.get(i));
                } else if(i < 8) {
                    ((BitmapRecycleImage)this.iconRowTwo.getChildAt(i - 4)).setImageDrawable(this.drawables.get(i));
                }
            }

        }
    }

    /**
     * Holder for type 2. It shows a title, a summary and a single row of up to four icons taken
     * from LockerUtils.socialPackages.
     */
    class SingleIconRowViewHolder extends MessageViewHolder {
        private LinearLayout iconRow;
        private List<Drawable> drawables = new ArrayList<>();

        public SingleIconRowViewHolder(View v) {
            super(v);
            this.iconRow = (LinearLayout)v.findViewById(R.id.app_icon);
            this.titleText = (TextView)v.findViewById(R.id.message_contenttitle);
            this.summaryText = (TextView)v.findViewById(R.id.message_contenttext);
            this.summaryText.setAlpha(0.6F);

            int i;
            String app;
            Drawable d;
            // Installed packages without an icon are skipped, so the row can hold fewer than 4
            // icons or none at all.
            for(i = 0; i < LockerUtils.socialPackages.size() && this.drawables.size() != 4; ++i) {
                app = LockerUtils.socialPackages.get(i);
                d = LockerUtils.getAppIcon(NotifyAdapter.this.context, app);
                if(d != null) {
                    this.drawables.add(d);
                }
            }

            // The views are added with LinearLayout's default layout params, and bindPayload later
            // gives each one a weight of 1.
            for(i = 0; i < this.drawables.size(); ++i) {
                this.iconRow.addView(new BitmapRecycleImage(NotifyAdapter.this.context));
            }

        }

        @Override
        public void bindPayload(final LockScreenCallback msg, final int pos) {
            super.bindPayload(msg, pos);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = SingleIconRowViewHolder.this.getAdapterPosition();
                    if(p != RecyclerView.NO_POSITION) {
                        NotifyAdapter.this.onItemClick(SingleIconRowViewHolder.this, msg, p);
                    }
                }
            });
            this.bindTitleAndSummary(msg);

            for(int i = 0; i < this.drawables.size(); ++i) {
                BitmapRecycleImage img = (BitmapRecycleImage)this.iconRow.getChildAt(i);
                img.setImageDrawable(this.drawables.get(i));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)img.getLayoutParams();
                params.weight = 1.0F;
                img.setLayoutParams(params);
            }

        }
    }

    /**
     * Holder for type 1. The native ad from LockScreenManager supplies the cover image and icon,
     * and the time slot shows the ad label.
     */
    class AdViewHolder extends MessageViewHolder {
        private BitmapRecycleImage adImage;
        private TextView arrowText;
        private RelativeLayout detailLayout;

        public AdViewHolder(View v) {
            super(v);
            this.thumbnail = (BitmapRecycleImage)v.findViewById(R.id.message_icon_ad);
            this.adImage = (BitmapRecycleImage)v.findViewById(R.id.message_ad_image);
            this.titleText = (TextView)v.findViewById(R.id.message_contenttitle);
            this.summaryText = (TextView)v.findViewById(R.id.message_contenttext);
            this.timeText = (TextView)v.findViewById(R.id.message_time);
            this.arrowText = (TextView)v.findViewById(R.id.arrow_right);
            this.detailLayout = (RelativeLayout)v.findViewById(R.id.message_item_detail);
            this.arrowText.setAlpha(0.6F);
        }

        @Override
        public void bindPayload(final LockScreenCallback msg, final int pos) {
            super.bindPayload(msg, pos);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = AdViewHolder.this.getAdapterPosition();
                    if(p != RecyclerView.NO_POSITION) {
                        NotifyAdapter.this.onItemClick(AdViewHolder.this, msg, p);
                    }
                }
            });
            this.bindTitleAndSummary(msg);
            this.timeText.setText(NotifyAdapter.this.context.getResources().getString(R.string.type_ad));
            this.timeText.setAlpha(0.3F);
            this.thumbnail.setVisibility(View.VISIBLE);
            this.adImage.setVisibility(View.VISIBLE);
            // A fresh ad insertion clears the old images first, so the previous ad's artwork is
            // not shown while the new one loads.
            if(NotifyAdapter.this.adShown) {
                this.thumbnail.setImageDrawable(null);
                this.adImage.setImageDrawable(null);
            }

            // Without a native ad, only the title and summary are bound. With one, the cover and
            // icon are drawn, and the detail layout is registered with the ad manager once per
            // insertion.
            if(LockScreenManager.getInstance(NotifyAdapter.this.context)
                    .getNativeAd() != null) {
                LockScreenManager.getInstance(NotifyAdapter.this.context)
                        .getNativeAd()
                        .displayCoverImage(this.adImage);
                LockScreenManager.getInstance(NotifyAdapter.this.context)
                        .getNativeAd()
                        .displayIcon(this.thumbnail);
                if(NotifyAdapter.this.adShown) {
                    LockScreenManager.adManager.registerView(this.detailLayout);
                    NotifyAdapter.this.adShown = false;
                }
            }

        }
    }

    /**
     * Holder for the type-8 footer. It ignores its message and only wires the clear-all button.
     */
    class ClearViewHolder extends MessageViewHolder {
        private ImageView clearButton;

        public ClearViewHolder(View v) {
            super(v);
            this.clearButton = (ImageView)v.findViewById(R.id.img_message_clear);
        }

        @Override
        public void bindPayload(LockScreenCallback msg, int pos) {
            super.bindPayload(msg, pos);
            // The button empties every row through clearAll and then logs an analytics event.
            this.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NotifyAdapter.this.clearAll();
                    Analytics2.logEvent(NotifyAdapter.this.context, "\u9501\u5c4f\u4e0a\u62c9\u901a\u77e5\u6309\u94ae\u70b9\u51fb", "\u901a\u77e5\u540d\u79f0", "\u5177\u4f53\u901a\u77e5\u680f\u6e05\u7a7a");
                }
            });
        }
    }

    /**
     * Holder for types 0 and 3: an icon, title, summary and time.
     */
    class NotificationViewHolder extends MessageViewHolder {
        public NotificationViewHolder(View v) {
            super(v);
            this.thumbnail = (BitmapRecycleImage)v.findViewById(R.id.message_icon);
            this.titleText = (TextView)v.findViewById(R.id.message_contenttitle);
            this.summaryText = (TextView)v.findViewById(R.id.message_contenttext);
            this.timeText = (TextView)v.findViewById(R.id.message_time);
            this.summaryText.setAlpha(0.6F);
        }

        @Override
        public void bindPayload(final LockScreenCallback msg, final int pos) {
            super.bindPayload(msg, pos);
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = NotificationViewHolder.this.getAdapterPosition();
                    if(p != RecyclerView.NO_POSITION) {
                        NotifyAdapter.this.onItemClick(NotificationViewHolder.this, msg, p);
                    }
                }
            });
            this.bindAll(msg);
            // The message's own bitmap is used only while it is present and not recycled;
            // otherwise bindThumbnail supplies the icon.
            if(msg.getBitmap() != null && !msg.getBitmap()
                    .isRecycled()) {
                this.thumbnail.setImageBitmap(msg.getBitmap());
            } else {
                this.bindThumbnail(msg);
            }

        }
    }

    /**
     * Called from deletePosition when removing the last message also removes the footer, leaving
     * the list empty.
     */
    public interface OnAllClearedListener {
        void onAllCleared();
    }
}
