package com.calvotor.daguerre.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.text.TextInfo;

/**
 * A text layer over the video canvas.
 */
public class GridText extends GridFreeLayer {
    // the selection state from before editing began
    public boolean E;
    public boolean editing;
    public TextInfo textInfo = new TextInfo();

    public GridText(Context context) {
        this(context, null, 0);
    }

    public GridText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupContent(context, new CGSize(context.getResources().getDisplayMetrics().widthPixels / 2f, 0f));
    }

    @Override
    public final View createView() {
        EditText text = new EditText(context);
        text.setBackground(null);
        text.setTextColor(Color.WHITE);
        return text;
    }

    public final EditText getEditText() {
        return (EditText) container;
    }

    // sets the text; select puts the cursor over all of it
    public final void x(String value, boolean select) {
        getEditText().setText(value);
        if (select) getEditText().selectAll();
    }

    @Override
    public final void beginEditing() {
        E = isSelected();
        setEditing(true);
        getEditText().requestFocus();
        if (canvasHolder != null) canvasHolder.z0(this, false);
    }

    @Override
    public final boolean isEditing() {
        return editing;
    }

    @Override
    public final void setEditing(boolean value) {
        editing = value;
        getEditText().setEnabled(value);
    }

    // true when the text is empty
    public final boolean u() {
        return getText().isEmpty();
    }

    public final boolean g() {
        return editing;
    }

    public final String getText() {
        return getEditText().getText().toString();
    }

    public final TextInfo getTextInfo() {
        return textInfo;
    }

    public final CGPoint getTranslate() {
        return new CGPoint(getTranslationX(), getTranslationY());
    }

    public final CGPoint getCenter() {
        return new CGPoint(getX() + getWidth() / 2f, getY() + getHeight() / 2f);
    }

    public final CGSize getSize() {
        return new CGSize(container.getWidth(), container.getHeight());
    }

    // restores a saved text layer on a timeline of the given length
    public final void y(TextInfo info, long durationMs) {
        textInfo = info;
        x(info.text, false);
        setTranslationX(info.position.x);
        setTranslationY(info.position.y);
        setRotation((float) Math.toDegrees(info.rotation));
        setRange(info.timeRange.start, info.timeRange.end, durationMs);
    }
}
