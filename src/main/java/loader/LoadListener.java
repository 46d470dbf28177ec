/*
 * Receives one LibraryLoader outcome: loaded, or failed with the Throwable.
 */
package loader;

public interface LoadListener {
    void onLoaded();

    void onFailed(Throwable th);
}
