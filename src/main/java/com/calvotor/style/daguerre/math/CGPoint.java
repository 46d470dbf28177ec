package com.calvotor.style.daguerre.math;

import android.graphics.PointF;
import android.os.Parcel;

import java.util.StringTokenizer;

/** 2D PointF with some extra utility functions. */
public final class CGPoint extends PointF {
	
	/** Constructs a new point on the origin */
	public CGPoint() { }
	
	/** Constructs a new point by copying the given one */
	public CGPoint(final CGPoint pt) { this.x=pt.x; this.y=pt.y; }	
	
	/** Constructs a new point with the same coordinates */
	public CGPoint(final float p) { super(p, p); }
	
	/** Constructs a new point with the given coordinates */
	public CGPoint(final float x, final float y) { super(x, y); }

	/** Constructs a new point with the given size's width and height */
	public CGPoint(final CGSize sz) { this.x=sz.width; this.y=sz.height; }

	/** Constructs a new point reading its coordinates from a parcel */
	public CGPoint(final Parcel parcel) {
		// Reads x then y, the same order CGSize.writeToParcel uses for width then height.
		x = parcel.readFloat();
		y = parcel.readFloat();
	}

	//-------------------------------------------------------------------------------------
	
	/** Constructs a new point from a serialized string of the form {x, y}, with or without brackets */
	public CGPoint(final String str) {
		// Braces, commas, spaces and tabs all split tokens, so "{1.5, 2}" and "1.5 2" both give
		// 1.5 and 2. Tokens after the second are ignored, and fewer than two throw
		// NoSuchElementException.
		final StringTokenizer tokens = new StringTokenizer(str, "{}, \t");
		x = Float.parseFloat(tokens.nextToken());
		y = Float.parseFloat(tokens.nextToken());	
	}
	
	//-------------------------------------------------------------------------------------
	
	/** Returns a new array holding copies of the given points */
	public static CGPoint[] copyArray(final CGPoint[] arr) {
		// Each element becomes a new point, so changing the result leaves the input untouched. A
		// null element throws NullPointerException.
		final CGPoint[] result = new CGPoint[arr.length];
		for (int n=0; n < result.length; ++n)
			result[n] = new CGPoint(arr[n]);
		return result;
	}
	
	/** Computes the distance between the two given points */
	public static float distance(final CGPoint a, final CGPoint b) {
		final long pd = packedDifference(a, b);
		// The high 32 bits carry dx and the low 32 bits carry dy. For a=(4,6) and b=(1,2), dx=3
		// and dy=4, so the distance is 5.
		final float dx = Float.intBitsToFloat((int)(pd >>> 32)), dy = Float.intBitsToFloat((int)pd);
		return (float)Math.sqrt(dx*dx + dy*dy);
	}
	
	/** Scales the given point */
	public static CGPoint scale(final CGPoint pt, final float scale) {
		return new CGPoint(pt.x*scale, pt.y*scale);
	}
	
	/** Returns the difference between the two given points: (a - b) */
	public static CGPoint difference(final CGPoint a, final CGPoint b) {
		return new CGPoint(a.x-b.x, a.y-b.y);
	}
	
	/** Packs into a long the result of a subtraction between two points, as a pair of int-serialized float values */
	public static long packedDifference(final CGPoint a, final CGPoint b) {
		final float dx = a.x-b.x, dy = a.y-b.y;
		// The mask keeps the sign extension of dy's int bits out of the high half, where dx lives.
		// Raw bits keep NaN payloads as they are.
		return ((long)Float.floatToRawIntBits(dx) << 32L) | ((long)Float.floatToRawIntBits(dy) & 0xffffffffL);
	}
	
	//-------------------------------------------------------------------------------------
	
	/** 2D point subtraction */
	public final void subtract(final float x, final float y) {
		this.x -= x;
		this.y -= y;
	}
	
	/** 2D point subtraction */
	public final void subtractPoint(final CGPoint pt) {
		this.x -= pt.x;
		this.y -= pt.y;
	}
	
	/** 2D point addition */
	public final void add(final float x, final float y) {
		this.x += x;
		this.y += y;
	}
	
	/** 2D point addition */
	public final void addPoint(final CGPoint pt) {
		this.x += pt.x;
		this.y += pt.y;
	}
	
	/** 2D point subtraction */
	public final void subtract(final CGPoint pt) {
		this.x -= pt.x;
		this.y -= pt.y;
	}

	/** 2D point addition */
	public final void add(final CGPoint pt) {
		this.x += pt.x;
		this.y += pt.y;
	}

	/** Moves the point by the given offsets */
	public final void translate(final float dx, final float dy) {
		this.x += dx;
		this.y += dy;
	}

	/** Moves the point by the given offsets */
	public final void offsetBy(final float dx, final float dy) {
		this.x += dx;
		this.y += dy;
	}

	/** Multiplies both coordinates by a scalar */
	public final void scale(final float s) {
		this.x *= s;
		this.y *= s;
	}

	/** Multiplies x by the size's width and y by its height */
	public final void multiply(final CGSize size) {
		this.x *= size.width;
		this.y *= size.height;
	}

	/** Clamps this point's coordinates into the given rectangle */
	public final void clampTo(final CGRect r) {
		// Min runs before max, so when the width or height is negative the result is the origin.
		this.x = Math.max( Math.min(this.x, r.originX+r.width), r.originX ); 
		this.y = Math.max( Math.min(this.y, r.originY+r.height), r.originY );
	}
	
	/** Cross multiplication of two 2D coordinates */
	public final float cross(final CGPoint other) {
		// This is the z part of the 3D cross product. For example (1,0) cross (0,1) = 1, and
		// parallel points give 0.
		return this.x*other.y - other.x*this.y;
	}
	
	/** Divides both coordinates by a scalar */
	public final void divide(final float div) {
		// A zero divisor gives infinity or NaN rather than an exception.
		this.x /= div;
		this.y /= div;
	}
	
	/** Multiplies both coordinates by a scalar */
	public final void multiply(final float mul) {
		this.x *= mul;
		this.y *= mul;
	}
	
	/** Scales by a specified size */
	public final void scaleBySize(final CGSize size) {
		this.x *= size.width;
		this.y *= size.height;
	}

	/** Packs x into the high and y into the low 32 bits, as float bits */
	public final long toPacked() {
		return ((long)Float.floatToRawIntBits(x) << 32L) | ((long)Float.floatToRawIntBits(y) & 0xffffffffL);
	}

	/** Returns {x, y} */
	@Override
	public final String toString() { 
		// This matches the string constructor's format, so the output parses back into an equal
		// point.
		return "{" + this.x + ", " + this.y + "}";
	} 
}
