package com.valrator.lockscreen.locker.activity.password.pattern.mixpattern;

import static com.valrator.lockscreen.locker.testing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.password.LockMixPatternPasswordActivity;
import com.valrator.lockscreen.locker.activity.password.pattern.LockPatternManagerActivity;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.Singletons;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LockMixPatternActivityTest {

    @Before
    public void setUp() {
        Singletons.reset();
        // As the splash screen does when the program starts.
        LockerUtils.saveScreenMetrics(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMixedPatternEditorAppliesTheSetPickedAndItsAddTileOpensThePatternManager() throws Exception {
        Intent intent = LockStyleRouter.createStyleIntent(RuntimeEnvironment.getApplication(), 12);
        intent.putExtra("verify_password", false);
        LockMixPatternActivity editor = Robolectric.buildActivity(LockMixPatternActivity.class, intent).setup().get();

        // The add tile, then the four built-in sets.
        GridView grid = (GridView) editor.findViewById(R.id.gv_mix_pattern);
        assertEquals(5, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_layout).performClick();
        ShadowActivity.IntentForResult manager = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LockPatternManagerActivity.class.getName(), manager.intent.getComponent().getClassName());
        assertEquals(2, manager.requestCode);

        grid.getAdapter().getView(3, null, grid).findViewById(R.id.item_layout).performClick();
        editor.findViewById(R.id.float_button_apply).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult setup = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(LockMixPatternPasswordActivity.class.getName(), setup.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(setup.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(editor.isFinishing());

        BasedPrefs prefs = new BasedPrefs(editor);
        assertEquals(1001, prefs.getInt("MIX_PATTERN_RESOURCE_TYPE", 0));
        assertEquals(2, prefs.getInt("MIX_PATTERN_LOCAL_CATEGORY", -1));
        for (int i = 0; i < 9; i++) {
            assertTrue(new File(LockerUtils.getMixPtNormalPath(editor, i)).exists());
            assertTrue(new File(LockerUtils.getMixPtPressedPath(editor, i)).exists());
        }
        assertEquals(12, LockerSettings.getInstance(editor).unlockStyle);
        assertEquals(2, LockerSettings.getInstance(editor).unlockPasswordStyle);
    }
}
