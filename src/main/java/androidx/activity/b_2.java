package androidx.activity;

import com.calvotor.style.daguerre.activity.FullScreenAdActivity;

/**
 * Delayed screen tasks; id chooses the case.
 */
public final class b_2 implements Runnable {
    public final Object host;
    public final int id;

    public b_2(Object host, int id) {
        this.host = host;
        this.id = id;
    }

    @Override
    public void run() {
        switch (id) {
            case 24:
                // the ad has been up long enough: back and close work from now on
                ((FullScreenAdActivity) host).created = false;
                break;
            default:
                break;
        }
    }
}
