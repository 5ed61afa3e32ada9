/*
 * A clickable FrameLayout pairing an icon with a title, inflated from widget_text_image. The
 * two-argument constructor reads icon, text size, text and color from the TextImage styleable and
 * applies them through setValue. The setters then replace the icon or title. The one-argument
 * constructor inflates nothing, so the setters need the attribute constructor.
 */
package com.valrator.lockscreen.locker.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;

public class ZTTextImage extends FrameLayout {
	
	protected TextView titleView;
	protected RecyclingImageView iconView;
	private int iconResId;
	private int textColor;
	private float textSize;
	private String text = "";
	private LayoutInflater inflater = null;
	
	public ZTTextImage(Context context) {
		super(context);
	}

	public ZTTextImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextImage, 0, 0);
		iconResId = typedArray.getResourceId(0, iconResId);
		// getDimension returns pixels, defaulting to 5 and capped at 12. setTextSize(float) then
		// reads the value as sp, so an attribute of 20dp on a density-2 screen reads 40 and
		// becomes 12sp.
		textSize = typedArray.getDimension(1, 5);
		if(textSize > 12){
			textSize = 12;
		}
		text = typedArray.getString(2);
		// The color is read as a plain integer, defaulting to white.
		textColor = typedArray.getInteger(3, Color.WHITE);
		setClickable(true);
		typedArray.recycle();
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View baseView = inflater.inflate(R.layout.widget_text_image, ZTTextImage.this, true);
		iconView = (RecyclingImageView) baseView.findViewById(R.id.iv_icon);
		titleView = (TextView) baseView.findViewById(R.id.tv_title);
		
		setValue(context);
	}

	private void setValue(Context context) {
		// When the text attribute is absent, text is null, and the size and color are not applied
		// either.
		if (text != null) {
			titleView.setText(text);
			titleView.setTextSize(textSize);
			titleView.setTextColor(textColor);
		}
		// After an OutOfMemoryError the load is retried once. A second failure is ignored and
		// leaves the icon unset, and other exceptions are ignored without a retry.
		try{
			iconView.setImageResource(iconResId);
		}catch(Exception e){
		}catch(OutOfMemoryError e){
			try{
				iconView.setImageResource(iconResId);
			}catch(OutOfMemoryError e1){
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * Only this overload records iconResId; the Drawable overload leaves it unchanged.
	 */
	public void setIcon(int id){
		iconResId = id;
		iconView.setImageResource(id);
	}
	
	public void setIcon(Drawable dr){
		iconView.setImageDrawable(dr);
	}
	
	public void setTitle(int resId){
		titleView.setText(resId);
	}
	
	public void setTitle(CharSequence text){
		titleView.setText(text);
	}
	
	public RecyclingImageView getIconImage(){
		return iconView;
	}
}
