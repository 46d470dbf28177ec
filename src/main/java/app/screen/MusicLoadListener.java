/*
 * Queries MediaStore's audio rows on demand and returns the raw cursor for MusicSource to read.
 */
package app.screen;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

/**
 * Loads the device's music: MediaStore's audio rows that match the selection, by title.
 */
public final class MusicLoadListener {

    /**
     * MusicSource reads these columns by position, so the order id, title, artist, duration must
     * stay as it is.
     */
    public static final String[] PROJECTION = {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST,
        MediaStore.Audio.Media.DURATION,
    };

    public final Activity activity;
    public final String query;

    public MusicLoadListener(Activity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    public final Cursor load() {
        Uri uri = Build.VERSION.SDK_INT >= 29
            ? MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // query is a selection with no arguments. A null cursor is counted as empty by
        // MusicSource.
        return activity.getContentResolver().query(uri, PROJECTION, query, null,
            MediaStore.Audio.Media.TITLE);
    }
}
