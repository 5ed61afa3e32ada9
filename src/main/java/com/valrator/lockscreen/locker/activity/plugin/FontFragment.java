/*
 * Shows a grid of font choices, each row previewed in its own typeface, and reports the tapped
 * row's index to a registered listener. onCreate loads typefaces from the app assets using the
 * file names in LockStyleConstants.fontFileNames, and FontAdapter matches each row to a typeface
 * by that same index. onCreate runs before onCreateView, so the typeface list is filled before the
 * grid asks for its first row. The fragment only reports a position; applying the chosen font is
 * left to the listener.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.activity.BaseLockActivity;
import com.valrator.lockscreen.locker.utils.LockStyleConstants;

import java.util.ArrayList;

public class FontFragment extends Fragment
{
    private BaseLockActivity activity;

    private LayoutInflater inflater;
    /**
     * Index i holds the typeface for fontFileNames[i], so getView looks up a row's typeface by its
     * position.
     */
    private ArrayList<Typeface> typefaces = new ArrayList<Typeface>();
    private OnFontSelectedListener listener;
    private GridView gridView;

    public static FontFragment newInstance()
    {
        FontFragment fontFragment = new FontFragment();
        return fontFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_text_font, viewGroup, false);

        gridView = (GridView) view.findViewById(R.id.text_font);
        gridView.setAdapter(new FontAdapter());

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Built from the application context and reused for every grid row.
        inflater = LayoutInflater.from(getActivity().getApplicationContext());
        activity = (BaseLockActivity) getActivity();

        // Loads every file name except the last: with five names, indices 0 to 3 are filled.
        for (int i = 0; i < LockStyleConstants.fontFileNames.length - 1; i++)
        {
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), LockStyleConstants.fontFileNames[i]);
            typefaces.add(typeface);
        }
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener)
    {
        this.listener = listener;
    }

    public interface OnFontSelectedListener
    {
        /**
         * The position is both the grid row and the index into fontFileNames.
         */
        void onFontSelected(int position);
    }

    public class FontAdapter extends BaseAdapter
    {

        @Override
        public Object getItem(int position)
        {
            return getFontName(position);
        }

        @Override
        public int getCount()
        {
            // One row per file name, including the last one, for which onCreate loads no typeface.
            return LockStyleConstants.fontFileNames.length;
        }

        public String getFontName(int i)
        {
            return LockStyleConstants.fontFileNames[i];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            if (view == null)
            {
                view = inflater.inflate(R.layout.view_type_face, null);
            }

            final TextView fontView = (TextView) view.findViewById(R.id.typeface_id);
            // The tag is rewritten on every bind and read back by the click handler, so a recycled
            // row reports the position it shows now.
            fontView.setTag(position);
            fontView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int position = (Integer) fontView.getTag();
                    // Taps made before a listener is registered are ignored.
                    if (listener != null)
                    {
                        listener.onFontSelected(position);
                    }
                }
            });

            String fontName = getFontName(position);
            // An empty file name skips the loaded typefaces, so the row shows the default
            // typeface.
            if (!TextUtils.isEmpty(fontName))
            {
                fontView.setTypeface(typefaces.get(position));
            }
            else
            {
                fontView.setTypeface(Typeface.DEFAULT);
            }

            return view;
        }
    }
}
