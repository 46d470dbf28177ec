/*
 * Starts the given intent from the given activity, with nothing added around the call.
 */
package launch;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
