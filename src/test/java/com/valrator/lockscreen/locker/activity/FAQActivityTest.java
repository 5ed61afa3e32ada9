package com.valrator.lockscreen.locker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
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
public class FAQActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        Singletons.reset();
    }

    @Test
    public void sideMenuOpensTheQuestionsOneAnswerAtATime() {
        BasedPrefs prefs = new BasedPrefs(RuntimeEnvironment.getApplication());
        Intent started = MainActivityTest.tapInSideMenu(R.id.more_fqa);
        assertFalse(prefs.getBoolean("SHOW_NEW_MENU", true));
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, started).setup().visible().get();

        ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.faq_expandablelist);
        assertTrue(list.getExpandableListAdapter().getGroupCount() >= 6);
        assertEquals(R.string.faq_clean_answer, list.getExpandableListAdapter().getChild(0, 0));
        assertTrue(list.isGroupExpanded(0));

        list.expandGroup(2);
        assertTrue(list.isGroupExpanded(2));
        assertFalse(list.isGroupExpanded(0));
    }
}
