/*
 * Recognises a particular firmware and its versions from build fields and system properties,
 * checks this app's install flags and overlay permission, and launches settings screens.
 * getSystemProperty feeds every version check: it returns a value stored in EnvPrefs when that
 * value is non-empty, otherwise it runs getprop and stores the output. isMiuiV5 also requires
 * isMiuiNewBuild. Because of that, the two install-flag checks can only return true when both
 * pass. The version checks pass LockerApplication.getInstance() as the Context.
 */
package com.valrator.lockscreen.locker.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.prefs.EnvPrefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MiuiUtils {
	public static boolean isAppInstalledExternally(Context context) {
		boolean isAppExtern = false;
		if (isMiuiV5()) {
			try {
				ApplicationInfo info = context.getPackageManager().getPackageInfo("com.valrator.lockscreen.locker", 0).applicationInfo;
				boolean isAppInrom = isSystemApp(info);
				if (!isAppInrom) {
					// Only non-system installs reach this bit test, so system apps report false.
					isAppExtern = 0 != (info.flags & 1073741824);
				}
			} catch (Exception e) {
			}
		}
		return isAppExtern;
	}

	public static boolean isAppStandard(Context context) {
		boolean isTrue = false;
		if (isMiuiV5()) {
			try {
				ApplicationInfo info = context.getPackageManager().getPackageInfo("com.valrator.lockscreen.locker", 0).applicationInfo;
				// True only when flags differs from both exact values and the given bit is clear.
				// A failed package lookup leaves false.
				if (109624900 != info.flags && 109624902 != info.flags
						&& 0 == (info.flags & 134217728)) {
					isTrue = true;
				}
			} catch (Exception e) {
			}
		}
		return isTrue;
	}

	public static boolean isSystemApp(ApplicationInfo info) {
		boolean isSysApp = false;

		isSysApp = 0 != (info.flags & (ApplicationInfo.FLAG_SYSTEM));

		return isSysApp;
	}

	public static boolean isMiuiV5() {
		boolean isV5 = false;

		String miuiVersionName = getSystemProperty(LockerApplication.getInstance(), "ro.miui.ui.version.name");
		// The comparison is exact and case-sensitive, so "v5" fails.
		if (miuiVersionName.equals("V5")) {
			isV5 = isMiuiNewBuild();
		}

		return isV5;
	}

	public static boolean isMiuiV6() {
		boolean isV6 = false;
		String miuiVersionName = getSystemProperty(LockerApplication.getInstance(), "ro.miui.ui.version.name");
		if (miuiVersionName.equals("V6")) {
			isV6 = true;
		}

		return isV6;
	}

	public static boolean isMiuiV7() {
		boolean isV7 = false;
		String miuiVersionName = getSystemProperty(LockerApplication.getInstance(), "ro.miui.ui.version.name");
		if (miuiVersionName.equals("V7")) {
			isV7 = true;
		}
		return isV7;
	}

	public static boolean isMiuiV8() {
		boolean isV8 = false;
		String miuiVersionName = getSystemProperty(LockerApplication.getInstance(), "ro.miui.ui.version.name");
		if (miuiVersionName.equals("V8")) {
			isV8 = true;
		}
		return isV8;
	}

	/**
	 * Tests fields in order and stops at the first hit: DISPLAY uppercased, then MODEL, DEVICE,
	 * MANUFACTURER compared case-insensitively, PRODUCT, and last the version property equal to
	 * "V5". Any exception yields false.
	 */
	public static boolean isMiuiDevice() {
		boolean isMiui = false;
		try {
			String mDisplay = Build.DISPLAY;
			if (null != mDisplay && mDisplay.toUpperCase().contains("MIUI")) {
				isMiui = true;
			} else {
				String model = Build.MODEL;
				if (null != model && model.contains("MI-ONE")) {
					isMiui = true;
				} else {
					String device = Build.DEVICE;
					if (null != device && device.contains("mione")) {
						isMiui = true;
					} else {
						String manufacturer = Build.MANUFACTURER;
						if (null != manufacturer && manufacturer.equalsIgnoreCase("Xiaomi")) {
							isMiui = true;
						} else {
							String product = Build.PRODUCT;
							if (null != product && product.contains("mione")) {
								isMiui = true;
							} else if ("V5".equals(getSystemProperty(LockerApplication.getInstance(), "ro.miui.ui.version.name"))) {
								isMiui = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			isMiui = false;
		}
		return isMiui;
	}

	/**
	 * Starts at true, so before KitKat only a clear bit 27 in this app's flags makes the result
	 * false.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean canShowOverlay(Context context) {
		boolean ret = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 24 is the app op for drawing over other apps
			ret = checkAppOp(context, 24);
		} else {
			ApplicationInfo info = context.getApplicationInfo();
			if ((info.flags & (1 << 27)) == 0) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * checkOp(int, int, String) is found and called by reflection, and any failure, including a
	 * null AppOpsManager, lands in the catch and returns false. Only MODE_ALLOWED gives true, so
	 * modes such as MODE_IGNORED or MODE_DEFAULT read as not permitted.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean checkAppOp(Context context, int op) {
		boolean ret = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager opsMan = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Class<?> c = AppOpsManager.class;
				Method m = c.getMethod("checkOp", new Class[] { Integer.TYPE, Integer.TYPE, String.class });
				int result = (Integer) m.invoke(opsMan, new Object[] { Integer.valueOf(op), Integer.valueOf(Binder.getCallingUid()),
						context.getApplicationContext().getPackageName() });
				if (result == AppOpsManager.MODE_ALLOWED) {
					ret = true;
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * Prefixes JX, JH, KH, HBJ, KX, LH and LX pass outright. JLB needs the number after its first
	 * three characters to be at least 22, so "JLB22.5" passes and "JLB21" fails. JMA needs the
	 * number from the eighth character on to be at least 1. Any parse or substring failure returns
	 * false.
	 */
	public static boolean isMiuiNewBuild() {
		boolean isNewBuild = false;

		try {
			String buildVersion = getSystemProperty(LockerApplication.getInstance(), "ro.build.version.incremental");
			if (buildVersion.startsWith("JLB")) {
				float ver = Float.valueOf(buildVersion.substring(3, buildVersion.length()));
				if (!(ver < 22)) {
					isNewBuild = true;
				}
				return isNewBuild;
			}

			else if (buildVersion.startsWith("JX")) {
				isNewBuild = true;
				return isNewBuild;
			}

			else if (buildVersion.startsWith("JH")) {
				isNewBuild = true;
				return isNewBuild;
			}

			else if (buildVersion.startsWith("KH")) {
				isNewBuild = true;
				return isNewBuild;
			}

			else if (buildVersion.startsWith("JMA")) {
				float ver = Float.valueOf(buildVersion.substring(7, buildVersion.length()));
				if (!(ver < 1)) {
					isNewBuild = true;
				}
				return isNewBuild;
			}

			else if (buildVersion.startsWith("HBJ")) {
				isNewBuild = true;
				return isNewBuild;
			}

			else if (buildVersion.startsWith("KX")) {
				isNewBuild = true;
				return isNewBuild;
			}

			else if (buildVersion.startsWith("LH")) {
				isNewBuild = true;
				return isNewBuild;
			}

			else if (buildVersion.startsWith("LX")) {
				isNewBuild = true;
				return isNewBuild;
			}

			// Other builds are compared with 3.3.29. Having more dot-separated parts than the base
			// counts as newer; otherwise the parts are compared numerically from the left.
			// Example: "3.4.1" wins at 4 > 3, "3.3.28" loses at 28 < 29, and "3.3" matches both of
			// its parts and returns true.
			String base = "3.3.29";
			if (buildVersion.equals(base)) {
				isNewBuild = true;
				return isNewBuild;
			}
			String[] buildVerList = buildVersion.split("\\.");
			String[] baseVerList = base.split("\\.");
			if (buildVerList.length > baseVerList.length) {
				isNewBuild = true;
				return isNewBuild;
			} else if (buildVerList.length > baseVerList.length) {
				isNewBuild = false;
				return isNewBuild;
			} else {
				for (int i = 0; i < buildVerList.length; i++) {
					int buildVal = Integer.valueOf(buildVerList[i]);
					int baseVal = Integer.valueOf(baseVerList[i]);
					if (buildVal > baseVal) {
						isNewBuild = true;
						return isNewBuild;
					} else if (buildVal < baseVal) {
						isNewBuild = false;
						return isNewBuild;
					}
				}
				isNewBuild = true;
				return isNewBuild;
			}
		} catch (Exception e) {
		}

		return isNewBuild;
	}

	/**
	 * Any failure to start the details page is swallowed, so the caller gets no signal.
	 */
	public static void openAppSettings(Context appContext, String packageName) {
		try {
			// 直接跳轉到應用詳情
			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
			appContext.startActivity(intent);
		} catch (final Exception e) {
		}
	}

	public static void openDevelopmentSettings(Context appContext) {
		try {
			// 跳轉到開發者選項
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			appContext.startActivity(intent);
		} catch (final Exception e) {
		}

	}

	/**
	 * Targets an explicit activity in another package and passes this app's package name as
	 * "extra_pkgname". It catches nothing, so a failure from startActivity reaches the caller.
	 */
	public static void openPermissionEditor(Context appContext) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
		intent.putExtra("extra_pkgname", appContext.getPackageName());
		appContext.startActivity(intent);
	}

	/**
	 * Only an empty stored value triggers getprop, and only the first output line is kept.
	 */
	public static String getSystemProperty(Context con, String propName) {
		EnvPrefs envPrefs = new EnvPrefs(con);
		String line = envPrefs.getString(propName, "");
		if (TextUtils.isEmpty(line)) {
			BufferedReader input = null;
			try {
				java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
				input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
				line = input.readLine();
				if (line == null) {
					line = "";
				}
			} catch (final Exception ex) {
				// "UNKNOWN" is non-empty, so once it is stored, later calls return it without
				// retrying. An empty result is stored as "", and the next call queries getprop
				// again.
				line = "UNKNOWN";
				if (line == null) {
					line = "";
				}
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
					}
				}
			}
			// cache the looked-up value, including the fallback
			envPrefs.putString(propName, line);
		}
		return line;
	}
}
