/*
 * A LockScreenLayout whose message-visibility update does nothing, so the hideAll request is
 * ignored for this layout.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingLayerCellLayout extends LockScreenLayout {
	
	public SlidingLayerCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void updateMessageVisibility(boolean hideAll) {
	}
}
