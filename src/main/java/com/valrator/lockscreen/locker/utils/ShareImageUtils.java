/*
 * Builds the images the app saves for sharing. renderShareImage draws two logos over a bitmap the
 * caller passes in. renderShareBanner builds a 1200x600 banner from a blurred wallpaper, a logo,
 * two phone-sized previews and a mask on top. Each preview is drawn off-screen into a fixed-size
 * bitmap, 300x532 for the main screen and 270x479 for the unlock screen, then copied onto the
 * banner at fixed pixel positions, and integer codes choose which keypad or photo layout goes into
 * it. Layout helpers place icons and text by hard-coded coordinates in those preview frames,
 * temporary bitmaps are released through recycleBitmap in finally blocks, and exceptions are
 * caught so a failed piece is left blank instead of stopping the image.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.BatteryManager;
import android.text.format.DateFormat;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.BatteryPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.image.BitmapBlur;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields, and every method is static, so all state comes from the arguments, the settings
 * object, preference stores and the image files on disk.
 */
public class ShareImageUtils {

	/**
	 * Stretches bm over a new bitmap the size of the screen, stamps both logos into its bottom
	 * corners and saves the result as a PNG. Exceptions are swallowed, so a failed step leaves no
	 * file or a partial one, but an OutOfMemoryError is not an Exception and is not caught here.
	 */
	public static void renderShareImage(Context context, ScreenSize size, Bitmap bm) {
		Bitmap bitmap = null;
		try {
			// The output uses the screen dimensions, not those of bm, so a 720x1280 input on a
			// 1080x1920 screen is scaled up by 1.5 in each direction.
			bitmap = Bitmap.createBitmap(size.width, size.height, configFor(size));
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);

			// The whole source is mapped onto the whole output, so aspect ratio is not kept when
			// the two sizes differ in shape.
			Rect s = new Rect(0, 0, bm.getWidth(), bm.getHeight());
			Rect d = new Rect(0, 0, size.width, size.height);

			canvas.drawBitmap(bm, s, d, paint);

			// Both logos are drawn after the photo, so they land on top of it: the Google logo at
			// the bottom left and the share logo at the bottom right.
			drawGoogleLogo(context, canvas, paint, size);
			drawShareLogo(context, canvas, paint, size);

			LockerUtils.saveBitmapPng(LockerUtils.getShareHeaderPath(context), bitmap);
		} catch (Exception ignored) {

		} finally {
			// Only the bitmap built here is recycled; bm belongs to the caller and stays usable
			// after the call.
			recycleBitmap(bitmap);
		}
	}

	/**
	 * Builds the banner in a fixed order, each layer painting over the last: blurred wallpaper,
	 * logo on the left, main-screen preview, unlock-screen preview, then the mask image over both
	 * previews. If anything fails, including running out of memory, the output path is handed to
	 * LockerUtils.copyShareFbImage instead. previewScale is passed on to the two preview methods.
	 */
	public static void renderShareBanner(Context context, LockerSettings settings,
									     int unlockType, int unlockStyle, ScreenSize size, float previewScale) {
		Bitmap bitmap = null;
		Bitmap rightBitmap = null;
		Bitmap preview = null;
		try {
			// The banner size is fixed and does not depend on the screen size, while the wallpaper
			// below is decoded from a screen-sized source.
			int previewWidth = 1200;
			int previewHeight = 600;
			bitmap = Bitmap.createBitmap(previewWidth, previewHeight, configFor(size));
			Canvas canvas = new Canvas(bitmap);
			// The draw filter turns on anti-aliasing and bitmap filtering for every draw on this
			// canvas, including paints that did not set those flags.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);

			// draw wallpaper background
			drawWallpaper(context, canvas, previewWidth, previewHeight, size);

			drawLogo(context, canvas, paint);

			// draw pattern
			drawPatternPreview(context, settings, unlockStyle, size, canvas, previewScale);

			// draw keypad
			drawKeypadPreview(context, settings, unlockType, size, canvas, previewScale);

			// The mask is centre-cropped to 620x580 and drawn at (510,21), so it covers x 510 to
			// 1130 and y 21 to 601. That spans both previews, which sit at x 534 and x 836, and it
			// is drawn last so it lies over them.
			rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_locker_mask);
			preview = ThumbnailUtils.extractThumbnail(rightBitmap, 620, 580);
			canvas.drawBitmap(preview, 510, 21, paint);

			// PNG is lossless, so Bitmap.compress ignores the quality value of 100 here.
			LockerUtils.saveBitmapWithQuality(LockerUtils.getTattooLockerPhotoPath(context), bitmap, 100, Bitmap.CompressFormat.PNG);
		} catch (Exception ignored) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to get the
			// same handling.
			LockerUtils.copyShareFbImage(context, LockerUtils.getTattooLockerPhotoPath(context));
		} catch (OutOfMemoryError oom) {
			LockerUtils.copyShareFbImage(context, LockerUtils.getTattooLockerPhotoPath(context));
		} finally {
			recycleBitmap(bitmap);
			recycleBitmap(rightBitmap);
			recycleBitmap(preview);
		}
	}

	/**
	 * Renders the unlock-screen preview into a 270x479 bitmap and copies it onto the banner canvas
	 * at (836,82), so it covers x 836 to 1106 and y 82 to 561. The keypad is drawn over a blurred,
	 * centre-cropped wallpaper, and every keypad helper below lays out its keys in this 270x479
	 * frame.
	 */
	public static void drawKeypadPreview(Context context, LockerSettings settings, int unlockType, ScreenSize size, Canvas canvas, float previewScale) {
		Bitmap bitmap = null;
		Bitmap preview = null;
		try {
			int width = 270, height = 479;
			bitmap = Bitmap.createBitmap(width, height, configFor(size));
			Canvas c = new Canvas(bitmap);
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			p.setDither(true);

            drawWallpaper(context, c, width, height, size);

			// unlockType codes 1, 2, 3, 4, 5, 8 and 11 each pick one keypad layout. Any other
			// value leaves the preview with only the wallpaper.
			switch (unlockType) {
				case 1:
                    drawGridKeypad(context, c, settings, size);
					break;
				case 2:
                    drawNumberKeypad(context, c, settings, size);
					break;
				case 3:
                    drawPhotoKeypad(context, c, settings, size);
					break;
				case 4:
                    drawPhotoGrid(context, c, settings, size);
					break;
				case 5:
                    drawPhotoKeypadSmall(context, c, settings, size);
					break;
				case 8:
                    drawCompactPhotoKeypad(context, c, settings, size);
					break;
				case 11:
                    drawPhotoKeypad12(context, c, settings, size);
					break;
			}

			// extractThumbnail with the bitmap's own size gives a copy of the same size, which is
			// the bitmap drawn onto the banner.
			preview = ThumbnailUtils.extractThumbnail(bitmap, width, height);
			canvas.drawBitmap(preview, 836, 82, p);
		} catch (Exception ignored) {
			// On failure the same output-path fallback as renderShareBanner runs, and drawing then
			// goes on in the caller, which saves its own banner afterward.
			LockerUtils.copyShareFbImage(context, LockerUtils.getTattooLockerPhotoPath(context));
		} catch (OutOfMemoryError oom) {
			LockerUtils.copyShareFbImage(context, LockerUtils.getTattooLockerPhotoPath(context));
		} finally {
			recycleBitmap(bitmap);
			recycleBitmap(preview);
		}
	}

	/**
	 * Renders the main-screen preview into a 300x532 bitmap and copies it onto the banner at
	 * (534,40), so it covers x 534 to 834, next to the keypad preview that starts at x 836. The
	 * text helpers centre their text on x 150, the middle of this frame.
	 */
	public static void drawPatternPreview(Context context, LockerSettings settings, int unlockStyle, ScreenSize size, Canvas canvas, float previewScale) {
		Bitmap bitmap = null;
		Bitmap preview = null;
		try {
            int width = 300, height = 532;
			bitmap = Bitmap.createBitmap(width, height, configFor(size));
            Canvas c = new Canvas(bitmap);
            c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Rect bitmapRect = new Rect(0, 0, width, height);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			p.setDither(true);

			// The order sets the layering: the unblurred wallpaper first, then clock and footer
			// text, then the photo layer for the chosen style on top.
			drawWallpaperBackground(context, c, size, bitmapRect, p);
			drawClock(context, c, settings, size);
			drawFooter(context, c, settings, size);

			// unlockStyle codes 1 to 4 pick avatar, couple, puzzle or custom-image artwork. Other
			// values draw no photo layer.
			switch (unlockStyle) {
				case 1:
                    drawAvatars(context, c, p, settings, size);
					break;
				case 2:
                    drawCouplePhotos(context, c, p, settings, size);
					break;
				case 3:
                    drawPuzzlePhoto(context, c, p, settings, size);
					break;
				case 4:
                    drawCustomImage(context, c, p, settings, size);
					break;
			}

			preview = ThumbnailUtils.extractThumbnail(bitmap, width, height);
			canvas.drawBitmap(preview, 534, 40, p);
		} catch (Exception ignored) {
			LockerUtils.copyShareFbImage(context, LockerUtils.getTattooLockerPhotoPath(context));
		} catch (OutOfMemoryError oom) {
			LockerUtils.copyShareFbImage(context, LockerUtils.getTattooLockerPhotoPath(context));
		} finally {
			recycleBitmap(bitmap);
			recycleBitmap(preview);
		}
	}

	/**
	 * Every bitmap created through this helper is ARGB_8888, 4 bytes per pixel; the size argument
	 * does not change the choice.
	 */
	private static Bitmap.Config configFor(ScreenSize size) {
		return Bitmap.Config.ARGB_8888;
	}

	/**
	 * Decodes the custom background, or the bundled default if no custom file exists, and blurs it
	 * with BitmapBlur. It then centre-crops the blurred image to width x height and draws it at
	 * the canvas origin. It also draws the blur into a screen-sized scratch bitmap. All five
	 * resources are released in finally, so nothing decoded here outlives the call.
	 */
	private static void drawWallpaper(Context context, Canvas canvas, int width, int height, ScreenSize size) {
		Bitmap canvasBitmap = null;
		Bitmap bitmap = null;
		Bitmap blur = null;
		Bitmap scaled = null;
		InputStream in = null;
		try {
			canvasBitmap = Bitmap.createBitmap(size.width, size.height, configFor(size));
			Canvas c = new Canvas(canvasBitmap);
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Rect bitmapRect = new Rect(0, 0, size.width, size.height);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			p.setDither(true);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.outHeight = size.height;
			options.outWidth = size.width;
			options.inPreferredConfig = configFor(size);

			// A custom background file on disk takes priority over the bundled asset.
			if (new File(LockerUtils.getBackgroundPath(context)).exists()) {
				bitmap = BitmapFactory.decodeFile(LockerUtils.getBackgroundPath(context), options);
			} else {
				in = LockerApplication.getInstance().getAssets().open("file:///android_asset/wallpaper/default_wallpaper3.jpg".substring(22));
				bitmap = BitmapFactory.decodeStream(in);
			}

			// blur background
			blur = BitmapBlur.blur(bitmap);
			// If decoding returned null, the blur or these calls throw, and the catch leaves the
			// target canvas unpainted.
			int w = blur.getWidth();
			int h = blur.getHeight();

			Rect s = new Rect(0, 0, w, h);
			c.drawBitmap(blur, s, bitmapRect, p);

			// extractThumbnail scales to cover the target and then crops the centre. A 1080x1920
			// image going to 1200x600 is scaled by 1200/1080 to about 1200x2133, then its middle
			// 600 rows are kept.
			scaled = ThumbnailUtils.extractThumbnail(blur, width, height);
			canvas.drawBitmap(scaled, 0, 0, p);
		} catch (Exception ignored) {
		} finally {
			// The asset stream is opened only on the default-wallpaper branch, so in is null when
			// a custom file was decoded.
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			recycleBitmap(bitmap);
			recycleBitmap(blur);
			recycleBitmap(scaled);
			recycleBitmap(canvasBitmap);
		}
	}

	/**
	 * Draws the wallpaper unblurred and stretched to fill bitmapRect, with no cropping. A tall
	 * 1080x1920 image into the 300x532 frame is scaled almost evenly, but other shapes are
	 * distorted. A null decode result makes getWidth throw, and the catch leaves the frame without
	 * a background.
	 */
	private static void drawWallpaperBackground(Context context, Canvas canvas, ScreenSize size, Rect bitmapRect, Paint p) {
		InputStream in = null;
		Bitmap bitmap = null;
		try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outHeight = size.height;
            options.outWidth = size.width;
            options.inPreferredConfig = configFor(size);

            if (new File(LockerUtils.getBackgroundPath(context)).exists()) {
                bitmap = BitmapFactory.decodeFile(LockerUtils.getBackgroundPath(context), options);
            } else {
                in = LockerApplication.getInstance().getAssets().open("file:///android_asset/wallpaper/default_wallpaper3.jpg".substring(22));
                bitmap = BitmapFactory.decodeStream(in);
            }

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Rect s = new Rect(0, 0, w, h);
			canvas.drawBitmap(bitmap, s, bitmapRect, p);
		} catch (Exception ignored) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			recycleBitmap(bitmap);
		}
	}

	/**
	 * Decodes the share logo and centre-crops it to 264x340. It is drawn at (134,140), so on the
	 * 1200x600 banner it covers x 134 to 398 and y 140 to 480, left of both previews.
	 */
	private static void drawLogo(Context context, Canvas canvas, Paint p) {
		Bitmap scaled = null;
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions into options and allocates no pixels. The
			// decode flags are then reset for the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), R.drawable.share_locker_logo, options);
			options.inSampleSize = 1;
			options.inScaled = true;
			// With inDensity equal to inTargetDensity, the decoder applies no density scaling, so
			// the logo keeps its stored pixel size before the crop.
			options.inDensity = options.inTargetDensity;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_locker_logo, options);
			scaled = ThumbnailUtils.extractThumbnail(bitmap, 264, 340);
			canvas.drawBitmap(scaled, 134, 140, p);
		} catch (Exception ignored) {
		} finally {
			recycleBitmap(bitmap);
			recycleBitmap(scaled);
		}
	}

	/**
	 * Places the share logo 15 px in from the bottom-right corner. For a 1080x1920 canvas and a
	 * 100x40 logo, its top-left corner lands at (965,1865).
	 */
	private static void drawShareLogo(Context context, Canvas canvas, Paint p, ScreenSize size) {
		Bitmap logo = null;
		try {
			logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo);
			int w = logo.getWidth();
			int h = logo.getHeight();
			canvas.drawBitmap(logo, size.width - w - 15, size.height - h - 15, p);
		} catch (Exception ignored) {
		} finally {
			recycleBitmap(logo);
		}
	}

	/**
	 * Places the Google logo 30 px from the left edge and 15 px above the bottom. Its width is not
	 * needed, since only the left edge is fixed.
	 */
	private static void drawGoogleLogo(Context context, Canvas canvas, Paint p, ScreenSize size) {
		Bitmap logo = null;
		try {
			logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_logo_google);
			int h = logo.getHeight();
			canvas.drawBitmap(logo, 30, size.height - h - 15, p);
		} catch (Exception ignored) {
		} finally {
			recycleBitmap(logo);
		}
	}

	/**
	 * The clock is drawn only for main screen style 0. When the calendar is enabled, time, date and
	 * battery are drawn and the plain text block is drawn under them. Otherwise only the plain
	 * text is drawn, and only if it is enabled.
	 */
	private static void drawClock(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
		if(settings.mainScreenStyle == 0) {
			if (settings.calendarEnabled) {
                drawTimeAndBattery(context, canvas, settings, size);
			} else {
				if (settings.onlyTextEnabled) {
                    drawDate(context, canvas, settings, size);
				}
			}
		}
	}

	/**
	 * Draws, from top to bottom, the time, a line holding the date and a battery icon and
	 * percentage, and the plain text, all placed from measured text heights. Text is measured with
	 * a paint that has the same size but no typeface, so the spacing comes from default-font
	 * metrics even when drawTypefaceText or drawStyledText uses a custom font.
	 */
	private static void drawTimeAndBattery(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
		float scaledDensity = settings.getCalendarTimeSize();
		float scaledDenSmall = settings.getCalendarDateSize();

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// The system's 24-hour setting picks between the two hour patterns.
		final String format = DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm";
		String time24 = DateFormat.format(format, c) + "";

		// time
		Paint x = new Paint();
		x.setTextSize(scaledDensity);
		Rect bounds = new Rect();
		x.getTextBounds(time24, 0, time24.length(), bounds);
		// w is half the measured time height. The division is on ints before the float conversion,
		// so a height of 41 gives 20.
		float w = bounds.height() / 2;

		// The time is centred at x 150 with its baseline w below y 120. A 40 px tall time has its
		// baseline at 140.
		float top = 60 * 2;
		drawTypefaceText(context, canvas, time24, scaledDensity, settings.calendarColor, settings.calendarFont, 150, top + w);

		// date
		String date = LockerUtils.getDateWithWeekday(context);
		Paint x1 = new Paint();
		// The date and the battery percentage share this paint, at 0.3 of the configured date
		// size, so both are measured at the size they are drawn with.
		x1.setTextSize(scaledDenSmall * 0.3f);
		Rect bounds1 = new Rect();
		x1.getTextBounds(date, 0, date.length(), bounds1);

        BatteryPrefs batteryPrefs = BatteryPrefs.getInstance(context);
        // When no battery reading has been stored, level 40 and an unknown status are used, which
        // picks the battery_level_m icon and no charging overlay.
        int level = batteryPrefs.getInt("BATTERY_LEVEL", 40);
        int status = batteryPrefs.getInt("BATTERY_STATUS", BatteryManager.BATTERY_STATUS_UNKNOWN);
        int drawable;
        // Ranges: 0 to 20 gives low, 21 to 40 gives m, 41 to 70 gives h, 71 to 90 gives xh, and
        // anything above 90, including values over 100, gives xxh.
        if (level <= 20) {
            drawable = R.drawable.battery_low;
        } else if (level <= 40) {
            drawable = R.drawable.battery_level_m;
        } else if (level <= 70) {
            drawable = R.drawable.battery_level_h;
        } else if (level <= 90) {
            drawable = R.drawable.battery_level_xh;
        } else {
            drawable = R.drawable.battery_level_xxh;
        }

		Bitmap bd = BitmapFactory.decodeResource(context.getResources(), drawable);
		String batteryLevel = level + "%";
		Rect bounds2 = new Rect();
		x1.getTextBounds(batteryLevel, 0, batteryLevel.length(), bounds2);

		// The date is centred at d, a third of its width left of centre. A 90 px wide date is
		// centred at x 120, so it spans 75 to 165.
		float d = 150 - (int)(bounds1.width() / 3);
		// With w 20 and a date 10 px tall, the date baseline is 20 + 140 + 5 = 165, one half
		// time-height below the time baseline plus half the date height.
		float top1 = w + (top + w) + bounds1.height() / 2;
		drawStyledText(context, canvas, date, scaledDenSmall * 0.3f, settings.calendarColor, 0, d, top1);

		// battery level icon
		float x2 = d + bounds1.width() / 2;
		Paint b = new Paint();
		b.setColorFilter(tintFilter(settings.calendarColor));
		// The battery icon is tinted to the calendar colour, shrunk to 8x12 and placed with its
		// bottom on the date baseline. Both bitmaps are released right after drawing.
		Bitmap scaledLevel = ThumbnailUtils.extractThumbnail(bd, 8, 12);
		canvas.drawBitmap(scaledLevel, x2 + (float)8, top1 - (float)12, b);
		recycleBitmap(bd);
		recycleBitmap(scaledLevel);

        // battery charging icon
        if(status == BatteryManager.BATTERY_STATUS_CHARGING) {
            Bitmap bmCh = BitmapFactory.decodeResource(context.getResources(), R.drawable.battery_charging);
            Bitmap scaledCharge = ThumbnailUtils.extractThumbnail(bmCh, 8, 12);
            canvas.drawBitmap(scaledCharge, x2 + (float)8, top1 - (float)12, new Paint());
            recycleBitmap(bmCh);
            recycleBitmap(scaledCharge);
        }

		// The percentage is centred at d1, the text's own width to the right of the icon's left
		// edge, so its left half clears the icon.
		float d1 = bounds2.width() + x2 + (float)8;
		drawStyledText(context, canvas, batteryLevel, scaledDenSmall * 0.3f, settings.calendarColor, 0, d1, top1);

		// draw only text
		String onlyText = settings.getOnlyTextText();
		Paint x3 = new Paint();
		x3.setTextSize(12.5f);
		Rect bounds3 = new Rect();
		x3.getTextBounds(onlyText, 0, onlyText.length(), bounds3);

		// The plain text goes below the date: half the date height, a 10 px gap, then half the
		// text height. It is always drawn here at 12.5 px, whatever onlyTextEnabled is set to.
		float top2 = top1 + bounds1.height() / 2 + 10 + bounds3.height() / 2;
		drawStyledText(context, canvas, onlyText, 12.5f, settings.getOnlyTextColor(), 0, 150, top2);
	}

	/**
	 * Builds a 4x5 colour matrix that only scales the channels. Each channel of tint is divided by
	 * the matching channel of 0xFFF0F0F0, which is 240 for red, green and blue and 255 for alpha,
	 * and all offsets stay zero. A tint of 0xFF787878 gives 0.5 for each colour and 1.0 for alpha,
	 * so a 240-grey pixel comes out at 120.
	 */
	private static ColorMatrixColorFilter tintFilter(int tint) {
		float r = (float)Color.red(tint) / Color.red(0xFFF0F0F0);
		float g = (float)Color.green(tint) / Color.green(0xFFF0F0F0);
		float b = (float)Color.blue(tint) / Color.blue(0xFFF0F0F0);
		float a = (float)Color.alpha(tint) / Color.alpha(0xFFF0F0F0);
		float[] array = new float[20];
		array[0] = r;
		array[6] = g;
		array[12] = b;
		array[18] = a;
		return new ColorMatrixColorFilter(array);
	}

	/**
	 * Draws only the plain text, at 25 px and centred at x 150, with its baseline half its height
	 * below y 60.
	 */
	private static void drawDate(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
		String text = settings.getOnlyTextText();
		Paint x1 = new Paint();
		x1.setTextSize(25);
		Rect bounds1 = new Rect();
		x1.getTextBounds(text, 0, text.length(), bounds1);

		float top = 60 + (bounds1.height() / 2);
		drawStyledText(context, canvas, text, 25, settings.getOnlyTextColor(), 0, 150, top);
	}

	/**
	 * The slide text is centred at x 150 with its baseline at y 502, 30 px above the bottom of the
	 * 532 px frame.
	 */
	private static void drawFooter(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
		drawStyledText(context, canvas, settings.getSlideText(), 20, settings.slideColor, settings.slideFont, 150, 502);
	}

	/**
	 * Draws the title and a 3x3 grid of pattern dots in the 270x479 frame. Columns start at x 34,
	 * 101 and 168 and rows at y 166, 233 and 300, each cell 67 px. Both dot bitmaps come from
	 * LockerUtils.loadPatternBitmap, using settings.lockPatternSource and a pair of paths each.
	 */
	private static void drawGridKeypad(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
		Bitmap a = null;
		Bitmap b = null;
		try {
			a = LockerUtils.loadPatternBitmap(settings.lockPatternSource,
					LockerUtils.getPtInNormalPath(context.getApplicationContext()),
					LockerUtils.getPtNormalPath(context.getApplicationContext()));
			b = LockerUtils.loadPatternBitmap(settings.lockPatternSource,
					LockerUtils.getPtInPressedPath(context.getApplicationContext()),
					LockerUtils.getPtPressedPath(context.getApplicationContext()));
			Matrix m = new Matrix();
			int w = a.getWidth();
			int h = a.getHeight();

            // The title baseline is at y 144, 22 px above the first row of dots.
            drawStyledText(context, canvas, context.getResources().getString(R.string.enter_passcode), 22,
                    settings.calendarColor, 0, 135, 98 + 46);

            Paint p = new Paint();
			// j picks the row and k the column, so the pressed bitmap goes to the middle row and
			// middle column.
			for (int j = 0; j < 3; j++) {
				float l = j * 67 + 166;
				for (int k = 0; k < 3; k++) {
					float m1 = k * 67 + 34;
					// the center cell shows the pressed state
					if (j == 1 && k == 1) {
						drawScaledBitmap(b, canvas, (int) m1, (int) l, m, p, 67, 67, w, h, 0.75f);
					} else {
						drawScaledBitmap(a, canvas, (int) m1, (int) l, m, p, 67, 67, w, h, 0.75f);
					}
				}
			}

			// recycleBitmap in finally skips bitmaps that are already recycled, so releasing them
			// again there does nothing.
			a.recycle();
			b.recycle();
		} catch (Exception ignored) {
		} finally {
			recycleBitmap(a);
			recycleBitmap(b);
		}
	}

	/**
	 * Draws a numeric keypad: a 3x3 block of digit backgrounds at top 140, then a bottom row with
	 * the 0 key at column 1 and the clear icon at column 2. Digits are then written over the
	 * backgrounds in white. settings.digitShapeResId indexes lockStyleNormalIcons, and an
	 * out-of-range index throws, which the catch turns into a keypad with no keys.
	 */
	private static void drawNumberKeypad(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
        Bitmap a = null;
        Bitmap d = null;
        try {
            Resources resources = context.getApplicationContext().getResources();
            a = LockerUtils.loadScaledResourceBitmap(resources, LockStyleConstants.lockStyleNormalIcons[settings.digitShapeResId]);
            d = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.clear);

            int w = a.getWidth();
            int h = a.getHeight();

            drawStyledText(context, canvas, context.getResources().getString(R.string.enter_passcode), 22,
                    settings.digitColor, 0, 135, 98);
            // The page dots sit just under the title, at y 120, one dot per digit of the password
            // length.
            drawPageDots(context, canvas, 98 + 22, settings.digitColor, settings.unlockPasswordDigit, size);

            Paint p = new Paint();
            // This is the same channel-scaling matrix that tintFilter builds, here applied to the
            // key backgrounds in the digit colour.
            float[] src = new float[20];
            src[0] = (float) Color.red(settings.digitColor) / Color.red(0xFFF0F0F0);
            src[6] = (float) Color.green(settings.digitColor) / Color.green(0xFFF0F0F0);
            src[12] = (float) Color.blue(settings.digitColor) / Color.blue(0xFFF0F0F0);
            src[18] = (float) Color.alpha(settings.digitColor) / Color.alpha(0xFFF0F0F0);
            ColorFilter filter = new ColorMatrixColorFilter(src);
            p.setColorFilter(filter);
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            p.setDither(true);
            p.setTextAlign(Paint.Align.CENTER);
            // The alpha of 180 only affects the key backgrounds drawn with p. The digit labels use
            // a separate opaque paint.
            p.setAlpha(180);

            Matrix m = new Matrix();
            for (int i = 0; i < 3; i++) {
                float top = i * 67 + 140;
                for (int j = 0; j < 3; j++) {
                    float left = j * 67 + 34;
                    drawScaledBitmap(a, canvas, (int) left, (int) top, m, p, 67, 67, w, h, 0.75f);
                }
            }

            // The bottom row starts at y 140 + 3 x 67 = 341, with the 0 key at x 101 and the clear
            // icon at x 168. The clear icon is drawn with the tinted, translucent paint too.
            float left = 34 + 67;
            float top = 140 + 67 * 3;
            drawScaledBitmap(a, canvas, (int) left, (int) top, m, p, 67, 67, w, h, 0.75f);
            float left1 = left + 67;
            drawScaledBitmap(d, canvas, (int) left1, (int) top, m, p, 67, 67, d.getWidth(), d.getHeight(), 0.75f);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(20);
            paint.setColor(context.getResources().getColor(android.R.color.white));

            Paint.FontMetrics fm = paint.getFontMetrics();
            // This offset moves the baseline so the glyph box between ascent and bottom is centred
            // vertically on the y passed in.
            final float height = (fm.bottom - fm.ascent) / 2 - fm.bottom;

            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < 3; k++) {
                    float a1 = gridCenterX(j, 34, 67);
                    float b = gridCenterY(k, 140, 67);
                    // Here j is the column and k the row, so the label j + 3k + 1 puts 1 to 3 in
                    // the top row and 7 to 9 in the bottom one. The cell at k 2 and j 0 reads 7.
                    canvas.drawText(String.valueOf(j + k * 3 + 1), a1, b + height, paint);
                }
            }

            // Column 1 of row 3 is centred at (134.5, 374.5), matching the 0 key background drawn
            // above.
            float a1 = gridCenterX(1, 34, 67);
            float b = gridCenterY(3, 140, 67);
            canvas.drawText(String.valueOf(0), a1, b + height, paint);
        } catch (Exception ignored) {
        } finally {
            recycleBitmap(a);
            recycleBitmap(d);
        }
	}

	/**
	 * Loads eleven key images: the digit pictures 0 to 9 and, as key 10, the clear icon tinted in
	 * the picture font colour. They are laid out with gridPosition under the title and page dots.
	 * Each digit picture is looked up as the mask image, then the plain image, then the bundled
	 * picture_add placeholder.
	 */
	private static void drawPhotoKeypad(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
		String[] keyValues = new String[11];
		Map<String, Bitmap> data = new HashMap<String, Bitmap>();
		try {
			for(int i=0; i<11; i++) {
				keyValues[i] = String.valueOf(i);
			}
			for(int i=0; i<11; i++) {
				String pshape = LockerUtils.getPnInMaskPath(context, String.valueOf(i));
				File pshapeFile = new File(pshape);
				// Key 10 is always the tinted clear icon. Its mask path is computed but not read.
				if(i == 10) {
					Bitmap keypad = createTintedIcon(context, settings.pictureFontColor);
					data.put(String.valueOf(i), keypad);
				} else {
					Bitmap bm = null;
					if(pshapeFile.exists()) {
						bm = BitmapFactory.decodeFile(pshape);
					} else {
						// fallback
						String ppreview = LockerUtils.getPnInPath(context, String.valueOf(i));
						File pfile = new File(ppreview);
						if(pfile.exists()) {
							bm = BitmapFactory.decodeFile(ppreview);
						} else {
							bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_add);
						}
					}
					data.put(String.valueOf(i), bm);
				}
			}

			Matrix m = new Matrix();

			drawStyledText(context, canvas, context.getResources().getString(R.string.enter_passcode), 22,
					settings.pictureFontColor, 0, 135, 98);
			drawPageDots(context, canvas, 120, settings.pictureFontColor, settings.unlockPasswordDigit, size);

			int margin = 34;
			int layout_width = 67;
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			p.setDither(true);
			p.setTextAlign(Paint.Align.CENTER);
			for(int i=0; i<11; i++) {
				// For a 201x268 parent with 67 px cells, gridPosition gives marginX 0 and marginY
				// 11. Key 1 therefore lands at (0,16), which is (34,156) after the offsets, and
				// key 0 at (67,250).
				Point pt = gridPosition(i, 201, 268, layout_width, layout_width);
				Bitmap bm = data.get(keyValues[i]);
				// If a decode returned null, bm.getWidth throws here. The catch then skips the
				// remaining keys, and the ones already drawn stay on the canvas.
				drawScaledBitmapCapped(bm, canvas, pt.x + margin, pt.y + 140, m, p,
						layout_width, layout_width, bm.getWidth(), bm.getHeight(), settings.picturePictureScale * 0.75f);
			}
		} catch (Exception ignored) {
		} finally {
			// The finally releases every map entry. recycleBitmap ignores the null that a missing
			// key returns.
			for(int i=0; i<11; i++) {
				recycleBitmap(data.get(String.valueOf(i)));
			}
		}
	}

	/**
	 * Draws nine photo tiles, keys 1 to 9 only, as a 201x201 block of 67 px cells. The block is
	 * centred horizontally and placed three fifths of the way down the spare height. Each picture
	 * is looked up the same way as in drawPhotoKeypad, as the mask, then the plain file, then the
	 * placeholder.
	 */
	private static void drawPhotoGrid(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
		Map<Integer, Bitmap> data = new HashMap<Integer, Bitmap>();
		try {
			for(int i=1; i<10; i++) {
				String pshape = LockerUtils.getPpInMaskPath(context, String.valueOf(i));
				File pshapeFile = new File(pshape);
				Bitmap bm = null;
				if(pshapeFile.exists()) {
					bm = BitmapFactory.decodeFile(pshape);
				} else {
					// fallback
					String ppreview = LockerUtils.getPpInPath(context, String.valueOf(i));
					File pfile = new File(ppreview);
					if(pfile.exists()) {
						bm = BitmapFactory.decodeFile(ppreview);
					} else {
						bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_add);
					}
				}
				data.put(i, bm);
			}

			Matrix m = new Matrix();
            int w = 270, h = 479;
            int layout_width = 67;
            int px_width = (int) (layout_width * 3.0f);
            int px_height = (int) (layout_width * 3.0f);
            int paddingLeft = (int) ((w - px_width) / 2);
            // (479 - 201) x 3 / 5 = 166 in integer maths, so the grid starts at y 166, and the
            // title baseline 22 px higher is at 144. paddingLeft is (270 - 201) / 2 = 34.
            int paddingTop = (int) ((int) (h - px_height) * 3 / 5);

            drawStyledText(context, canvas, context.getResources().getString(R.string.enter_passcode), 22,
                    settings.calendarColor, 0, 135, paddingTop - 22);

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			p.setDither(true);
			p.setTextAlign(Paint.Align.CENTER);
			for(int i=1; i<10; i++) {
				// A square 201 px parent gives gridPosition zero margins, so the cells tile with
				// no gaps at 67 px steps.
				Point pt = gridPosition(i, px_width, px_height, layout_width, layout_width);
				Bitmap bg = data.get(i);
				drawScaledBitmapCapped(bg, canvas, pt.x + paddingLeft, pt.y + paddingTop, m, p,
						layout_width, layout_width, bg.getWidth(), bg.getHeight(), settings.ppicturePictureScale * 0.75f);
			}
		} catch (Exception ignored) {
		} finally {
			for(int i=1; i<10; i++) {
				recycleBitmap(data.get(i));
			}
		}
	}

	/**
	 * A smaller variant of drawPhotoKeypad: eleven keys of 54 px in a 270x324 area starting at y
	 * 103, under a title at 61 and dots at 83. The pictures come from the Ln path family, and key
	 * 10 is the clear icon tinted in the left-picture font colour.
	 */
	private static void drawPhotoKeypadSmall(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
		String[] keyValues = new String[11];
		Map<String, Bitmap> data = new HashMap<String, Bitmap>();
		try {
			for(int i=0; i<11; i++) {
				keyValues[i] = String.valueOf(i);
			}
			for(int i=0; i<11; i++) {
				String pshape = LockerUtils.getLnInMaskPath(context, String.valueOf(i));
				File pshapeFile = new File(pshape);
				if(i == 10) {
					Bitmap keypad = createTintedIcon(context, settings.leftPictureFontColor);
					data.put(String.valueOf(i), keypad);
				} else {
					Bitmap bm = null;
					if(pshapeFile.exists()) {
						bm = BitmapFactory.decodeFile(pshape);
					} else {
						// fallback
						String ppreview = LockerUtils.getLnInPath(context, String.valueOf(i));
						File pfile = new File(ppreview);
						if(pfile.exists()) {
							bm = BitmapFactory.decodeFile(ppreview);
						} else {
							bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_add);
						}
					}
					data.put(String.valueOf(i), bm);
				}
			}

            Matrix m = new Matrix();

            drawStyledText(context, canvas, context.getResources().getString(R.string.enter_passcode), 22,
                    settings.leftPictureFontColor, 0, 135, 61);
            drawPageDots(context, canvas, 22 + 61, settings.leftPictureFontColor, settings.unlockPasswordDigit, size);

            int layout_width = 54;
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            p.setDither(true);
            p.setTextAlign(Paint.Align.CENTER);
            for(int i=0; i<11; i++) {
                // For a 270x324 parent with 54 px cells, marginX is 18 and marginY is 27. Key 1
                // lands at (27,40), which becomes (27,143) after the 103 px top offset.
                Point pt = gridPosition(i, 270, 324, layout_width, layout_width);
                Bitmap bm = data.get(keyValues[i]);
                drawScaledBitmapCapped(bm, canvas, pt.x + 0, pt.y + 103, m, p,
                        layout_width, layout_width, bm.getWidth(), bm.getHeight(), settings.leftPicturePictureScale * 0.75f);
            }
		} catch (Exception ignored) {
		} finally {
			for(int i=0; i<11; i++) {
				recycleBitmap(data.get(String.valueOf(i)));
			}
		}
	}

	/**
	 * Draws one photo as a 90x90 square at (105,256), which centres it on x 150 of the 300 px
	 * frame. The name text is drawn below it only when a preference flag or
	 * SystemUtils.isNewVersionAvailable allows it. The photo is looked up as the mask, then the
	 * plain file, then the placeholder.
	 */
	private static void drawAvatars(Context context, Canvas canvas, Paint p, LockerSettings settings, ScreenSize size) {
		Bitmap b = null;
		Bitmap scaledB = null;
		try {
			String pphoto = LockerUtils.getMyPhotoMaskPath(context);
			File fphoto = new File(pphoto);
			if(fphoto.exists()) {
				b = BitmapFactory.decodeFile(pphoto);
			} else {
				String phoTalkEdit = LockerUtils.getMyPhotoPath(context);
				File fphotALkEdit = new File(phoTalkEdit);
				if(fphotALkEdit.exists()) {
					b = BitmapFactory.decodeFile(phoTalkEdit);
				} else {
					b = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.picture_add);
				}
			}

			if (b != null) {
				int w = 90;
				int h = 90;
				Rect sA = new Rect(0, 0, w, h);
				Rect dA = new Rect(105, 256, 105 + w, 256 + h);

				// extractThumbnail centre-crops the photo to exactly 90x90, so the 90x90 source
				// rect covers the whole thumbnail and the drawing is done at 1:1.
				scaledB = ThumbnailUtils.extractThumbnail(b, w, h);
				canvas.drawBitmap(scaledB, sA, dA, p);

				BasedPrefs prefs = new BasedPrefs(context);
				// The name's baseline is at y 396, 50 px below the bottom edge of the photo at
				// 346.
				if(prefs.getBoolean("MY_NAME_CHANGE", false) || SystemUtils.isNewVersionAvailable(context, prefs)) {
					drawStyledText(context, canvas, settings.myNameText, 20, settings.myNameColor, settings.myNameFont, 150, 396);
				}
			}
		} catch (Exception ignored) {
		} finally {
			recycleBitmap(b);
			recycleBitmap(scaledB);
		}
	}

	/**
	 * Draws two 90x90 photos side by side at x 50 and x 160, then a decorative frame image over
	 * each. The frames cover x 40 to 150 and x 150 to 260, y 246 to 390. Each photo is looked up
	 * as the mask, then the plain file, then the placeholder, and nothing is drawn unless both
	 * decoded.
	 */
	private static void drawCouplePhotos(Context context, Canvas canvas, Paint p, LockerSettings settings, ScreenSize size) {
		Bitmap a = null;
		Bitmap b = null;
		Bitmap c = null;
		Bitmap d = null;
		Bitmap scaledA = null;
		Bitmap scaledB = null;
		Bitmap scaled = null;
		Bitmap scaledC = null;

		try {
			String p1 = LockerUtils.getMyBoyMaskPath(context);
			File fphoto = new File(p1);
			if(fphoto.exists()) {
				b = BitmapFactory.decodeFile(p1);
			} else {
				String phoTalkEdit = LockerUtils.getMyBoyPath(context);
				File fphotALkEdit = new File(phoTalkEdit);
				if(fphotALkEdit.exists()) {
					b = BitmapFactory.decodeFile(phoTalkEdit);
				} else {
					b = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.picture_add);
				}
			}

			String p2 = LockerUtils.getMyGirlMaskPath(context);
			File fphotoGirl = new File(p2);
			if(fphotoGirl.exists()) {
				c = BitmapFactory.decodeFile(p2);
			} else {
				String phoTalkEditGirl = LockerUtils.getMyGirlPath(context);
				File fphotALkEditGirl = new File(phoTalkEditGirl);
				if(fphotALkEditGirl.exists()) {
					c = BitmapFactory.decodeFile(phoTalkEditGirl);
				} else {
					c = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.picture_add);
				}
			}

			if (c != null && b != null) {
				int w = 90;
				int h = 90;
				int fitGapW, fitGapH;

				Rect p3 = new Rect(0, 0, w, h);
				Rect p3t = new Rect(50, 256, 50 + w, 256 + h);
				scaledB = ThumbnailUtils.extractThumbnail(b, w, h);
				canvas.drawBitmap(scaledB, p3, p3t, p);

				Rect p3c = new Rect(160, 256, 160 + w, 256 + h);
				scaledC = ThumbnailUtils.extractThumbnail(c, w, h);
				canvas.drawBitmap(scaledC, p3, p3c, p);

				// fitGapW is (int)(54 + 10) = 64 and fitGapH is (int)(72 + 10) = 82, the size each
				// frame image is centre-cropped to.
				fitGapW = (int) (w * 0.6 + 10);
				fitGapH = (int) (h * 0.8 + 10);

				a = BitmapFactory.decodeResource(context.getResources(), R.drawable.myboy);
				Rect sA = new Rect(0, 0, fitGapW, fitGapH);
				// The 64x82 frame crop is stretched into a 110x144 rectangle, about 1.7 times each
				// way. sD below is also a destination, for the second frame.
				Rect dA = new Rect(40, 246, 150, 390);

				scaled = ThumbnailUtils.extractThumbnail(a, fitGapW, fitGapH);
				canvas.drawBitmap(scaled, sA, dA, p);

				d = BitmapFactory.decodeResource(context.getResources(), R.drawable.mygirl);
				Rect sD = new Rect(150, 246, 260, 390);

				scaledA = ThumbnailUtils.extractThumbnail(d, fitGapW, fitGapH);
				canvas.drawBitmap(scaledA, sA, sD, p);

				BasedPrefs prefs = new BasedPrefs(context);
				if(prefs.getBoolean("LOVER_NAME_CHANGE", false) || SystemUtils.isNewVersionAvailable(context, prefs)) {
					// The couple text baseline is at y 416.
					drawStyledText(context, canvas, settings.myLoverText, 20, settings.myLoverColor, settings.myLoverFont, 150, 366 + 50);
				}
			}
		} catch (Exception ignored) {
		} finally {
			recycleBitmap(b);
			recycleBitmap(c);
			recycleBitmap(a);
			recycleBitmap(d);
			recycleBitmap(scaledB);
			recycleBitmap(scaledC);
			recycleBitmap(scaled);
			recycleBitmap(scaledA);
		}
	}

	/**
	 * Lays out eleven 40 px keys in a 200x240 area centred horizontally, with the title and page
	 * dots above it. The pictures come from the Cn path family with the same lookup order, and key
	 * 10 is the clear icon tinted in the circle font colour.
	 */
	private static void drawCompactPhotoKeypad(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
		String[] keyValues = new String[11];
		Map<String, Bitmap> data = new HashMap<String, Bitmap>();
		try {
			for(int i=0; i<11; i++) {
				keyValues[i] = String.valueOf(i);
			}
			for(int i=0; i<11; i++) {
				String pshape = LockerUtils.getCnInMaskPath(context, String.valueOf(i));
				File pshapeFile = new File(pshape);
				if(i == 10) {
					Bitmap keypad = createTintedIcon(context, settings.circleFontColor);
					data.put(String.valueOf(i), keypad);
				} else {
					Bitmap bm = null;
					if(pshapeFile.exists()) {
						bm = BitmapFactory.decodeFile(pshape);
					} else {
						// fallback
						String ppreview = LockerUtils.getCnInPath(context, String.valueOf(i));
						File pfile = new File(ppreview);
						if(pfile.exists()) {
							bm = BitmapFactory.decodeFile(ppreview);
						} else {
							bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_add);
						}
					}
					data.put(String.valueOf(i), bm);
				}
			}

            Matrix m = new Matrix();

            int layout_width = 40;
            int px_width = (int) (layout_width * 5.0f);
            int px_height = (int) (layout_width * 6.0f);
            int paddingLeft = (int) ((270 - px_width) / 2);
            // paddingLeft is (270 - 200) / 2 = 35 and paddingTop is 239 x 2 / 3 = 159 in integer
            // maths, so the title baseline is at 117 and the dots at 139.
            int paddingTop = (int) ((int) (479 - px_height) * 2 / 3);

            drawStyledText(context, canvas, context.getResources().getString(R.string.enter_passcode), 22,
                    settings.circleFontColor, 0, 135, paddingTop - 42);
            drawPageDots(context, canvas, paddingTop - 20, settings.circleFontColor, settings.unlockPasswordDigit, size);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setTextAlign(Paint.Align.CENTER);
            for(int i=0; i<11; i++) {
                // For a 200x240 parent with 40 px cells, marginX is 13 and marginY is 20.
                Point pt = gridPosition(i, px_width, px_height, layout_width, layout_width);
                Bitmap bg = data.get(keyValues[i]);
                drawScaledBitmapCapped(bg, canvas, pt.x + paddingLeft, pt.y + paddingTop, m, paint,
                        layout_width, layout_width, bg.getWidth(), bg.getHeight(), settings.circlePictureScale * 0.9f);
            }
		} catch (Exception ignored) {
		} finally {
			for(int i=0; i<11; i++) {
				recycleBitmap(data.get(String.valueOf(i)));
			}
		}
	}

	/**
	 * Draws twelve grid pictures, keys 0 to 11, each looked up as the mask, then the grid image,
	 * then the placeholder. Each is placed at LockerUtils.computeStripPoint for its index, offset
	 * by 34 across and 140 down, under the title and page dots.
	 */
	private static void drawPhotoKeypad12(Context context, Canvas canvas, LockerSettings settings, ScreenSize size) {
		Map<Integer, Bitmap> data = new HashMap<Integer, Bitmap>();
		try {
			for(int i=0; i<12; i++) {
				String pshape = LockerUtils.getGpInMaskPath(context, String.valueOf(i));
				File pshapeFile = new File(pshape);
                Bitmap bm = null;
                if (pshapeFile.exists()) {
                    bm = BitmapFactory.decodeFile(pshape);
                } else {
                    String ppreview = LockerUtils.getGridImagePath(context, String.valueOf(i));
                    File pfile = new File(ppreview);
                    if(pfile.exists()) {
                        bm = BitmapFactory.decodeFile(ppreview);
                    } else {
                        bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_add);
                    }
                }
                data.put(i, bm);
			}

            Matrix matrix = new Matrix();

            drawStyledText(context, canvas, context.getResources().getString(R.string.enter_passcode), 22,
                    settings.gridFontColor, 0, 135, 98);
            drawPageDots(context, canvas, 98 + 22, settings.gridFontColor, settings.unlockPasswordDigit, size);

            int margin = 34;
            int layout_width = 67;

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            p.setDither(true);
            p.setTextAlign(Paint.Align.CENTER);
            for(int i=0; i<12; i++) {
                Point pt = LockerUtils.computeStripPoint(i, layout_width, layout_width, 0);
                Bitmap bm = data.get(i);
                drawScaledBitmapCapped(bm, canvas, pt.x + margin, pt.y + 140, matrix, p,
                        layout_width, layout_width, bm.getWidth(), bm.getHeight(), settings.gridPictureScale * 0.8f);
            }
		} catch (Exception ignored) {
		} finally {
			for(int i=0; i<12; i++) {
				recycleBitmap(data.get(i));
			}
		}
	}

	/**
	 * Uses the same geometry as drawAvatars, a 90x90 photo centred at (105,256) with optional text
	 * at baseline 396, but reads the puzzle image paths, flag and text settings.
	 */
	private static void drawPuzzlePhoto(Context context, Canvas canvas, Paint p, LockerSettings settings, ScreenSize size) {
		Bitmap b = null;
		Bitmap scaledB = null;

		try {
			String pphoto = LockerUtils.getPuzzleMaskPath(context);
			File fphoto = new File(pphoto);
			if (fphoto.exists()) {
				b = BitmapFactory.decodeFile(pphoto);
			} else {
				String phoTalkEdit = LockerUtils.getPuzzlePath(context);
				File fphotALkEdit = new File(phoTalkEdit);
				if (fphotALkEdit.exists()) {
					b = BitmapFactory.decodeFile(phoTalkEdit);
				} else {
					b = BitmapFactory.decodeResource(context.getResources(),
							R.drawable.picture_add);
				}
			}

			if (b != null) {
				int w = 90;
				int h = 90;
				Rect sA = new Rect(0, 0, w, h);
				Rect dA = new Rect(105, 256, 105 + w, 256 + h);

				scaledB = ThumbnailUtils.extractThumbnail(b, w, h);
				canvas.drawBitmap(scaledB, sA, dA, p);

				BasedPrefs prefs = new BasedPrefs(context);
				if (prefs.getBoolean("PUZZLE_NAME_CHANGE", false) || SystemUtils.isNewVersionAvailable(context, prefs)) {
					drawStyledText(context, canvas, settings.puzzleText, 20, settings.puzzleColor, settings.puzzleFont, 150, 396);
				}
			}
		} catch (Exception ignored) {
		} finally {
			recycleBitmap(b);
			recycleBitmap(scaledB);
		}
	}

	/**
	 * Draws the downloaded style image, if its file exists, shrunk by the ratio between the
	 * 300x532 preview and the screen. Nothing is drawn when the file is missing or cannot be
	 * decoded.
	 */
	private static void drawCustomImage(Context context, Canvas canvas, Paint p, LockerSettings settings, ScreenSize size) {
		Bitmap a = null;
		Bitmap bitmap = null;
		try {
			String pattern = LockerUtils.getOnlineStylePath(context);

			File file = new File(pattern);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pattern);
			}

			if (bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				// For a 540x960 image on a 1080x1920 screen, w is 150 and h is 266. Then top is
				// 150 + 191 - 133 - 40 = 168 and left is 75, so the image is centred on x 150.
				int w = width * 300 / size.width;
				int h = height * 532 / size.height;

				int top = 150 + (191 - h / 2) - 40;
				int left = 150 - w / 2;

				Rect local = new Rect(0, 0, w, h);
				Rect dest = new Rect(left, top, left + w, top + h);
				a = ThumbnailUtils.extractThumbnail(bitmap, w, h);
				canvas.drawBitmap(a, local, dest, p);
			}
		} catch (Exception ignored) {
		} finally {
			recycleBitmap(bitmap);
			recycleBitmap(a);
		}
	}

	/**
	 * Draws text centred on left, with top as the baseline. Font index 9 keeps the default
	 * typeface, and any other index loads fontFileNames[font] from the assets, so an index outside
	 * that array throws to the caller's catch.
	 */
	private static void drawTypefaceText(Context context, Canvas canvas, String calendar, float scaledDensity, int color, int font, float left, float top) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setTextSize(scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);

		Typeface tf = null;
		if (font != 9) {
			tf = Typeface.createFromAsset(context.getAssets(),
					LockStyleConstants.fontFileNames[font]);
		}
		paint.setTypeface(tf);
		canvas.drawText(calendar, left, top, paint);
	}

	/**
	 * Same as drawTypefaceText, except font 0 keeps the default typeface and other indexes read
	 * fontFileNamesWithDefault. Passing null to setTypeface clears the paint's typeface back to
	 * the default.
	 */
	private static void drawStyledText(Context context, Canvas canvas, String calendar, float scaledDensity, int color, int font, float left, float top) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setTextSize(scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);

		Typeface tf = null;
		if (font != 0) {
			tf = Typeface.createFromAsset(context.getAssets(),
					LockStyleConstants.fontFileNamesWithDefault[font]);
		}
		paint.setTypeface(tf);
		canvas.drawText(calendar, left, top, paint);
	}

	/**
	 * Scales the bitmap about its own centre and puts that centre at the middle of the layout cell
	 * whose top-left is (left, top). The scale is min(cell/source, scaleFactor) multiplied by
	 * scaleFactor. A 100 px source in a 67 px cell at 0.75 gets min(0.67, 0.75) x 0.75, about
	 * 0.50, so it is drawn about 50 px wide.
	 */
	private static void drawScaledBitmap(Bitmap bitmap, Canvas canvas, int left, int top, Matrix matrix, Paint paint,
                                         float layout_width, float layout_height, int src_width, int src_height, float scaleFactor) {
		float widthScale = Math.min((float) layout_width / (float) src_width, scaleFactor) * scaleFactor;
		float heightScale = Math.min((float) layout_height / (float) src_height, scaleFactor) * scaleFactor;
		// Matrix operations apply from the last call to the first: shift the source centre to the
		// origin, scale, shift it back, then translate by the half-difference. This maps the
		// source centre to left + layout_width / 2. src_width / 2 is integer division, so odd
		// sizes are off by half a pixel.
		matrix.setTranslate((int) ((layout_width - src_width) / 2.0f) + left, (int) ((layout_height - src_height) / 2.0f) + top);
		matrix.preTranslate(src_width / 2, src_height / 2);
		matrix.preScale(widthScale, heightScale);
		matrix.preTranslate(-src_width / 2, -src_height / 2);
		canvas.drawBitmap(bitmap, matrix, paint);
	}


	/**
	 * Like drawScaledBitmap, except the fit ratio is capped at 0.7 before scaleFactor is applied.
	 * A 200 px picture in a 67 px cell with scaleFactor 0.75 gets min(0.335, 0.7) x 0.75, about
	 * 0.25, so it is drawn about 50 px wide. A picture smaller than the cell still shrinks to 0.7
	 * times its size or less.
	 */
	private static void drawScaledBitmapCapped(Bitmap bitmap, Canvas canvas, int left, int top,
											   Matrix matrix, Paint paint,
											   float layout_width, float layout_height,
											   int src_width, int src_height, float scaleFactor) {
		float widthScale = Math.min((float) layout_width / (float) src_width, 0.7f) * scaleFactor;
		float heightScale = Math.min((float) layout_height / (float) src_height, 0.7f) * scaleFactor;
		matrix.setTranslate((int) ((layout_width - src_width) / 2.0f) + left, (int) ((layout_height - src_height) / 2.0f) + top);
		matrix.preTranslate(src_width / 2, src_height / 2);
		matrix.preScale(widthScale, heightScale);
		matrix.preTranslate(-src_width / 2, -src_height / 2);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	/**
	 * Draws total dots, each 10x10 and tinted with itemColor, in a row centred across the 270 px
	 * frame at y top, 10 px apart. With total 4, left starts at (270 - 40 - 30) / 2 = 100, so the
	 * dots sit at x 100, 120, 140 and 160. With total 0 the loop draws nothing.
	 */
	private static void drawPageDots(Context context, Canvas canvas, int top, int itemColor, int total, ScreenSize size) {
		Paint b = new Paint();
		float[] src = new float[20];
		src[0] = (float) Color.red(itemColor) / Color.red(0xFFF0F0F0);
		src[6] = (float) Color.green(itemColor) / Color.green(0xFFF0F0F0);
		src[12] = (float) Color.blue(itemColor) / Color.blue(0xFFF0F0F0);
		src[18] = (float) Color.alpha(itemColor) / Color.alpha(0xFFF0F0F0);
		ColorFilter f = new ColorMatrixColorFilter(src);
		b.setColorFilter(f);

		Bitmap check = BitmapFactory.decodeResource(context.getResources(), R.drawable.output_number);
		check = ThumbnailUtils.extractThumbnail(check, 10, 10);

		int w = check.getWidth();
		int gap = 10;
		int left = (270 - (w * total) - (total - 1) * gap) / 2;

		for (int i = 0; i < total; i++) {
			canvas.drawBitmap(check, left, top, b);
			left += w + gap;
		}
		if (check != null && !check.isRecycled()) {
			check.recycle();
		}
	}

	/**
	 * Returns the x centre of a column. Column 1 with offset 34 and 67 px cells gives 67 + 34 +
	 * 33.5 = 134.5.
	 */
	private static float gridCenterX(int column, int leftOffset, int itemSize) {
		return column * itemSize + leftOffset + itemSize / 2.0f;
	}

	private static float gridCenterY(int row, int topOffset, int itemSize) {
		return row * itemSize + topOffset + itemSize / 2.0f;
	}

	/**
	 * Returns a copy of the clear icon with its channels scaled by color, in the same way as
	 * tintFilter. The caller must recycle the result. If anything fails, including running out of
	 * memory, the untinted icon is decoded and returned instead.
	 */
	private static Bitmap createTintedIcon(Context context, int color) {
		Bitmap outline;
		try {
			Bitmap inputBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clear);
			// ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888, at the cost of 4 bits per
			// channel in the tinted icon.
			outline = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas outlineCanvas = new Canvas(outline);

			float[] src = new float[20];
			src[0] = (float) Color.red(color) / Color.red(0xFFF0F0F0);
			src[6] = (float) Color.green(color) / Color.green(0xFFF0F0F0);
			src[12] = (float) Color.blue(color) / Color.blue(0xFFF0F0F0);
			src[18] = (float) Color.alpha(color) / Color.alpha(0xFFF0F0F0);
			ColorFilter f = new ColorMatrixColorFilter(src);
			Paint b = new Paint();
			b.setColorFilter(f);
			outlineCanvas.drawBitmap(inputBitmap, 0, 0, b);
			inputBitmap.recycle();
		} catch (Exception | OutOfMemoryError e) {
			outline = BitmapFactory.decodeResource(context.getResources(), R.drawable.clear);
		}
		return outline;
	}
	/**
	 * Accepts null and already-recycled bitmaps, so the finally blocks can call it on every local,
	 * whether or not it was ever assigned.
	 */
	private static void recycleBitmap(Bitmap b) {
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}
	
	/**
	 * Returns the top-left corner of key idx in a phone-style keypad: keys 1 to 9 in three rows of
	 * three, key 0 below the middle column and key 10 below the right column. Any other idx
	 * returns (0,0). Columns are spaced by itemWidth plus a growing multiple of marginX, and rows
	 * by itemHeight plus a multiple of marginY.
	 */
	public static Point gridPosition(int idx, int parentWidth, int parentHeight, int itemWidth, int itemHeight) {
        Point point = new Point();
        // Each margin is half the space left when a cell takes up a third of the parent. For a
        // 201x268 parent with 67 px items, marginX is (67 - 67) / 2 = 0 and marginY is (89 - 67) /
        // 2 = 11.
        int marginX = (parentWidth / 3 - itemWidth) / 2;
        int marginY = (parentHeight / 3 - itemHeight) / 2;
		switch (idx) {
			case 0:
				// Key 0 is in the middle column of a fourth row. With margins 0 and 11 and 67 px
				// items, it is at (67, 201 + 49.5), which truncates to (67,250).
				point.x = (int) ((marginX * 3) + itemWidth);
				point.y = (int) ((itemHeight * 3) + ((4.5f) * marginY));
				break;
			case 1:
				// Key 1 is at the top left. With margins 0 and 11 it is at (0,16), because 1.5 x
				// 11 is 16.5 and truncates to 16.
				point.x = (int) ((1.5f) * marginX);
				point.y = (int) (1.5f * marginY);
				break;
			case 2:
				point.x = (int) (3.0f * marginX + itemWidth);
				point.y = (int) (1.5f * marginY);
				break;
			case 3:
				point.x = (int) (4.5f * marginX + 2 * itemWidth);
				point.y = (int) (1.5f * marginY);
				break;
			case 4:
				point.x = (int) (1.5f * marginX);
				point.y = (int) (itemHeight + 2.5f * marginY);
				break;
			case 5:
				point.x = (int) ((marginX * 3) + itemWidth);
				point.y = (int) (itemHeight + 2.5f * marginY);
				break;
			case 6:
				point.x = (int) (4.5f*marginX + 2*itemWidth);
				point.y = (int) (itemHeight + 2.5f*marginY);
				break;
			case 7:
				point.x = (int) (1.5f * marginX);
				point.y = (int) (itemHeight * 2 + 3.5f * marginY);
				break;
			case 8:
				point.x = (int) ((marginX * 3) + itemWidth);
				point.y = (int) (itemHeight * 2 + 3.5f * marginY);
				break;
			case 9:
				point.x = (int) (4.5f*marginX + 2*itemWidth);
				point.y = (int) (itemHeight * 2 + 3.5f*marginY);
				break;
			case 10:
				// Key 10 is in the right column of the fourth row, next to key 0, at (134,250) for
				// the same 201x268 example.
				point.x = (int) (4.5f*marginX + 2*itemWidth);
				point.y = (int) (itemHeight * 3 + 4.5f*marginY);
				break;
		}
		
		return point;
	}
}
