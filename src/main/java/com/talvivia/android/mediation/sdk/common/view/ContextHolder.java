/*
 * Abstract base that gives subclasses a shared protected Context field.
 */
package com.talvivia.android.mediation.sdk.common.view;

import android.content.Context;

public abstract class ContextHolder {
	protected Context context;
}
