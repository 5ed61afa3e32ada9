/*
 * Lets the user tune the slide-style lock screen with a font-size bar, shown only in mode 0, and a
 * background blur bar. Both bars push their values into the hosting LockSlideStyleActivity.
 * newInstance packs the mode and starting blur into arguments, and onCreate reads them back,
 * defaulting to 0. onCreateView then builds the bars from those values and the saved settings.
 * Font size is sent on every step, while blur is sent once per drag, when the finger lifts.
 */
package com.valrator.lockscreen.locker.activity.lockstyle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.LockerSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SlideSettingFragment extends Fragment {


	private LockerSettings prefs;
	private int mode = 0;
	private int blurLevel;

	private LockSlideStyleActivity styleActivity;
	public static SlideSettingFragment newInstance(int mode,int blurLevel) {
		SlideSettingFragment fragment = new SlideSettingFragment();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		args.putInt("blurLevel", blurLevel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = LockerSettings.getInstance(getActivity());
		Bundle args = getArguments();
		if (args != null) {
			mode = args.getInt("mode", 0);
			blurLevel = args.getInt("blurLevel", 0);
		}
		// The host must be a LockSlideStyleActivity; any other activity makes this cast throw.
		styleActivity = (LockSlideStyleActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle savedInstanceState) {
		View v = inf.inflate(R.layout.fragment_slide_setting, vg, false);

		if(mode == 0){
			wordSizeBar = (DiscreteSeekBar)v.findViewById(R.id.word_size);
			// The saved font size is scaled by 0.6 and truncated for the bar, so a stored size of
			// 50 starts the bar at 30.
			wordSizeBar.setProgress((int) (prefs.getSlideFontSize()*0.6f));
			wordSizeBar.setOnProgressChangeListener(new ProgressListener());
		}else{
			// Any mode other than 0 hides the whole font-size row and leaves wordSizeBar null.
			v.findViewById(R.id.word_layout).setVisibility(View.GONE);
		}


		blurBar = (DiscreteSeekBar)v.findViewById(R.id.background_blur_progress_sb);
		blurBar.setOnProgressChangeListener(new ReleaseListener());
		// The max is set before the progress, so the stored level is placed on a 0 to 100 scale.
		blurBar.setMax(100);
		blurBar.setProgress(blurLevel);

		return v;
	}
	private DiscreteSeekBar wordSizeBar;
	private DiscreteSeekBar blurBar;

	private void applyBlur(int blurLevel){
		styleActivity.setBlurLevel(blurLevel);
	}

	private class ReleaseListener implements DiscreteSeekBar.OnProgressChangeListener{
		/**
		 * Holds the latest value seen during a drag. Only onStopTrackingTouch passes it on, so the
		 * blur is recomputed once per gesture rather than on every step.
		 */
		private int pendingProgress;
		@Override
		public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
			pendingProgress = progress;
		}

		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
			applyBlur(pendingProgress);
		}
	}

	private class ProgressListener implements DiscreteSeekBar.OnProgressChangeListener{
		@Override
		public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
			if(styleActivity != null){
				styleActivity.setFontSize(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

		}
	}
}
