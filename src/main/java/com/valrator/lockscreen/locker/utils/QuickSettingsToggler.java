package com.valrator.lockscreen.locker.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Quick settings implementations
 */
public class QuickSettingsToggler {

    /**
     * Singleton instance
     */
    private static QuickSettingsToggler instance = null;


    private BluetoothAdapter bluetoothAdapter;
    private WifiManager wifiManager;
    private Vibrator vibrator;
    private AudioManager audioManager;
    private Context context;

    /**
     * The context passed on the first call is kept for the life of the process; contexts passed
     * later are ignored.
     */
    public static QuickSettingsToggler getInstance(Context context) {
        if (null == instance) {
            instance = new QuickSettingsToggler(context);
        }
        return instance;
    }

    private QuickSettingsToggler(Context context) {
        this.context = context;
    }

    /*
     * WIFI TOGGLING
     */

    /**
     * Checks the current WIFI state.
     */
    public boolean isWifiEnabled() {

        if (null == wifiManager) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        return (null == wifiManager) ? false : wifiManager.isWifiEnabled();
    }

    /**
     * Toggle the WIFI state. Call when the user presses a corresponding button for this functionality.
     *
     * @return ERROR = -2, UNSUPPORTED = -3, DISABLED = 0, ENABLED = 1
     */
    public int toggleWifi() {
        try {
            // This call must come first because it fills in wifiManager; a null manager afterwards
            // means the service is not available.
            boolean enabled = isWifiEnabled();
            if (null == wifiManager) return -3;
            if (enabled) {
                return wifiManager.setWifiEnabled(false) ? 0 : -2;
            } else {
                return wifiManager.setWifiEnabled(true) ? 1 : -2;
            }
        } catch (Exception e) {
            return -2;
        }
    }

    /*
     * BLUETOOTH TOGGLING
     */

    /**
     * Checks the Bluetooth state.
     */
    public boolean isBluetoothOn() {
        if (null == bluetoothAdapter) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (null != bluetoothAdapter) {
            switch (bluetoothAdapter.getState()) {
                case BluetoothAdapter.STATE_ON:
                // TURNING_ON counts as on, so a toggle during start-up disables Bluetooth;
                // TURNING_OFF counts as off, so a toggle then enables it.
                case BluetoothAdapter.STATE_TURNING_ON:
                    return true;
            }
        }
        return false;
    }

    /**
     * Toggle Bluetooth state. Call when the user presses a button related to this functionality.
     *
     * @return ERROR = -2, UNSUPPORTED = -3, DISABLED = 0, ENABLED = 1
     */
    public int toggleBluetooth() {
        boolean enabled = isBluetoothOn();

        // getDefaultAdapter gives null on devices without Bluetooth, which is reported as
        // unsupported.
        if (null == bluetoothAdapter) return -3;
        try {
            if (enabled) {
                return bluetoothAdapter.disable() ? 0 : -2;
            } else {
                return bluetoothAdapter.enable() ? 1 : -2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -2;
    }

    /*
     * RINGER MODE TOGGLING
     */

    /**
     * Checks the current Ringer mode
     *
     * @return MUTE = 0, VIBRATE = 1, NORMAL = 2 (default)
     */
    public int getRingerMode() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        // With no audio service the mode reads as NORMAL.
        return (null == audioManager) ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
    }

    /**
     * Cycle through Ringer modes (normal, muted, vibrate). Call when the user presses a button related to this functionality.
     * Without an audio manager the current mode is returned unchanged.
     *
     * @return ERROR = -2, NORMAL = 2, VIBRATE = 1, MUTED = 0
     */
    public int cycleRingerMode() {
        int mode = getRingerMode();

        if (null == audioManager) return mode;
        // The cycle runs NORMAL -> SILENT -> VIBRATE -> NORMAL. For example, a phone in SILENT
        // moves to VIBRATE and buzzes once. An unknown mode falls through and returns -2.
        switch (mode) {
            case AudioManager.RINGER_MODE_NORMAL:
                try {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    return AudioManager.RINGER_MODE_SILENT;
                } catch (Exception e) {
                    return -2;
                }
            case AudioManager.RINGER_MODE_SILENT:
                try {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    if (vibrator == null) {
                        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    if (null != vibrator) {
                        // A 500 ms buzz confirms that vibrate mode is now active.
                        vibrator.vibrate(500);
                    }
                    return AudioManager.RINGER_MODE_VIBRATE;
                } catch (Exception e) {
                    return -2;
                }
            case AudioManager.RINGER_MODE_VIBRATE:
                try {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    return AudioManager.RINGER_MODE_NORMAL;
                } catch (Exception e) {
                    return -2;
                }
        }
        return -2;
    }


    /*
     * SCREEN BRIGHTNESS TOGGLING
     */

    /**
     * Checks the current screen brightness mode (automatic or manual).
     */
    public boolean isAutoBrightness() {
        boolean automatic = false;
        try {
            // getInt without a default throws when the key is missing; that case counts as manual
            // mode.
            int currentSetting = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            automatic = currentSetting == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automatic;
    }

    /**
     * Disable automatic brightness mode.
     */
    private void disableAutoBrightness() {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Returns the current screen brightness in a range from 0 to 255.
     */
    public int getBrightness() {
        // If the read fails, 128 is returned, roughly the middle of the 0-255 range.
        int currentBrightness = 128;
        try {
            currentBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentBrightness;
    }

    /**
     * Broadcasts the new screen brightness value.
     *
     * @param brightness the value to broadcast
     */
    public void broadcastBrightness(int brightness) {
        // Receivers must register for exactly this action string and read exactly this extra key.
        Intent intent = new Intent("ACTION_TOOL_SCREEN_BRIGHTNESS");
        intent.putExtra("EXTRA_SCREEN_BRIGHTNESS", brightness);
        context.sendBroadcast(intent);
    }

    /**
     * Sets the current screen brightness to the given value in a range from 0 to 255. If auto brightness is enabled, this call
     * will disable it.
     *
     * @param brightness new brightness value in a range from 0 to 255
     */
    public void setBrightness(int brightness) {
        // Any failure, such as lacking permission to write system settings, is ignored, and the
        // caller gets no signal.
        try {
            // Auto mode is switched off first so the written value is used as the manual
            // brightness rather than being overridden by the automatic level.
            if (isAutoBrightness()) disableAutoBrightness();
            Uri brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            ContentResolver cr = context.getContentResolver();
            // The value is written as given, with no clamping; callers keep it within 0-255.
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, brightness);
            // Observers of the brightness URI are notified so they pick up the new value.
            cr.notifyChange(brightnessUri, null);
        } catch (Exception e) {
        }
    }


    /*
     * FLASHLIGHT TOGGLING
     */

    /**
     * Singleton camera instance.
     */
    private static Camera camera = null;

    /**
     * Camera parameters.
     */
    private static Camera.Parameters cameraParams;

    /**
     * Saves the original camera state to resume it when we shut down.
     */
    private static String savedFlashMode = null;

    /**
     * Flag to manage the flashlight state internally.
     */
    private static boolean flashOn = false;

    /**
     * Toggle the flashlight state. Call when the user presses the flashlight button.
     *
     * @return ERROR = -2, DISABLED = 0, ENABLED = 1
     */
    synchronized public int toggleFlashlight() {
        try {
            // Toggling goes by the flashOn flag, not by reading the hardware. A RuntimeException
            // from the camera, such as a failed open, ends up returning 0.
            if (flashOn) {
                turnFlashlightOff();
                return 0;
            } else if (!flashOn) {
                return turnFlashlightOn();
            }
        } catch (RuntimeException e) {
        }
        return 0;
    }

    /**
     * Turns the flashlight on.
     */
    synchronized public int turnFlashlightOn() {
        if (null == camera) {
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                try {
                    camera = Camera.open();
                    // Camera.startPreview needs a preview target, so a throwaway texture is
                    // attached; with no preview running the torch mode may not light.
                    camera.setPreviewTexture(new SurfaceTexture(0));
                } catch (Exception e) {
                    if (camera != null) {
                        if (cameraParams != null) {
                            cameraParams.setFlashMode(savedFlashMode);
                            camera.setParameters(cameraParams);
                        }

                        camera.release();
                        camera = null;

                        flashOn = false;
                    }
                }

                // Camera has been opened successfully, try to read the parameters and save the current state
                if (camera != null) {
                    // Parameters are read once per open and reused by every later call until
                    // release; the flash mode found here is restored when the torch turns off.
                    cameraParams = camera.getParameters();
                    savedFlashMode = cameraParams.getFlashMode();
                }

                // If the saved flash mode could not be obtained, set it to "off"
                if (null == savedFlashMode) {
                    // getFlashMode gives null when the camera reports no flash modes; OFF is kept
                    // instead so the restore in turnFlashlightOff has a value to write.
                    savedFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                }
            } else {
                return -2;
            }
        }

        // only turn on the flash if we have been able to open the camera successfully
        if (camera != null) {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParams);
            camera.startPreview();
            flashOn = true;
            return 1;
        }
        return -2;
    }

    /**
     * Turns the flashlight off again.
     */
    synchronized public void turnFlashlightOff() {
        // First stop the preview and switch the torch off, then restore the saved mode and
        // release. Releasing frees the camera for other apps, since only one client can hold it at
        // a time.
        if (camera != null) {
            camera.stopPreview();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);

            flashOn = false;
        }
        if (camera != null) {
            cameraParams.setFlashMode(savedFlashMode);
            camera.setParameters(cameraParams);

            camera.release();
            // Clearing the reference makes the next turnFlashlightOn open the camera again and
            // read the flash mode afresh.
            camera = null;

            flashOn = false;
        }
    }

    /*
     * MOBILE DATA TOGGLING
     */

    /**
     * Checks the mobile data state. Requires a ready SIM card.
     *
     * @return true if a SIM card is ready and CommonUtils.isConnected2 reports true
     */
    public boolean isMobileDataSupported() {
        return CommonUtils.isSimReady(context) && CommonUtils.isConnected2(context);
    }

    /**
     * Toggles mobile data through reflection. Only possible before Lollipop.
     *
     * @return NO_SIM = -2, LOLLIPOP_OR_NEWER = -1, DISABLED = 0, ENABLED = 1
     */
    public int toggleMobileData() {
        if (!CommonUtils.isSimReady(context)) {
            return -2;
        }
        // From Lollipop on, -1 is returned without any reflection being tried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return -1;
        }
        // The SIM is already known to be ready here, so the target state is simply the inverse of
        // CommonUtils.isConnected2.
        boolean enable = !isMobileDataSupported();
        try {
            ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            // This first reads the private mService field of ConnectivityManager and calls
            // setMobileDataEnabled on that object; the fallback calls the same method name on
            // ConnectivityManager itself.
            Field iConnectivityManagerField = Class.forName(cm.getClass().getName()).getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(cm);
            Method setMobileDataEnabledMethod = Class.forName(iConnectivityManager.getClass().getName())
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);
        } catch (Exception e) {
            e.printStackTrace();
            setMobileDataFallback(context, enable);
        }
        // The result reports the requested state, not a state read back from the system.
        return enable ? 1 : 0;
    }

    private static void setMobileDataFallback(Context context, boolean enabled) {
        ConnectivityManager dataManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        Class dataManagerClass = dataManager.getClass();
        final Class types[] = {Boolean.TYPE};
        try {
            Method dataMtd = dataManagerClass.getMethod("setMobileDataEnabled", types);
            dataMtd.invoke(dataManager, enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * AIRPLANE MODE TOGGLING
     */

    /**
     * Checks if the Airplane mode is enabled.
     *
     * @return true if airplane mode is on, false if it is off or unknown
     */
    public boolean isAirplaneModeOn() {
        try {
            // A missing setting defaults to 0, which reads as off.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Toggles the airplane mode setting. Only possible before Jelly Bean MR1.
     *
     * @return UNSUPPORTED = -1, OFF = 0, ON = 1
     */
    public int toggleAirplaneMode() {
        // The result stays 0 when airplane mode is switched off or when writing the setting
        // throws.
        int result = 0;
        try {
            // From JELLY_BEAN_MR1 the airplane setting lives in Settings.Global and apps cannot
            // write it, so -1 is returned without touching it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                result = -1;
            } else {
                boolean alreadyOn = isAirplaneModeOn();
                if (alreadyOn) {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
                } else if (!alreadyOn) {
                    Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
                    result = 1;
                }
                Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
                intent.putExtra("state", !alreadyOn);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /*
     * OPEN ROAMING SETTINGS
     */

    public static boolean openRoamingSettings(Context context) {
        // NEW_TASK lets this start an activity from a context that is not an Activity.
        Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            try {
                // Only the first intent returns true; the phone-settings and wireless-settings
                // fallbacks return false even when a screen opens.
                intent.setClassName("com.android.phone", "com.android.phone.Settings");
                context.startActivity(intent);
            } catch (Exception ex2) {
                try {
                    intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return false;
                } catch (Exception ex3) {
                    return false;
                }
            }
        }
        return false;
    }


}
