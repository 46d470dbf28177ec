package l7;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.calvotor.daguerre.R;

/**
 * Base of an editor tool panel: inflates getLayoutId() through its binding, and its menu_confirm and menu_cancel
 * buttons finish the edit, applied or not. The hosting activity is both host and activity.
 */
public abstract class EditToolFragment<H, A extends Activity> extends Fragment {
    public H host;
    public A activity;

    public abstract int getLayoutId();

    /** apply is true for confirm, false for cancel */
    public abstract void onEditFinished(boolean apply);

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (H) context;
        activity = (A) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        binding.executePendingBindings();
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.menu_confirm).setOnClickListener(v -> onEditFinished(true));
        view.findViewById(R.id.menu_cancel).setOnClickListener(v -> onEditFinished(false));
    }

    public void dismiss() {
        getParentFragmentManager().beginTransaction().remove(this).commitNow();
    }
}
