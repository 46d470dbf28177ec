/*
 * Renders a native ad from the Google Mobile Ads library into a layout chosen by attribute. The
 * attribute constructors inflate that layout into this frame, and onFinishInflate caches its child
 * views by id. setNativeAd then fills those views from the ad, sizes the media container,
 * registers each asset view with the NativeAdView, and hands it the ad last. The context-only
 * constructor inflates nothing, so the cached views stay null unless children come from elsewhere.
 */
package com.calvotor.style.daguerre.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calvotor.inframe1.R;

import java.util.List;

public class TemplateView extends FrameLayout {
    public NativeAd           nativeAd;
    public NativeAdView       nativeAdView;
    public TextView           primaryView;
    public TextView           secondaryView;
    public TextView           bodyView;
    public TextView           storeView;
    public Button             callToActionView;
    public ImageView          iconView;
    public MediaView          mediaView;
    public ImageView          coverImageView;
    public RatingBar          starRating;

    public RatioFrameLayout mediaContainer;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        int layoutId;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TemplateView, 0, 0);

        try {
            // Index 0 of the TemplateView styleable selects the layout. When it is unset, the rect
            // template is used.
            layoutId = a.getResourceId(0, R.layout.gnt_rect_template_view);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children directly to this frame.
        inflater.inflate(layoutId, this);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // Any lookup yields null when the chosen layout lacks that id. setNativeAd null-checks the
        // store, body, rating, media, cover and container views, but uses the ad view, headline,
        // call-to-action, secondary and icon views unchecked, so layouts must contain those.
        nativeAdView = findViewById(R.id.native_ad_view);
        primaryView = findViewById(R.id.primary);
        secondaryView = findViewById(R.id.secondary);
        bodyView = findViewById(R.id.body);
        storeView = findViewById(R.id.third);
        callToActionView = findViewById(R.id.cta);
        iconView = findViewById(R.id.icon);
        mediaView = findViewById(R.id.media_view);
        coverImageView = findViewById(R.id.cover_image_view);
        starRating = findViewById(R.id.rating_bar);
        mediaContainer = findViewById(R.id.media_container);
        if (mediaView != null) {
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        NativeAd.Image icon = nativeAd.getIcon();
        Double starRating = nativeAd.getStarRating();
        MediaContent mediaContent = nativeAd.getMediaContent();
        List<NativeAd.Image> images = nativeAd.getImages();
        // Only the first image is used, and only when the list is non-empty.
        NativeAd.Image image = null;
        if (images != null && images.size() > 0) {
            image = images.get(0);
        }

        Drawable drawable = null;

        if (image != null) {
            drawable = image.getDrawable();
        }


        if (mediaContainer != null) {
            // The value -1 marks that no ratio was found. It stays when there is no media content
            // and the image is not a BitmapDrawable, and then only an error is logged.
            float ratio = -1;
            if (mediaContent != null) {
                ratio = mediaContent.getAspectRatio();
                // A zero aspect ratio from the media content falls back to a fixed landscape ratio
                // of about 1.67.
                if (ratio == 0) {
                    ratio = 1.6666666666666666666666666666667f;
                }
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable drawable1 = (BitmapDrawable) drawable;
                // Uses the image's intrinsic size, so 1200 by 600 gives 2.0.
                ratio = ((float) drawable1.getIntrinsicWidth())/((float) drawable1.getIntrinsicHeight());
            }

            if (ratio > 0) {
                mediaContainer.setRatio(ratio);
            } else {
                Log.e("AD", "not be here");
            }
        }

        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);

        // Keeps exactly one of media view or cover image. It removes the other from the ad view
        // and nulls its field, so a later call skips the removal. If neither media content nor a
        // drawable exists, neither is registered.
        if (mediaContent != null) {
            if (coverImageView != null) {
                nativeAdView.removeView(coverImageView);
                coverImageView = null;
            }
            nativeAdView.setMediaView(mediaView);
        } else if (drawable != null) {
            if (mediaView != null) {
                nativeAdView.removeView(mediaView);
                mediaView = null;
            }
            nativeAdView.setImageView(coverImageView);
        }


        // str1 goes to the store line and str2 to the secondary line. With both store and
        // advertiser, the store shows in storeView and the advertiser in secondaryView. With only
        // one of them, it goes to secondaryView and storeView is hidden.
        String str1 = "";
        String str2 = "";
        if (!TextUtils.isEmpty(store) && !TextUtils.isEmpty(advertiser)) {
            nativeAdView.setAdvertiserView(secondaryView);
            if (storeView != null) {
                nativeAdView.setStoreView(storeView);
            }
            str1 = store;
            str2 = advertiser;
        } else {
            if (!TextUtils.isEmpty(store)) {
                str2 = store;
            } else if (!TextUtils.isEmpty(advertiser)) {
                str2 = advertiser;
            }
        }

        primaryView.setText(headline);
        callToActionView.setText(cta);
        // An empty secondary text hides the view rather than leaving a blank line.
        secondaryView.setVisibility(str2.length() > 0 ? View.VISIBLE : View.GONE);
        secondaryView.setText(str2);
        if (storeView != null) {
            boolean exist3 = str1.length() > 0;
            storeView.setVisibility(exist3 ? View.VISIBLE : View.GONE);
            if (exist3) {
                storeView.setText(str1);
            }
        }
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }



        if (bodyView != null) {
            bodyView.setText(body);
            nativeAdView.setBodyView(bodyView);
        }

        if (this.starRating != null) {
            // The local Double starRating shadows the RatingBar field, hence this.starRating. The
            // bar is shown and registered only for a positive rating.
            boolean exist1 = starRating != null && starRating > 0.0;
            this.starRating.setVisibility(exist1 ? View.VISIBLE : View.GONE);
            if (exist1) {
                this.starRating.setRating(starRating.floatValue());
                nativeAdView.setStarRatingView(this.starRating);
            }
        }

        // Called after every asset view is registered, so the ad view binds the complete set.
        nativeAdView.setNativeAd(nativeAd);
    }
}
