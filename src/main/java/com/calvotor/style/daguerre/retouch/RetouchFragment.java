/*
 * Shows a single retouch seek bar that starts at the "retouch" argument. It reports a new value to
 * RetouchListener only when the user releases the bar. Closing hides the view and forwards the
 * apply flag to onRetouchClosed.
 */
package com.calvotor.style.daguerre.retouch;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.SeekBar;

import com.calvotor.style.daguerre.R;
import com.calvotor.style.daguerre.fragment.MenuFragment;
import app.display.AppUtils;
import com.calvotor.style.daguerre.utils.PhotoAsset;

public class RetouchFragment extends MenuFragment<RetouchFragment.RetouchListener> {
    private PhotoAsset photoAsset;
    private SeekBar retouchSeekBar;
    private int retouchValue;

    /*
     * Callbacks invoked by this fragment.
     */
    public interface RetouchListener {
        void onRetouchClosed(boolean apply);
        void onRetouchChanged(int value);
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Android: initialization.

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.retouch_fragment;
    }

    @Override
    protected void onMenuClosed(boolean apply) {
        getView().setVisibility(View.GONE);
        callback.onRetouchClosed(apply);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        retouchSeekBar = view.findViewById(R.id.retouch_seekbar);

        retouchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Nothing is sent while the user drags, so one drag produces one onRetouchChanged call
            // with the final progress.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callback.onRetouchChanged(seekBar.getProgress());
            }
        });

        // Arguments are read after the listener is attached. The programmatic setProgress only
        // reaches the empty onProgressChanged, so the starting value is not sent to the callback.
        readArguments();
    }

    private void readArguments() {
        Bundle args = getArguments();
        photoAsset = (PhotoAsset) AppUtils.readParcelable(args, "asset", PhotoAsset.CREATOR);
        // Bundle.getInt gives 0 when the key is absent, so the bar then starts at 0.
        retouchValue = args.getInt("retouch");

        retouchSeekBar.setProgress(retouchValue);
    }

}
