package com.valrator.lockscreen.locker.activity;

/**
 * Callbacks that the shape picker and setting fragments call on their host activity; subclasses
 * apply each value.
 */
public abstract class PictureStyleActivity extends PasswordDiyActivity {

    public abstract void selectShape(int resId);

    public abstract void setShowDigit(boolean showDigit);

    public abstract void setShowBorder(boolean showBorder);

    public abstract void setBorderAlpha(int alpha);

    public abstract void setShowAnimation(boolean showAnimation);

    public abstract void setScale(float scale);

    public abstract void onShapeChanged(int shape);

    /**
     * Saves the editor's choices; each editor writes its own style.
     */
    protected void applySettings() {
    }

    /**
     * The background blur chosen in the settings tab; shown at once, saved with the style.
     */
    public void updateBlurLevel(int level) {
        setBlurLevel(level);
    }
}
