/*
 * Shows one of two drawables, switching between them when callers invoke setPressedShape or
 * setNormalShape.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.custom.CropGridOverlay;

public class ShapeImageView extends ImageView {
	private int normalResId;
	private int pressedResId;
	public CropGridOverlay.CropShape shape;
	public ShapeImageView(Context context) {
		super(context);
	}

	public ShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute index 0 gives the normal drawable and 1 the pressed one, defaulting to the
		// circle pair; the one-argument constructor reads neither, so both ids stay 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeImage);
		normalResId = a.getResourceId(0, R.drawable.circle_normal);
		pressedResId = a.getResourceId(1, R.drawable.circle_pressed);
		a.recycle();
		setImageResource(normalResId);
	}

	public void setPressedShape() {
		setImageResource(pressedResId);
	}

	public void setNormalShape() {
		setImageResource(normalResId);
	}
}
