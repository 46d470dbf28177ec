package com.calvotor.style.daguerre.math;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.StringTokenizer;

/** Simple 2D size, contains width and height pair and provides some additional utility functions */
public final class CGSize implements Parcelable {
	public float width, height;

	/** Constructs a new empty size */
	public CGSize() { }
	
	/** Constructs a new size by copying the given one */
	public CGSize(final CGSize sz) { this.width=sz.width; this.height=sz.height; }	
	
	/** Constructs a new size with the given width and height */
	public CGSize(final float w, final float h) { this.width=w; this.height=h; }

	/** Constructs a new size with the given whole-pixel width and height */
	public CGSize(final int w, final int h) { this.width=w; this.height=h; }

	/** Constructs a size which is square with the given side */
	public CGSize(final float p) { this.width=p; this.height=p; }

	//-------------------------------------------------------------------------------------

	/** Constructs a new size from a serialized string of the form {w, h}, with or without brackets */
	public CGSize(final String str) {
		// Braces, commas, spaces and tabs all split tokens. Tokens after the second are ignored,
		// and fewer than two throw NoSuchElementException.
		final StringTokenizer tokens = new StringTokenizer(str, "{}, \t");
		this.width = Float.parseFloat(tokens.nextToken());
		this.height = Float.parseFloat(tokens.nextToken());	
	}
	
	//-------------------------------------------------------------------------------------
	
	/** Returns the component-wise quotient of two sizes: (a / b) */
	public static CGSize divide(final CGSize a, final CGSize b) {
		// The division is per component. A zero width or height in b gives infinity or NaN rather
		// than an exception.
		return new CGSize(a.width / b.width, a.height / b.height);
	}
	
	/** Returns the given size scaled by a scalar value */
	public static CGSize scale(final CGSize a, final float s) {
		return new CGSize(a.width*s, a.height*s);
	}
	
	/** Returns the biggest between the width and height */
	public final float maxSide() {
		return Math.max(this.width, this.height);
	}
	
	/** Returns the smallest between the width and height */
	public final float minSide() {
		return Math.min(this.width, this.height);
	}

	/** True when width and height are both equal to 0 (compares floating point numbers using == operator) */
	public final boolean isZero() {
		// Under ==, -0.0f equals 0.0f, so negative zero counts as zero. A NaN side never does.
		return this.width == 0.0f && this.height == 0.0f;
	}
	
	/** Multiplies width and height by the same scalar value */
	public final void scaleBy(final float s) {
		this.width *= s;
		this.height *= s;
	}
	
	/** Multiplies width and height by two scalars values */
	public final void scaleXY(final float sX, final float sY) {
		this.width *= sX;
		this.height *= sY;
	}
	
	/** Multiplies width and height by the corresponding values of another given size */
	public final void scaleBySize(final CGSize size) {
		this.width *= size.width;
		this.height *= size.height;
	}
	
	/** Changes the size by an appropriate scale to fit a certain maximum size */
	public final void scaleToFit(float maxWidth, float maxHeight) {
		// The smaller ratio keeps the aspect ratio and stays inside the box. For example 400x200
		// into 100x100 scales by min(0.25, 0.5) = 0.25, giving 100x50. A zero side gives an
		// infinite or NaN scale.
		scaleBy(Math.min(maxWidth/this.width, maxHeight/this.height));
	}
	
	/** Changes the size by an appropriate scale to fit a certain maximum size (if fit is mandatory) or fill it (when false) */
	public final void scaleToFitOrFill(float maxWidth, float maxHeight, boolean fit) {
		// When fill is chosen, 400x200 into 100x100 scales by max(0.25, 0.5) = 0.5, giving
		// 200x100. That covers the box and overflows one side.
		float scaleX = maxWidth/this.width, scaleY = maxHeight/this.height;
		scaleBy(fit ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY));
	}

	/** Rounds this size's width and height values to the nearest integers */
	public final void round() {
		// Math.round rounds halves up: 2.5 becomes 3 and -2.5 becomes -2.
		this.width = Math.round(this.width);
		this.height = Math.round(this.height);
	}

	/** Scales this size so its longer side is 1 */
	public final void normalize() {
		scaleBy(1.0f / maxSide());
	}

	/** Returns {w, h} */
	@Override
	public final String toString() {
		return "{" + this.width + ", " + this.height + "}";
	}
	
	//-------------------------------------------------------------------------------------
	
	@Override
	public final int describeContents() { return 0; }	
	
	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		// The write order, width then height, must match CGSize(Parcel).
		dest.writeFloat(this.width);
		dest.writeFloat(this.height);
	}
	
    public static final Parcelable.Creator<CGSize> CREATOR = new Parcelable.Creator<CGSize>() {
        @Override
        public final CGSize createFromParcel(final Parcel parcel) {
            return new CGSize(parcel);
        }

        @Override
        public final CGSize[] newArray(final int size) {
            return new CGSize[size];
        }
    };
    
    /** Builds a size from a parcel */
    public CGSize(Parcel parcel) {
    	// Reads in the same order writeToParcel writes: width, then height.
    	this.width = parcel.readFloat();
    	this.height = parcel.readFloat();
    }
}
