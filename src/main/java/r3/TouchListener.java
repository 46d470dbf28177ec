package r3;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a view's drag to its callback as the distance from where the touch began, in screen
 * pixels, so a view that moves with the finger still gets steady values.
 */
public final class TouchListener implements View.OnTouchListener {

    public interface Callback {
        void onBegin();

        void onMove(float dx, float dy);

        void onEnd();
    }

    private final Callback callback;
    private float startX, startY;

    public TouchListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                callback.onBegin();
                break;
            case MotionEvent.ACTION_MOVE:
                callback.onMove(event.getRawX() - startX, event.getRawY() - startY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                callback.onEnd();
                break;
        }
        return true;
    }
}
