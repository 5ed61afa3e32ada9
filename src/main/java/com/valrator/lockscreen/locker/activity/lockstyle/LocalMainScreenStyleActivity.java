package com.valrator.lockscreen.locker.activity.lockstyle;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.activity.lockstyle.adapter.StyleAdapter;
import com.valrator.lockscreen.locker.activity.lockstyle.db.StyleItem;
import com.valrator.lockscreen.locker.activity.lockstyle.db.ThemeDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The local main-screen styles: the built-in Slide (0), My Name (1) and Puzzle (3), then the
 * saved online themes and the installed theme apps (4). A tap opens the style's editor (a theme
 * app opens itself); the one in use is marked.
 */
public class LocalMainScreenStyleActivity extends BaseLockActivity2 implements StyleAdapter.OnStyleActionListener {
    private static final int[] BUILT_IN_STYLES = {0, 1, 3};

    private StyleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_main_screen_style);
        setupToolbar();
        adapter = new StyleAdapter(this, loadStyles());
        adapter.setClickListener(this);
        ((GridView) findViewById(R.id.gv_main_screen_style_local)).setAdapter(adapter);
    }

    private List<StyleItem> loadStyles() {
        int current = unlockStyleStore.getInt("MAIN_SCREEN_STYLE");
        List<StyleItem> styles = new ArrayList<>();
        for (int style : BUILT_IN_STYLES) {
            StyleItem item = new StyleItem();
            item.style = style;
            item.styleSelected = style == current ? 1 : 0;
            styles.add(item);
        }
        List<StyleItem> themes = new ThemeDao(this).getAll();
        if (themes != null) {
            for (StyleItem theme : themes) {
                if (current != 4) {
                    theme.styleSelected = 0;
                }
                styles.add(theme);
            }
        }
        // Theme apps installed on the device: their previews come from the package, and a tap
        // opens the app.
        Intent themeApps = new Intent("home.solo.locker.free.THEMES");
        themeApps.addCategory(Intent.CATEGORY_DEFAULT);
        for (ResolveInfo info : getPackageManager().queryIntentActivities(themeApps, 0)) {
            StyleItem item = new StyleItem();
            item.style = 4;
            item.packageName = info.activityInfo.packageName;
            styles.add(item);
        }
        return styles;
    }

    @Override
    public void onStyleClick(View view, int pos, int type, String localThemePreview) {
        Intent intent;
        if (type == 4) {
            intent = new Intent(this, LockOnlineStyleActivity.class);
            intent.putExtra("EXTRA_MAINSCREEN_STYLE_FILE_NAME", localThemePreview);
        } else if (type == 1) {
            intent = new Intent(this, LockMyNameStyleActivity.class);
        } else if (type == 3) {
            intent = new Intent(this, LockPuzzleStyleActivity.class);
        } else {
            intent = new Intent(this, LockSlideStyleActivity.class);
        }
        startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
