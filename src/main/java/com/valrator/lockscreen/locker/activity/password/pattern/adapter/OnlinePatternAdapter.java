/*
 * Shows a list of downloadable patterns in a RecyclerView, one row per OnlinePattern with a title,
 * an icon loaded by Glide and a progress button. The adapter itself is the click listener for
 * every row and button. Each bind stores the row position as the view's tag, and onClick reads
 * that tag back and passes it to the OnPatternItemListener set through bindFooter. Load-more
 * requests from the base list adapter go to that same listener. resetState clears the download
 * state and progress of every item before the download side reports again.
 */
package com.valrator.lockscreen.locker.activity.password.pattern.adapter;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseListAdapter;
import com.valrator.lockscreen.locker.activity.password.pattern.download.OnlinePattern;

public class OnlinePatternAdapter extends BaseListAdapter<OnlinePattern, RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private boolean vipMode;
    private String vipLabel;
    private String downloadLabel;
    /**
     * Receives clicks and load-more requests. It is null until bindFooter is called, and each
     * forwarding method checks for null, so events that arrive before then are dropped.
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

    /**
     * Every row goes back to not downloaded; the downloader then reports the real states again.
     */
    public void resetState() {
        // getItems() can return null, and then nothing changes and no refresh is posted.
        if (getItems() != null) {
            for (OnlinePattern item : getItems()) {
                item.setState(DownloadManager.STATUS_PENDING);
                item.setProgress(0);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for holders made by onCreateItemViewHolder, which only ever creates
        // OnlineViewHolder.
        bindHolder((OnlineViewHolder) holder, position);
    }

    @Override
    protected void loadMore() {
        // Forwarded only when a listener is bound; otherwise the request is ignored.
        if (listener2 != null) {
            listener2.onLoadMore();
        }
    }

    /**
     * The second argument receives the view type, and every type gets the same row layout.
     */
    public OnlineViewHolder createHolder(ViewGroup parent, int position) {
        return new OnlineViewHolder(inflateLayout(R.layout.item_lock_pattern_online, parent));
    }

    public void bindHolder(OnlineViewHolder holder, int position) {
        holder.bind(getItem(position), position);
    }

    @Override
    public void onClick(View view) {
        // Both click targets carry the row position as an Integer tag written during bind, and the
        // (int) unboxing depends on that tag being there.
        switch (view.getId()) {
            case R.id.progress_button: {
                if (listener2 != null) {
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
        public com.dd.progressbutton.ProgressButton progressButton;

        public OnlineViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item_layout);
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.icon);

            progressButton = (com.dd.progressbutton.ProgressButton) itemView.findViewById(R.id.progress_button);
        }

        /**
         * A null item returns early, so the recycled row keeps whatever it showed before.
         */
        public void bind(OnlinePattern item, int position) {
            if (item == null) {
                return;
            }

            title.setText(item.getTitle());

            bindProgress(item, position);

            // The tag and listener are set again on every bind because row views are recycled and
            // the position changes.
            itemLayout.setTag(position);
            itemLayout.setOnClickListener(OnlinePatternAdapter.this);

            // Loads with the adapter's context, center-cropped and cross-faded into the icon view.
            Glide.with(context).load(item.getIcon()).apply(new RequestOptions().centerCrop())
                    .transition(new DrawableTransitionOptions().crossFade()).into(icon);
        }

        public void bindProgress(OnlinePattern fetcher, int position) {
            progressButton.setNormalText(downloadLabel);
            // Each bind sets the button back to state 0 and to this item's progress, so a recycled
            // button does not keep another row's look.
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
