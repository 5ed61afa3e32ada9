/*
 * Holds the lock pattern's icon choice, which is either a built-in set picked by category and
 * index into LockStyleConstants or a pair of online normal and pressed strings. The constructor
 * reads PATTERN_RESOURCE_TYPE with a default of 1001. That value loads the category and index, and
 * any other value loads the two strings. Fields of the pair that is not loaded stay at their Java
 * defaults.
 */
package com.valrator.lockscreen.locker.activity.password.pattern;

import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;

public class PatternSettings {
    private int resourceType;
    private int localCategory;
    private int localCategoryIndex;
    private String onlineNormal;
    private String onlinePressed;

    public PatternSettings(BasedPrefs prefs) {
        this.resourceType = prefs.getInt("PATTERN_RESOURCE_TYPE", 1001);
        if (resourceType == 1001) {
            // A missing category is stored as -1.
            this.localCategory = prefs.getInt("PATTERN_LOCAL_CATEGORY", -1);
            this.localCategoryIndex = prefs.getInt("PATTERN_LOCAL_CATEGORY_INDEX", 0);
        } else {
            this.onlineNormal = prefs.getString("PATTERN_ONLINE_NORMAL", "");
            this.onlinePressed = prefs.getString("PATTERN_ONLINE_PRESSED", "");
        }
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getLocalCategory() {
        return localCategory;
    }

    public int getLocalCategoryIndex() {
        return localCategoryIndex;
    }

    public int getNormalRes() {
        // This needs localCategory and localCategoryIndex to index an existing entry. With the
        // default category of -1, the array access throws ArrayIndexOutOfBoundsException, and
        // getPressedRes behaves the same way.
        return LockStyleConstants.normalIconSets[localCategory][localCategoryIndex];
    }

    public int getPressedRes() {
        return LockStyleConstants.pressedIconSets[localCategory][localCategoryIndex];
    }

    public String getOnlineNormal() {
        return onlineNormal;
    }

    public String getOnlinePressed() {
        return onlinePressed;
    }

    /** Writes both pairs back under the keys the constructor reads. */
    public void save(BasedPrefs prefs) {
        prefs.putInt("PATTERN_RESOURCE_TYPE", resourceType);
        prefs.putInt("PATTERN_LOCAL_CATEGORY", localCategory);
        prefs.putInt("PATTERN_LOCAL_CATEGORY_INDEX", localCategoryIndex);
        prefs.putString("PATTERN_ONLINE_NORMAL", onlineNormal);
        prefs.putString("PATTERN_ONLINE_PRESSED", onlinePressed);
    }

    /**
     * The setters only change this object. Nothing is written back to prefs until save(), and the
     * other pair is not loaded.
     */
    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setLocalCategory(int localCategory) {
        this.localCategory = localCategory;
    }

    public void setLocalCategoryIndex(int localCategoryIndex) {
        this.localCategoryIndex = localCategoryIndex;
    }

    public void setOnlineNormal(String onlineNormal) {
        this.onlineNormal = onlineNormal;
    }

    public void setOnlinePressed(String onlinePressed) {
        this.onlinePressed = onlinePressed;
    }
}
