/*
 * A lock screen cell that shows two avatar images and an optional caption, all taken from
 * preferences and image files saved elsewhere. The field initializers run after the
 * LockScreenLayout constructor, so they depend on the inherited context and appPrefs it sets up.
 * Child views are looked up once in onFinishInflate. After that the parent drives
 * updateMessageVisibility and setSlideOffset, which fade and move the lover_layout group as a
 * whole.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.SystemUtils;
import com.valrator.lockscreen.locker.utils.image.ImageCache;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

public class SlidingMyLoverCellLayout extends LockScreenLayout {
    private LinearLayout loverLayout;
    private RecyclingImageView boyImage;
    private RecyclingImageView girlImage;
    private TextView loverText;
    /**
     * Square target size in pixels; both avatars are decoded at this width and height.
     */
    private int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.mylover_size);
    /**
     * These only build File objects from the mask paths; whether the files exist is checked later,
     * at inflate time.
     */
    private java.io.File boyFile = new java.io.File(LockerUtils.getMyBoyMaskPath(context));
    private java.io.File girlFile = new java.io.File(LockerUtils.getMyGirlMaskPath(context));

    public SlidingMyLoverCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initViews();
    }

    private void initViews() {
        this.loverLayout = (LinearLayout)this.findViewById(R.id.lover_layout);
        this.boyImage = (RecyclingImageView)this.findViewById(R.id.myboy);
        this.girlImage = (RecyclingImageView)this.findViewById(R.id.mygirl);
        this.loverText = (TextView)this.findViewById(R.id.mylover);
        // The caption appears only if the user changed it or a new version is reported; otherwise
        // it keeps its visibility from the layout. The colour falls back to white and the text to
        // an empty string.
        if (appPrefs.getBoolean("LOVER_NAME_CHANGE", false) || SystemUtils.isNewVersionAvailable(context, appPrefs)) {
            this.loverText.setVisibility(View.VISIBLE);
            this.loverText.setTextColor(appPrefs.getInt("MYLOVER_COLOR", context.getResources().getColor(android.R.color.white)));
            this.loverText.setText(this.appPrefs.getString("MYLOVER_TEXT", ""));
        }

        // Custom fonts apply only when the default locale is English. Index 0 resets to the
        // default typeface by passing null. Any other stored index goes straight into
        // fontFileNamesWithDefault, so it must lie inside that array.
        if (SystemUtils.isDefaultLocaleEnglish()) {
            int fontIndex = this.appPrefs.getInt("MYLOVER_FONT", 0);
            if (fontIndex != 0) {
                Typeface typeface = Typeface.createFromAsset(LockerApplication.getInstance().getAssets(), LockStyleConstants.fontFileNamesWithDefault[fontIndex]);
                this.loverText.setTypeface(typeface);
            } else {
                this.loverText.setTypeface((Typeface)null);
            }
        }

        // Any exception thrown while loading either avatar is swallowed, and the image views keep
        // whatever they showed before.
        try {
            if (this.boyFile.exists()) {
                // The path is rebuilt from the application context rather than read from boyFile,
                // and the existence check above decides only whether a load is attempted.
                ImageCache.getInstance(this.context).load(LockerUtils.getMyBoyMaskPath(LockerApplication.getInstance()), this.boyImage, this.avatarSize, this.avatarSize, false);
            }

            if (this.girlFile.exists()) {
                ImageCache.getInstance(this.context).load(LockerUtils.getMyGirlMaskPath(LockerApplication.getInstance()), this.girlImage, this.avatarSize, this.avatarSize, false);
            }
        } catch (Exception e) {}
    }

    @Override
    void updateMessageVisibility(boolean show) {
        if (show) {
            this.fadeIn(this.loverLayout);
        } else {
            this.fadeOut(this.loverLayout);
        }

    }

    @Override
    public void setSlideOffset(int offset, float alpha) {
        // The offset becomes a vertical translation in pixels. The null check covers calls that
        // arrive before inflation has assigned loverLayout.
        super.setSlideOffset(offset, alpha);
        if (this.loverLayout != null) {
            this.loverLayout.setTranslationY((float)offset);
            this.loverLayout.setAlpha(alpha);
        }

    }
}
