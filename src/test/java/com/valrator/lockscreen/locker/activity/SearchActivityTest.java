package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talvivia.android.browserlibrary.SoloBrowserActivity;
import com.talvivia.android.browserlibrary.SoloWebView;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.lockscreen.LockScreenManager;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** The tools notification's search button, with the lock screen not showing. */
    @Test
    public void notificationSearchShowsHotWordsAndSearchesInTheBrowser() throws Exception {
        LockScreenManager.getInstance(app).registerReceivers();
        app.sendBroadcast(new Intent("SOLO_ACTION_NOTIFICATION_SEARCH"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        final LinearLayout hotWords = (LinearLayout) search.findViewById(R.id.hot_word_layout);
        server.waitFor(() -> hotWords.getChildCount() > 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.solo_search_box).getVisibility());

        EditText box = (EditText) search.findViewById(R.id.solo_scene_search_edit);
        box.setText("rain");
        // the keyboard's action key
        box.onEditorAction(box.getImeOptions() & EditorInfo.IME_MASK_ACTION);

        Intent browser = shadowOf(search).getNextStartedActivity();
        assertEquals(SoloBrowserActivity.class.getName(), browser.getComponent().getClassName());
        SoloBrowserActivity page = Robolectric.buildActivity(SoloBrowserActivity.class, browser).setup().get();
        SoloWebView webView = (SoloWebView) ((LinearLayout) page.findViewById(
                com.talvivia.android.browserlibrary.R.id.nbt_libs_browser_container)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&q=rain"));
    }
}
