/*
 * Dialog-style purchase prompt that shows a price from the VIP_BUY_PRICE extra on its confirm
 * button. Confirming finishes with RESULT_OK. The close icon finishes without setting a result, so
 * the caller receives the default RESULT_CANCELED.
 */
package com.valrator.lockscreen.locker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.ztui.RecyclingImageView;

public class VipBuyActivity extends BaseLockActivity2 implements View.OnClickListener {

    // ---------------VIP功能设置项实体----------
    private RecyclingImageView closeImage;
    private Button positiveButton;
    // ---------------intent传入参数---------------
    private String price = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature is requested before super.onCreate and setContentView, because Android only
        // accepts feature requests before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_buy);
        // 获取价格参数
        Intent intent = getIntent();
        // Without an intent, price stays an empty string.
        if (intent != null) {
            price = intent.getStringExtra("VIP_BUY_PRICE");
        }
        saveWallpaperSettings();
    }

    private void saveWallpaperSettings() {
        closeImage = (RecyclingImageView) findViewById(R.id.img_close);
        positiveButton = (Button) findViewById(R.id.btn_positive);

        // Each view is null-checked, so a layout without one of these ids still opens.
        if (closeImage != null) {
            closeImage.setOnClickListener(this);
        }
        if (positiveButton != null) {
            positiveButton.setOnClickListener(this);
        }
        if (positiveButton != null) {
            positiveButton.setText(price);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.btn_positive:
                // Lets the calling activity tell a confirmed purchase from a close.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

}
