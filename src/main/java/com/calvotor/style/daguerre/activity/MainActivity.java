/*
 * Lists the device's media in a three-column grid, lets the user pick and unpick items, and sends
 * the picks on to an editor. onCreate starts the consent check and either loads media now or asks
 * for permission first, with onRequestPermissionsResult loading once it is granted. loadMedia
 * fills the shared media list that MediaAdapter draws, and taps on cells go through toggle into
 * assetBundle. onConfirm reads that bundle and decides, by whether the activity was started for a
 * result, between returning it and opening an editor.
 */
package com.calvotor.style.daguerre.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvotor.daguerre.activity.VideoEditActivity;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.application.DaguerreApp;
import com.calvotor.style.daguerre.model.AssetBundle;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import launch.ActivityLauncher;
import ui.ConsentHost;
import app.core.AdapterCallbacks;

import ui.FrameBinder;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Media picker. Mode 4 lists the device's photos for a collage, mode 1 its videos and photos for a
 * video. Confirm hands the picked assets, in the order they were picked, to the editor, or back to
 * the video editor when it asked for more clips.
 */
public class MainActivity extends BaseActivity implements ConsentHost {
    public static final int MODE_VIDEO = 1;
    public static final int MODE_COLLAGE = 4;

    public int mode;
    public final ArrayList<PhotoAsset> media = new ArrayList<>();
    public final AssetBundle assetBundle = new AssetBundle();
    public RecyclerView mediaGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no "mode" extra the picker behaves as the collage picker.
        mode = getIntent().getIntExtra("mode", MODE_COLLAGE);
        setContentView(R.layout.activity_main);

        // Consent first: an available form is shown here, and ads start once they may be requested.
        DaguerreApp app = getDaguerreApp();
        app.consentInfo = UserMessagingPlatform.getConsentInformation(this);
        app.consentInfo.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(), () -> {
            if (app.consentInfo.isConsentFormAvailable()) {
                // The form is loaded with callbacks that hold this activity only weakly; both
                // error listeners are empty, so a failed update or load just ends here.
                UserMessagingPlatform.loadConsentForm(this, new AdapterCallbacks(new WeakReference<>(this)), error -> { });
            }
            if (app.consentInfo.canRequestAds()) {
                app.initializeAdsAsync();
            }
        }, error -> { });

        // From API 33 images and videos have separate read permissions; older versions use the
        // single storage permission.
        String[] permissions = Build.VERSION.SDK_INT >= 33
                ? new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Only the first permission decides whether media loads at once; request code 1 is used
        // for the prompt.
        if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        } else {
            requestPermissions(permissions, 1);
        }
    }

    @Override
    public void initViews() {
        mediaGrid = findViewById(R.id.media_grid);
        mediaGrid.setLayoutManager(new GridLayoutManager(this, 3));
        mediaGrid.setAdapter(new MediaAdapter(this));
        findViewById(R.id.back_button).setOnClickListener(view -> finish());
        findViewById(R.id.confirm_button).setOnClickListener(view -> onConfirm());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read and the request code is not checked; on denial nothing
        // loads and the grid stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMedia();
        }
    }

    /** Reads the photos (and in video mode the videos) from MediaStore, newest first */
    public void loadMedia() {
        // Column order matters: the loop below reads id, type, width, height and duration by index
        // 0 to 4.
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.Video.VideoColumns.DURATION};
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {String.valueOf(PhotoAsset.TYPE_IMAGE)};
        if (mode == MODE_VIDEO) {
            // In video mode the clause is doubled, giving "type=? OR type=?" with the image type
            // and then the video type as arguments.
            selection += " OR " + selection;
            args = new String[] {args[0], String.valueOf(PhotoAsset.TYPE_VIDEO)};
        }
        // Cleared first so a second load, such as after a permission grant, does not duplicate
        // entries.
        media.clear();
        // The cursor is closed by try-with-resources; a null cursor simply yields no rows.
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                selection, args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                int type = cursor.getInt(1);
                // The row id is appended to the collection matching its type, so video ids and
                // image ids resolve to the right content URI.
                Uri base = type == PhotoAsset.TYPE_VIDEO
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                media.add(new PhotoAsset(ContentUris.withAppendedId(base, cursor.getLong(0)), type,
                        cursor.getInt(2), cursor.getInt(3), cursor.getLong(4)));
            }
        }
        // Needs initViews to have set mediaGrid and its adapter, since the whole grid is redrawn
        // from the refreshed list.
        mediaGrid.getAdapter().notifyDataSetChanged();
    }

    /** Picks an asset, or drops it when it is already picked */
    public void toggle(View cell, PhotoAsset asset) {
        // remove reports whether the asset was already picked: a second tap drops it, a first tap
        // appends it, which keeps the picks in tap order.
        if (!assetBundle.assets.remove(asset)) {
            assetBundle.assets.add(asset);
        }
        ((MediaAdapter) mediaGrid.getAdapter()).binder.updateVisibility((FrameLayout) cell);
    }

    public void onConfirm() {
        // An empty pick shows a toast and goes nowhere.
        if (assetBundle.getCount() == 0) {
            Toast.makeText(this, R.string.picker_nothing_picked, Toast.LENGTH_SHORT).show();
            return;
        }
        // The video editor asks for more clips with request 120
        if (getCallingActivity() != null) {
            // Result code 121 returns the bundle to the caller instead of starting a new editor.
            setResult(121, new Intent().putExtra("bundle", assetBundle));
            finish();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundle", assetBundle);
        // Video mode opens the video editor; every other mode opens the photo editor, with the
        // bundle wrapped under "WARP_BUNDLE".
        Intent intent = new Intent(this, mode == MODE_VIDEO ? VideoEditActivity.class : EditActivity.class);
        intent.putExtra("WARP_BUNDLE", bundle);
        ActivityLauncher.startActivity(this, intent);
    }

    /**
     * Grid adapter over the activity's media list; it reads that list directly, so loadMedia must
     * notify it after each change.
     */
    public static final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final MainActivity activity;

        public final FrameBinder binder;

        public MediaAdapter(MainActivity activity) {
            this.activity = activity;
            this.binder = new AdapterCallbacks(activity);
        }

        @Override
        public int getItemCount() {
            return activity.media.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated cell.
            return new RecyclerView.ViewHolder(cell) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoAsset asset = activity.media.get(position);
            View cell = holder.itemView;
            ImageView thumb = cell.findViewById(R.id.media_thumb);
            // Glide shows the placeholder until the centre-cropped thumbnail arrives.
            Glide.with(activity).load(asset.getUri()).placeholder(R.drawable.media_placeholder).centerCrop().into(thumb);
            // The video badge is shown only for videos, and hidden otherwise so recycled cells
            // lose it.
            cell.findViewById(R.id.media_video).setVisibility(asset.isVideo() ? View.VISIBLE : View.GONE);
            // The tag is set before updateVisibility, so a recycled cell carries the asset it now
            // shows when its picked state is redrawn.
            cell.setTag(asset);
            binder.updateVisibility((FrameLayout) cell);
            cell.setOnClickListener(view -> activity.toggle(view, asset));
        }
    }
}
