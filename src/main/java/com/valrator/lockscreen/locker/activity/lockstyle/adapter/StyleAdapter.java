/*
 * Backs a list widget of locally stored lock styles, each a StyleItem whose style number decides
 * how its preview is loaded. getView reuses row views through a ViewHolder kept in the view's tag.
 * bind fills the preview, shows the selected or delete marker and wires both click targets to the
 * OnStyleActionListener. setDeleteMode and removeStyle change state and redraw the whole list, and
 * a shared 400 ms guard drops rapid repeat taps.
 */
package com.valrator.lockscreen.locker.activity.lockstyle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valrator.lockscreen.locker.LockerApplication;
import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.lockstyle.db.StyleItem;
import com.valrator.lockscreen.locker.family.AppLauncher;
import com.valrator.lockscreen.locker.theme.preview.ThemePreviewLoader;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;
import com.valrator.lockscreen.locker.utils.LockerUtils;

import java.util.List;

public class StyleAdapter extends BaseAdapter {
	private List<StyleItem> styles;
	private Context context;
	private OnStyleActionListener clickListener;

	@Override
	public Object getItem(int i) {
		return getStyle(i);
	}

	private LayoutInflater inflater;

	public StyleAdapter(Context context, List<StyleItem> datas) {
		this.context = context;
		// The list is held, not copied, so removeStyle also removes the item from the caller's
		// list.
		this.styles = datas;
		inflater = LayoutInflater.from(context);
	}

	public void setClickListener(OnStyleActionListener listener) {
		clickListener = listener;
	}

	public List<StyleItem> getStyles() {
		return styles;
	}

	private boolean deleteMode = false;

	//设置删除态
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		notifyDataSetChanged();
	}

	//移除某项
	public void removeStyle(int position) {
		styles.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return styles == null ? 0 : styles.size();
	}

	public StyleItem getStyle(int position) {
		return styles == null ? null : styles.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so ids shift when an earlier style is removed.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup view_group) {
		ViewHolder vh;

		if (view == null) {
			view = inflater.inflate(R.layout.item_main_screen_style_local, view_group, false);
			vh = new ViewHolder(view);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		StyleItem item = getStyle(i);
		if (item != null)
			vh.bind(i, item);
		return view;
	}


	public class ViewHolder {
		FrameLayout container;
		ImageView preview;
		ImageView selected;
		ImageView delete;

		public ViewHolder(View view) {
			container = (FrameLayout) view.findViewById(R.id.fl_main_screen_style_item);
			preview = (ImageView) view.findViewById(R.id.iv_main_screen_style_item_preview);
			selected = (ImageView) view.findViewById(R.id.iv_main_screen_style_item_selected);
			delete = (ImageView) view.findViewById(R.id.iv_main_screen_style_item_delete);
		}

		void bind(final int position, final StyleItem item) {
			final int type = item.style;
			final String path = item.filePath;
			//类型 4 为主题
			if (type == 4) {
				if (path == null) {
					LockerApplication.getInstance()
							.getThemeStore()
							.loadPreview(0, item.packageName, context,
									new ThemePreviewLoader.OnPreviewLoadListener() {
						@Override
						public void onPreviewLoaded(Bitmap previewBitmap, String saveFile) {
							if(preview != null) {
								preview.setImageBitmap(previewBitmap);
							}

						}
					});
					
				} else {
					String previewPath = LockerUtils.getPreviewPath(path);
					Glide
							.with(context)
							.load(previewPath)
							.into(preview);
				}

			}
			else {
				// Every other type indexes the built-in preview URL table, so the style number
				// must lie within that array's bounds.
				String url = LockStyleConstants.mainScreenImageUrls[type];
				Glide
						.with(context)
						.load(url)
						.into(preview);
			}

			// A selected style never shows the delete icon. An unselected one shows it only in
			// delete mode, and only when it is a theme.
			if (item.styleSelected == 1) {
				selected.setVisibility(View.VISIBLE);
				delete.setVisibility(View.INVISIBLE);
			} else {
				selected.setVisibility(View.INVISIBLE);
				//在删除态，本地主题可删除
				if (deleteMode && type == 4) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.INVISIBLE);
				}
			}

			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFastClick()) return;
					if (clickListener != null) {
						// A theme (type 4) with no path is an installed theme package: the click
						// opens that app instead of reaching the listener. With no listener set,
						// nothing happens in either case.
						if (path == null && type == 4) {
							AppLauncher.openApp(item.packageName, "Sololocker");
						} else {
							clickListener.onStyleClick(v, position, type, path);
						}
					}
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isFastClick()) return;
					// Taps on a hidden delete icon are ignored. Both targets report the same
					// position, type and path, so the listener tells them apart by the view it is
					// passed.
					if (!v.isShown()) return;
					if (clickListener != null) {
						clickListener.onStyleClick(v, position, type, path);
					}
				}
			});
		}
	}

	public interface OnStyleActionListener {

		void onStyleClick(View view, int pos, int type, String localThemePreview);
	}

	/**
	 * Static, so the 400 ms window is shared by every StyleAdapter and every row.
	 */
	private static long lastClickTime;

	private boolean isFastClick() {
		boolean fast = true;
		long timePressed = System.currentTimeMillis();
		long timeInterval = timePressed - lastClickTime;
		// Only an accepted tap moves lastClickTime. For example, a tap at 1000 ms is accepted; one
		// at 1300 ms is dropped (300 ms) and leaves the mark at 1000; one at 1450 ms is accepted
		// (450 ms). A zero or negative interval counts as not fast.
		if (0 < timeInterval && timeInterval < 400) {
			fast = true;
		} else {
			fast = false;
			lastClickTime = timePressed;
		}
		return fast;
	}

}
