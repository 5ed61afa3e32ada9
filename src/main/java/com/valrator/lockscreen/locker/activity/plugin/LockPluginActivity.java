/*
 * Provides the editor for one lock-screen plugin, chosen by the int extra "EXTRA_PLUGIN": type 0
 * edits the calendar clock and date, and type 1 edits a line of free text. Tab fragments report
 * choices through onShapeSelected (colour) and onFontSelected, and the public applySizeOffset and
 * setAlignment restyle the preview. Each change goes into the shared LockerSettings object in
 * memory. saveSettings copies those fields to BasedPrefs when the user leaves through the positive
 * button or the home item. The enabled switch in the action bar is the exception and writes its
 * flag to preferences at once.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.tracking.AppActions;
import com.valrator.lockscreen.locker.prefs.BasedPrefs;
import com.valrator.lockscreen.locker.prefs.LockerSettings;
import com.valrator.lockscreen.locker.utils.LockerUtils;
import com.valrator.lockscreen.locker.ztui.DigitalClock;
import com.valrator.lockscreen.locker.ztui.TabPageIndicator;
import com.valrator.lockscreen.locker.ztui.TabPagerAdapter;
import com.valrator.lockscreen.locker.ztui.ZTBottomBtns;
import com.valrator.lockscreen.locker.ztui.materialdesign.SwitchButton;

import java.util.ArrayList;

public class LockPluginActivity extends BaseLockActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, NumberShapeFragment.ShapeSelectListener, FontFragment.OnFontSelectedListener {
    private TabPagerAdapter pagerAdapter;
    private ViewPager pager;
    private DigitalClock calendarClock;
    private int pluginType;
    private LockerSettings pluginConfig;
    private BasedPrefs preferences;
    /**
     * Tab pages in display order; TabPagerAdapter pairs them by position with the icon array built
     * in onCreate, so both must have the same length.
     */
    private final ArrayList<Fragment> fragments;
    private RelativeLayout calendarLayout;
    private EditText lockWordEdit;
    private TextView timeText, dateText, countTimeText;
    private NumberShapeFragment numberFragment;
    private TextSizeFragment sizeFragment;
    private FontFragment fontFragment;
    public int textColor;
    private AppActions settingsStore;

    public LockPluginActivity() {
        this.fragments = new ArrayList();
        this.textColor = Color.BLACK;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_lock_plugin);
        setStatusBarTranslucent(false);
        if (Build.VERSION.SDK_INT < 16) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        } else {
            setTheme(android.R.style.Theme_Holo_Light);
        }
        this.settingsStore = AppActions.getInstance(getApplicationContext());
        this.preferences = new BasedPrefs(LockerApplication.getInstance());
        this.pluginConfig = LockerSettings.getInstance(getApplicationContext());
        this.countTimeText = (TextView) findViewById(R.id.count_time);
        this.countTimeText.setOnClickListener(this);
        this.lockWordEdit = (EditText) findViewById(R.id.lock_word);
        this.calendarLayout = (RelativeLayout) findViewById(R.id.plugin_calendar);
        this.calendarClock = (DigitalClock) findViewById(R.id.plugin_calendar_time);
        this.dateText = (TextView) findViewById(R.id.plugin_calendar_date);
        this.timeText = (TextView) findViewById(R.id.timeDisplayForeground);
        // Defaults to 0 (calendar) when the extra is absent; every later switch on pluginType
        // depends on this value.
        this.pluginType = getIntent().getIntExtra("EXTRA_PLUGIN", 0);
        this.numberFragment = NumberShapeFragment.newInstance();
        this.numberFragment.setShapeListener(this);
        this.fontFragment = FontFragment.newInstance();
        this.fontFragment.setOnFontSelectedListener(this);
        this.sizeFragment = TextSizeFragment.newInstance(this.pluginType);
        int[] iArr;
        // Builds the tab set: the colour tab always comes first, the font tab only for type 0, and
        // the size tab last. Type 0 therefore has three tabs and three icons, while type 1 and any
        // other type have two of each.
        this.fragments.add(this.numberFragment);
        if (this.pluginType == 0) {
            this.fragments.add(this.fontFragment);
            iArr = new int[]{R.drawable.style_color_selector, R.drawable.style_font_selector, R.drawable.style_setting_selector};
        } else if (this.pluginType == 1) {
            iArr = new int[]{R.drawable.style_color_selector, R.drawable.style_setting_selector};
        } else {
            iArr = new int[]{R.drawable.style_color_selector, R.drawable.style_setting_selector};
        }
        this.fragments.add(this.sizeFragment);
        this.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this.fragments, iArr);
        this.pager = (ViewPager) findViewById(R.id.pager);
        this.pager.setAdapter(this.pagerAdapter);
        TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabPageIndicator.setViewPager(this.pager, 2);
        tabPageIndicator.setOnPageChangeListener(this);
        ZTBottomBtns zTBottomBtns = (ZTBottomBtns) findViewById(R.id.button_linear);
        zTBottomBtns.setPositiveBtnClickListener(this);
        // With cancel hidden, the positive button and the home item are the two exits that call
        // saveSettings; the back key leaves without saving.
        zTBottomBtns.getCancelBtn().setVisibility(View.GONE);
        // Runs after pluginType is read and every view is looked up, because it fills those views
        // from the stored settings.
        findBackgroundViews();
        // Starts with result 0 (RESULT_CANCELED); only the positive button replaces it with -1
        // (RESULT_OK).
        setResult(0, getIntent());
    }

    public void onPageScrollStateChanged(int i) {
    }

    public void onPageScrolled(int i, float f, int i2) {
    }

    public void onPageSelected(int i) {
    }

    /**
     * Type 0 shows the calendar preview and type 1 fills the text box; any other type leaves the
     * views as the layout defines them.
     */
    private void findBackgroundViews() {
        switch (this.pluginType) {
            case 0:
                loadWallpaper();
                return;
            case 1:
                loadBlurredWallpaper();
                return;
            default:
                return;
        }
    }

    /**
     * The preview scales stored sizes with the same factors used in applySizeOffset and
     * onShapeSelected: time times 1.2 and date times 0.35. A stored time size of 40 therefore
     * draws at 48. The stored alignment is replayed through setAlignment, which also writes the
     * style back unchanged.
     */
    private void loadWallpaper() {
        this.lockWordEdit.setVisibility(View.GONE);
        this.calendarLayout.setVisibility(View.VISIBLE);
        this.dateText.setText(LockerUtils.getDateWithWeekday(this));
        this.dateText.setTextColor(this.pluginConfig.calendarColor);
        this.calendarClock.setFontIndex(this.pluginConfig.calendarFont);
        this.calendarClock.updateDisplay(this.pluginConfig.calendarColor, this.pluginConfig.getCalendarTimeSize() * 1.2f);
        this.dateText.setTextSize(this.pluginConfig.getCalendarDateSize() * 0.35f);
        setAlignment(this.pluginConfig.getPluginStyle());
    }

    /**
     * Changes only the in-memory font index and the clock preview; the value is persisted later by
     * saveSettings under PLUGIN_CALENDAR_FONT.
     */
    public void setCalendarFont(int i) {
        this.pluginConfig.calendarFont = i;
        this.calendarClock.setFontIndex(i);
    }

    /**
     * The text size is shown at 0.4 times the stored value, so a stored 35 displays at 14, the
     * same scaling that applySizeOffset uses.
     */
    private void loadBlurredWallpaper() {
        this.pluginConfig.setOnlyTextText(this.pluginConfig.getOnlyTextText());
        this.lockWordEdit.setText(this.pluginConfig.getOnlyTextText());
        this.lockWordEdit.setTextSize(this.pluginConfig.getOnlyTextSize() * 0.4f);
        this.lockWordEdit.setTextColor(this.pluginConfig.getOnlyTextColor());
    }

    /**
     * Writes the fields of both plugin types whatever pluginType is, so the other plugin's
     * settings are rewritten from their in-memory values. PLUGIN_ONLY_TEXT is also written at once
     * by the menu switch; this call writes it again.
     */
    private void saveSettings() {
        this.preferences.putFloat("PLUGIN_CALENDAR_TIME_SIZE_ONE", this.pluginConfig.getCalendarTimeSize());
        this.preferences.putFloat("PLUGIN_CALENDAR_DATE_SIZE_ONE", this.pluginConfig.getCalendarDateSize());
        this.preferences.putInt("PLUGIN_CALENDAR_COLOR", this.pluginConfig.calendarColor);
        this.preferences.putInt("PLUGIN_CALENDAR_FONT", this.pluginConfig.calendarFont);
        this.preferences.putBoolean("PLUGIN_ONLY_TEXT", this.pluginConfig.onlyTextEnabled);
        this.preferences.putString("PLUGIN_ONLY_TEXT_TEXT", this.pluginConfig.getOnlyTextText());
        this.preferences.putInt("PLUGIN_ONLY_TEXT_COLOR", this.pluginConfig.getOnlyTextColor());
        this.preferences.putFloat("PLUGIN_ONLY_TEXT_SIZE_ONE", this.pluginConfig.getOnlyTextSize());
        this.preferences.putInt("PLUGIN_STYLE", this.pluginConfig.getPluginStyle());
    }

    /**
     * i is an offset added to fixed bases: time 30, date 8, text 25. For example, i=10 stores
     * 40/18/35 and shows them at 48/6.3/14. Type 0 applies the calendar sizes and type 1 the
     * text-only size; other types ignore it.
     */
    public void applySizeOffset(int i) {
        this.lockWordEdit.clearFocus();
        switch (this.pluginType) {
            case 0:
                this.pluginConfig.setCalendarTimeSize(i + 30.0f);
                this.pluginConfig.setCalendarDateSize(i + 8.0f);
                this.dateText.setTextSize(this.pluginConfig.getCalendarDateSize() * 0.35f);
                this.calendarClock.updateDisplay(this.pluginConfig.calendarColor, this.pluginConfig.getCalendarTimeSize() * 1.2f);
                return;
            case 1:
                this.pluginConfig.setOnlyTextSize(i + 25.0f);
                this.lockWordEdit.setTextSize(this.pluginConfig.getOnlyTextSize() * 0.4f);
                return;
            default:
                return;
        }
    }

    /**
     * 0, 1 and 2 map to left, centre and right gravity on both the date and time views. Any other
     * value leaves both the stored style and the gravity unchanged.
     */
    public void setAlignment(int i) {
        switch (i) {
            case 0:
                this.pluginConfig.setPluginStyle(i);
                this.dateText.setGravity(Gravity.LEFT);
                this.timeText.setGravity(Gravity.LEFT);
                return;
            case 1:
                this.pluginConfig.setPluginStyle(i);
                this.dateText.setGravity(Gravity.CENTER);
                this.timeText.setGravity(Gravity.CENTER);
                return;
            case 2:
                this.pluginConfig.setPluginStyle(i);
                this.dateText.setGravity(Gravity.RIGHT);
                this.timeText.setGravity(Gravity.RIGHT);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.plugin_menu, menu);
        MenuItem item = menu.findItem(R.id.plugin_item);
        // Replaces the menu item with a custom view that holds a label and a switch.
        item.setActionView(R.layout.view_plugin_menu);
        TextView menuTextView = (TextView) item.getActionView().findViewById(R.id.tv_plugin_switch);
        menuTextView.setText(R.string.select_plugin);
        SwitchButton menuSwitchButton = (SwitchButton) item.getActionView().findViewById(R.id.sbtn_plugin_switch);
        // The switch starts from the enabled flag of the current plugin type; for other types it
        // keeps the layout's default state.
        switch (this.pluginType) {
            case 0:
                menuSwitchButton.setChecked(this.pluginConfig.calendarEnabled);
                break;
            case 1:
                menuSwitchButton.setChecked(this.pluginConfig.onlyTextEnabled);
                break;
            default:
                break;
        }
        // Attached after setChecked, so the initial state does not trigger a write. Later toggles
        // persist at once, even if the user then leaves with the back key.
        menuSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                switch (LockPluginActivity.this.pluginType) {
                    case 0:
                        LockPluginActivity.this.pluginConfig.calendarEnabled = z;
                        LockPluginActivity.this.preferences.putBoolean("PLUGIN_CALENDAR", LockPluginActivity.this.pluginConfig.calendarEnabled);
                        return;
                    case 1:
                        LockPluginActivity.this.pluginConfig.onlyTextEnabled = z;
                        LockPluginActivity.this.preferences.putBoolean("PLUGIN_ONLY_TEXT", LockPluginActivity.this.pluginConfig.onlyTextEnabled);
                        return;
                    default:
                        return;
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home saves but keeps result 0, unlike the positive button. For type 1, text typed into
        // the box is not captured on this path.
        switch (item.getItemId()) {
            case android.R.id.home:
                saveSettings();
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positive_button:
                // For type 1, copies the trimmed text from the edit box into the settings before
                // saveSettings; typing updates only the widget, so this is where the text is
                // stored.
                switch (this.pluginType) {
                    case 1:
                        this.pluginConfig.setOnlyTextText(this.lockWordEdit.getText().toString().trim());
                        break;
                }
                setResult(-1, getIntent());
                saveSettings();
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * The argument is applied directly as a colour. Type 0 recolours the date and redraws the
     * clock at its current scaled size; type 1 stores the colour as the text colour and recolours
     * the edit box.
     */
    public void onShapeSelected(int i) {
        switch (this.pluginType) {
            case 0:
                this.pluginConfig.calendarColor = i;
                this.dateText.setTextColor(i);
                this.calendarClock.updateDisplay(this.pluginConfig.calendarColor, this.pluginConfig.getCalendarTimeSize() * 1.2f);
                return;
            case 1:
                this.pluginConfig.setOnlyTextColor(i);
                this.lockWordEdit.setTextColor(i);
                return;
            default:
                return;
        }
    }

    /**
     * Applies to the calendar font whatever pluginType is, although the font tab is added only for
     * type 0.
     */
    public void onFontSelected(int i) {
        setCalendarFont(i);
    }
}
