/*
 * Shows a list of apps, each with a check box, under one header row, and writes each tick back
 * into the app's own entry. The constructor puts a blank entry at index 0 so that list positions
 * and adapter positions line up, and position 0 always gets the header layout. Content rows bind
 * icon, label and checked state, then handle taps on both the box and the whole row. Each change
 * updates the shared list and then tells the registered listener, whose owner can read the result
 * through getItems. The static helpers work out theme colors and tint each check box.
 */
package com.valrator.lockscreen.locker.activity.plugin.notification.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.plugin.notification.data.AppInfo;

import java.util.ArrayList;

public class ProtectAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * View type codes: getItemViewType returns them and onCreateViewHolder picks a layout by them.
   */
  private int headerType = 0;
  private int contentType = 1;

  private OnCheckChangedListener listener;
  /**
   * Holds a copy of the caller's list, plus the blank header entry at index 0.
   */
  private ArrayList<AppInfo> items = new ArrayList<>();
  private Context context;
  public int accentColor;
  private final LayoutInflater inflater;

  /**
   * The caller's list is copied, so adding or removing entries later has no effect here. The
   * entries themselves are shared, so checked flags set here show up in the caller's objects.
   */
  public ProtectAppAdapter(
      Context context, ArrayList<AppInfo> items) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
    this.items.addAll(items);
    // This placeholder fills position 0 for the header. Without it, every app would be shifted by
    // one against its row.
    this.items.add(0, new AppInfo());
    // Takes the theme's md_widget_color if the theme sets it, or else the md_dialog_ok_button
    // color resource.
    accentColor =
        resolveThemeColorOr(
            context, R.attr.md_widget_color, context.getResources().getColor(R.color.md_dialog_ok_button));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Resolves the same attribute again, using the first result as the fallback.
      accentColor = resolveThemeColorOr(context, R.attr.md_widget_color, accentColor);
    }

  }


  public void setListener(OnCheckChangedListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? headerType : contentType;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final AppInfo app = items.get(position);
    View view = holder.itemView;

    // Header rows need no binding because their text is set when they are created.
    if (!(holder instanceof HeaderHolder) && holder instanceof ContentHolder) {
      ((ContentHolder) holder).bind(position, view);
    }
    // Tags every row, header included, with its entry.
    view.setTag(app);
  }



  private class HeaderHolder extends RecyclerView.ViewHolder {
    public HeaderHolder(View itemView) {
      super(itemView);
      ((TextView)itemView.findViewById(R.id.protect_app_view)).setText(context.getString(R.string.open_recommend_apps));
    }
  }

  private class ContentHolder extends RecyclerView.ViewHolder {

    private ImageView icon;
    private TextView title;
    private CheckBox checkBox;

    public ContentHolder(View view) {
      super(view);
      icon = (ImageView) view.findViewById(R.id.iv_protect_icon);
      title = (TextView) view.findViewById(R.id.tv_protect_title);
      checkBox = (CheckBox) view.findViewById(R.id.cb_protect_check);
    }


    /**
     * The position captured here is the one at bind time, and both click handlers use it.
     */
    void bind(final int position, View view) {
      icon.setImageDrawable(items.get(position).icon);
      title.setText(items.get(position).label);
      checkBox.setChecked(items.get(position).checked);
      // The tag carries the entry to the click handlers, which read it back from the view.
      checkBox.setTag(items.get(position));

      tintCheckBox(checkBox, accentColor);

      checkBox.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A CompoundButton toggles itself before calling its click listener, so isChecked
              // already holds the new state here.
              CheckBox checkBox = (CheckBox) v;
              AppInfo appInfo = (AppInfo) checkBox.getTag();
              appInfo.checked = checkBox.isChecked();

              // Guards the index so that a stale position beyond the list end cannot throw.
              if (position < items.size()) {
                items.get(position).checked = checkBox.isChecked();
              }

              if (listener != null) listener.onSelectionChanged();
            }
          });

      view.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A tap on the row itself does not toggle the box, so it is flipped here by hand
              // before the entry is updated.
              AppInfo appInfo = (AppInfo) checkBox.getTag();

              if (checkBox.isChecked()) {
                checkBox.setChecked(false);
              } else {
                checkBox.setChecked(true);
              }

              appInfo.checked = checkBox.isChecked();

              if (position < items.size()) {
                items.get(position).checked = checkBox.isChecked();
              }

              if (listener != null) listener.onSelectionChanged();
            }
          });

      // Drop the background of a compound button child so the row's own ripple shows
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Applies only to rows with exactly two children, clearing the first child that is a
        // CompoundButton.
        if (((ViewGroup) view).getChildCount() == 2) {
          if (((ViewGroup) view).getChildAt(0) instanceof CompoundButton) {
            ((ViewGroup) view).getChildAt(0).setBackground(null);
          } else if (((ViewGroup) view).getChildAt(1) instanceof CompoundButton) {
            ((ViewGroup) view).getChildAt(1).setBackground(null);
          }
        }
      }
    }
  }

  /**
   * Returns the live list, including the blank header entry at index 0.
   */
  public ArrayList<AppInfo> getItems(){
      return items;
  }


  public static void tintCheckBox(CheckBox checkBox, int color) {
    // Two states: unchecked uses the theme's colorControlNormal (0 if it is not set), and checked
    // uses the given color.
    ColorStateList sl =
        new ColorStateList(
            new int[][] {
                new int[] { -android.R.attr.state_checked},
                new int[] {android.R.attr.state_checked}
            },
            new int[] {resolveThemeColor(checkBox.getContext(), R.attr.colorControlNormal), color});

    // The test is strictly greater than, so API 21 also takes the wrapped drawable path below.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
      checkBox.setButtonTintList(sl);
    } else {
      Drawable d =
          DrawableCompat.wrap(
              ContextCompat.getDrawable(checkBox.getContext(), R.drawable.abc_btn_check_material));
      DrawableCompat.setTintList(d, sl);
      checkBox.setButtonDrawable(d);
    }
  }

  public static int resolveThemeColor(Context context, @AttrRes int attr) {
    return resolveThemeColorOr(context, attr, 0);
  }

  public static int resolveThemeColorOr(Context context, @AttrRes int attr, int def) {
    // Asks for a single attribute, so its value is at index 0.
    TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
    try {
      // Returns def when the theme does not set the attribute.
      return a.getColor(0, def);
    } finally {
      // Recycled in finally, so the array is returned even if reading it throws.
      a.recycle();
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Position 0 reports headerType, so it gets the header layout and every other row gets the
    // content layout.
    if (viewType == headerType) {
      return new HeaderHolder(inflater.inflate(R.layout.item_layout_protect_header, parent, false));
    }
    else {
      return new ContentHolder(
          inflater.inflate(R.layout.item_layout_protect_content, parent, false));
    }

  }

  /**
   * Called after every check change, whether it came from the box or from a tap on the row.
   */
  public interface OnCheckChangedListener {
    void onSelectionChanged();
  }

}
