/*
 * Offers password lengths from 4 to 8. A tap stores the length in lockerConfig.passwordDigit and
 * opens the setup screen that LockStyleRouter builds for the current unlock style, marked as a
 * digit change. FLAG_ACTIVITY_FORWARD_RESULT passes the setup screen's answer on to this
 * activity's caller, and this activity finishes whether or not a screen was opened.
 */
package com.valrator.lockscreen.locker.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;

public class ComplexPasswordActivity extends BaseLockActivity2 implements
        OnClickListener {
	
    private int digitCount;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complex_password);
		// This holds the current lock type, which picks the screen the router builds. The chosen
		// length is stored separately in passwordDigit.
		digitCount = lockerConfig.unlockStyle;
		findViewById(R.id.four_password).setOnClickListener(this);
		findViewById(R.id.five_password).setOnClickListener(this);
		findViewById(R.id.six_password).setOnClickListener(this);
		findViewById(R.id.seven_password).setOnClickListener(this);
		findViewById(R.id.eight_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.four_password:
			applyPasswordLength(4);
			break;
		case R.id.five_password:
			applyPasswordLength(5);
			break;
		case R.id.six_password:
			applyPasswordLength(6);
			break;
		case R.id.seven_password:
			applyPasswordLength(7);
			break;
		case R.id.eight_password:
			applyPasswordLength(8);
			break;
		default:
			break;
		}
	}

	private void applyPasswordLength(int length) {
		// The length is stored before the router call, so it stays in lockerConfig even when no
		// intent is built.
		lockerConfig.passwordDigit = length;
	    Intent intent = LockStyleRouter.createGNumberPasswordIntent(this, digitCount);
        // A null intent starts nothing, leaves the default cancelled result, and still reaches
        // finish below.
        if (intent != null) {
        	intent.putExtra("CHANGE_PASSWORD_DIGIT", true);
        	intent.putExtra("PASSWORD_SET_TITLE", true);
        	// The setup screen answers the settings screen, which then shows the length it saved.
        	intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            setResult(RESULT_OK);
        }
		// Closes this chooser on both paths, so the setup screen replaces it.
		finish();
	}

}
