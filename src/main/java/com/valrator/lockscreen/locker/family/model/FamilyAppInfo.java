package com.valrator.lockscreen.locker.family.model;

/**
 * One app of the family promotion: its texts, package and the images of its card.
 */
public class FamilyAppInfo {
    private final String title;
    private final String tag;
    private final String packageName;
    private final int bgRes;
    private final int iconRes;
    private final int tagIconRes;
    private final String description;

    public FamilyAppInfo(String title, String tag, String packageName, int bgRes, int iconRes,
                         int tagIconRes, String description) {
        this.title = title;
        this.tag = tag;
        this.packageName = packageName;
        this.bgRes = bgRes;
        this.iconRes = iconRes;
        this.tagIconRes = tagIconRes;
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }
}
