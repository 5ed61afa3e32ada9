/*
 * Lets the user crop a picture from the intent's data URI into a square of EXTRA_IMAGE_SIZE pixels
 * and writes it as a JPEG to the EXTRA_FILE_NAME path. Decoding runs on a background
 * HandlerThread; a main-thread runnable then shows the bitmap in the CropImageView with a centred
 * square CropGridOverlay. The rotate buttons and a re-pick from the gallery replace the source
 * bitmap and run that setup again. Saving renders the crop on the main thread, writes the file on
 * the loader thread, then returns RESULT_OK with the starting intent and finishes.
 */
package com.valrator.lockscreen.locker.custom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity2;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.ScreenSize;

public class CropOnLinePictureActivity extends BaseLockActivity2 implements View.OnClickListener {

	private static final String TAG = CropOnLinePictureActivity.class.getSimpleName();

	private Button saveButton;
	private Bitmap sourceBitmap;

	private CropImageView cropImageView;
	private CropGridOverlay cropOverlay;
	private CropGridOverlay.CropShape cropShape = CropGridOverlay.CropShape.RECT;
	private String imagePath;
	private Uri imageUri;
	/**
	 * Edge in pixels of the saved square and upper limit of the first crop square; 0 when the
	 * extra is missing.
	 */
	private int imageSize;
	/**
	 * Passed unchanged to LockerUtils.saveBitmapWithFormat as the destination.
	 */
	private String fileName;
	private ScreenSize config;
	public boolean saveInProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_picture);

		config = ScreenSize.getInstance();

		Intent intent = getIntent();
		if (intent != null) {
			imageSize = intent.getIntExtra("EXTRA_IMAGE_SIZE", 0);
			fileName = intent.getStringExtra("EXTRA_FILE_NAME");
		}
		cropImageView = (CropImageView) findViewById(R.id.image);
		findViewById(R.id.select_image).setOnClickListener(this);
		findViewById(R.id.left_rotate).setOnClickListener(this);
		findViewById(R.id.right_rotate).setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.button_save);
		saveButton.setOnClickListener(this);

		imageUri = getIntent().getData();
		imagePath = LockerUtils.getImagePathFromUri(getContentResolver(), imageUri);
		// Creates the loader thread and its handler, which loadBitmap posts to, so it has to run
		// first.
		saveWallpaperSettings();

		loadBitmap();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Quitting the looper ends the loader thread and drops any load or write still queued on
		// it.
		loaderThread.getLooper().quit();

		// Removes a setup still queued so it cannot run against the bitmap recycled below.
		mainHandler.removeCallbacks(setupCropRunnable);
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 16 with OK is taken as a picked image: the new URI and path replace the old
		// ones and the bitmap is reloaded; other results are ignored.
		if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				imageUri = data.getData();
				imagePath = LockerUtils.getImagePathFromUri(getContentResolver(), imageUri);
				loadBitmap();
			}
		}
	}

	private HandlerThread loaderThread;
	private BitmapLoaderHandler loaderHandler;

	private void saveWallpaperSettings() {
		loaderThread = new HandlerThread("Bitmap.Loader", Process.THREAD_PRIORITY_BACKGROUND);
		loaderThread.start();
		loaderHandler = new BitmapLoaderHandler(loaderThread.getLooper());

	}

	private void loadBitmap() {

		// Runs on the loader thread; sourceBitmap is written here and read on the main thread by
		// setupCropRunnable.
		loaderHandler.post(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options optionsAsset = null;
				try {
					// With a known file path the decode uses options sized to the screen; without
					// one the image is decoded with default options.
					if (!TextUtils.isEmpty(imagePath)) {
						optionsAsset = LockerUtils.getDecodeOptions(imagePath, config.width, config.height);
						sourceBitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, optionsAsset);
					} else {
						sourceBitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, null);
					}
				} catch (Exception e) {
					LockerUtils.showPictureLostAndPick(CropOnLinePictureActivity.this);
				} catch (OutOfMemoryError e) {
					try {
						if (optionsAsset == null) {
							optionsAsset = new BitmapFactory.Options();
						}
						optionsAsset.inPreferredConfig = Bitmap.Config.RGB_565;
						sourceBitmap = LockerUtils.decodeUri(getContentResolver(), imageUri, optionsAsset);
					} catch (Exception ex) {

					} catch (OutOfMemoryError ex) {
						finish();
					}
				}

				// Reached after every outcome; scheduleCropSetup posts the setup only when a
				// bitmap exists and the activity is not finishing.
				scheduleCropSetup();
			}

		});
	}

	private final Handler mainHandler = new Handler();

	/**
	 * Runs on the main thread. It centres the largest square that fits the bitmap and is no wider
	 * than imageSize: a 1080x1920 bitmap with imageSize 400 gives cropSize 400, left 340 and top
	 * 760.
	 */
	private Runnable setupCropRunnable = new Runnable() {
		public void run() {
			cropImageView.setBitmap(sourceBitmap, true);

			Matrix matrix = cropImageView.getImageMatrix();
			CropGridOverlay cropGrid = new CropGridOverlay(cropImageView);
			int width = sourceBitmap.getWidth();
			int height = sourceBitmap.getHeight();
			Rect imageRect = new Rect(0, 0, width, height);

			int cropSize = width < height ? width : height;
			cropSize = imageSize < cropSize ? imageSize : cropSize;
			int left = (width - cropSize) / 2;
			int top = (height - cropSize) / 2;
			// Coordinates are in bitmap pixels; the overlay gets the view's matrix to map them on
			// screen.
			RectF cropRect = new RectF(left, top, left + cropSize, top + cropSize);
			cropGrid.setup(matrix, imageRect, cropRect, cropShape);

			cropImageView.cropOverlay = cropGrid;
			cropImageView.invalidate();
			// Kept so saveCroppedImage can read the crop rect the user has adjusted.
			cropOverlay = cropImageView.cropOverlay;
			cropOverlay.setActive(true);
		}
	};

	private void scheduleCropSetup() {
		if (!isFinishing() && sourceBitmap != null) {
			mainHandler.post(setupCropRunnable);
		}
	}

	/**
	 * Draws the crop rect of the source bitmap scaled into an imageSize square on the main thread,
	 * then posts the write to the loader thread.
	 */
	private void saveCroppedImage() {
		if (cropOverlay != null && !saveInProgress) {
			// Reset only when the save fails, so further save taps are ignored while a save runs.
			saveInProgress = true;
			Rect cropRect = cropOverlay.getCropRect();
			final int wdith = imageSize;
			final int height = imageSize;
			try {
				Bitmap dst = Bitmap.createBitmap(wdith, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(dst);

				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				Rect dstRect = new Rect(0, 0, wdith, height);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				// The filled rect covers the whole square, so the SRC_IN bitmap draw below keeps
				// every pixel of the crop.
				canvas.drawRect(dstRect, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

				canvas.drawBitmap(sourceBitmap, cropRect, dstRect, paint);
				final Bitmap scaledBitmap = Bitmap.createScaledBitmap(dst, imageSize, imageSize, true);
				if (dst != null && !dst.isRecycled()) {
					dst.recycle();
				}
					loaderHandler.post(new Runnable() {
						@Override
						public void run() {
							writeResult(scaledBitmap);
						}
					});

			} catch (Exception e) {
				saveInProgress = false;
			} catch (OutOfMemoryError e) {
				saveInProgress = false;
			}
		}
	}

	/**
	 * Runs on the loader thread: writes the JPEG, then on the main thread clears the view,
	 * recycles the written bitmap and finishes with RESULT_OK.
	 */
	private void writeResult(Bitmap scaledBitmap) {
		LockerUtils.saveBitmapWithFormat(fileName, scaledBitmap, Bitmap.CompressFormat.JPEG);
		final Bitmap bitmap = scaledBitmap;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				cropImageView.clearOverlay();
				bitmap.recycle();
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_image:
			LockerUtils.pickImageFromGallery(this);
			break;
		case R.id.left_rotate:
			// A 270 degree turn rotates the picture left; the crop square is rebuilt for the new
			// width and height.
			sourceBitmap = LockerUtils.rotateBitmap(270, sourceBitmap);
			scheduleCropSetup();
			break;
		case R.id.right_rotate:
			sourceBitmap = LockerUtils.rotateBitmap(90, sourceBitmap);
			scheduleCropSetup();
			break;
		case R.id.button_save:
			saveCroppedImage();
			break;
		}
	}

	/**
	 * Handler bound to the loader thread's looper; it adds no message handling and only serves
	 * post().
	 */
	private class BitmapLoaderHandler extends Handler {
		public BitmapLoaderHandler(Looper looper) {
			super(looper);
		}

	}

}
