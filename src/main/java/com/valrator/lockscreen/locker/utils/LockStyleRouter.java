/*
 * Maps an integer lock style code to the screen or number the lock flow needs. The small
 * predicates each test one code or a fixed group of codes. The intent factories chain those
 * predicates in if/else order, or switch on the code directly, so the first match decides which
 * activity the returned Intent targets. Every factory returns null for a code it does not handle,
 * so callers must check the result before starting it.
 */
package com.valrator.lockscreen.locker.utils;

import android.content.Context;
import android.content.Intent;

import com.valrator.lockscreen.locker.activity.password.LockCircleStyleActivity;
import com.valrator.lockscreen.locker.activity.password.LockDPictureStyleActivity;
import com.valrator.lockscreen.locker.activity.password.LockGPictureActivity;
import com.valrator.lockscreen.locker.activity.password.LockGPicturePasswordActivity;
import com.valrator.lockscreen.locker.activity.password.LockLPictureStyleActivity;
import com.valrator.lockscreen.locker.activity.password.LockMixPatternPasswordActivity;
import com.valrator.lockscreen.locker.activity.password.LockNumberPasswordActivity;
import com.valrator.lockscreen.locker.activity.password.LockNumberStyleActivity;
import com.valrator.lockscreen.locker.activity.password.LockPPicturePasswordActivity;
import com.valrator.lockscreen.locker.activity.password.LockPPictureStyleActivity;
import com.valrator.lockscreen.locker.activity.password.LockPatternPasswordActivity;
import com.valrator.lockscreen.locker.activity.password.pattern.LockPatternActivity;
import com.valrator.lockscreen.locker.activity.password.pattern.mixpattern.LockMixPatternActivity;
import com.valrator.lockscreen.locker.activity.theme.LockNumberPasswordThemeActivity;
import com.valrator.lockscreen.locker.activity.theme.LockNumberStyleThemeActivity;
import com.valrator.lockscreen.locker.activity.theme.LockPatternPasswordThemeActivity;
import com.valrator.lockscreen.locker.activity.theme.LockPatternThemeActivity;
import com.valrator.lockscreen.locker.custom.CustomImageActivity;

public class LockStyleRouter {

	/**
	 * Gives the same result as isDefaultStyle: code 0 is the no-lock case in both.
	 */
	public static boolean isNoneStyle(int style) {
		return style == 0;
	}
	
	public static boolean isGPictureStyle(int style) {
		return style == 11;
	}

	/**
	 * Codes 3, 5 and 8 form this group, and isNumberGroupStyle adds code 2 to the same set.
	 */
	public static boolean isStyleGroupThree(int style) {
		return style == 3 || style == 5 || style == 8;
	}

	public static boolean isStyleTwo(int style) {
		return style == 2;
	}

	public static boolean isNumberGroupStyle(int style) {
		return style == 3 || style == 5 || style == 8 || style == 2;
	}

	public static boolean isStyleOne(int style) {
		return style == 1;
	}
	
	public static boolean isStyleTwelve(int style) {
		return style == 12;
	}

	public static boolean isStyleFour(int style) {
		return style == 4;
	}

	public static boolean isDefaultStyle(int style) {
		return style == 0;
	}

	/**
	 * Tests code 1, the same value as isStyleOne, just as isPatternPasswordStyle repeats
	 * isStyleTwo.
	 */
	public static boolean isNumberPasswordStyle(int style) {
		return style == 1;
	}

	public static boolean isPatternPasswordStyle(int style) {
		return style == 2;
	}

	/**
	 * The groups tested here do not overlap, so at most one branch matches, and codes 0, 10 or any
	 * unknown value leave intent null. Example: style 8 fails isGPictureStyle, passes
	 * isNumberGroupStyle and gets LockNumberPasswordActivity.
	 */
	public static Intent createPasswordIntent(Context context, int style) {
		Intent intent = null;
		// 图片密码
		if (isGPictureStyle(style)) {
			intent = new Intent(context,
					LockGPicturePasswordActivity.class);
			// 数字密码锁
		} else if (isNumberGroupStyle(style)) {
			intent = new Intent(context,
					LockNumberPasswordActivity.class);
			// 个人图片密码锁
		} else if (isStyleFour(style)) {
			intent = new Intent(context,
					LockPPicturePasswordActivity.class);
			// 九宫格样式密码锁
		} else if (isStyleOne(style)) {
			intent = new Intent(context,
					LockPatternPasswordActivity.class);
			// 混合图案密码锁
		} else if (isStyleTwelve(style)) {
			intent = new Intent(context,
					LockMixPatternPasswordActivity.class);
		}
		return intent;
	}

	/**
	 * Handles only codes 11 and 2/3/5/8 from createPasswordIntent, and every other code returns
	 * null.
	 */
	public static Intent createGNumberPasswordIntent(Context context, int style) {
		Intent intent = null;
		// 图片密码
		if (isGPictureStyle(style)) {
			intent = new Intent(context,
					LockGPicturePasswordActivity.class);
			// 数字密码锁
		} else if (isNumberGroupStyle(style)) {
			intent = new Intent(context,
					LockNumberPasswordActivity.class);
		}
		return intent;
	}

	/**
	 * Covers codes 4, 1 and 12, so together with createGNumberPasswordIntent it reaches the same
	 * activities as createPasswordIntent.
	 */
	public static Intent createPPatternPasswordIntent(Context context, int style) {
		Intent intent = null;

		// 个人图片密码锁
		if (isStyleFour(style)) {
			intent = new Intent(context,
					LockPPicturePasswordActivity.class);
			// 九宫格样式密码锁
		} else if (isStyleOne(style)) {
			intent = new Intent(context,
					LockPatternPasswordActivity.class);
			// 混合图案密码锁
		} else if (isStyleTwelve(style)) {
			intent = new Intent(context,
					LockMixPatternPasswordActivity.class);
		}
		return intent;
	}

	/**
	 * Code 0 stays 0, codes 10, 1 and 4 become 2, and every other value, unknown codes included,
	 * becomes 1. Example: style 12 falls to the else branch and returns 1.
	 */
	public static int toLockType(int style) {
		int mLockType = 1;
		if (style == 0) {
			mLockType = 0;
		} else if (style == 10 || style == 1 || style == 4) {
			mLockType = 2;
		} else {
			mLockType = 1;
		}
		return mLockType;
	}
	
	/**
	 * Opens the style setup screen rather than the password-entry screen. Codes 0, 6, 7, 9 and any
	 * unlisted value reach default and return null.
	 */
	public static Intent createStyleIntent(Context context, int style) {
		Intent intent = null;
		switch (style) {
		// 九宫格样式
		case 1:
			intent = new Intent(context, LockPatternActivity.class);
			break;
		// 数字密码
		case 2:
			intent = new Intent(context, LockNumberStyleActivity.class);
			break;
		// D图片样式
		case 3:
			intent = new Intent(context, LockDPictureStyleActivity.class);
			break;

		// 个人图片密码样式
		case 4:
			intent = new Intent(context, LockPPictureStyleActivity.class);
			break;

		// L图片样式
		case 5:
			intent = new Intent(context,
					LockLPictureStyleActivity.class);
			break;

		// 圆形样式
		case 8:
			intent = new Intent(
					context, LockCircleStyleActivity.class);
			break;
		// 自定义样式
		case 10:
			intent = new Intent(context, CustomImageActivity.class);
			break;
		// 图片密码
		case 11:
			intent = new Intent(context, LockGPictureActivity.class);
			break;
		// 混合图案样式
		case 12:
			intent = new Intent(context, LockMixPatternActivity.class);
			break;
		default:
			break;
		}
		return intent;
	}

	/**
	 * Gives each code that createStyleIntent handles its own status number, for example 12 to 20
	 * and 10 to 2. Unlisted codes keep the initial 0.
	 */
	public static int getStyleCode(int style) {
		int statusCode = 0;
		switch (style) {
		// 九宫格样式
		case 1:
			statusCode = 17;
			break;
		// 数字密码
		case 2:
			statusCode = 4;
			break;
		// D图片样式
		case 3:
			statusCode = 5;
			break;

		// 个人图片密码样式
		case 4:
			statusCode = 6;
			break;

		// L图片样式
		case 5:
			statusCode = 7;
			break;

		// 圆形样式
		case 8:
			statusCode = 10;
			break;
		// 自定义样式
		case 10:
			statusCode = 2;
			break;
		// 图片密码
		case 11:
			statusCode = 19;
			break;
		// 混合图案样式
		case 12:
			statusCode = 20;
			break;
		default:
			break;
		}
		return statusCode;
	}

	/**
	 * Number-group codes 2, 3, 5 and 8 share one theme screen, and code 1 gets the pattern theme
	 * screen. Styles such as 4, 11 and 12 return null.
	 */
	public static Intent createThemePasswordIntent(Context context, int style) {
		Intent intent = null;
		// 数字密码
		if (isNumberGroupStyle(style)) {
			intent = new Intent(context,
					LockNumberPasswordThemeActivity.class);
			// 九宫格密码
		} else if (isStyleOne(style)) {
			intent = new Intent(context,
					LockPatternPasswordThemeActivity.class);
		}
		return intent;
	}

	/**
	 * Only codes 1 and 2 have a screen here, although createThemePasswordIntent also accepts 3, 5
	 * and 8.
	 */
	public static Intent createThemeStyleIntent(Context context, int style) {
		Intent intent = null;
		switch (style) {
		// 九宫格样式
		case 1:
			intent = new Intent(context, LockPatternThemeActivity.class);
			break;
		// 数字密码
		case 2:
			intent = new Intent(context,
					LockNumberStyleThemeActivity.class);
			break;

		default:
			break;
		}
		return intent;
	}

}
