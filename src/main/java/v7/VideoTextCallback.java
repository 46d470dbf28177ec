package v7;

import com.calvotor.daguerre.widget.GridText;

/**
 * Host of the text menu.
 */
public interface VideoTextCallback {
    GridText l();

    void z();
}
