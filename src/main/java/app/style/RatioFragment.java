/*
 * Shows the aspect-ratio strip as an edit tool. After the view is created, one shared
 * RatioClickListener is attached to every child of the list, the starting ratio index is read from
 * the fragment arguments, and scrolling to that button is posted to the main thread. Finishing the
 * edit dismisses the fragment and passes the result to the host, which must be an EditActivity.
 */
package app.style;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.calvotor.daguerre.R;
import com.calvotor.style.daguerre.activity.BaseEditActivity;
import com.calvotor.style.daguerre.activity.EditActivity;

import g1.ScrollToSelection;
import l7.EditToolFragment;
import app.collage.CollageLayout;

/**
 * Display aspect ratio list in photo edit screen.
 */
public class RatioFragment extends EditToolFragment<EditHost, BaseEditActivity> {
    public static final int DEFAULT_RATIO = 0;

    @Override
    public final int getLayoutId() {
        return R.layout.ratio_fragment;
    }

    @Override
    public final void onViewCreated(View v, Bundle savedState) {
        super.onViewCreated(v, savedState);
        HorizontalScrollView scroller = v.findViewById(R.id.ratio_scroll_view);
        LinearLayout list = v.findViewById(R.id.ratio_list_view);
        RatioClickListener clickListener = new RatioClickListener(this, list, scroller);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setOnClickListener(clickListener);
        }

        // Arguments are required. The "ratio" string must parse as an index into
        // CollageLayout.RATIO_IDS, and DEFAULT_RATIO is used when it is absent.
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("style fragment arguments is null");
        }
        String ratioCode = bundle.getString("ratio", null);
        int ratioIdx = ratioCode != null ? Integer.parseInt(ratioCode) : DEFAULT_RATIO;
        int ratioId = CollageLayout.RATIO_IDS[ratioIdx];
        // Posting moves the scroll to a later pass of the main loop instead of running it inside
        // onViewCreated.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ScrollToSelection(this, list, ratioId, scroller));
    }

    @Override
    public final void onEditFinished(boolean u) {
        dismiss();
        ((EditActivity) host).onRatioEditFinished(u);
    }
}
