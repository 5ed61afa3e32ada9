/*
 * A lock screen cell that shows one downloaded style image. Its file path and target size are
 * fixed by field initializers that read the inherited context and appPrefs. The image is loaded
 * once on inflate; the parent then fades it with updateMessageVisibility and moves it with
 * setSlideOffset.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.image.ImageCache;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

public class SlidingOnlineCellLayout extends LockScreenLayout
{
    private RecyclingImageView onlineImage;

    /**
     * Both dimensions fall back to 0 when nothing is stored, and they are passed unchanged as the
     * decode size to ImageCache.load.
     */
    private int picWidth = appPrefs.getInt("ONLINE_PIC_WIDTH", 0);
    private int picHeight = appPrefs.getInt("ONLINE_PIC_HEIGHT", 0);
    private java.io.File onlineFile = new java.io.File(LockerUtils.getOnlineStylePath(context));

    public SlidingOnlineCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initViews();
    }

    private void initViews() {
        this.onlineImage = (RecyclingImageView)this.findViewById(R.id.iv_online);
        // Nothing is loaded when the file is absent, so the image view keeps its layout default.
        if (this.onlineFile.exists()) {
            ImageCache.getInstance(this.context).load(LockerUtils.getOnlineStylePath(LockerApplication.getInstance()), this.onlineImage, this.picWidth, this.picHeight, false);
        }

    }

    @Override
    void updateMessageVisibility(boolean show) {
        if (show) {
            this.fadeIn(this.onlineImage);
        } else {
            this.fadeOut(this.onlineImage);
        }

    }

    @Override
    public void setSlideOffset(int offset, float alpha) {
        super.setSlideOffset(offset, alpha);
        if (this.onlineImage != null) {
            this.onlineImage.setTranslationY((float)offset);
            this.onlineImage.setAlpha(alpha);
        }

    }
}
