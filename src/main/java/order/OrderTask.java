package order;

import android.content.Context;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;

/**
 * Writes the remote config's order lists to the cache files that the style, free-style, sticker,
 * pattern and filter lists sort by: one long per id, (id << 32) | position.
 */
public final class OrderTask implements Runnable {
    private static final String[] FILE_NAMES = {
        "cloud_style_order", "cloud_free_order", "cloud_sticker_order", "cloud_pattern_order", "cloud_filter_order"
    };

    public final Context context;
    public final JSONArray[] lists;
    public final int id;

    public OrderTask(Context context, JSONArray styleOrder, JSONArray freeOrder, JSONArray stickerOrder,
                     JSONArray patternOrder, JSONArray filterOrder, int id) {
        this.context = context;
        this.lists = new JSONArray[] {styleOrder, freeOrder, stickerOrder, patternOrder, filterOrder};
        this.id = id;
    }

    @Override
    public void run() {
        for (int i = 0; i < lists.length; i++) {
            // A list missing from the config keeps the order file written before.
            if (lists[i] == null) {
                continue;
            }
            File file = new File(context.getCacheDir(), FILE_NAMES[i]);
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
                for (int position = 0; position < lists[i].length(); position++) {
                    out.writeLong((long) lists[i].getInt(position) << 32 | position);
                }
            } catch (IOException | org.json.JSONException ex) {
                Log.e("OrderTask", "write " + FILE_NAMES[i], ex);
                file.delete();
            }
        }
    }
}
