package com.calvotor.daguerre.activity;

import android.content.Intent;
import android.graphics.Color;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;

import com.bumptech.glide.Glide;
import com.github.ielse.imagewatcher.ImageWatcher;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calvotor.inframe1.R;
import com.calvotor.style.daguerre.activity.BaseActivity;
import com.calvotor.style.daguerre.utils.PhotoAsset;

import app.collage.ImageLoadCallback;
import app.display.AppUtils;
import app.display.NativeAdCache;
import app.share.ShareHolder;
import app.viewer.ImageItem;
import app.viewer.ViewerContext;

import event.EventTracker;
import event.EventType;

import v6.ShareTarget;

/**
 * The saved picture and the apps to share it with. Extras: asset, the saved PhotoAsset; source,
 * where the editor was opened from; adKey, the key of a native ad in NativeAdCache, 0 for none.
 */
public class ShareActivity extends BaseActivity {
    public ImageView imageView;
    public PhotoAsset asset;
    public String source;
    // set while a share is prepared, so further taps wait for it
    public boolean isProcessing;
    // the ad shown on this screen, destroyed with it
    private NativeAd shownAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asset = (PhotoAsset) AppUtils.readParcelable(getIntent(), "asset", PhotoAsset.CREATOR);
        source = getIntent().getStringExtra("source");
        setContentView(R.layout.activity_share);
    }

    @Override
    public void initViews() {
        imageView = findViewById(R.id.share_image);
        Glide.with(this).load(asset.getUri()).into(imageView);
        imageView.setOnClickListener(v -> openViewer());
        getOnBackPressedDispatcher().addCallback(this, viewerBack);
        // one button per app that takes a picture, then the system chooser
        LinearLayout targets = findViewById(R.id.share_targets);
        PackageManager pm = getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("image/*"), 0)) {
            addTarget(targets, new ShareTarget(info.activityInfo.packageName, info.loadLabel(pm)));
        }
        addTarget(targets, new ShareTarget(null, getString(R.string.share_more)));
        // the ad handed over is taken out, so it shows on this screen only
        NativeAd ad = NativeAdCache.ads.remove(getIntent().getIntExtra("adKey", 0));
        shownAd = ad;
        if (ad != null) {
            ((NativeAdView) findViewById(R.id.share_ad)).setNativeAd(ad);
            findViewById(R.id.share_ad).setVisibility(android.view.View.VISIBLE);
        }
    }

    // The image viewer: the picture full screen over the page; back closes it
    public ViewerContext viewer;
    public ImageItem viewerItem;

    public final OnBackPressedCallback viewerBack = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            setEnabled(false);
            viewer.close(viewerItem, () -> viewer = null);
        }
    };

    public void openViewer() {
        ImageWatcher watcher = new ImageWatcher(this);
        watcher.setBackgroundColor(Color.BLACK);
        ((ViewGroup) findViewById(android.R.id.content)).addView(watcher,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewer = new ViewerContext(watcher);
        viewerItem = new ImageItem(viewer, 0, new ImageView(this), true);
        viewer.show(viewerItem, imageView);
        viewerBack.setEnabled(true);
        // the load delivers the Drawable the viewer case casts to
        Glide.with(this).load(asset.getUri()).into((com.bumptech.glide.request.target.Target) new ImageLoadCallback(new ShareHolder(this), viewerItem));
    }

    /** A video editor opened from the share page closes with it */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shownAd != null) {
            shownAd.destroy();
            shownAd = null;
        }
        if (isFinishing()) {
            EventTracker.Holder.instance.post(this, EventType.SHARE_PAGE_CLOSE, null);
        }
    }

    public void addTarget(LinearLayout targets, ShareTarget target) {
        Button button = new Button(this);
        button.setText(target.label);
        button.setOnClickListener(v -> share(target));
        targets.addView(button);
    }

    /** The picture is made ready to share off the UI thread, then sent to target */
    public void share(ShareTarget target) {
        if (isProcessing) {
            return;
        }
        isProcessing = true;
        getDaguerreApp().scheduler.execute(new app.work.ActionRunnable(target, this, asset.getUri().toString()));
    }

    /** Sends the picture to the option's app, or lets the user pick one */
    public static void shareResult(ShareActivity activity, Uri uri, ShareTarget option) {
        if (activity == null) {
            return;
        }
        activity.hideLoading();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (option.packageName != null) {
            activity.startActivity(send.setPackage(option.packageName));
        } else {
            activity.startActivity(Intent.createChooser(send, option.label));
        }
    }
}
