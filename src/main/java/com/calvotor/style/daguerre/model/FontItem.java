package com.calvotor.style.daguerre.model;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.LruCache;

/**
 * Font reference that can be stored as a string or a parcel.
 */
public class FontItem implements Parcelable {
	/** Typefaces loaded from files, keyed by path */
	public static final LruCache<String, Typeface> typefaceCache = new LruCache<>(16);

	/** Font name, used as family name for system fonts */
	public final String name;

	/** Font path or other additional data required to reference this font */
	public final String path;

	/**
	 * Source of this font: 0 default, 1 default bold, 2 monospace, 3 asset folder, 4 absolute path and
	 * 5 system family with the style number stored in the path.
	 */
	public final int sourceType;

	public FontItem(String name, String path, int source) {
		this.name = name;
		this.path = path;
		this.sourceType = source;
	}

	/**
	 * Returns the typeface of this item, falling back to the default typeface when it can't be loaded.
	 */
	public final Typeface getTypeface(Context context) {
		Typeface typeface;
		String pathFor5 = this.path;
		switch (this.sourceType) {
			case 0:
				typeface = Typeface.DEFAULT;
				break;
			case 1:
				typeface = Typeface.DEFAULT_BOLD;
				break;
			case 2:
				typeface = Typeface.MONOSPACE;
				break;
			case 3:
				try {
					// A failed asset load falls back to DEFAULT without caching, so it is retried
					// on every call.
					typeface = Typeface.createFromAsset(context.getAssets(), this.path);
					break;
				} catch (RuntimeException e) {
					typeface = Typeface.DEFAULT;
					break;
				}
			case 4:
				// Only source 4 uses the cache. It holds up to 16 typefaces keyed by path.
				typeface = typefaceCache.get(this.path);
				if (typeface == null) {
					try {
						typeface = Typeface.createFromFile(this.path);
						// Only successful loads are cached, so a bad path is retried on every
						// call.
						typefaceCache.put(this.path, typeface);
					} catch (RuntimeException e) {
						typeface = Typeface.DEFAULT;
					}
				}
				break;
			case 5:
				// The path must hold an integer style. A NumberFormatException is not caught here.
				typeface = Typeface.create(this.name, Integer.parseInt(pathFor5));
				break;
			default:
				typeface = Typeface.DEFAULT;
				break;
		}
		return typeface;
	}

	@Override
	public final boolean equals(Object item) {
		// Sources are compared first. A null path or name on this item throws
		// NullPointerException.
		return item instanceof FontItem
				&& (this == item
				|| (this.sourceType == ((FontItem) item).sourceType
				&& (this.path.equals(((FontItem) item).path) && this.name.equals(((FontItem) item).name))));
	}

	@Override
	public final int hashCode() {
		return 31 * (31 * this.sourceType + (this.path == null ? 0 : this.path.hashCode()))
				+ (this.name == null ? 0 : this.name.hashCode());
	}

	@Override
	public final String toString() {
		// This "name;path;source" format is what FontItem(String) parses. A ';' inside the name or
		// path yields more than three parts, so it falls back to the defaults there.
		return this.name + ";" + this.path + ";" + this.sourceType;
	}

	//-------------------------------------------------------------------------------------
	// Parcelable interface

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		// The write order, name, path, then source, must match FontItem(Parcel).
		parcel.writeString(this.name);
		parcel.writeString(this.path);
		parcel.writeInt(sourceType);
	}

	public FontItem(final String data) {
		// Null is treated as empty, which splits into one part and takes the fallback. A third
		// part that is not a number throws NumberFormatException.
		final String[] res = (data == null ? "" : data).split(";");
		if (res.length == 3) {
			this.name = res[0];
			this.path = res[1];
			this.sourceType = Integer.parseInt(res[2]);
		} else {
			this.name = "Robot";
			this.path = "";
			this.sourceType = 0;
		}
	}

	public static final Creator<FontItem> CREATOR = new Creator<FontItem>() {
		@Override
		public final FontItem createFromParcel(Parcel parcel) {
			return new FontItem(parcel);
		}

		@Override
		public final FontItem[] newArray(int size) {
			return new FontItem[size];
		}
	};

	public FontItem(Parcel parcel) {
		// Reads in the order writeToParcel writes: name, path, then source.
		this.name = parcel.readString();
		this.path = parcel.readString();
		this.sourceType = parcel.readInt();
	}
}
