/*
 * Inflates two layouts through DataBindingUtil under the app theme and checks their generated
 * binding classes. The first test covers the border menu's binding with its included title bar and
 * corner seek bar. The second covers the frame menu's tab bar with three tab buttons. Each test
 * calls executePendingBindings before reading bound values.
 */
package app.editor.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calvotor.inframe1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /**
     * Wraps the application in AppTheme so theme attributes referenced by the layouts resolve
     * during inflation.
     */
    private static LayoutInflater inflater() {
        return LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    }

    @Test
    public void borderMenuBindsItsViewsAndTitledInclude() {
        ViewDataBinding binding = DataBindingUtil.inflate(inflater(), R.layout.border_fragment, null, false);
        // Applies pending binding expressions now instead of at the next frame, so the title text
        // checked below is already set.
        binding.executePendingBindings();

        BorderSpacingCornerBinding border = (BorderSpacingCornerBinding) binding;
        assertTrue(border.menuTitleBar instanceof TitleTextBinding);
        // The include's root must be a direct child of the menu's root view.
        assertSame(border.getRoot(), border.menuTitleBar.getRoot().getParent());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.edit_toolbar_border),
                border.menuTitleBar.titleView.getText().toString());
        assertTrue(border.getRoot().findViewById(R.id.corner_radius_seek_bar) instanceof SeekBar);
        // getBinding on the root returns the same object, so the binding is attached to its root
        // view.
        assertSame(border, DataBindingUtil.getBinding(border.getRoot()));
    }

    @Test
    public void tabBarGivesEachTabItsIdFromMenuTabIds() {
        // The frame layout's binding is read through the type BlurMenuBinding.
        BlurMenuBinding frame = DataBindingUtil.inflate(inflater(), R.layout.frame_fragment, null, false);
        frame.executePendingBindings();

        LinearLayout tabs = frame.menuTabBar.tabContainer;
        assertEquals(3, tabs.getChildCount());
        int[] ids = {R.id.tab_button1, R.id.tab_button2, R.id.tab_button3};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], tabs.getChildAt(i).getId());
            // Each tab's first child is an ImageView that must have a drawable once inflated.
            assertNotNull(((ImageView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(0)).getDrawable());
        }
        // The second tab is also reachable by id from the menu root, as the same view the
        // container holds at index 1.
        assertSame(frame.getRoot().findViewById(R.id.tab_button2), tabs.getChildAt(1));
    }
}
