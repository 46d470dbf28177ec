/*
 * Puts an EditText inside the layer and keeps a TextInfo record in step with it: each style setter
 * stores the value in textInfo and applies it to the EditText, and changes that alter the text's
 * size re-measure it and resize the layer through setupContent. Editing is switched by setEditing,
 * which also enables the EditText; while it is on, GridFreeLayer stops intercepting touches, so
 * they reach the EditText instead of dragging the layer. beginEditing starts an edit and
 * confirmThen ends one. y rebuilds the layer from a saved TextInfo.
 */
package com.calvotor.daguerre.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calvotor.style.daguerre.math.CGPoint;
import com.calvotor.style.daguerre.math.CGSize;
import com.calvotor.style.daguerre.model.FontItem;
import com.calvotor.style.daguerre.text.TextInfo;

/**
 * A text layer over the video canvas.
 */
public class GridText extends GridFreeLayer {
    // the selection state from before editing began
    public boolean E;
    /**
     * Read by isEditing, so while true the layer leaves its touches to the EditText.
     */
    public boolean editing;
    // a text that came with the collage style
    public boolean prefabricated;
    /**
     * Replaced wholesale by y; the setters write into whichever instance is current.
     */
    public TextInfo textInfo = new TextInfo();

    public GridText(Context context) {
        this(context, null, 0);
    }

    public GridText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setupContent must run first, because it creates through createView the EditText that
        // every later setter reaches; the start size is half the screen width in pixels by zero
        // height until text is measured.
        setupContent(context, new CGSize(context.getResources().getDisplayMetrics().widthPixels / 2f, 0f));
        // Only the record is set here; the EditText already shows white from createView.
        textInfo.color = Color.WHITE;
        textInfo.alpha = 1f;
        textInfo.alignment = Layout.Alignment.ALIGN_NORMAL;
    }

    /** Told when a pending edit is confirmed. */
    public interface GridTextCallback {
        void onConfirmed();

        /**
         * Supplies the input method service that confirmThen uses to hide the keyboard.
         */
        Activity getHostActivity();
    }

    @Override
    public final View createView() {
        EditText text = new EditText(context);
        // Drops the EditText's default background so only the text shows over the canvas.
        text.setBackground(null);
        text.setTextColor(Color.WHITE);
        // the layer grows with its text
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs for setText from updateText and y, so text set in code resizes the
                // layer too; container is still null while createView runs inside setupContent,
                // and the check skips the resize then.
                textInfo.text = s.toString();
                if (container != null) setupContent(context, measureText(getTextPaint(), getText()));
            }
        });
        return text;
    }

    public final EditText getEditText() {
        return (EditText) container;
    }

    // sets the text; select puts the cursor over all of it
    public final void updateText(String value, boolean select) {
        getEditText().setText(value);
        // selectAll comes after setText so the selection covers the new text.
        if (select) getEditText().selectAll();
    }

    public final void setPrefabricated(boolean value) {
        prefabricated = value;
    }

    // shadow radius in pixels; the shadow is black at half opacity, as TextInfo draws it
    public final void setShadow(float radius) {
        textInfo.shadowRadius = radius;
        // A radius of 0 passes a transparent colour, and setShadowLayer with radius 0 removes the
        // shadow.
        getEditText().setShadowLayer(radius, 0f, 0f, radius > 0 ? 0x80_00_00_00 : 0);
    }

    public final float getShadow() {
        return textInfo.shadowRadius;
    }

    public final void setContentAlpha(float alpha) {
        textInfo.alpha = alpha;
        // Fades only the EditText, not the close handle or other children of the layer.
        container.setAlpha(alpha);
    }

    public final float getContentAlpha() {
        return textInfo.alpha;
    }

    public final int getColor() {
        return textInfo.color;
    }

    public final void setFont(Typeface typeface) {
        // Unlike the FontItem overload, this leaves textInfo.font unchanged.
        getEditText().setTypeface(typeface);
        setupContent(context, measureText(getTextPaint(), getText()));
    }

    /** Ends editing, hides the keyboard, then tells the callback. */
    public final void confirmThen(GridTextCallback callback) {
        // Editing ends first, disabling the EditText, and the callback runs last, after the
        // keyboard is asked to hide.
        setEditing(false);
        InputMethodManager imm = (InputMethodManager) callback.getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getEditText().getWindowToken(), 0);
        callback.onConfirmed();
    }

    public final void setAlignment(Layout.Alignment alignment) {
        textInfo.alignment = alignment;
        // ALIGN_CENTER maps to CENTER_HORIZONTAL, ALIGN_OPPOSITE to END and any other value to
        // START; the text stays vertically centred in every case.
        int gravity = alignment == Layout.Alignment.ALIGN_CENTER ? Gravity.CENTER_HORIZONTAL
                : alignment == Layout.Alignment.ALIGN_OPPOSITE ? Gravity.END : Gravity.START;
        getEditText().setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public final void setColor(int color) {
        textInfo.color = color;
        getEditText().setTextColor(color);
    }

    // size in pixels; TextInfo keeps it in sp
    public final void applyFontSize(Context ctx, float size) {
        // For example 48 px at a scaledDensity of 3 is stored as 16 sp; the view gets the raw
        // pixels through COMPLEX_UNIT_PX, so the size is not scaled twice.
        textInfo.fontSize = size / ctx.getResources().getDisplayMetrics().scaledDensity;
        getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        setupContent(ctx, measureText(getTextPaint(), getText()));
    }

    public final void setFont(FontItem font) {
        textInfo.font = font;
        getEditText().setTypeface(font.getTypeface(context));
        setupContent(context, measureText(getTextPaint(), getText()));
    }

    public final TextPaint getTextPaint() {
        return getEditText().getPaint();
    }

    // the widest line by the line count times the line spacing
    public final CGSize measureText(TextPaint paint, String value) {
        // The limit -1 keeps trailing empty lines, so hi, a line break, there and a final line
        // break counts three lines, the width of there and three font spacings of height; empty
        // text still measures one line high and zero wide.
        String[] lines = value.split("\n", -1);
        float width = 0f;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        return new CGSize(width, lines.length * paint.getFontSpacing());
    }

    @Override
    public final void beginEditing() {
        // Captured before setEditing so the state from before the edit is kept.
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
        // A disabled EditText takes no focus or typing, so outside editing the text cannot be
        // changed by touch.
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
        // getX and getY include the drag translation, so this is the centre as currently placed,
        // without scale or rotation.
        return new CGPoint(getX() + getWidth() / 2f, getY() + getHeight() / 2f);
    }

    public final CGSize getSize() {
        return new CGSize(container.getWidth(), container.getHeight());
    }

    // restores a saved text layer on a timeline of the given length
    public final void y(TextInfo info, long durationMs) {
        // Assigning first means the text watcher fired by updateText writes into the restored
        // record.
        textInfo = info;
        updateText(info.text, false);
        setTranslationX(info.position.x);
        setTranslationY(info.position.y);
        // The record keeps rotation in radians; the view takes degrees.
        setRotation((float) Math.toDegrees(info.rotation));
        // Times become fractions of durationMs: 2000 to 5000 of 10000 ms gives a range of 0.2 to
        // 0.5.
        setRange(info.timeRange.start, info.timeRange.end, durationMs);
    }
}
