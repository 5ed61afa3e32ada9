package com.valrator.lockscreen.locker.activity.lockstyle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.b.b.h;
import com.bumptech.glide.b.d.c.b_2;
import com.bumptech.glide.c_2;
import com.bumptech.glide.f.f;
import com.talvivia.android.mediation.sdk.ads.banner.BannerAd;
import com.talvivia.android.mediation.sdk.ads.banner.BannerCallback;
import com.talvivia.android.mediation.sdk.common.view.ViewCallback;
import com.pingstart.adsdk.model.NativeAd;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseListAdapter;
import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternConfig;
import com.valrator.lockscreen.locker.tracking.Analytics2;

import java.util.ArrayList;
import java.util.List;

public class OnlineStyleAdapter extends BaseListAdapter<PatternConfig, RecyclerView.v> {


	private OnlineStyleActionListener actionListener;
	private String vipGetText;
	private String downloadText;
	private boolean hiddenUnlocked;
	private boolean favoriteUnlocked;
	private Context context;
	private List<BannerAd> adHolders;
	
	public void setActionListener(OnlineStyleActionListener actionListener) {
		this.actionListener = actionListener;
	}
	public OnlineStyleAdapter(Context context) {
		super(context);
		this.context = context;
		vipGetText = this.context.getResources().getString(R.string.vip_get);
		downloadText = this.context.getResources().getString(R.string.download_text);
		adHolders = new ArrayList<>();
	}

	@Override
	public RecyclerView.v onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// Only type 4 gets an ad holder. Types 0, 1, 2 and 3 all use the style item layout.
		if(viewType == 4){
			return new AdViewHolder(
					inflateView(R.layout.first_item_ads_content, parent)
			);
		}else{
			return new StyleViewHolder(

					inflateView(R.layout.item_main_screen_style_online, parent)
			);
		}
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.v holder, int position) {
		// Ad holders load a fresh ad on every bind, not only when they are created.
		if(holder instanceof StyleViewHolder){
			PatternConfig config = getItem(position);
			StyleViewHolder vh = (StyleViewHolder) holder;
			((StyleViewHolder) holder).bind(vh,config);
		}else if(holder instanceof AdViewHolder){
			((AdViewHolder) holder).loadAd();
		}

	}

	@Override
	protected void loadMore() {
		if (actionListener != null) {
			actionListener.onLoadMore();
		}
	}

	/**
	 * These setters do not notify the adapter, so item types change only when rows are rebound.
	 */
	public void setHiddenUnlocked(boolean hiddenUnlocked) {
		this.hiddenUnlocked = hiddenUnlocked;
	}
	public void setFavoriteUnlocked(boolean favoriteUnlocked) {
		this.favoriteUnlocked = favoriteUnlocked;
	}
	// 类型 4 对应广告位
	@Override
	public int a(int position) {
		// Checked in this order: the last position (a() - 1) while the footer shows is 2, which is
		// decided before getItem is called for it. Then a locked favorite is 3, a locked hidden
		// style is 0, a premium style is 4, and anything else is 1. A premium style that is also a
		// locked favorite gets 3, not an ad.
		int result = position == a() - 1 && !footerHidden ? 2 :
				getItem(position).isFavorite() && !this.favoriteUnlocked ? 3:
				getItem(position).isHidden() && !this.hiddenUnlocked ? 0 :
						getItem(position).isPremium() ? 4 :
								1;
		return result;
	}

	public interface OnlineStyleActionListener {

		void onThemeClick(int position);

		void onLoadMore();
	}
	/**
	 * Destroys every BannerAd made by an AdViewHolder. Entries are never removed from adHolders,
	 * so the list grows with each ad holder created.
	 */
	public void destroyAds() {
		if (adHolders!=null){
			for (BannerAd builder : adHolders) {
				builder.destroy();
			}
		}
	}
	public class StyleViewHolder extends RecyclerView.v{
		FrameLayout container;
		ImageView preview;

		public StyleViewHolder(View view) {
			super(view);
			container = (FrameLayout) view.findViewById(R.id.fl_main_screen_style_item);
			preview = (ImageView) view.findViewById(R.id.iv_main_screen_style_item_preview);

		}

		public void bind(final StyleViewHolder holder, final PatternConfig data) {
			// A null config leaves the holder with whatever image and click listener it had from
			// an earlier bind.
			if(data!=null){
				c_2
						.b(context)
						.a(data.getPreviewUrl())
						.a(new f()
								.f()
								.b(h.a))
						.a(new b_2().d())
						.a(preview);
				container.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Repeated clicks rejected by isDoubleClick are dropped. With no listener
						// set, clicks do nothing.
						if (isDoubleClick()) return;
						if (actionListener != null) {
							int pos = holder.d();
							actionListener.onThemeClick(pos);
						}
					}
				});
			}

		}
	}
	public class AdViewHolder extends RecyclerView.v{
		BannerAd bannerAd = new BannerAd();

		public AdViewHolder(View view) {
			super(view);
			if(adHolders !=null){
				adHolders.add(bannerAd);
			}

		}

		public void loadAd() {
			if(bannerAd !=null){
				bannerAd.load(context, "YOUR_AD_SLOT_ID", new BannerCallback() {

						@Override
						public void onBannerAdLoaded(NativeAd ad) {
							bannerAd.show((ViewGroup) a, R.layout.firstpage_theme_ads, new ViewCallback() {
								@Override
								public void onViewReady(String id, ViewGroup adView) {
									Analytics2.logEvent(context, "首页入口点击", "点击入口", "首页主题广告展示");
								}
							});
						}

						// A load error is ignored, and this call makes no retry.
						@Override
						public void onAdError(String error) {

						}

						@Override
						public void onAdClicked() {
							Analytics2.logEvent(context, "首页入口点击", "点击入口", "首页主题广告点击");
						}
					});
			}
		}
	}
}
