/*
 * A banner layout that handles taps anywhere on itself. A tap checks whether the
 * home.solo.launcher.free package is installed. If it is installed but not the preferred launcher,
 * LockerUtils launches it or opens settings; if it is installed and already preferred, nothing
 * happens. If it is not installed, a tracking URL is opened through GooglePlayOpener.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.utils.GooglePlayOpener;
import com.valrator.lockscreen.locker.utils.LockerUtils;

public class CardViewRecommentSolo extends RelativeLayout implements View.OnClickListener{

    public CardViewRecommentSolo(Context context) {
        this(context,null);
    }

    public CardViewRecommentSolo(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CardViewRecommentSolo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registered after inflation on the layout itself, so taps that no child consumes reach
        // onClick.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        openSoloLauncher();
    }

    private void openSoloLauncher() {
        // The install check uses the application instance, while the preferred-launcher check and
        // the launch use the view's context.
        if (LockerUtils.hasPackage(LockerApplication.getInstance(), "home.solo.launcher.free")) {
            if (!LockerUtils.isPreferredLauncher(getContext(), "home.solo.launcher.free")) {
                // 桌面不是Solo
                LockerUtils.launchAppOrSettings(getContext(), "home.solo.launcher.free");
            }
        } else {
            // Solo未安装
            GooglePlayOpener.openUrl(getContext(), "https://app.adjust.com/YOUR_TRACKER_TOKEN", true);
        }
    }
}
