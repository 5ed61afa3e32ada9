package com.valrator.lockscreen.locker.prefs;

import android.content.Context;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.database.SharedPrefStore;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.utils.PatternCell;

import java.util.List;

/**
 * Process-wide snapshot of lock-screen settings, read once in the constructor from SharedPrefStore
 * and "BasedSharedPref". Fields are plain copies. Later writes to those files are not seen by this
 * instance, and the setters below only change memory, never the files.
 */
public class LockerSettings {

    // Singleton
    private static SharedPrefStore settingsStore;
    private static BasedPrefs basePrefs;
    private static LockerSettings instance;
    /**
     * Guards creation in getInstance so two threads cannot build two snapshots.
     */
    static final Object LOCK = new Object();

    public String deviceId;
    public int unlockStyle;
    public int mainScreenStyle;
    public int unlockPasswordDigit;
    public int unlockPasswordStyle;

    // 日历外观

    public int calendarColor;
    public boolean calendarEnabled;
    public int calendarFont;

    // 仅锁屏文字
    private String onlyTextText; // 文字内容
    private int onlyTextColor; // 文字颜色
    private float onlyTextSize; // 文字大小
    public boolean onlyTextEnabled; // 开启/关闭

    // 锁屏显示

    //底部左右显示
    public boolean notShowCamera;
    public boolean notShowFirefly;
    // 图案来源
    public String lockPatternSource;
    //滑动解锁
    public int slideColor;
    public int slideFont;
    private String slideText;
    public float slideFontSize;
    //上下滑动解锁
    public int verticalUnlockColor;
    public int currentBackgroundIndex;
    public String currentBackgroundFileName;
    //数字解锁
    public int digitColor;
    public int digitShapeResId;
    //特色图片样式
    public int pictureFontColor;
    public boolean pictureShowDigit;
    public boolean pictureShowBorder;
    public boolean pictureShowAnimation;
    public int pictureBorderAlpha;
    public int pictureStyleShape;
    public float picturePictureScale;
    //左侧特色图片样式
    public int leftPictureFontColor;
    public boolean leftPictureShowDigit;
    public int leftPictureStyleShape;
    public boolean leftPictureShowBorder;
    public boolean leftPictureShowAnimation;
    public int leftPictureBorderAlpha;

    public float leftPicturePictureScale;

    //圆盘式样式

    public int circleFontColor;
    public boolean circleShowDigit;
    public int circleStyleShape;
    public boolean circleShowBorder;
    public boolean circleShowAnimation;
    public int circleBorderAlpha;
    public float circlePictureScale;


    public boolean timePasscode;



//本人姓名
    public int unlockMyName;
    public int myNameColor;
    public String myNameText;
    public int myNameFont;
    public boolean myNameShowBorder;
    public int myNameShape;
    public int myNameBorderAlpha;

    public int ppictureBorderAlpha;
    public int ppictureBorderColor;
    public int ppictureStyleShape;
    public boolean ppictureShowBorder;
    public boolean ppictureShowAnimation;
    public float ppicturePictureScale;


    public int unlockMyLover;
    public int myLoverColor;
    public String myLoverText;
    public int myLoverFont;
    public int myLoverBorderAlpha;
    public int myLoverBorderShape;
    public boolean myLoverShowBorder;

//拼图解锁

    public int unlockPuzzle;
    public int puzzleColor;
    public String puzzleText;
    public int puzzleFont;
    public int puzzleShape;


    //九宫格样式
    public int gridFontColor;
    public boolean gridShowDigit;
    public int gridStyleShape;
    public boolean gridShowBorder;
    public boolean gridShowAnimation;
    public int gridBorderAlpha;
    public float gridPictureScale;
    private float calendarTimeSize;
    private float calendarDateSize;

    public int cameraColor;
    public int toolsColor;
    public int fireflyColor;
    public boolean showCropStrokes;

    public int pluginStyle;
    private List<PatternCell> pluginItems; // 图案内容
    private List<PatternCell> pattern;

    public boolean musicPlaying;

    public int musicControl;

    /**
     * Not assigned in this class. They keep Java defaults (0, null, false) unless other code sets
     * them.
     */
    public int unusedIndex;
    public int unusedLevel;
    public String lockContent;
    public boolean backgroundChanged;
    public int passwordDigit;
    public int unusedValue;
    public int unusedNumber;
    public String numberPassword;

    public void setSlideFontSize(float fontSize) {
        slideFontSize = fontSize;
    }

    public float getSlideFontSize() {
        return slideFontSize;
    }

    public float getCalendarTimeSize() {
        return calendarTimeSize;
    }

    public void setCalendarTimeSize(float calendarTimeSize) {
        this.calendarTimeSize = calendarTimeSize;
    }

    public float getCalendarDateSize() {
        return calendarDateSize;
    }

    public void setCalendarDateSize(float calendarDateSize) {
        this.calendarDateSize = calendarDateSize;
    }

    public String getOnlyTextText() {
        return onlyTextText;
    }

    public void setOnlyTextText(String onlyTextText) {
        this.onlyTextText = onlyTextText;
    }

    public int getOnlyTextColor() {
        return onlyTextColor;
    }

    public void setOnlyTextColor(int onlyTextColor) {
        this.onlyTextColor = onlyTextColor;
    }

    public float getOnlyTextSize() {
        return onlyTextSize;
    }

    public void setOnlyTextSize(float onlyTextSize) {
        this.onlyTextSize = onlyTextSize;
    }

    public int getPluginStyle() {
        return pluginStyle;
    }

    public void setPluginStyle(int pluginStyle) {
        this.pluginStyle = pluginStyle;
    }

    /**
     * Null until setPluginItems is called, because the constructor does not load it.
     */
    public List<PatternCell> getPluginItems() {
        return pluginItems;
    }

    /**
     * The list is kept by reference, so later changes the caller makes to it show through
     * getPluginItems.
     */
    public void setPluginItems(List<PatternCell> pluginItems) {
        this.pluginItems = pluginItems;
    }

    /**
     * The pattern a password screen has just confirmed; not stored here (PasswordChecker keeps
     * it).
     */
    public List<PatternCell> getPattern() {
        return pattern;
    }

    public void setPattern(List<PatternCell> pattern) {
        this.pattern = pattern;
    }

    public String getSlideText() {
        return slideText;
    }

    public void setSlideText(String slideText) {
        this.slideText = slideText;
    }

    public long timestampOne;
    public long timestampTwo;
    public long timestampThree;

    /**
     * The context argument only supplies resource defaults (colors, strings). The files are opened
     * with the application instance.
     */
    private LockerSettings(Context context) {
        basePrefs = new BasedPrefs(LockerApplication.getInstance());
        settingsStore = SharedPrefStore.getInstance(LockerApplication.getInstance());
        // initDefaults must run before the getInt reads below, which pass no fallback of their
        // own. Those values come from SharedPrefStore, not BasedPrefs.
        settingsStore.initDefaults();

        deviceId = LockerUtils.getBackgroundPath(LockerApplication.getInstance());
        unlockStyle = settingsStore.getInt("UNLOCK_STYLE");

        mainScreenStyle = settingsStore.getInt("MAIN_SCREEN_STYLE");

        unlockPasswordDigit = settingsStore.getInt("UNLOCK_PASSWORD_DIGIT");
        unlockPasswordStyle = settingsStore.getInt("UNLOCK_PASSWORD_STYLE");
        // 日历外观
        calendarTimeSize = basePrefs.getFloat("PLUGIN_CALENDAR_TIME_SIZE_ONE", 66.0F);
        calendarDateSize = basePrefs.getFloat("PLUGIN_CALENDAR_DATE_SIZE_ONE", 44.0F);
        calendarColor = basePrefs.getInt("PLUGIN_CALENDAR_COLOR", context.getResources().getColor(R.color.plugin_calendar_color));
        calendarEnabled = basePrefs.getBoolean("PLUGIN_CALENDAR", true);


        calendarFont = basePrefs.getInt("PLUGIN_CALENDAR_FONT", 0);


        onlyTextText = basePrefs.getString("PLUGIN_ONLY_TEXT_TEXT", context.getString(R.string.plugin_only_text));
        onlyTextColor = basePrefs.getInt("PLUGIN_ONLY_TEXT_COLOR", context.getResources().getColor(R.color.plugin_only_text_color));
        onlyTextSize = basePrefs.getFloat("PLUGIN_ONLY_TEXT_SIZE_ONE", 61.0F);
        onlyTextEnabled = basePrefs.getBoolean("PLUGIN_ONLY_TEXT", false);//注意默认是 false

        //底部左右显示
        notShowCamera = basePrefs.getBoolean("NOT_SHOW_CAMERA", false); // 默认打开
        notShowFirefly = basePrefs.getBoolean("NOT_SHOW_FIREFLY", true); // 默认关闭

//图案来源
        lockPatternSource = basePrefs.getString("LOCK_PATTERN_SOURCE", "PATTERN_IN_APP");

//滑动解锁
        slideColor = basePrefs.getInt("SLIDE_COLOR", context.getResources().getColor(android.R.color.white));
        slideFont = basePrefs.getInt("SLIDE_FONT", 0);
        slideText = basePrefs.getString("SLIDE_TEXT", context.getString(R.string.slide_to_unlock));
        slideFontSize = basePrefs.getFloat("SLIDE_FONT_SIZE", 60.0F);
//上下滑动解锁
        verticalUnlockColor = basePrefs.getInt("VERTICAL_UNLOCK_COLOR", context.getResources().getColor(android.R.color.white));
        currentBackgroundIndex = basePrefs.getInt("CURRENT_BACKGROUND_INDEX", 0);
        // With nothing stored, the file name is empty and the index is 0.
        currentBackgroundFileName = basePrefs.getString("CURRENT_BACKGROUND_FILE_NAME", "");

//数字解锁
        digitColor = basePrefs.getInt("DIGIT_COLOR", context.getResources().getColor(android.R.color.white));
        digitShapeResId = basePrefs.getInt("DIGIT_SHAPE_RESID", 1);
//特色图片

        pictureFontColor = basePrefs.getInt("PICTURE_FONT_COLOR", context.getResources().getColor(android.R.color.white));
        pictureShowDigit = basePrefs.getBoolean("PICTURE_SHOW_DIGIT", true);
        pictureShowBorder = basePrefs.getBoolean("PICTURE_SHOW_BORDER", false);
        pictureShowAnimation = basePrefs.getBoolean("PICTURE_SHOW_ANIMATION", false);
        // Stored keys are spelled "..._ALPH" and "..._SHAP". Keep these exact spellings, or saved
        // values fall back to their defaults.
        pictureBorderAlpha = basePrefs.getInt("PICTURE_BORDER_ALPH", 100);
        pictureStyleShape = basePrefs.getInt("PICTURE_STYLE_SHAPE", 1);
        // Scale defaults to 1.2 for the picture, left-picture and circle styles, but to 1.0 for
        // the ppicture and grid styles.
        picturePictureScale = basePrefs.getFloat("PICTURE_PICTURE_SCALE", 1.2F);
//左侧特色图片样式

        leftPictureFontColor = basePrefs.getInt("LPICTURE_FONT_COLOR", context.getResources().getColor(android.R.color.white));
        leftPictureShowDigit = basePrefs.getBoolean("LPICTURE_SHOW_DIGIT", true);
        leftPictureStyleShape = basePrefs.getInt("LPICTURE_STYLE_SHAPE", 1);
        leftPictureShowBorder = basePrefs.getBoolean("LPICTURE_SHOW_BORDER", false);
        leftPictureShowAnimation = basePrefs.getBoolean("LPICTURE_SHOW_ANIMATION", false);
        leftPictureBorderAlpha = basePrefs.getInt("LPICTURE_BORDER_ALPH", 100);


        leftPicturePictureScale = basePrefs.getFloat("LPICTURE_PICTURE_SCALE", 1.2F);
        //圆盘样式


        circleFontColor = basePrefs.getInt("CIRCLE_FONT_COLOR", context.getResources().getColor(android.R.color.white));
        circleShowDigit = basePrefs.getBoolean("CIRCLE_SHOW_DIGIT", true);
        circleStyleShape = basePrefs.getInt("CIRCLE_STYLE_SHAPE", 1);
        circleShowBorder = basePrefs.getBoolean("CIRCLE_SHOW_BORDER", false);
        circleShowAnimation = basePrefs.getBoolean("CIRCLE_SHOW_ANIMATION", false);
        circleBorderAlpha = basePrefs.getInt("CIRCLE_BORDER_ALPH", 100);
        circlePictureScale = basePrefs.getFloat("CIRCLE_PICTURE_SCALE", 1.2F);


        timePasscode = basePrefs.getBoolean("TIME_PASSCODE", false);


        //本人姓名

        unlockMyName = basePrefs.getInt("UNLOCK_MYNAME", 0);
        myNameColor = basePrefs.getInt("MYNAME_COLOR", context.getResources().getColor(android.R.color.white));
        myNameText = basePrefs.getString("MYNAME_TEXT", context.getString(R.string.my_name));
        myNameFont = basePrefs.getInt("MYNAME_FONT", 0);
        myNameShowBorder = basePrefs.getBoolean("MYNAME_SHOW_BORDER", false);
        myNameShape = basePrefs.getInt("MYNAME_SHAP", 0);
        myNameBorderAlpha = basePrefs.getInt("MYNAME_BORDER_ALPH", 100);

        // The ppicture defaults differ from the other picture styles: the border is shown and the
        // scale is 1.0.
        ppictureBorderAlpha = basePrefs.getInt("PPICTURE_BORDER_ALPH", 100);
        ppictureBorderColor = basePrefs.getInt("PPICTURE_BORDER_COLOR", context.getResources().getColor(android.R.color.white));
        ppictureStyleShape = basePrefs.getInt("PPICTURE_STYLE_SHAPE", 1);
        ppictureShowBorder = basePrefs.getBoolean("PPICTURE_SHOW_BORDER", true);
        ppictureShowAnimation = basePrefs.getBoolean("PPICTURE_SHOW_ANIMATION", false);
        ppicturePictureScale = basePrefs.getFloat("PPICTURE_PICTURE_SCALE", 1.0F);


        unlockMyLover = basePrefs.getInt("UNLOCK_MYLOVER", 0);
        myLoverColor = basePrefs.getInt("MYLOVER_COLOR", context.getResources().getColor(android.R.color.white));
        myLoverText = basePrefs.getString("MYLOVER_TEXT", context.getString(R.string.my_lover));
        myLoverFont = basePrefs.getInt("MYLOVER_FONT", 0);
        myLoverBorderAlpha = basePrefs.getInt("MYLOVER_BORDER_ALPH", 100);
        myLoverBorderShape = basePrefs.getInt("MYLOVER_BORDER_SHAP", 1);
        myLoverShowBorder = basePrefs.getBoolean("MYLOVER_SHOW_BORDER", false);


        // 拼图解锁
        unlockPuzzle = basePrefs.getInt("UNLOCK_PUZZLE", 0);
        puzzleColor = basePrefs.getInt("PUZZLE_COLOR", context.getResources().getColor(android.R.color.white));
        puzzleText = basePrefs.getString("PUZZLE_TEXT", context.getString(R.string.puzzle));
        puzzleFont = basePrefs.getInt("PUZZLE_FONT", 0);
        puzzleShape = basePrefs.getInt("PUZZLE_SHAP", 0);


        // 九宫格样式
        gridFontColor = basePrefs.getInt("GRID_FONT_COLOR", context.getResources().getColor(android.R.color.white));
        gridShowDigit = basePrefs.getBoolean("GRID_SHOW_DIGIT", true);
        // This key has no underscore between GRID and STYLE. The default is -1, while the other
        // style shapes default to 1, or to 0 for name and puzzle.
        gridStyleShape = basePrefs.getInt("GRIDSTYLE_SHAPE", -1);
        gridShowBorder = basePrefs.getBoolean("GRID_SHOW_BORDER", false);
        gridShowAnimation = basePrefs.getBoolean("GRID_SHOW_ANIMATION", false);
        gridBorderAlpha = basePrefs.getInt("GRID_BORDER_ALPH", 100);
        gridPictureScale = basePrefs.getFloat("GRID_PICTURE_SCALE", 1.0F);

        // Camera and tools colors default to the calendar color resource. Firefly instead defaults
        // to the literal int 12.
        cameraColor = basePrefs.getInt("CAMERA_COLOR", context.getResources().getColor(R.color.plugin_calendar_color));
        toolsColor = basePrefs.getInt("TOOLS_COLOR", context.getResources().getColor(R.color.plugin_calendar_color));
        fireflyColor = basePrefs.getInt("FIREFLY_COLOR", 12);
        showCropStrokes = basePrefs.getBoolean("SHOW_CROP_STROKES", true);


        // 插件样式
        pluginStyle = basePrefs.getInt("PLUGIN_STYLE", 1); // default 1





        // 音乐播放
        musicPlaying = basePrefs.getBoolean("MUSIC_PLAYING", false);
        musicControl = basePrefs.getInt("MUSIC_CONTROL", 1);

        // Not read from storage. All three start at 0 each time the snapshot is built.
        timestampOne = 0L;
        timestampTwo = 0L;
        timestampThree = 0L;
    }
    /**
     * The first call's Context supplies the resource defaults. Later calls return the same
     * instance and ignore their Context.
     */
    public static LockerSettings getInstance(Context context){
        synchronized(LOCK){
            if(instance == null){
                instance = new LockerSettings(context);
            }
            return instance;
        }
    }
}
