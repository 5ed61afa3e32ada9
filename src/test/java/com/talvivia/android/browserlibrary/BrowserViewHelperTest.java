package com.talvivia.android.browserlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewHelperTest {

    @Test
    public void loadsUrlIntoContainerGoesBackAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout container = new FrameLayout(context);
        final boolean[] closed = new boolean[1];
        BrowserViewHelper.createBrowserView(context, container, "https://news.example/a", "News",
                new BrowserViewHelper.OnCloseListener() {
                    @Override
                    public void onClose() {
                        closed[0] = true;
                    }
                });

        FrameLayout webLayout =
                (FrameLayout) container.findViewById(R.id.nbt_libs_browser_container);
        SoloWebView webView = (SoloWebView) webLayout.getChildAt(0);
        assertEquals("https://news.example/a", shadowOf(webView).getLastLoadedUrl());
        assertEquals("News", ((TextView) container.findViewById(
                R.id.nbt_libs_browser_browser_title)).getText().toString());

        // The host's web view keeps a history of pages shown: the first page, then a link.
        shadowOf(webView).pushEntryToHistory("https://news.example/a");
        shadowOf(webView).pushEntryToHistory("https://news.example/b");
        assertTrue(BrowserViewHelper.handleBackPress(container));
        assertEquals("https://news.example/a", webView.getUrl());
        assertFalse(BrowserViewHelper.handleBackPress(container));

        container.findViewById(R.id.nbt_libs_browser_browser_close).performClick();
        assertTrue(closed[0]);
    }
}
