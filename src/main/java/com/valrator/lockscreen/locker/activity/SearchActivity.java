package com.valrator.lockscreen.locker.activity;

import android.os.Bundle;
import android.view.View;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.news.HotWordCard;
import com.valrator.lockscreen.locker.lockscreen.news.NewsRepository;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;

/**
 * The search page of the tools notification: the hot-word card with its search box. A search or
 * a hot word opens the browser (HotWordCard.openLink).
 */
public class SearchActivity extends BaseLockActivity2 implements NewsRepository.StatusListener {

    private HotWordCard hotWordCard;
    private NewsRepository newsLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.hot_word_search_item, null);
        setContentView(root);
        String searchUrl = new BasedPrefs(LockerApplication.getInstance()).getString("search_url",
                "http://www.searchthis.com/web?mgct=sb&o=YOUR_PARTNER_ID&q=%s");
        hotWordCard = new HotWordCard(this, root, searchUrl);
        hotWordCard.setLayoutStyle(2);
        hotWordCard.setSearchEnabled(true);
        newsLoader = new NewsRepository();
        newsLoader.setStatusListener(this);
        newsLoader.loadAll(this);
    }

    @Override
    public void onResult(int resultCode) {
        if (resultCode == 200) {
            hotWordCard.setContent(LockerApplication.sNewsManager);
        }
    }

    @Override
    protected void onDestroy() {
        newsLoader.cancel();
        super.onDestroy();
    }
}
