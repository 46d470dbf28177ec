package listeners;

import android.os.Handler;

import androidx.annotation.NonNull;

import app.event.task.DispatchRunnable;

import com.calvotor.daguerre.model.MusicInfo;
import com.calvotor.style.daguerre.activity.MusicListActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonSchema;

/**
 * Receives a page of tracks for the music list: read on OkHttp's thread, then put in the list on
 * the main thread. A failed load is shown by DispatchRunnable kind 17. Only the newest load of a
 * screen still showing is applied.
 */
public final class TrackLoadCallback implements Callback, Runnable {

    public final Handler handler;
    public final WeakReference<MusicListActivity> activityRef;
    // the query id sent with the request
    public final int qid;
    // true: the page replaces the list, false: it is appended
    public final boolean reset;

    public Call call;
    public ArrayList<MusicInfo> page;
    public boolean hasMore;
    public Exception error;

    public TrackLoadCallback(MusicListActivity activity, WeakReference<MusicListActivity> activityRef,
                             int qid, boolean reset) {
        this.handler = new Handler(activity.getMainLooper());
        this.activityRef = activityRef;
        this.qid = qid;
        this.reset = reset;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        this.call = call;
        error = e;
        handler.post(this);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        this.call = call;
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code() + " " + r.request().url());
            }
            JSONObject json = new JSONObject(r.body().string());
            check(json, MusicListActivity.LIST_RESPONSE_FIELDS);
            JSONArray tracks = json.getJSONArray("tracks");
            page = new ArrayList<>(tracks.length());
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                check(track, MusicListActivity.TRACK_FIELDS);
                page.add(new MusicInfo(track));
            }
            hasMore = json.getBoolean("has_more");
        } catch (IOException | JSONException e) {
            error = e;
        }
        handler.post(this);
    }

    /** Throws when json lacks one of the fields or holds another type there */
    public static void check(JSONObject json, JsonSchema.JsonFieldSpec[] fields) throws JSONException {
        for (JsonSchema.JsonFieldSpec field : fields) {
            if (!field.type.isInstance(json.opt(field.name))) {
                throw new JSONException("field " + field.name + " missing or not " + field.type.getSimpleName());
            }
        }
    }

    @Override
    public void run() {
        MusicListActivity activity = activityRef.get();
        if (activity == null || call.isCanceled() || activity.loadCall != call) {
            return;
        }
        activity.hideLoading();
        if (error != null) {
            new DispatchRunnable(activity, error, 17).run();
            return;
        }
        if (reset) {
            activity.tracks.clear();
        }
        activity.tracks.addAll(page);
        activity.hasMore = hasMore;
        activity.isEmpty = activity.tracks.isEmpty();
        activity.recyclerView.getAdapter().notifyDataSetChanged();
    }
}
