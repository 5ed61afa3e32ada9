package com.valrator.lockscreen.locker.activity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.testing.PluginsPage;
import com.valrator.lockscreen.locker.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class LockPluginToolsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetSingletons() {
        Singletons.reset();
    }

    @Test
    public void appliedColourIsKeptForTheLockScreen() {
        Intent intent = PluginsPage.tap(R.id.ll_plug_tool);
        assertEquals(LockPluginToolsActivity.class.getName(), intent.getComponent().getClassName());
        LockPluginToolsActivity editor = Robolectric.buildActivity(LockPluginToolsActivity.class, intent).setup().get();

        GridView colours = (GridView) editor.findViewById(R.id.number_shape);
        PluginsPage.tapCell(colours, 5, R.id.item_iv);
        PluginsPage.tapCell(colours, 2, R.id.item_iv);
        editor.findViewById(R.id.button_apply).performClick();

        assertTrue(editor.isFinishing());
        Singletons.reset();
        assertEquals(context.getResources().getColor(R.color.text_color_2),
                LockerSettings.getInstance(context).toolsColor);
    }

    @Test
    public void aColourLeftWithBackIsNotKept() {
        int kept = LockerSettings.getInstance(context).toolsColor;
        LockPluginToolsActivity editor = Robolectric.buildActivity(LockPluginToolsActivity.class,
                PluginsPage.tap(R.id.ll_plug_tool)).setup().get();

        PluginsPage.tapCell((GridView) editor.findViewById(R.id.number_shape), 5, R.id.item_iv);
        editor.onBackPressed();

        assertEquals(kept, LockerSettings.getInstance(context).toolsColor);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theToolsPictureIsDrawnAgainAfterItIsDetachedAndAttached() {
        LockPluginToolsActivity editor = Robolectric.buildActivity(LockPluginToolsActivity.class,
                PluginsPage.tap(R.id.ll_plug_tool)).setup().get();
        View picture = editor.findViewById(R.id.color_view);
        ViewGroup parent = (ViewGroup) picture.getParent();
        parent.removeView(picture);
        parent.addView(picture);

        Bitmap shot = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(shot));
        assertNotEquals(0, Color.alpha(shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2)));
    }
}
