package com.talvivia.android.browserlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SoloBrowserActivityTest {

    @Test
    public void searchBoxSearchesThePickedWords() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SoloBrowserActivity.start(host, 200, "https://news.example/", "Hot", null, "weather");
        Intent started = shadowOf(host).getNextStartedActivity();
        SoloBrowserActivity activity =
                Robolectric.buildActivity(SoloBrowserActivity.class, started).setup().get();
        SoloWebView webView = (SoloWebView) ((LinearLayout) activity.findViewById(
                R.id.nbt_libs_browser_container)).getChildAt(0);
        assertEquals("https://news.example/", shadowOf(webView).getLastLoadedUrl());

        TextView searchBox = (TextView) activity.findViewById(R.id.search_box_tv);
        assertEquals("weather", searchBox.getText().toString());
        searchBox.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = (EditText) activity.findViewById(R.id.nbt_libs_browser_search_input);
        assertEquals("weather", input.getText().toString());
        input.setText("rain tomorrow");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("rain tomorrow", searchBox.getText().toString());
        assertEquals("https://www.google.com/search?q=rain%20tomorrow",
                shadowOf(webView).getLastLoadedUrl());
        assertNull(activity.findViewById(R.id.nbt_libs_browser_search_input));
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));

        searchBox.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.nbt_libs_browser_search_input));
    }
}
