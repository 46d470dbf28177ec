package com.calvotor.inframe1;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvotor.style.daguerre.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: MediaStore as a device holds it, rows newest first and the files behind them. */
public final class MediaStoreProvider extends ContentProvider {
    /** _id, media_type, width, height, duration, file */
    static final List<Object[]> ROWS = new ArrayList<>();

    /** Registers the provider under MediaStore's authority with no rows, and lets the app read media. */
    public static void install() {
        ROWS.clear();
        // ids start again at 1, so a Glide left from an earlier test would answer from its caches
        Glide.tearDown();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Adds the file as the newest item and gives its id. */
    public static long add(int mediaType, int width, int height, long duration, File file) {
        long id = ROWS.size() + 1;
        ROWS.add(0, new Object[] {id, mediaType, width, height, duration, file});
        return id;
    }

    /** Taps the picker's cells of the given ids, in that order. */
    public static void pick(MainActivity picker, long... ids) {
        RecyclerView grid = picker.findViewById(R.id.media_grid);
        for (long id : ids) {
            for (int i = 0; i < picker.media.size(); i++) {
                if (ContentUris.parseId(picker.media.get(i).getUri()) == id) {
                    grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                }
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // the music screen's query: the audio rows (media type 2) as _id, title, artist, duration
        if (uri.getPath().contains("/audio/")) {
            for (Object[] row : ROWS) {
                if ((Integer) row[1] == 2) {
                    String name = ((File) row[5]).getName();
                    cursor.addRow(new Object[] {row[0], name.substring(0, name.lastIndexOf('.')), "<unknown>", row[4]});
                }
            }
            return cursor;
        }
        // the picker's query by media type; others, such as thumbnail look-ups, find nothing
        for (Object[] row : selection.contains("media_type") ? ROWS : new ArrayList<Object[]>()) {
            if (Arrays.asList(args).contains(row[1].toString())) {
                cursor.addRow(Arrays.copyOf(row, 5));
            }
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        for (Object[] row : ROWS) {
            if ((Long) row[0] == id) {
                return ParcelFileDescriptor.open((File) row[5], ParcelFileDescriptor.parseMode(mode));
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    /** A new image row (as the app saves a picture) with an empty file behind it, written through openFile. */
    @Override public Uri insert(Uri uri, ContentValues values) {
        File file = new File(getContext().getCacheDir(), "saved-" + values.getAsString("_display_name"));
        long id = add(1, values.getAsInteger("width"), values.getAsInteger("height"), 0L, file);
        return ContentUris.withAppendedId(uri, id);
    }
    @Override public int delete(Uri uri, String selection, String[] args) {
        return ROWS.removeIf(row -> (Long) row[0] == ContentUris.parseId(uri)) ? 1 : 0;
    }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
