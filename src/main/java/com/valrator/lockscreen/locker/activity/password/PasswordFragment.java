/*
 * Shows the lock styles as rows of tappable tiles and sends each tap either to a password check or
 * to that style's setup screen. onCreate fills styleRows with four rows of style numbers.
 * StyleListAdapter draws row 0 as a settings entry and each other row as a titled grid backed by
 * its own StyleGridAdapter. onResume reloads the current style from unlockStyleStore so the grids
 * can mark the selected tile. A tile tap blocks further taps for 500 ms through UnlockHandler,
 * records a statistics label, then calls verifyAndOpenStyle, shows a share dialog, or for style 0
 * starts the close-password path (dialog, then verifyToClosePassword, then request 48 in
 * onActivityResult), which resets the style to 0.
 */
package com.valrator.lockscreen.locker.activity.password;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockFragment;
import com.valrator.lockscreen.locker.activity.MainActivity;
import com.valrator.lockscreen.locker.tracking.Analytics2;
import com.valrator.lockscreen.locker.analytics.EventTracker;
import com.valrator.lockscreen.locker.service.ApplockService;
import com.valrator.lockscreen.locker.utils.CommonUtils;
import com.valrator.lockscreen.locker.utils.ToastUtils;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockStyleRouter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses inherited fields (unlockStyleStore, lockerConfig, appPreferences, fileStorage,
 * unlockStatistics, inflater) for stored settings, password checks and tracking.
 */
public class PasswordFragment extends BaseLockFragment {

    private ListView styleListView;

    private MainActivity mainActivity2;
    /**
     * Stored password style; it picks which verify screen verifyAndOpenStyle and
     * verifyToClosePassword open.
     */
    private int passwordStyle;
    /**
     * Style number used to mark the selected tile and hide the settings row; after onResume it can
     * differ from the stored value, because 1 is shown as 10.
     */
    private int unlockStyle;

    private StyleListAdapter styleListAdapter;
    /**
     * Each entry is one list row; its ints are style numbers, used as indexes into
     * lockStyleImageUrls and compared with unlockStyle.
     */
    private ArrayList<int[]> styleRows = new ArrayList<int[]>();

    private UnlockHandler unlockHandler;
    /**
     * Tap guard for grid tiles; cleared on a tap and set again by UnlockHandler message 1.
     */
    private boolean clickEnabled = true;

    /**
     * Row 0 is drawn by the settings layout and never as a grid, so its single value is only there
     * to give the row an entry.
     */
    private static final int[] rowStyleFirst = new int[]{13};

    /**
     * Rows 1 to 3 hold the pattern, number and none styles, matching the titles at the same index
     * in styleTitleRes.
     */
    private static final int[] rowStylePatterns = new int[]{1, 12, 4, 10};

    private static final int[] rowStyleNumbers = new int[]{2, 3, 5, 8, 11};

    private static final int[] rowStyleDefault = new int[]{0};

    // Index 0 is the settings row, which shows no title
    private static final int[] styleTitleRes = new int[]{
            13,
            R.string.lock_style_gesture,
            R.string.lock_style_number,
            R.string.lock_style_none
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws unless the host activity is a MainActivity.
        mainActivity2 = (MainActivity) getActivity();

        unlockHandler = new UnlockHandler(this);

        // List positions and styleTitleRes indexes both rely on this order, so a new row needs a
        // title at the same index.
        styleRows.add(rowStyleFirst);
        styleRows.add(rowStylePatterns);
        styleRows.add(rowStyleNumbers);
        styleRows.add(rowStyleDefault);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflateView(inflater, container, R.layout.fragment_password);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initStyleList(view);
    }

    private void initStyleList(View view) {
        styleListView = (ListView) view.findViewById(R.id.lv_style_password);
        // Bottom padding equal to the navigation bar height lets the last row scroll clear of it.
        styleListView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.bottom_navigation_height));
        styleListAdapter = new StyleListAdapter();
        styleListView.setAdapter(styleListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        this.unlockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");
        // Display-only mapping: with stored style 1 and pattern source PATTERN_OUT_APP,
        // unlockStyle becomes 10, so tile 10 gets the check mark; the store keeps 1.
        if (unlockStyle == 1
                && lockerConfig.lockPatternSource.equals("PATTERN_OUT_APP")) {
            unlockStyle = 10;
        }
        this.passwordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");
        // Rebinds every row so check marks and the settings row visibility follow the reloaded
        // values.
        styleListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops Glide's in-memory images, which hold the tile pictures.
        Glide.get(getActivity()).clearMemory();

        // Removes a pending tap re-enable so it does not run after destroy.
        unlockHandler.removeMessages(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MainActivity activity = mainActivity2;
        // -1 is Activity.RESULT_OK; cancelled results change nothing.
        if (resultCode == -1) {
            // Code 48 is only used by verifyToClosePassword, after the user has confirmed the
            // close dialog.
            if (requestCode == 48) {//clear
                String m = EventTracker.getStyleName(0);
                unlockStatistics.trackEvent("APP_UNLOCK", "UNLOCK_STYLE", m, null);
                appPreferences.putBoolean("PASSWORD_FINGERPRINT", false);

                // The style is written to both lockerConfig and unlockStyleStore, so the in-memory
                // config and the stored values agree on 0.
                unlockStyle = 0;
                lockerConfig.unlockStyle = unlockStyle;

                passwordStyle = 0;
                lockerConfig.unlockPasswordStyle = passwordStyle;

                unlockStyleStore.putInt("UNLOCK_STYLE", unlockStyle);
                unlockStyleStore.putInt("UNLOCK_PASSWORD_STYLE", passwordStyle);

                // When APPLOCK_START is set, ApplockService is started again after the reset.
                if (unlockStyleStore.getBoolean("APPLOCK_START")) {
                    Intent applockIntent = new Intent(mainActivity2, ApplockService.class);
                    mainActivity2.startService(applockIntent);
                }
                // The adapter exists only once onViewCreated has run, hence the null check.
                if (styleListAdapter != null) {
                    styleListAdapter.notifyDataSetChanged();
                }
                ToastUtils.showToast(mainActivity2, R.string.password_close);
            } else if (requestCode == 17 || requestCode == 2 || requestCode == 3 || requestCode == 4 || requestCode == 5 || requestCode == 6
                    || requestCode == 7 || requestCode == 10 || requestCode == 19 || requestCode == 20) {
                if (activity != null) {
                    activity.onLockStyleChanged();
                }
            }
        }
    }


    /**
     * 判断当前选中的锁屏是否需要密码
     * 如果需要密码，判断密码是否存在，是-进入密码界面；否-设置密码
     * 如果不需要，直接进入设置界面
     */
    public void verifyAndOpenStyle(int verifyType) {
        // Called before any screen is started, whichever branch runs below.
        mainActivity2.setLockOnResume(false);
        // Reading from the store undoes the display mapping from onResume, so a stored 1 is used
        // as 1 here, not 10.
        this.unlockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");
        this.passwordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");

        // Pattern is checked before number. If the password style matches but no password is
        // saved, control falls through to the setup branch.
        if (LockStyleRouter.isPatternPasswordStyle(passwordStyle) && fileStorage.hasPatternPassword()) {
            Intent intent = LockStyleRouter.createPPatternPasswordIntent(
                    getActivity(), unlockStyle);
            if (intent != null) {
                intent.putExtra("verify_password", true); //是否强制密码
                intent.putExtra("VERIFY_TYPE", verifyType);
                // Started without a request code, so its result never reaches onActivityResult.
                startActivity(intent);
            }
        } else if (LockStyleRouter.isNumberPasswordStyle(passwordStyle) && fileStorage.hasNumberPassword()) {
            Intent intent = LockStyleRouter.createGNumberPasswordIntent(
                    getActivity(), unlockStyle);
            if (intent != null) {
                intent.putExtra("verify_password", true);//是否强制密码
                intent.putExtra("VERIFY_TYPE", verifyType);

                startActivity(intent);
            }
        } else {
            // Uses lockerConfig.unlockStyle, which a tile tap sets to the tapped style just before
            // calling. From the settings row it is whatever value was last set.
            launchStyleSetting(lockerConfig.unlockStyle);
        }
    }

    public void launchStyleSetting(int style) {
        // The router maps the style to a request code; onActivityResult forwards only the codes in
        // its list to MainActivity.
        int requestCode = LockStyleRouter.getStyleCode(style);
        String m = EventTracker.getStyleName(style);
        unlockStatistics.trackEvent("APP_UNLOCK", "UNLOCK_STYLE", m, null);

        Intent intent = LockStyleRouter.createStyleIntent(mainActivity2, style);
        if (intent != null) {

            // Set false here, unlike the verify branches, which set it true.
            intent.putExtra("verify_password", false);//是否强制密码

            startActivityForResult(intent, requestCode);
        }
    }

    public class StyleListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return styleRows.size();
        }

        @Override
        public Object getItem(int position) {
            return styleRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the settings row (type 0); every other position is a titled grid (type
            // 1).
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            StyleListViewHolder holder;
            // With two view types, ListView only hands back a recycled view of the same type, so
            // the holder fields left null for the other type are never read.
            if (convertView == null) {
                holder = new StyleListViewHolder();
                switch (viewType) {
                    case 0:
                        convertView = inflater.inflate(R.layout.item_lock_style_setting, null);
                        holder.settingLayout = (RelativeLayout) convertView.findViewById(R.id.rl_password_setting);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.item_lock_style, null);
                        holder.titleView = (TextView) convertView.findViewById(R.id.style_title);
                        holder.gridView = (GridView) convertView.findViewById(R.id.default_grid);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (StyleListViewHolder) convertView.getTag();
            }
            switch (viewType) {
                case 0:
                    // Verify type 3 marks the settings entry, while grid tiles pass 1.
                    holder.settingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            verifyAndOpenStyle(3);
                            Analytics2.logEvent(getContext(), "密码入口点击", "点击入口", "密码设置");
                        }
                    });
                    // The settings entry is hidden while the current style counts as none.
                    if (LockStyleRouter.isNoneStyle(unlockStyle)) {
                        holder.settingLayout.setVisibility(View.GONE);
                    } else {
                        holder.settingLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    // Only positions 1 to 3 reach here, and they index the string resources in
                    // styleTitleRes.
                    holder.titleView.setText(styleTitleRes[position]);
                    // A new grid adapter is made on every bind, reading the row array for this
                    // position.
                    holder.gridView.setAdapter(new StyleGridAdapter(position));
                    break;
            }
            return convertView;
        }


        private class StyleListViewHolder {
            public TextView titleView;
            public GridView gridView;
            public RelativeLayout settingLayout;
        }
    }

    /**
     * Grid of lock styles for one row of the list
     */
    public class StyleGridAdapter extends BaseAdapter {

        private int[] rowStyles;

        public StyleGridAdapter(final int position) {
            // Keeps the row array from styleRows itself, so the grid shows the styles in the order
            // they were added.
            this.rowStyles = styleRows.get(position);
        }

        @Override
        public int getCount() {
            return rowStyles.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The style number doubles as the image index below, so it must fall inside
            // lockStyleImageUrls (up to 12 for these rows).
            final int style = rowStyles[position];
            GridViewHolder holder;

            if (convertView == null) {
                holder = new GridViewHolder();

                convertView = inflater.inflate(R.layout.item_lock_style_grid, parent, false);
                holder.backgroundLayout = (FrameLayout) convertView.findViewById(R.id.background_layout);
                holder.backgroundImage = (ImageView) convertView.findViewById(R.id.background_image);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
                holder.newImage = (ImageView) convertView.findViewById(R.id.style_new);

                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind because holders are recycled and each call
            // captures its own style.
            holder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnabled) {
                        Map<String, Object> maps = new HashMap<>();
                        String m = "";

                        // Example: a tap at 0 ms clears the flag, taps are ignored until message 1
                        // arrives about 500 ms later, and then the flag is set again.
                        clickEnabled = false;
                        unlockHandler.sendEmptyMessageDelayed(1, 500);
                        // Set before the switch so that, when no password is saved, the fallback
                        // in verifyAndOpenStyle launches the tapped style.
                        lockerConfig.unlockStyle = style;
                        // Cases fall through on purpose to pick the statistics label
                        switch (style) {
                            case 0:
                                showClosePasswordDialog();
                                m = "无密码";
                                break;
                            // Example: style 1 sets its label, then falls through cases 10 and 2,
                            // where m is no longer empty, and ends at verifyAndOpenStyle(1). Style
                            // 10 enters at case 10 and ends the same way.
                            case 1:
                                m = "";
                                if (m.equalsIgnoreCase("")) {
                                    m = "手势九宫格锁";
                                }
                            case 10:
                                if (m.equalsIgnoreCase("")) {
                                    m = "手势自定义锁";
                                }
                            case 2:
                                if (m.equalsIgnoreCase("")) {
                                    m = "数字锁";
                                }
                                verifyAndOpenStyle(1);
                                break;
                            // Example: style 5 sets its label at case 5, falls through 8 and 11
                            // without changing m, and reaches the share check.
                            case 3:
                                if (m.equalsIgnoreCase("")) {
                                    m = "数字照片锁";
                                }
                            case 4:
                                if (m.equalsIgnoreCase("")) {
                                    m = "手势照片锁";
                                }
                            case 5:
                                if (m.equalsIgnoreCase("")) {
                                    m = "数字爱心锁";
                                }
                            case 8:
                                if (m.equalsIgnoreCase("")) {
                                    m = "数字圆形锁";
                                }
                            case 11:
                                if (m.equalsIgnoreCase("")) {
                                    m = "数字格子锁";
                                }
                                // The first tap on any of these styles (the flag defaults to true)
                                // clears the flag and shows the share dialog without opening the
                                // style; later taps go to verifyAndOpenStyle.
                                if (appPreferences.getBoolean("SHARE_PHOTO_DIALOG", true)) {
                                    appPreferences.putBoolean("SHARE_PHOTO_DIALOG", false);
                                    if (mainActivity2 != null) {
                                        mainActivity2.showShareDialog();
                                    }
                                } else {
                                    verifyAndOpenStyle(1);
                                }
                                break;
                            case 12:
                                m = "混合九宫格锁";
                                // Clearing this flag removes the new badge on tile 12 at its next
                                // bind.
                                appPreferences.putBoolean("SHOW_NEW_STYLE_MIX_PATTERN", false);
                                if (appPreferences.getBoolean("SHARE_PHOTO_DIALOG", true)) {
                                    appPreferences.putBoolean("SHARE_PHOTO_DIALOG", false);
                                    if (mainActivity2 != null) {
                                        mainActivity2.showShareDialog();
                                    }
                                } else {
                                    verifyAndOpenStyle(1);
                                }
                                break;
                        }
                        // A style with no case here, such as 13, is logged with an empty label.
                        maps.put("点击入口", m);
                        Analytics2.logEvent(getContext(), "密码入口点击", maps);
                    }
                }
            });
            // The image is loaded again on each bind, indexed by the style number.
            Glide.with(mainActivity2)
                    .load(LockStyleConstants.lockStyleImageUrls[style])
                    .into(holder.backgroundImage);

            // Compared with the display value, so a stored 1 under PATTERN_OUT_APP marks tile 10.
            if (unlockStyle == style) {
                holder.selectImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectImage.setVisibility(View.INVISIBLE);
            }
            if (style == 12 &&
                    appPreferences.getBoolean("SHOW_NEW_STYLE_MIX_PATTERN", true)) {
                holder.newImage.setVisibility(View.VISIBLE);
            } else {
                holder.newImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        class GridViewHolder {
            FrameLayout backgroundLayout;
            ImageView backgroundImage;
            ImageView selectImage;
            ImageView newImage;
        }
    }

    private static class UnlockHandler extends Handler {
        /**
         * A pending delayed message holds only a weak reference, so it does not keep the fragment
         * alive; once the fragment is gone, handleMessage does nothing.
         */
        private final WeakReference<PasswordFragment> activityRef; // 防止内存泄露

        public UnlockHandler(PasswordFragment activity) {
            activityRef = new WeakReference<PasswordFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final PasswordFragment mFragment = activityRef.get();
            if (mFragment != null) {
                switch (msg.what) {
                    case 1:
                        // Message 1 is the delayed re-enable queued by a tile tap.
                        mFragment.clickEnabled = true;
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    public static PasswordFragment newInstance() {
        PasswordFragment fragment = new PasswordFragment();
        return fragment;
    }

    private void showClosePasswordDialog() {
        // With no password style already set, only a toast is shown and no dialog appears.
        if (unlockStyle == 0) {
            ToastUtils.showToast(mainActivity2, R.string.password_close);
            return;
        }
        // Skips the dialog when the activity is finishing.
        if (!mainActivity2.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity2);
            builder.setTitle(R.string.backup_notice)
                    .setMessage(CommonUtils.createColoredResText(mainActivity2,
                            R.string.password_close_content,
                            R.color.rate_content))
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verifyToClosePassword();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false);
            // Buttons can only be fetched once the dialog is shown, so the colors are set after
            // show().
            AlertDialog dialog = builder.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.md_dialog_ok_button));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.md_dialog_cancel_button));
        }
    }

    private void verifyToClosePassword() {
        // Reloads from the store, so a stored 1 is used as 1 here, not the display value 10.
        this.unlockStyle = unlockStyleStore.getInt("UNLOCK_STYLE");
        this.passwordStyle = unlockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");

        // Same pattern-then-number order as verifyAndOpenStyle. If neither password is saved,
        // nothing starts and the style is not reset.
        if (LockStyleRouter.isPatternPasswordStyle(passwordStyle) && fileStorage.hasPatternPassword()) {
            Intent intent = LockStyleRouter.createPPatternPasswordIntent(
                    mainActivity2, unlockStyle);
            if (intent != null) {
                intent.putExtra("verify_password", true); //是否强制密码
                intent.putExtra("CLOSE_DIYLOCKER", true);
                // Request 48 brings the result back to onActivityResult, which resets the style to
                // 0.
                startActivityForResult(intent, 48);
            }
        } else if (LockStyleRouter.isNumberPasswordStyle(passwordStyle) && fileStorage.hasNumberPassword()) {
            Intent intent = LockStyleRouter.createGNumberPasswordIntent(
                    mainActivity2, unlockStyle);
            if (intent != null) {
                intent.putExtra("verify_password", true);//是否强制密码
                intent.putExtra("CLOSE_DIYLOCKER", true);
                startActivityForResult(intent, 48);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's memory cache of tile images when the system is low on memory.
        Glide.get(getActivity()).clearMemory();
    }
}
