/*
 * Feedback screen with two actions: one copies a fixed contact ID to the clipboard and confirms
 * with a toast, and the other has CalculatorWatcher launch a messaging app by its package name.
 */
package com.valrator.lockscreen.locker.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.utils.watcher.CalculatorWatcher;

public class WechatFeedbackActivity extends BaseLockActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_feedback);

        findViewById(R.id.copy_wechat_id).setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                // 生成ClipData对象
                ClipData data = ClipData.newPlainText(null,"example_wechat_id");
                // 添加ClipData对象到剪切板中
                cmb.setPrimaryClip(data);

                Toast.makeText(WechatFeedbackActivity.this,
                        getString(R.string.feedback_wechat_copyed), Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.enter_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What happens when that package is not installed is decided inside
                // CalculatorWatcher.launchApp.
                CalculatorWatcher.launchApp(WechatFeedbackActivity.this,
                        "com.tencent.mm");
            }
        });
    }
}
