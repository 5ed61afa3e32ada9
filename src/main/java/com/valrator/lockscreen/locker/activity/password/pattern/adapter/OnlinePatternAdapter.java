package com.valrator.lockscreen.locker.activity.password.pattern.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.f.f;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseListAdapter;
import com.valrator.lockscreen.locker.activity.password.pattern.download.OnlinePatternItem;

public class OnlinePatternAdapter extends BaseListAdapter implements View.OnClickListener {
    private Context context;
    private boolean vipMode;
    private String vipLabel;
    private String downloadLabel;
    /**
     * Receives clicks on items and progress buttons, and load-more requests. While it is null,
     * those events are dropped.
     */
    private OnPatternItemListener listener2;

    public OnlinePatternAdapter(Context context, boolean vipMode) {
        super(context);
        this.context = context;
        this.vipMode = vipMode;

        this.vipLabel = this.context.getResources().getString(R.string.vip_get);
        this.downloadLabel = this.context.getResources().getString(R.string.download_text);
    }

    public void bindFooter(OnPatternItemListener listener2) {
        this.listener2 = listener2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
        bindHolder((OnlineViewHolder) holder, position);
    }

    @Override
    protected void loadMore() {
        if (listener2 != null) {
            listener2.onLoadMore();
        }
    }

    /**
     * viewType is ignored, so every row uses the same online layout.
     */
    public OnlineViewHolder createHolder(ViewGroup parent, int position) {
        return new OnlineViewHolder(inflateLayout(R.layout.item_lock_pattern_online, parent));
    }

    public void bindHolder(OnlineViewHolder holder, int position) {
        holder.bind((OnlinePatternItem) getItem(position), position);
    }

    /**
     * This adapter is the click listener for every row. The row position travels in the view tag
     * as an Integer, set during bind.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.progress_button: {
                if (listener2 != null) {
                    // The tag holds the position from the last bind. If items shift without a
                    // rebind, the position can point at a different item.
                    listener2.onProgressButtonClick(view, (int) view.getTag());
                }
                break;
            }
            case R.id.item_layout: {
                if (listener2 != null) {
                    listener2.onItemClick(view, ((int) view.getTag()));
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public class OnlineViewHolder extends RecyclerView.ViewHolder {
        public View itemLayout;
        public TextView title;
        public ImageView icon;
        public com.dd.progressbutton.b_2 progressButton;

        public OnlineViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.icon);

            progressButton = (com.dd.progressbutton.b_2) itemView.findViewById(R.id.progress_button);
        }

        public void bind(OnlinePatternItem item, int position) {
            // A null item leaves the holder showing whatever it was last bound to.
            if (item == null) {
                return;
            }

            title.setText(item.getTitle());

            bindProgress(item, position);

            itemLayout.setTag(position);
            itemLayout.setOnClickListener(OnlinePatternAdapter.this);

            com.bumptech.glide.c_2.b(context).a(item.getIcon()).a(new f().f())
                    .a(new com.bumptech.glide.b.d.c.b_2().d()).a(icon);
        }

        /**
         * Text, state, tag and progress are all reset on every bind, so a recycled holder shows
         * nothing from its previous item.
         */
        public void bindProgress(OnlinePatternItem fetcher, int position) {
            progressButton.setNormalText(downloadLabel);
            progressButton.setState(0);
            progressButton.setTag(position);
            progressButton.setProgress(fetcher.getProgress());
            progressButton.setOnClickListener(OnlinePatternAdapter.this);
        }
    }

    public interface OnPatternItemListener {
        void onProgressButtonClick(View view, int position);
        void onLoadMore();
        void onItemClick(View view, int position);
    }
}
