package loader;

import android.content.Context;

public final class LibraryLoader {
    /**
     * Loads the named native library and reports the outcome on the calling thread.
     */
    public void load(Context context, String libraryName, LoadListener listener) {
        try {
            System.loadLibrary(libraryName);
        } catch (Throwable th) {
            listener.onFailed(th);
            return;
        }
        listener.onLoaded();
    }
}
