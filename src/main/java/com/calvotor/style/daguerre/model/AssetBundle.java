package com.calvotor.style.daguerre.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotor.style.daguerre.utils.PhotoAsset;

import com.calvotor.style.daguerre.application.DaguerreApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.collage.CollageLayout;

/** Parcelable ordered collection of photo assets */
public final class AssetBundle implements Parcelable {
	
	/** The collection containing the sequence of assets to be used */
	public final ArrayList assets = new ArrayList<>();
	
	/** Constructs an empty bundle */
	public AssetBundle() { }	
	
	/** Returns the number of assets in the bundle */
	public final int getCount() {
		return assets.size();
	}
	
	/** Gets a photo at the given position, or the last one when the position is past the end */
	public final PhotoAsset getAsset(int position) {
		// Positions past the end are clamped to the last asset. On an empty bundle this becomes
		// index -1, and negative positions are not clamped, so both throw.
		return (PhotoAsset)assets.get(position >= assets.size() ? assets.size()-1 : position);
	}

	/** Gets a reference to the initial asset in the collection */
	public final PhotoAsset getFirst() {
		// Throws on an empty bundle.
		return (PhotoAsset)assets.get(0);
	}
	
	/** Returns the assets as a new array */
	public final PhotoAsset[] toArray() {
		// A typed array argument makes the list return a PhotoAsset[]. An element that is not a
		// PhotoAsset throws ArrayStoreException.
		return (PhotoAsset[])assets.toArray(new PhotoAsset[0]);
	}
	
	/** Names of the collage frames with one tile per asset, in name order */
	public final String[] getNames() {
		final ArrayList<String> names = new ArrayList<>();
		for (Map.Entry<String, CollageLayout> frame : DaguerreApp.instance.getFrames().entrySet()) {
			if (frame.getValue().tiles.length == assets.size()) names.add(frame.getKey());
		}
		Collections.sort(names);
		return names.toArray(new String[0]);
	}

	/** Folder of the style thumbnails drawn for this many assets */
	public final String getThumbnailDir() {
		return new File(DaguerreApp.instance.getCacheDir(), "style_" + assets.size()).getPath();
	}

	//-------------------------------------------------------------------------------------
	
    /** Creates a copy holding the same assets as the given bundle */
    public AssetBundle(AssetBundle copy) {
    	// Only the list is copied, so both bundles share the same asset objects.
    	this.assets.addAll(copy.assets);
    }
    
    public static final Parcelable.Creator<AssetBundle> CREATOR = new Parcelable.Creator<AssetBundle>() {
        @Override
        public final AssetBundle createFromParcel(Parcel in) { return new AssetBundle(in); }

        @Override
        public final AssetBundle[] newArray(int size) { return new AssetBundle[size]; }
    };

	@Override
	public final int describeContents() { return 0; }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
    	// Each element is written as a typed parcelable, so every element must be a PhotoAsset for
    	// readTypedList to rebuild it.
    	out.writeTypedList(assets);
    }
    
    public AssetBundle(Parcel in) {
    	// Rebuilds the elements with PhotoAsset.CREATOR, in the order writeToParcel wrote them.
    	in.readTypedList(assets, PhotoAsset.CREATOR);
    }
}
