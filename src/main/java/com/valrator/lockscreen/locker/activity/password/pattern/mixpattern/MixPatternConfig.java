/*
 * Holds the selected mix pattern's source type, local category and online file name, read from
 * preferences once and then changed in memory.
 */
package com.valrator.lockscreen.locker.activity.password.pattern.mixpattern;

import com.valrator.lockscreen.locker.prefs.BasedPrefs;

public class MixPatternConfig {

	private int resourceType;
	private int localCategory;
	private String onlineFilename;

	public MixPatternConfig(BasedPrefs prefs) {
		// The type defaults to 1001 when it is unset. Only the matching field is read: for a
		// stored 1002, onlineFilename is loaded and localCategory stays 0.
		resourceType = prefs.getInt("MIX_PATTERN_RESOURCE_TYPE", 1001);
		if (resourceType == 1001) {
			localCategory = prefs.getInt("MIX_PATTERN_LOCAL_CATEGORY", 0);
		} else {
			onlineFilename = prefs.getString("MIX_PATTERN_ONLINE_FILENAME", "");
		}
	}

	public int getResourceType() {
		return resourceType;
	}

	public int getLocalCategory() {
		return localCategory;
	}

	public String getOnlineFilename() {
		return onlineFilename;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public void setLocalCategory(int localCategory) {
		this.localCategory = localCategory;
	}

	public void setOnlineFilename(String onlineFilename) {
		this.onlineFilename = onlineFilename;
	}
}
