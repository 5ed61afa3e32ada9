package com.valrator.lockscreen.locker.activity.lockstyle.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.valrator.lockscreen.locker.activity.lockstyle.pattern.PatternConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OnlineStyleAdapterTest {

    @Test
    public void noticeAndVipCardsShowUntilDismissedOrBoughtAndAdsAndTheFooterKeepTheirRows() {
        OnlineStyleAdapter adapter = new OnlineStyleAdapter(RuntimeEnvironment.getApplication());
        PatternConfig notice = new PatternConfig();
        notice.setFavorite(true);
        PatternConfig vipCard = new PatternConfig();
        vipCard.setHidden(true);
        PatternConfig theme = new PatternConfig("Aurora", "http://x/aurora.zip", "", "", "", true, "", 1, 2, false, false);
        PatternConfig ad = new PatternConfig("", "", "", "", "", true, "", 99, 99, true, false);
        adapter.addItems(Arrays.asList(notice, vipCard, theme, ad));

        // card types: 3 notice, 0 VIP, 1 theme, 4 ad, 2 load-more footer
        assertEquals(5, adapter.getItemCount());
        assertEquals(3, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals(4, adapter.getItemViewType(3));
        assertEquals(2, adapter.getItemViewType(4));

        adapter.setFavoriteUnlocked(true);
        adapter.setHiddenUnlocked(true);
        adapter.setFooterHidden(true);
        assertEquals(4, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
    }

    @Test
    public void theFirstPageAlsoReportsTheFooterRowItBrings() {
        OnlineStyleAdapter adapter = new OnlineStyleAdapter(RuntimeEnvironment.getApplication());
        final int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });

        adapter.addItems(Arrays.asList(new PatternConfig(), new PatternConfig(), new PatternConfig()));

        assertEquals(4, adapter.getItemCount());
        assertEquals(0, inserted[0]);
        assertEquals(4, inserted[1]);
    }
}
