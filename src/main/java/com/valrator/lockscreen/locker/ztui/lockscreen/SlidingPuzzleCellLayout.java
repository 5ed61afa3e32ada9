/*
 * A lock screen cell that shows a puzzle image and an optional caption, configured from
 * preferences and a saved image file. Field initializers fix the image path and a square decode
 * size, reusing the myname_size dimension. onFinishInflate binds the views, loads the image and
 * styles the caption. The parent then fades only the image through updateMessageVisibility and
 * slides the whole puzzle layout through setSlideOffset.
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

public class SlidingPuzzleCellLayout extends LockScreenLayout {
    private LinearLayout puzzleLayout;
    private RecyclingImageView puzzleImage;
    private TextView puzzleText;
    private int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.myname_size);
    private java.io.File puzzleFile = new java.io.File(LockerUtils.getPuzzleMaskPath(context));

    public SlidingPuzzleCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initViews();
    }

    private void initViews() {
        this.puzzleLayout = (LinearLayout)this.findViewById(R.id.puzzle_layout);
        this.puzzleImage = (RecyclingImageView)this.findViewById(R.id.puzzle_iv);
        this.puzzleText = (TextView)this.findViewById(R.id.puzzle_tv);

        // Load failures are swallowed, so a bad file leaves the image unchanged while the caption
        // setup below still runs.
        try {
            if (this.puzzleFile.exists()) {
                ImageCache.getInstance(this.context).load(LockerUtils.getPuzzleMaskPath(LockerApplication.getInstance()), this.puzzleImage, this.avatarSize, this.avatarSize, false);
            }
        } catch (Exception e) {}


        // The caption appears only if it was changed or a new version is reported. Colour defaults
        // to white and text to empty.
        if (this.appPrefs.getBoolean("PUZZLE_NAME_CHANGE", false) || SystemUtils.isNewVersionAvailable(this.context, this.appPrefs)) {
            this.puzzleText.setVisibility(View.VISIBLE);
            this.puzzleText.setTextColor(this.appPrefs.getInt("PUZZLE_COLOR", this.context.getResources().getColor(android.R.color.white)));
            this.puzzleText.setText(this.appPrefs.getString("PUZZLE_TEXT", ""));
        }

        // Fonts apply only for an English default locale. Index 0 resets to the default typeface,
        // and any other index must fall inside fontFileNamesWithDefault.
        if (SystemUtils.isDefaultLocaleEnglish()) {
            int fontIndex = this.appPrefs.getInt("PUZZLE_FONT", 0);
            if (fontIndex != 0) {
                Typeface typeface = Typeface.createFromAsset(LockerApplication.getInstance().getAssets(), LockStyleConstants.fontFileNamesWithDefault[fontIndex]);
                this.puzzleText.setTypeface(typeface);
            } else {
                this.puzzleText.setTypeface((Typeface)null);
            }
        }

    }

    @Override
    void updateMessageVisibility(boolean show) {
        if (show) {
            this.fadeIn(this.puzzleImage);
        } else {
            this.fadeOut(this.puzzleImage);
        }

    }

    @Override
    public void setSlideOffset(int offset, float alpha) {
        super.setSlideOffset(offset, alpha);
        if (this.puzzleLayout != null) {
            this.puzzleLayout.setTranslationY((float)offset);
            this.puzzleLayout.setAlpha(alpha);
        }

    }
}
