/*
 * Holds one filter setting: a filter type index, an intensity, a strength, a curve mode and six
 * curve floats. It is copied through the copy constructor, which allocates a new curve, or through
 * copyFrom, which overwrites the existing curve in place. toIntArray carries the curve only when
 * curveMode is positive, while the parcel always carries all ten values in one fixed order.
 * Equality and hashing cover every field, including the nested curve.
 */
package com.calvotor.style.daguerre.model;

import android.os.Parcel;
import android.os.Parcelable;

import filters.FilterTypes;

import hashing.HashUtil;

/**
 * Filter type, intensity, strength and curve parameters. DEFAULT holds the parameters of no effect.
 */
public class FilterParams implements Parcelable {
	
	/** Curve parameters of a filter */
	public static final class VignetteParams {
		
		/** Default = 0.5 */
		public float low;
		
		/** Default = 0.5 */
		public float mid;
		
		/** Default = 0.5 */
		public float high;
	
		/** Default = 0.1 */
		public float falloff;

		/**
		 * centerX and centerY are set only by the two-argument constructor; the empty constructor
		 * leaves them, like the other four fields, at 0.
		 */
		public float centerX;

		public float centerY;

		/** Empty parameters */
		public VignetteParams() { }
		
		/** Copy constructor */
		public VignetteParams(final VignetteParams copy) {
			this.low = copy.low;
			this.mid = copy.mid;
			this.high = copy.high;
			this.falloff = copy.falloff;
			this.centerX = copy.centerX;
			this.centerY = copy.centerY;
		}
		
		/** Creates parameters with default tones and falloff around the given center */
		public VignetteParams(float centerX, float centerY) {
			// Only this constructor applies the 0.5 tones and 0.1 falloff; the empty constructor
			// used for FilterParams' own curve leaves all six fields at 0.0f.
			this.low = 0.5f;
			this.mid = 0.5f;
			this.high = 0.5f;
			this.falloff = 0.1f;
			this.centerX = centerX;
			this.centerY = centerY;
		}

		/** Returns appropriate value by given param index 0..5 */
		public final float getParam (int index) {
			// The index order matches the parcel order and toIntArray's slots, so getParam(i)
			// corresponds to inc[4 + i]; for example, getParam(3) returns falloff, which
			// toIntArray puts in inc[7].
			switch(index) {
				case 0: return low;
				case 1: return mid;
				case 2: return high;
				case 3: return falloff;
				case 4: return centerX;
				case 5: return centerY;
				default:
					throw new IndexOutOfBoundsException("param index out of range " + index);
			}
		}
		
		//-------------------------------------------------------------------------------------
		
        @Override
        public final boolean equals(Object params) {
        	// Floats are compared with ==, so a NaN field makes an object unequal to itself, while
        	// 0.0f and -0.0f compare equal.
        	return (params instanceof VignetteParams) &&
        		this.low == ((VignetteParams)params).low &&
                this.mid == ((VignetteParams)params).mid &&
                this.high == ((VignetteParams)params).high &&
                this.falloff == ((VignetteParams)params).falloff &&
                this.centerX == ((VignetteParams)params).centerX &&
                this.centerY == ((VignetteParams)params).centerY;
        }
        
        @Override
        public final int hashCode() {
        	// Folds each field into a running hash seeded with 17, in the same order equals
        	// compares them.
        	int hash = HashUtil.hash(this.low, 17);
        	hash = HashUtil.hash(this.mid, hash);
        	hash = HashUtil.hash(this.high, hash);
        	hash = HashUtil.hash(this.falloff, hash);
        	hash = HashUtil.hash(this.centerX, hash);
            return HashUtil.hash(this.centerY, hash);
        }
		
	    /**
	     * Reads six floats in field order, so the parcel must be positioned right after
	     * FilterParams' curveMode when this runs.
	     */
	    public VignetteParams(Parcel parcel) {
	    	this.low = parcel.readFloat();
	    	this.mid = parcel.readFloat();
	    	this.high = parcel.readFloat();
	    	this.falloff = parcel.readFloat();	
	    	this.centerX = parcel.readFloat();
	    	this.centerY = parcel.readFloat();
	    }
	}
	
	/** Default FilterParams object, with no effects and curves */
	public static final FilterParams DEFAULT = new FilterParams();

	/** No filter, blurred at strength 1 */
	public static final FilterParams DEFAULT_BLUR = new FilterParams();

	static {
		// DEFAULT_BLUR differs from DEFAULT only in strength, so isDefault(false) is false for it
		// while isDefault(true) is true.
		DEFAULT_BLUR.strength = 1.0f;
	}

	/**
	 * Index into FilterTypes.getAll(); isDefault treats 0 as no filter.
	 */
	public int filterType = 0;
		
	public float intensity = 1.0f;
	
	/**
	 * Strength counts toward isDefault only when strengthIsValue is false.
	 */
	public float strength = 0.0f;
	
	/** Curve mode; the curve parameters are used only when positive */
	public int curveMode = 0;

	/** Curve parameters */
	public VignetteParams curve = new VignetteParams();
	
	//-------------------------------------------------------------------------------------
	
	/** Default filter object */
	public FilterParams() { }
	
	/** Copy constructor */
	public FilterParams(final FilterParams copy) {
		filterType = copy.filterType;
		intensity = copy.intensity;
		strength = copy.strength;
		curveMode = copy.curveMode;
		// A new curve object is allocated, so later edits to either object's curve don't reach the
		// other.
		curve = new VignetteParams(copy.curve);
	}
	
	/** Determines whether this filter can be safely ignored or not */
	public final boolean isDefault(final boolean strengthIsValue) {
		// Intensity and the curve values are not checked; for example, filterType 0, strength 0.4
		// and curveMode 0 count as default only when strengthIsValue is true.
		final boolean isDef = this.filterType == 0;
		return isDef && (this.strength == 0.0f || strengthIsValue) && this.curveMode == 0;
	}
	
	/** Changes the internal parameters to replicate those of the specified state */
	public final void copyFrom(final FilterParams copy) {
		// Writes into the existing curve object instead of replacing it, so any code holding
		// this.curve sees the new values.
		this.filterType = copy.filterType;
		this.intensity  = copy.intensity;
		this.strength	= copy.strength;
		this.curveMode	= copy.curveMode;
		this.curve.low = copy.curve.low;
		this.curve.mid = copy.curve.mid;
		this.curve.high = copy.curve.high;
		this.curve.falloff = copy.curve.falloff;
		this.curve.centerX = copy.curve.centerX;
		this.curve.centerY = copy.curve.centerY;
	}
	
	/** Packs the filter info into an int array, with the curve parameters only when the curve mode is positive */
	public final int[] toIntArray() {
		// The length is 4, or 10 when curveMode > 0; for example, curveMode 1 adds slots 4..9 for
		// low, mid, high, falloff, centerX and centerY.
		int[] inc = new int[4 + (this.curveMode > 0 ? 6 : 0)];
		// Stores the type's id from the type table, not the index itself; filterType must be a
		// valid index into FilterTypes.getAll().
		inc[0] = FilterTypes.getAll()[this.filterType].id;
		// Floats are stored as their bit patterns, so a reader gets them back with
		// Float.intBitsToFloat.
		inc[1] = Float.floatToIntBits(this.intensity);
		inc[2] = Float.floatToIntBits(this.strength);
		inc[3] = this.curveMode;
		if (inc[3] > 0) {
			inc[4] = Float.floatToIntBits(this.curve.low);
			inc[5] = Float.floatToIntBits(this.curve.mid);
			inc[6] = Float.floatToIntBits(this.curve.high);
			inc[7] = Float.floatToIntBits(this.curve.falloff);
			inc[8] = Float.floatToIntBits(this.curve.centerX);
			inc[9] = Float.floatToIntBits(this.curve.centerY);
		}
		return inc;
	}
	
	//-------------------------------------------------------------------------------------
	// Equality and Parcelable interface
	
    @Override
    public final boolean equals(Object filter) {
    	return (filter instanceof FilterParams) &&
    		this.filterType == ((FilterParams)filter).filterType &&
                this.intensity == ((FilterParams)filter).intensity &&
                this.strength == ((FilterParams)filter).strength &&
                this.curveMode == ((FilterParams)filter).curveMode &&
                this.curve.equals(((FilterParams)filter).curve);
    }
    
    @Override
    public final int hashCode() {
    	// 527 = 17 * 31
    	int hash = HashUtil.hash(this.intensity, this.filterType + 527);
        // Mixes strength into the hash, then appends curveMode and the curve's hash, each step
        // multiplied by 31.
        return (HashUtil.hash(this.strength, hash) * 31 + this.curveMode) * 31 + this.curve.hashCode();
    }
    
    @Override
    public final int describeContents() { return 0; }    
    
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    	// Always writes all ten values whatever curveMode is; this order must match the parcel
    	// constructor followed by VignetteParams(Parcel).
    	dest.writeInt(this.filterType);
    	dest.writeFloat(this.intensity);
    	dest.writeFloat(this.strength);
    	dest.writeInt(this.curveMode);
    	dest.writeFloat(this.curve.low);
    	dest.writeFloat(this.curve.mid);
    	dest.writeFloat(this.curve.high);
    	dest.writeFloat(this.curve.falloff);	
    	dest.writeFloat(this.curve.centerX);
    	dest.writeFloat(this.curve.centerY);
    }
    
    public static final Parcelable.Creator<FilterParams> CREATOR = new Parcelable.Creator<FilterParams>() {
        @Override
        public final FilterParams createFromParcel(Parcel parcel) { return new FilterParams(parcel); }

        @Override
        public final FilterParams[] newArray(int size) { return new FilterParams[size]; }
    };
    
    public FilterParams(Parcel parcel) {
    	this.filterType = parcel.readInt();
    	this.intensity = parcel.readFloat();
    	this.strength = parcel.readFloat();
    	this.curveMode = parcel.readInt();
    	// Reads the six curve floats that follow curveMode and replaces the empty curve created by
    	// the field initializer.
    	this.curve = new VignetteParams(parcel);
    }
}
