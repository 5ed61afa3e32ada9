/*
 * Feeds a RecyclerView with a growing list of data items plus one load-more footer row, and leaves
 * item rows to the subclass through onCreateItemViewHolder and onBindItemViewHolder. The footer is
 * counted as an extra last row when there is data and footerHidden is false. Binding that row
 * calls the subclass's loadMore unless the footer holder's state is 1. Footer, ad and switch
 * holders are built once and cached in fields. Ad and switch clicks go to the OnItemActionListener
 * through one shared 400 ms click gate.
 */
package com.valrator.lockscreen.locker.activity;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * E is the data element type; VH is the subclass's item holder, which onBindViewHolder casts the
 * generic holder to for ordinary rows.
 */
public abstract class BaseListAdapter<E, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays null until the first addItems; every reader in this class treats null as an empty
     * list.
     */
    private List<E> items;
    private final LayoutInflater inflater;

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent still
     * supplies the layout params.
     */
    protected final View inflateLayout(@LayoutRes int idLayout, ViewGroup parentView) {
        return this.inflater.inflate(idLayout, parentView, false);
    }

    /**
     * Single footer holder, created on the first footer request and kept so setFooterState can
     * reach it later.
     */
    private BaseListAdapter<E, VH>.FooterHolder footerHolder;
    /**
     * Public, so a direct write skips the insert or remove notification that setFooterHidden
     * sends.
     */
    public boolean footerHidden = false;
    /**
     * Zero means unset; onCreateViewHolder needs a positive id and uses headerLayoutRes for the
     * footer row (type 2), footerLayoutRes for the ad row (type 0) and switchLayoutRes for the
     * switch row (type 3).
     */
    private int headerLayoutRes;
    private int footerLayoutRes;
    private int switchLayoutRes;

    public BaseListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(BaseListAdapter.OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null only when the list is null or empty; otherwise position must be a data index,
     * and the footer's position (equal to getDataCount()) throws IndexOutOfBoundsException.
     */
    public E getItem(int position) {
        return this.items != null && this.items.size() > 0
                ? this.items.get(position) : null;
    }

    public void addItems(List<E> items) {
        this.addItems(items, false);
    }

    /**
     * With notify true the whole list is refreshed instead of announcing a ranged insert.
     */
    public void addItems(List<E> items, boolean notify) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        // Taken before addAll so the difference also covers a footer row that appears with the
        // first data.
        int oldRowCount = this.getItemCount();
        this.items.addAll(items);
        if (notify) {
            this.notifyDataSetChanged();
        } else {
            // Start is the old count and length is the number of rows added: 5 existing plus 3 new
            // passes (5, 3); the first page also counts the footer row it brings.
            this.notifyItemRangeInserted(this.getDataCount() - items.size(), this.getItemCount() - oldRowCount);
        }

    }

    public List<E> getItems() {
        return this.items;
    }

    public void clear() {
        if (this.items != null) {
            // The list object is kept; with no data getItemCount drops to 0, which also removes
            // the footer row.
            this.items.clear();
            this.notifyDataSetChanged();
        }

    }

    public void removeItem(int position) {
        if (this.items != null && this.items.size() > 0) {
            // position is a data index; the footer row below it moves up by one.
            this.items.remove(position);
            this.notifyItemRemoved(position);
        }

    }

    public void setHeaderLayoutRes(int headerLayoutRes) {
        this.headerLayoutRes = headerLayoutRes;
    }

    public void setFooterLayoutRes(int footerLayoutRes) {
        this.footerLayoutRes = footerLayoutRes;
    }

    public void setSwitchLayoutRes(int switchLayoutRes) {
        this.switchLayoutRes = switchLayoutRes;
    }

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract void loadMore();

    public int getDataCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public boolean isEmpty() {
        return this.getItems() == null ||
                this.getItems() != null && this.getItems().size() <= 0;
    }

    // View types: 2 = load-more footer, 0 = ad, 3 = switch, 1 = data item.
    @Override
    public int getItemViewType(int position) {
        // The base mapping yields only 2 and 1. Example: 5 items with the footer shown gives rows
        // 0–4 as type 1 and row 5 as type 2; with footerHidden all 5 rows are type 1.
        return position == this.getItemCount() - 1 && !this.footerHidden ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        // No data means no footer either, so an empty list shows nothing and never triggers
        // loadMore.
        return this.getDataCount() == 0 ? 0 : (this.footerHidden ? this.getDataCount() : this.getDataCount() + 1);
    }

    private BaseListAdapter<E, VH>.SwitchHolder switchHolder;
    private BaseListAdapter<E, VH>.AdHolder adHolder;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Each special type needs its layout id set, otherwise the request falls through to
        // onCreateItemViewHolder.
        if (viewType == 2 && this.headerLayoutRes > 0) {
            if (this.footerHolder == null) {
                // Built with showFooter true, so the footer starts in state 0 and visible.
                this.footerHolder = new FooterHolder(this.inflateLayout(this.headerLayoutRes, parent), true);
            }

            holder = this.footerHolder;
        } else if (viewType == 0 && this.footerLayoutRes > 0) {
            if (this.adHolder == null) {
                this.adHolder = new AdHolder(this.inflateLayout(this.footerLayoutRes, parent));
            }

            holder = this.adHolder;
        } else if (viewType == 3 && this.footerLayoutRes > 0) {
            if (this.switchHolder == null) {
                this.switchHolder = new SwitchHolder(this.inflateLayout(this.switchLayoutRes, parent));
            }

            holder = this.switchHolder;
        } else {
            holder = this.onCreateItemViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position, so the holder cast must match what
        // getItemViewType returns for that position.
        if (this.getItemViewType(position) == 2) {
            this.bindFooter((FooterHolder) holder);
        } else if (this.getItemViewType(position) == 0) {
            this.bindAd((AdHolder) holder);
        } else if (this.getItemViewType(position) == 3) {
            this.bindSwitch((SwitchHolder) holder);
        } else {
            this.onBindItemViewHolder((VH) holder, position);
        }
    }

    public void bindFooter(BaseListAdapter<E, VH>.FooterHolder footerHolder) {
        // The footer is bound when it scrolls into view, so reaching the end requests the next
        // page; setFooterState(1) stops further requests.
        if (footerHolder.getState() != 1) {
            this.loadMore();
        }
    }

    public void bindAd(BaseListAdapter<E, VH>.AdHolder holder) {
        holder.bind();
    }

    public void bindSwitch(BaseListAdapter<E, VH>.SwitchHolder holder) {
        holder.bind();
    }


    public void setFooterHidden(boolean footerHidden) {
        this.footerHidden = footerHidden;
        if (footerHidden) {
            // The footer's position is always getDataCount(); the field is set first so
            // getItemCount already agrees with the notification.
            this.notifyItemRemoved(this.getDataCount());
        } else {
            this.notifyItemInserted(this.getDataCount());
        }

    }

    /**
     * Read by SwitchHolder.bind for its label and passed to onSwitchClick; value 1 selects the
     * locker text and shows the ad tag.
     */
    public int itemType = 0;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setFooterState(int state) {
        // Has no effect before the footer has been created. State 2 is stored but leaves
        // visibility as it was, and since it is not 1, loadMore still runs on the next bind.
        if (this.footerHolder != null) {
            switch (state) {
                case 0:
                case 1:
                    this.footerHolder.setState(state);
                    return;
                case 2:
                    this.footerHolder.setState(state);
                default:
            }
        }
    }

    public OnItemActionListener listener;

    public interface OnItemActionListener {
        void onSwitchClick(int adapterType);

        void onAdClick();
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        private View footerView;
        public int state;

        public FooterHolder(View footerView, boolean showFooter) {
            super(footerView);
            this.footerView = footerView;
            this.setState(showFooter ? 0 : 1);
        }

        public void applyVisibility() {
            switch (this.getState()) {
                case 0:
                    // 0 and 8 are View.VISIBLE and View.GONE; any other state keeps the current
                    // visibility.
                    this.footerView.setVisibility(0);
                    break;
                case 1:
                    this.footerView.setVisibility(8);
                    break;
                default:
            }

        }

        public void setState(int state) {
            this.state = state;
            this.applyVisibility();
        }

        public int getState() {
            return this.state;
        }
    }

    /**
     * Static, so all adapter instances share one click window.
     */
    private static long lastClickTime = 0;

    // True when called again within 400 ms of the last accepted click.
    public boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected click does not move lastClickTime, so the window counts from the last
        // accepted click: accepted at 1000, a call at 1300 is rejected and one at 1450 is
        // accepted. A gap of zero or less is accepted.
        if (timeD > 0 && timeD < 400) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public class SwitchHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView title;
        private View switchButton;
        private TextView adTag;

        public SwitchHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            title = (TextView) itemView.findViewById(R.id.tv_content);
            adTag = (TextView) itemView.findViewById(R.id.tv_ad_tag);
            switchButton = itemView.findViewById(R.id.sbtn_active_locker);
        }

        public void bind() {
            // Each bind replaces the click listener and resets the switch to disabled and
            // unchecked, so a checked switch lasts only until the row is bound again.
            if (itemType == 1) {
                title.setText(R.string.locker_on_off);
                adTag.setVisibility(View.VISIBLE);
            } else {
                title.setText(R.string.notice_on_off);
                adTag.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDoubleClick()) {
                        if (listener != null) {
                            listener.onSwitchClick(itemType);
                            // Only itemType 1 turns the switch on after a click, and only when a
                            // listener is set.
                            if (itemType == 1) {
                                switchButton.setEnabled(true);
                                ((SwitchButton)switchButton).setChecked(true);
                            }
                        }
                    }
                }
            });

            switchButton.setEnabled(false);
            ((SwitchButton)switchButton).setChecked(false);
        }
    }

    public class AdHolder extends RecyclerView.ViewHolder {
        private View adView;

        public AdHolder(View adView) {
            super(adView);
            this.adView = adView;
        }

        public void bind() {

            // The listener is attached on each bind; the ad row is clickable only after it has
            // been bound once.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDoubleClick()) {
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                }
            });


        }
    }

}
