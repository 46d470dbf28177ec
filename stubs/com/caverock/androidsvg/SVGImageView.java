package com.caverock.androidsvg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import svg.SvgDocument;

/**
 * Stand-in for the SVG image view of a modified AndroidSVG that is not served here (it takes the
 * app's SvgDocument and can hold back its drawing). It draws the document through the real
 * AndroidSVG, with the colours set on it; the served library's own SVGImageView is kept out of
 * the build (pom.xml, AAR unpack).
 */
public class SVGImageView extends ImageView {
    private SvgDocument document;
    private boolean muteRender;

    public SVGImageView(Context context) {
        super(context);
    }

    public void setSVG(SvgDocument document) {
        this.document = document;
        if (!muteRender) render();
    }

    /** While muted a new document is kept but not drawn. */
    public void setMuteRender(boolean mute) {
        muteRender = mute;
    }

    /** Draws the document again (at once when now is true, else on the next frame). */
    public void c(boolean now) {
        if (now) render();
        else post(this::render);
    }

    private void render() {
        if (document != null) {
            setImageDrawable(new PictureDrawable(document.svg.renderToPicture(document.renderOptions())));
        }
    }
}
