package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;

/**
 * The text-only plugin of the lock screen (root of R.layout.view_plugin_only_text): the user's
 * words in the colour and size chosen in the plugin editor.
 */
public class LockPluginOnlyTextView extends TextView {

    public LockPluginOnlyTextView(Context context) {
        this(context, null);
    }

    public LockPluginOnlyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BasedPrefs prefs = new BasedPrefs(context);
        setText(prefs.getString("PLUGIN_ONLY_TEXT_TEXT", context.getString(R.string.plugin_only_text)));
        setTextColor(prefs.getInt("PLUGIN_ONLY_TEXT_COLOR",
                getResources().getColor(R.color.plugin_only_text_color)));
        // The editor previews the stored size at this scale.
        setTextSize(prefs.getFloat("PLUGIN_ONLY_TEXT_SIZE_ONE", 61.0f) * 0.4f);
    }
}
