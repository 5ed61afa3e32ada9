/*
 * Holds one pattern cell's style, key, label text and drawing Path. All four are set once in the
 * constructor; key is stored but has no getter.
 */
package com.valrator.lockscreen.locker.activity.lockstyle.pattern;

import android.graphics.Path;

public class PatternCell {
    private LockStyle style;
    private String key;
    private String text;
    private Path path;
    public PatternCell(LockStyle style, String key, String text, Path path) {
        this.style = style;
        this.key = key;
        this.text = text;
        this.path = path;
    }

    public LockStyle getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public Path getPath() {
        return path;
    }
}
