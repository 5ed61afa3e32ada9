package com.valrator.lockscreen.locker.activity.password.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.LockPatternPasswordActivity;
import com.valrator.lockscreen.locker.activity.password.pattern.adapter.PatternPagerAdapter;
import com.valrator.lockscreen.locker.activity.password.pattern.download.OnlinePattern;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternDao;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternItem;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.testing.DeviceStandIn;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import standin.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class LockPatternActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Before
    public void setUp() {
        Singletons.reset();
        // As the splash screen does when the program starts.
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<LockPatternActivity> openEditor() {
        Intent intent = LockStyleRouter.createStyleIntent(RuntimeEnvironment.getApplication(), 1);
        intent.putExtra("verify_password", false);
        return Robolectric.buildActivity(LockPatternActivity.class, intent).setup();
    }

    /** Shows the tab page of the pager and taps cell of its icon grid. */
    private static void pickIcon(Activity editor, int page, int cell) {
        ViewPager pager = (ViewPager) editor.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        idle();
        View tab = ((PatternPagerAdapter) pager.getAdapter()).getItem(page).getView();
        GridView grid = (GridView) tab.findViewById(R.id.number_shape);
        grid.getAdapter().getView(cell, null, grid).findViewById(R.id.item_layout).performClick();
        idle();
    }

    /** Apply: the style's pattern is saved and the pattern password screen set up. */
    private static void apply(Activity editor) {
        editor.findViewById(R.id.float_button_apply).performClick();
        idle();
        ShadowActivity.IntentForResult setup = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LockPatternPasswordActivity.class.getName(), setup.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(setup.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** The centre of a view inside the list, in the list's coordinates. */
    private static float[] centre(ViewGroup list, View view) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(view, rect);
        return new float[]{rect.exactCenterX(), rect.exactCenterY()};
    }

    private static void touch(View view, int action, float[] at) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, at[0], at[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theStyleOneEditorShowsTheBuiltInSetsAndAppliesTheIconPicked() {
        LockPatternActivity editor = openEditor().get();
        ViewPager pager = (ViewPager) editor.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());

        pickIcon(editor, 2, 3);
        apply(editor);

        BasedPrefs prefs = new BasedPrefs(editor);
        assertEquals(1001, prefs.getInt("PATTERN_RESOURCE_TYPE", 0));
        assertEquals(2, prefs.getInt("PATTERN_LOCAL_CATEGORY", -1));
        assertEquals(3, prefs.getInt("PATTERN_LOCAL_CATEGORY_INDEX", -1));
        assertEquals("PATTERN_IN_APP", prefs.getString("LOCK_PATTERN_SOURCE", ""));
        assertTrue(new File(LockerUtils.getPtInNormalPath(editor)).exists());
        assertTrue(new File(LockerUtils.getPtInPressedPath(editor)).exists());
    }

    @Test
    public void theManagerDownloadsFreePatternsOnlyThenSwitchesOrdersAndDeletesTheLocalOnes() throws Exception {
        DeviceStandIn.installDownloadManager(RuntimeEnvironment.getApplication());
        LockPatternActivity editor = openEditor().get();
        editor.findViewById(R.id.float_button_share).performClick();
        ShadowActivity.IntentForResult open = shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<LockPatternManagerActivity> managerScreen =
                Robolectric.buildActivity(LockPatternManagerActivity.class, open.intent).setup();
        LockPatternManagerActivity manager = managerScreen.get();
        ListView local = (ListView) manager.findViewById(R.id.drag_list);
        assertEquals(4, local.getAdapter().getCount());

        // The online tab lists the free Dots; the paid Gems stays off the list with the unpaid store.
        ViewPager pager = (ViewPager) manager.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        idle();
        RecyclerView online = (RecyclerView) manager.findViewById(R.id.rv_lock_pattern_online);
        server.waitFor(() -> online.getAdapter().getItemCount() > 0);
        @SuppressWarnings("unchecked")
        List<OnlinePattern> listed = ((com.valrator.lockscreen.locker.activity.BaseListAdapter<OnlinePattern, ?>)
                online.getAdapter()).getItems();
        assertEquals(1, listed.size());
        assertEquals("Dots", listed.get(0).getTitle());

        // A tap shows it large.
        online.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();
        Intent preview = shadowOf(manager).getNextStartedActivityForResult().intent;
        LockPatternPreviewActivity large = Robolectric.buildActivity(LockPatternPreviewActivity.class, preview).setup().get();
        assertEquals("Dots", ((TextView) large.findViewById(R.id.title)).getText().toString());

        // Its download joins the local list.
        online.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progress_button).performClick();
        DeviceStandIn.completeDownloads(manager);
        // Robolectric's download manager ignores status filters, so the manager's polling never
        // sees the end; coming back to the screen reports every download as it stands.
        managerScreen.pause().stop().restart().resume();
        idle();
        assertEquals(5, local.getAdapter().getCount());
        PatternItem dots = (PatternItem) local.getAdapter().getItem(4);
        assertEquals(1002, dots.resourceType);
        assertTrue(new File(LockerUtils.getNormalPath(dots.filePath, 9)).exists());

        // Back on the local tab: the first built-in set is switched off and Dots dragged first.
        pager.setCurrentItem(0);
        idle();
        local.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        local.layout(0, 0, 480, 2000);
        local.getChildAt(0).findViewById(R.id.switch_button).performClick();
        touch(local, MotionEvent.ACTION_DOWN, centre(local, local.getChildAt(4).findViewById(R.id.icon)));
        touch(local, MotionEvent.ACTION_UP, centre(local, local.getChildAt(0).findViewById(R.id.icon)));
        manager.finish();
        shadowOf(editor).receiveResult(open.intent, shadowOf(manager).getResultCode(), null);
        idle();

        // The editor's tabs follow: Dots first, the built-in set switched off gone.
        List<PatternItem> stored = new PatternDao(editor).queryAll();
        assertEquals(dots.filePath, stored.get(0).filePath);
        assertEquals(0, stored.get(1).openOrClose);
        ViewPager tabs = (ViewPager) editor.findViewById(R.id.pager);
        assertEquals(4, tabs.getAdapter().getCount());
        pickIcon(editor, 0, 4);
        apply(editor);
        BasedPrefs prefs = new BasedPrefs(editor);
        assertEquals(1002, prefs.getInt("PATTERN_RESOURCE_TYPE", 0));
        assertEquals(LockerUtils.getNormalPath(dots.filePath, 5), prefs.getString("PATTERN_ONLINE_NORMAL", ""));
        assertEquals(LockerUtils.getPressedPath(dots.filePath, 5), prefs.getString("PATTERN_ONLINE_PRESSED", ""));

        // In edit mode a downloaded set can be deleted, with its files.
        LockPatternManagerActivity again = Robolectric.buildActivity(LockPatternManagerActivity.class).setup().get();
        shadowOf(again).clickMenuItem(R.id.menu_edit);
        ListView list = (ListView) again.findViewById(R.id.drag_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        float[] remove = centre(list, list.getChildAt(0).findViewById(R.id.click_remove));
        touch(list, MotionEvent.ACTION_DOWN, remove);
        touch(list, MotionEvent.ACTION_UP, remove);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(4, new PatternDao(again).queryAll().size());
        assertFalse(new File(dots.filePath).exists());
    }
}
