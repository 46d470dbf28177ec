package app.display;

import android.content.Context;
import android.database.Cursor;

import com.calvotor.daguerre.model.MusicInfo;

import app.screen.MusicLoadListener;

/**
 * The device's music as its load found it, one MusicInfo per row. Holds the cursor until released.
 */
public final class MusicSource {

    public final Cursor cursor;
    /**
     * Each row's MusicInfo is made once, so a row gives the same instance every time it is asked.
     */
    public final MusicInfo[] items;

    public MusicSource(Context context, MusicLoadListener listener) {
        cursor = listener.load();
        items = new MusicInfo[count()];
    }

    /** 0 when the load found nothing or could not query */
    public final int count() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public final Object getItem(int position) {
        if (items[position] == null) {
            cursor.moveToPosition(position);
            items[position] = new MusicInfo(cursor.getLong(3), cursor.getString(1), cursor.getString(2),
                Long.toString(cursor.getLong(0)));
        }
        return items[position];
    }

    public final void release() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
