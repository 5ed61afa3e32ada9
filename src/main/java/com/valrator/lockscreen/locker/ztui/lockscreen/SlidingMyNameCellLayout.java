/*
 * A lock screen cell that shows the user's photo and an optional name caption, configured from
 * preferences and a saved image file. The photo file path and avatar size are fixed by field
 * initializers that use the inherited context. Views are bound in onFinishInflate; afterwards the
 * parent fades the photo through updateMessageVisibility and slides the whole photo layout through
 * setSlideOffset.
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

public class SlidingMyNameCellLayout extends LockScreenLayout {
    private LinearLayout photoLayout;
    private RecyclingImageView photoImage;
    private TextView nameText;
    /**
     * Square decode size in pixels for the photo, taken from the myname_size dimension.
     */
    private int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.myname_size);
    private java.io.File photoFile = new java.io.File(LockerUtils.getMyPhotoMaskPath(context));

    public SlidingMyNameCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initViews();
    }

    private void initViews() {
        this.photoLayout = (LinearLayout)this.findViewById(R.id.myphoto_layout);
        this.photoImage = (RecyclingImageView)this.findViewById(R.id.myphoto);
        this.nameText = (TextView)this.findViewById(R.id.myname);
        // Unlike the lover and puzzle cells, this load has no try/catch, so an exception from
        // ImageCache propagates out of onFinishInflate.
        if (this.photoFile.exists()) {
            ImageCache.getInstance(this.context).load(LockerUtils.getMyPhotoMaskPath(LockerApplication.getInstance()), this.photoImage, this.avatarSize, this.avatarSize, false);
        }

        // The caption appears only when the name was changed or a new version is reported. Colour
        // defaults to white and text to empty; otherwise the visibility from the layout stays.
        if (this.appPrefs.getBoolean("MY_NAME_CHANGE", false) || SystemUtils.isNewVersionAvailable(this.context, this.appPrefs)) {
            this.nameText.setVisibility(View.VISIBLE);
            this.nameText.setTextColor(this.appPrefs.getInt("MYNAME_COLOR", this.context.getResources().getColor(android.R.color.white)));
            this.nameText.setText(this.appPrefs.getString("MYNAME_TEXT", ""));
        }

        // The font is applied only for an English default locale. Index 0 means the default
        // typeface, and any other index must be valid for fontFileNamesWithDefault.
        if (SystemUtils.isDefaultLocaleEnglish()) {
            int fontIndex = this.appPrefs.getInt("MYNAME_FONT", 0);
            if (fontIndex != 0) {
                Typeface typeface = Typeface.createFromAsset(LockerApplication.getInstance().getAssets(), LockStyleConstants.fontFileNamesWithDefault[fontIndex]);
                this.nameText.setTypeface(typeface);
            } else {
                this.nameText.setTypeface((Typeface)null);
            }
        }

    }

    @Override
    void updateMessageVisibility(boolean show) {
        if (show) {
            this.fadeIn(this.photoImage);
        } else {
            this.fadeOut(this.photoImage);
        }

    }

    @Override
    public void setSlideOffset(int offset, float alpha) {
        super.setSlideOffset(offset, alpha);
        if (this.photoLayout != null) {
            this.photoLayout.setTranslationY((float)offset);
            this.photoLayout.setAlpha(alpha);
        }

    }
}
