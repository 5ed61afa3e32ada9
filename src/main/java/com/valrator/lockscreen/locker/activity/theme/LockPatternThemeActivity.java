/*
 * Previews a pattern-lock theme and applies it when the apply button is pressed. The preview view
 * clears any pattern the moment it is completed, so drawing on it only shows the theme. Applying
 * writes the pattern source and both unlock styles into lockerConfig, saves the theme settings and
 * the view's theme, and stores the source in appPreferences. Then findBackgroundViews either
 * launches a password-setup screen or, when none is needed, the success screen opens and this
 * activity finishes.
 */
package com.valrator.lockscreen.locker.activity.theme;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.activity.password.pattern.PatternSettings;
import com.valrator.lockscreen.locker.activity.password.pattern.storage.PatternDao;
import com.valrator.lockscreen.locker.theme.activity.ApplySuccessActivity;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;
import com.valrator.lockscreen.locker.utils.PatternCell;
import com.valrator.lockscreen.locker.ztui.LockPatternView;

import java.util.List;

public class LockPatternThemeActivity extends BaseLockActivity implements View.OnClickListener {

	/**
	 * Created on the thread that builds the activity, so runnables posted from onSelectionChanged
	 * run on that same thread after the click handler returns.
	 */
	private Handler handler = new Handler();

	private PatternSettings themeConfig;
	private PatternDao patternSetupHelper;

	private LockPatternView patternView;
	private Button applyButton;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_lock_pattern_theme);

		patternView = (LockPatternView) findViewById(R.id.preview);
		applyButton = (Button) findViewById(R.id.float_button_apply);

		setStatusBarTranslucent(true);

		patternView.setOnPatternListener(new LockPatternView.PatternListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternDetected(List<PatternCell> pattern) {
				// Clearing on detection keeps the preview from ever holding a finished pattern;
				// nothing drawn here is stored.
				patternView.clearPattern();
			}

			@Override
			public void onPatternProgress(List<PatternCell> pattern) {

			}

			@Override
			public void onPatternCleared() {
			}
		});
		patternView.configure(false, true, 1.0f);
		patternView.invalidate();

		applyButton.setOnClickListener(this);

		// Built from appPreferences and written back to the same preferences in
		// onSelectionChanged.
		themeConfig = new PatternSettings(appPreferences);
		patternSetupHelper = new PatternDao(this);

		// Set on creation as well as on apply, so the config names this source while the preview
		// is open.
		lockerConfig.lockPatternSource = "PATTERN_IN_APP";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.float_button_apply:
				onSelectionChanged();
				break;
		}

	}

	@Override
	protected void onSelectionChanged() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				lockerConfig.lockPatternSource = "PATTERN_IN_APP";
				// findBackgroundViews compares unlockPasswordStyle with the stored
				// UNLOCK_PASSWORD_STYLE and passes unlockStyle to LockStyleRouter.
				lockerConfig.unlockStyle = 1;
				lockerConfig.unlockPasswordStyle = 2;

				themeConfig.save(appPreferences);

				patternView.saveTheme();

				appPreferences.putString("LOCK_PATTERN_SOURCE", lockerConfig.lockPatternSource);

				// Finishes only when no setup was needed; otherwise the activity stays open after
				// starting request 1.
				if (!findBackgroundViews()) {
					showUnlockQuestion();
					ApplySuccessActivity.start(LockPatternThemeActivity.this);
					LockPatternThemeActivity.this.finish();
				}
			}
		});
	}

	// Starts the password setup screen when the stored unlock style differs; returns true if it was needed.
	private boolean findBackgroundViews() {
		// If the stored style is already 2 this returns false. For any other stored value it
		// returns true, even when the router returns no intent and nothing is started.
		boolean needsSetup = true;
		int i = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");
		if (lockerConfig.unlockPasswordStyle != i) {
			Intent intent = LockStyleRouter.createThemePasswordIntent(
					this, lockerConfig.unlockStyle);
			if (intent != null) {
				startActivityForResult(intent, 1);
			}
		} else {
			needsSetup = false;
		}
		return needsSetup;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before onCreate assigned the view.
		if (patternView != null) {
			patternView.release();
		}
	}
}
