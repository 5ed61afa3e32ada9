/*
 * Lets the user set a text size with a discrete seek bar and pick left, center or right alignment,
 * forwarding both to the host LockPluginActivity. sizeStyle chooses which stored size seeds the
 * seek bar: newInstance saves it in the arguments, onCreate reads it back along with the settings,
 * and onCreateView uses it. Seek-bar changes go straight to applySizeOffset and alignment taps to
 * setAlignment, while onResume marks the alignment held in LockerSettings.pluginStyle.
 */
package com.valrator.lockscreen.locker.activity.plugin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrator.lockscreen.locker.R;
import com.valrator.lockscreen.locker.prefs.LockerSettings;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TextSizeFragment extends Fragment implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener
{
    /**
     * Chooses the stored size that seeds the seek bar: 0, 1 and 5 are handled, and any other value
     * leaves the bar at its initial progress.
     */
    private int sizeStyle;
    private LockerSettings settings;
    /**
     * Cast from the host in onCreate; the null checks below cover only a missing activity, while
     * any other host type makes the cast throw.
     */
    private LockPluginActivity activity;

    private DiscreteSeekBar sizeSeekBar;

    private ImageView leftSelected;
    private ImageView centerSelected;
    private ImageView rightSelected;

    /**
     * The style is also kept in the fragment arguments, so it survives recreation.
     */
    public static TextSizeFragment newInstance(int sizeStyle)
    {
        TextSizeFragment textSizeFragment = new TextSizeFragment();
        textSizeFragment.sizeStyle = sizeStyle;
        Bundle args = new Bundle();
        args.putInt("sizeStyle", sizeStyle);
        textSizeFragment.setArguments(args);
        return textSizeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_text_size, viewGroup, false);

        sizeSeekBar = (DiscreteSeekBar) view.findViewById(R.id.word_size);

        leftSelected = (ImageView) view.findViewById(R.id.style_left_selected);
        centerSelected = (ImageView) view.findViewById(R.id.style_center_selected);
        rightSelected = (ImageView) view.findViewById(R.id.style_right_selected);

        view.findViewById(R.id.style_left).setOnClickListener(this);
        view.findViewById(R.id.style_center).setOnClickListener(this);
        view.findViewById(R.id.style_right).setOnClickListener(this);

        // Each case turns a stored size into seek-bar progress, truncated to int: a calendar time
        // size of 42.5 gives 42.5 - 30 = 12.5, so 12, and a slide font size of 40 gives 40 * 0.6 =
        // 24. Only style 0 shows the size_linearlayout section.
        switch (sizeStyle)
        {
            case 0:
                sizeSeekBar.setProgress((int) (settings.getCalendarTimeSize() - 30.0F));
                view.findViewById(R.id.size_linearlayout).setVisibility(View.VISIBLE);
                break;
            case 1:
                sizeSeekBar.setProgress((int) settings.getOnlyTextSize());
                break;

            case 5:
                sizeSeekBar.setProgress((int) (settings.getSlideFontSize() * 0.6F));
                break;
        }

        // Registered after the initial setProgress, so seeding the bar from settings cannot reach
        // applySizeOffset.
        sizeSeekBar.setOnProgressChangeListener(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Read by the style switch and by onResume(), so this must be set before either runs.
        settings = LockerSettings.getInstance(getActivity());
        activity = (LockPluginActivity) getActivity();
        Bundle args = getArguments();
        if (args != null)
        {
            // The argument is used when present; the field set by newInstance is the fallback.
            sizeStyle = args.getInt("sizeStyle", sizeStyle);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, restoring the marker from the saved setting; any value other than
        // 0 or 1 marks the right side.
        if (settings.pluginStyle == 0)
        {
            leftSelected.setVisibility(View.VISIBLE);
            centerSelected.setVisibility(View.GONE);
            rightSelected.setVisibility(View.GONE);
        } else if (settings.pluginStyle == 1)
        {
            leftSelected.setVisibility(View.GONE);
            centerSelected.setVisibility(View.VISIBLE);
            rightSelected.setVisibility(View.GONE);
        } else
        {
            leftSelected.setVisibility(View.GONE);
            centerSelected.setVisibility(View.GONE);
            rightSelected.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
    {
        if (activity != null)
        {
            // The raw progress is passed on whether or not the user moved the bar, without undoing
            // the offset or scale used when seeding it.
            activity.applySizeOffset(value);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar)
    {

    }

    @Override
    public void onClick(View view)
    {
        if (activity != null)
        {
            switch (view.getId())
            {
                // 0, 1 and 2 match the pluginStyle values that onResume() reads.
                case R.id.style_left:
                    // The marker changes at once here rather than waiting for onResume to read
                    // pluginStyle.
                    activity.setAlignment(0);
                    leftSelected.setVisibility(View.VISIBLE);
                    centerSelected.setVisibility(View.GONE);
                    rightSelected.setVisibility(View.GONE);
                    break;

                case R.id.style_center:
                    activity.setAlignment(1);
                    leftSelected.setVisibility(View.GONE);
                    centerSelected.setVisibility(View.VISIBLE);
                    rightSelected.setVisibility(View.GONE);
                    break;

                case R.id.style_right:
                    activity.setAlignment(2);
                    leftSelected.setVisibility(View.GONE);
                    centerSelected.setVisibility(View.GONE);
                    rightSelected.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
