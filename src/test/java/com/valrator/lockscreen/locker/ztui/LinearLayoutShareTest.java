package com.valrator.lockscreen.locker.ztui;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import com.valrator.lockscreen.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinearLayoutShareTest {

    @Test
    public void appTargetsAreHiddenUnlessInstalledAndReportTheirPackage() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.view_share_diy_locker, null);
        LinearLayoutShare share = (LinearLayoutShare) root.findViewById(R.id.share_layout);
        final List<String> shared = new ArrayList<>();
        share.setOnClickShareListener(new LinearLayoutShare.OnClickShareListener() {
            @Override
            public void onShareApp(String packageName) {
                shared.add(packageName);
            }

            @Override
            public void onShareOther() {
                shared.add("other");
            }
        });

        View wechat = share.getChildAt(0);
        View other = share.getChildAt(share.getChildCount() - 1);
        assertEquals(View.GONE, wechat.getVisibility());
        assertEquals(View.VISIBLE, other.getVisibility());
        wechat.performClick();
        other.performClick();

        assertEquals(Arrays.asList("com.tencent.mm", "other"), shared);
    }
}
